/*
 * Stand-in for the app's repackaged Gson (com.google.mygson): a thin layer over Gson 2.10.1,
 * written from the app's own calls.
 */
package com.google.mygson;

import com.google.gson.JsonParseException;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.function.Supplier;

/**
 * Hands each call on to a Gson 2.10.1 instance made by GsonBuilder, turning its exceptions into
 * this package's JsonIOException and JsonSyntaxException.
 */
public final class Gson {

    private final com.google.gson.Gson mDelegate;

    Gson(com.google.gson.Gson delegate) {
        mDelegate = delegate;
    }

    public String toJson(Object src) throws JsonIOException {
        return call(() -> mDelegate.toJson(src));
    }

    public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        return call(() -> mDelegate.fromJson(json, classOfT));
    }

    public <T> T fromJson(Reader json, Class<T> classOfT)
            throws JsonIOException, JsonSyntaxException {
        return call(() -> mDelegate.fromJson(json, classOfT));
    }

    public <T> T fromJson(Reader json, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return call(() -> mDelegate.<T>fromJson(json, typeOfT));
    }

    private static <T> T call(Supplier<T> call) {
        try {
            return call.get();
        } catch (com.google.gson.JsonIOException e) {
            throw new JsonIOException(e.getMessage(), e);
        } catch (JsonParseException e) {
            throw new JsonSyntaxException(e.getMessage(), e);
        }
    }
}
