package cz.galrania.aaa_auto.client.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.entity.ApiStatus;
import cz.galrania.aaa_auto.entity.UserLoginToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reading shared by the parsers. The stream is left open; ApiCall closes it.
 */
final class ParserHelper {

    private ParserHelper() {
    }

    /**
     * Reads the UTF-8 JSON body as the given type. Returns null for an empty body, and for an
     * error status body ({"success":0,"error":{...}}) read as a type that has no status of its
     * own, since its fields would only hold defaults.
     */
    static <T> T read(InputStream is, Type type) throws IOException, JsonIOException,
            JsonSyntaxException {
        Gson gson = new GsonBuilder().create();
        StringBuilder body = new StringBuilder();
        Reader reader = new InputStreamReader(is, "UTF-8");
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            body.append(buffer, 0, n);
        }
        String json = body.toString();
        if (type != ApiStatus.class && type != UserLoginToken.class && json.trim().startsWith("{")
                && gson.fromJson(json, ApiStatus.class).getError() != null) {
            return null;
        }
        return gson.fromJson(new StringReader(json), type);
    }

    /**
     * The type ArrayList&lt;element&gt;, for a body that is a bare JSON array.
     */
    static Type listOf(final Class<?> element) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[] { element };
            }

            @Override
            public Type getRawType() {
                return ArrayList.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
