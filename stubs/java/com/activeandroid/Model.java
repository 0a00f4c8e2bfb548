/*
 * Stand-in for ActiveAndroid's Model: part of a small working replacement of the ORM, written from
 * the app's own calls (save, delete, getId, getMany).
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every stored entity: a row with an integer "Id" and one column per Column field.
 * Subclasses need a no-argument constructor. Not Serializable.
 */
public abstract class Model {

    /**
     * The row id, null until the first save.
     */
    Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row, or updates it once it has an id (inserting again if that row is gone). A
     * unique column with REPLACE makes the row holding the same value give way, as SQLite's ON
     * CONFLICT REPLACE does.
     */
    public void save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = Tables.name(getClass());
        ContentValues values = Tables.values(this);
        if (mId == null || db.update(table, values, "Id = ?", Tables.strings(mId)) == 0) {
            mId = db.insertOrThrow(table, null, values);
        }
    }

    /**
     * Deletes the row; references declared with CASCADE delete their rows too.
     */
    public void delete() {
        if (mId != null) {
            Tables.delete(getClass(), "Id = ?", mId);
        }
    }

    /**
     * The rows of type whose column foreignKey refers to this row. An unsaved row has none.
     */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        if (mId == null) {
            return new ArrayList<T>();
        }
        return Tables.select(type, foreignKey + " = ?", null, null, mId);
    }
}
