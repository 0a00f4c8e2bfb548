/*
 * Part of the stand-in for ActiveAndroid: a small working replacement of the ORM. This class maps
 * model classes to tables for Model and the query classes; the app does not call it.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table names, table creation and the row-object mapping. Column types follow the field types:
 * String is TEXT, float is REAL, int, long, boolean and model references are INTEGER.
 */
public final class Tables {

    /**
     * Classes whose table was created on the current database.
     */
    static final Set<Class<?>> CREATED = ConcurrentHashMap.newKeySet();
    private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<>();

    private Tables() {
    }

    /**
     * The table name of a model class; its table is created (if not there) on first use.
     */
    public static String name(Class<? extends Model> type) {
        if (!CREATED.contains(type)) {
            create(type, new HashSet<Class<?>>());
        }
        return nameOf(type);
    }

    /**
     * Creates the table of type after the tables it refers to, which SQLite needs before an insert.
     */
    private static void create(Class<?> type, Set<Class<?>> visiting) {
        if (CREATED.contains(type) || !visiting.add(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(nameOf(type))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (Model.class.isAssignableFrom(field.getType())) {
                create(field.getType(), visiting);
                sql.append(" REFERENCES ").append(nameOf(field.getType())).append("(Id) ON DELETE ")
                        .append(column.onDelete().name().replace('_', ' '));
            }
        }
        ActiveAndroid.getDatabase().execSQL(sql.append(')').toString());
        CREATED.add(type);
    }

    /**
     * Runs SELECT * with the given clauses (null for none) and builds one object per row.
     */
    public static <T extends Model> List<T> select(Class<T> type, String where, String orderBy,
            String limit, Object... args) {
        String sql = "SELECT * FROM " + name(type) + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy)
                + (limit == null ? "" : " LIMIT " + limit);
        List<T> rows = new ArrayList<T>();
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, strings(args))) {
            while (cursor.moveToNext()) {
                rows.add(load(type, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /**
     * Deletes the rows matching where (all rows when it is null).
     */
    public static void delete(Class<? extends Model> type, String where, Object... args) {
        ActiveAndroid.getDatabase().delete(name(type), where, strings(args));
    }

    /**
     * Bind arguments as strings: a model becomes its id and a boolean 1 or 0.
     */
    static String[] strings(Object... args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i] instanceof Model ? ((Model) args[i]).mId : args[i];
            if (arg instanceof Boolean) {
                arg = (Boolean) arg ? 1 : 0;
            }
            strings[i] = arg == null ? null : arg.toString();
        }
        return strings;
    }

    static ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(model);
                if (value instanceof Model) {
                    value = ((Model) value).mId;
                } else if (value instanceof Boolean) {
                    value = (Boolean) value ? 1 : 0;
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Model> T load(Class<T> type, Cursor cursor)
            throws ReflectiveOperationException {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T model = constructor.newInstance();
        model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : columns(type)) {
            int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            Class<?> t = field.getType();
            if (cursor.isNull(i)) {
                if (!t.isPrimitive()) {
                    field.set(model, null);
                }
            } else if (t == String.class) {
                field.set(model, cursor.getString(i));
            } else if (t == int.class) {
                field.setInt(model, cursor.getInt(i));
            } else if (t == long.class) {
                field.setLong(model, cursor.getLong(i));
            } else if (t == float.class) {
                field.setFloat(model, cursor.getFloat(i));
            } else if (t == boolean.class) {
                field.setBoolean(model, cursor.getInt(i) != 0);
            } else {
                List<? extends Model> ref = select((Class<? extends Model>) t, "Id = ?", null, "1",
                        cursor.getLong(i));
                field.set(model, ref.isEmpty() ? null : ref.get(0));
            }
        }
        return model;
    }

    private static String nameOf(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == float.class) {
            return "REAL";
        } else if (type == int.class || type == long.class || type == boolean.class
                || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("No column type for " + type);
    }

    /**
     * The Column fields of a class and of its superclasses below Model, made accessible.
     */
    private static List<Field> columns(Class<?> type) {
        return COLUMNS.computeIfAbsent(type, key -> {
            List<Field> fields = new ArrayList<Field>();
            for (Class<?> c = key; c != null && c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }
}
