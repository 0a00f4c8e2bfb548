/*
 * Part of the stand-in for ActiveAndroid: a small working replacement of the ORM, written from the
 * app's own query chains (where, orderBy, execute, executeSingle).
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Tables;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one model's table, started by Select or Delete. SQL fragments are used as given;
 * arguments are bound to the "?" in them.
 */
public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private Object[] mArgs;
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * A Select returns the matching rows; a Delete deletes them and returns an empty list.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            Tables.delete(mType, mWhere, mArgs);
            return new ArrayList<T>();
        }
        return (List<T>) Tables.select(mType, mWhere, mOrderBy, null, mArgs);
    }

    /**
     * The first matching row, or null when none matches.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<T> rows = mDelete ? this.<T>execute()
                : (List<T>) Tables.select(mType, mWhere, mOrderBy, "1", mArgs);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
