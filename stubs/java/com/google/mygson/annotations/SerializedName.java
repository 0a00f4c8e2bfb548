/*
 * Stand-in for the app's repackaged Gson (com.google.mygson): a thin layer over Gson 2.10.1,
 * written from the app's own calls.
 */
package com.google.mygson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key of a field, used both to write and to read it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value();
}
