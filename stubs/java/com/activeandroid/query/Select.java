/*
 * Stand-in for ActiveAndroid's Select: part of a small working replacement of the ORM, written
 * from the app's own calls.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a SELECT: new Select().from(Car.class).where("CarId = ?", id).execute().
 */
public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
