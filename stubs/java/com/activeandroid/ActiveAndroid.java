// Stand-in for ActiveAndroid: one SQLite database per application, with the tables of the Model
// classes made on first use.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sTables = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (sDatabase != null) {
            sDatabase.close();
        }
        // The name is fixed here; ActiveAndroid reads it from the manifest's AA_DB_NAME and falls
        // back to Application.db.
        sDatabase = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        sTables.clear();
    }

    /** The database, with the table of the given model class made if it is not there yet. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (sTables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(type)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.columns(type)) {
                Column column = field.getAnnotation(Column.class);
                Class<?> t = field.getType();
                sql.append(", ").append(column.name()).append(t == String.class ? " TEXT"
                        : t == double.class ? " REAL" : " INTEGER");
                if (column.unique()) {
                    sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
                }
            }
            sDatabase.execSQL(sql.append(")").toString());
        }
        return sDatabase;
    }

    public static String tableName(Class<? extends Model> type) {
        return '"' + type.getAnnotation(Table.class).name() + '"';
    }

    public static void beginTransaction() {
        sDatabase.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        sDatabase.setTransactionSuccessful();
    }

    public static void endTransaction() {
        sDatabase.endTransaction();
    }

    /** This stand-in keeps no cache of models: every query reads the table. */
    public static void clearCache() {
    }
}
