/*
 * Stand-in for the app's repackaged Gson (com.google.mygson): a thin layer over Gson 2.10.1,
 * written from the app's own calls.
 */
package com.google.mygson;

/**
 * The JSON is malformed or does not fit the requested type.
 */
public class JsonSyntaxException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JsonSyntaxException(String message, Throwable cause) {
        super(message, cause);
    }
}
