// Stand-in for ActiveAndroid's Model: an object stored as one row of its @Table, one column for
// each @Column field.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

    private Long mId;

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Unlike ActiveAndroid's save, which returns the row id, this one returns nothing.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase(getClass()).insert(table, null, values);
        } else {
            ActiveAndroid.getDatabase(getClass()).update(table, values, "Id = ?",
                    new String[] { mId.toString() });
        }
    }

    public final void delete() {
        ActiveAndroid.getDatabase(getClass()).delete(ActiveAndroid.tableName(getClass()), "Id = ?",
                new String[] { String.valueOf(mId) });
    }

    /** Reads this object from the cursor's current row; the query classes call it. */
    public final void load(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : columns(getClass())) {
            int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            Class<?> t = field.getType();
            if (t == String.class) {
                field.set(this, cursor.getString(index));
            } else if (t == double.class) {
                field.setDouble(this, cursor.getDouble(index));
            } else if (t == long.class) {
                field.setLong(this, cursor.getLong(index));
            } else if (t == int.class) {
                field.setInt(this, cursor.getInt(index));
            } else {
                // Any field type other than String, double, long or int is read as a boolean here,
                // while ActiveAndroid converts other types through its type serializers.
                field.setBoolean(this, cursor.getInt(index) != 0);
            }
        }
    }
}
