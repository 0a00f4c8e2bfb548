/*
 * Stand-in for ActiveAndroid's Column annotation: part of a small working replacement of the ORM,
 * written from the app's own calls.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field (private ones too) as a stored column. A field whose type is a model holds the id
 * of the referenced row.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * SQLite's conflict clause for a unique column. FAIL is only the default.
     */
    enum ConflictAction {
        FAIL, REPLACE
    }

    /**
     * SQLite's ON DELETE action of a reference column. NO_ACTION is only the default.
     */
    enum ForeignKeyAction {
        NO_ACTION, CASCADE
    }

    String name();

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
