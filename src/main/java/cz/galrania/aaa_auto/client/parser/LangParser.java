/*
 * Builds a LangResponse from the body read as JSON Lang. ParserHelper returns null for an empty
 * body or an error status object, and that null marks the response as failed.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.LangResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.Lang;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link Lang}; the response is an error when it is missing.
 */
public class LangParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        LangResponse response = new LangResponse();
        Lang lang = ParserHelper.read(is, Lang.class);
        response.setLang(lang);
        // Malformed JSON throws rather than setting this flag.
        response.setError(lang == null);
        return response;
    }
}
