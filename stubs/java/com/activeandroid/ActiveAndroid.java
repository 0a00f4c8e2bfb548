/*
 * Stand-in for ActiveAndroid: a small working replacement of the ORM over android.database.sqlite,
 * written from the app's own calls (initialize and the three transaction calls).
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the one database of the app, "Application.db" in its database folder, with foreign keys
 * on.
 */
public final class ActiveAndroid {

    private static volatile SQLiteDatabase sDatabase;
    private static volatile boolean sSuccessful;

    private ActiveAndroid() {
    }

    /**
     * Opens or creates the database. Calling it again (a new Application) opens it anew.
     */
    public static void initialize(Context context) {
        SQLiteDatabase old = sDatabase;
        if (old != null) {
            old.close();
        }
        Tables.CREATED.clear();
        SQLiteDatabase db = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE,
                null);
        db.setForeignKeyConstraintsEnabled(true);
        sDatabase = db;
    }

    static SQLiteDatabase getDatabase() {
        SQLiteDatabase db = sDatabase;
        if (db == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return db;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
        sSuccessful = false;
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
        sSuccessful = true;
    }

    /**
     * Commits if the transaction was marked successful, otherwise rolls it back. A rollback also
     * undoes tables created inside it, so they are created again on their next use.
     */
    public static void endTransaction() {
        if (!sSuccessful) {
            Tables.CREATED.clear();
        }
        sSuccessful = false;
        getDatabase().endTransaction();
    }
}
