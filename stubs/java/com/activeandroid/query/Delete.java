/*
 * Stand-in for ActiveAndroid's Delete: part of a small working replacement of the ORM, written
 * from the app's own calls.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a DELETE: new Delete().from(Car.class).where("CarId = ?", id).execute().
 */
public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
