/*
 * Stand-in for ActiveAndroid's Table annotation: part of a small working replacement of the ORM,
 * written from the app's own calls.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table of a model class. A class without it is stored in a table named after its simple
 * class name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
