/*
 * Builds a UserLoginResponse: the body is read as a UserLoginToken and set as the response's user,
 * and a null token marks the response as an error.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.UserLoginResponse;
import cz.galrania.aaa_auto.entity.UserLoginToken;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link UserLoginToken}; the response is an error when it is missing.
 */
public class UserLoginParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        UserLoginResponse response = new UserLoginResponse();
        UserLoginToken user = ParserHelper.read(is, UserLoginToken.class);
        // The user is set even when null, so isError is what tells a missing token apart.
        response.setUser(user);
        response.setError(user == null);
        return response;
    }
}
