/*
 * Stand-in for the app's repackaged Gson (com.google.mygson): a thin layer over Gson 2.10.1,
 * written from the app's own calls.
 */
package com.google.mygson;

/**
 * Reading or writing the JSON stream failed.
 */
public class JsonIOException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JsonIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
