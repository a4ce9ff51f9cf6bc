// Stand-in for ActiveAndroid's Select: a query over one Model class's table, its values bound as
// parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class Select {

    private Class<? extends Model> mType;
    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;

    /**
     * In ActiveAndroid, from returns a separate From builder; in this stub it returns the Select
     * itself.
     */
    public Select from(Class<? extends Model> type) {
        mType = type;
        return this;
    }

    public Select where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public Select orderBy(String column) {
        mOrderBy = column;
        return this;
    }

    public Select desc() {
        mOrderBy += " DESC";
        return this;
    }

    public <T extends Model> List<T> execute() {
        return read(null);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = read("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> read(String limit) {
        List<T> rows = new ArrayList<T>();
        try (Cursor cursor = ActiveAndroid.getDatabase(mType).query(ActiveAndroid.tableName(mType),
                null, mWhere, mArgs, null, null, mOrderBy, limit)) {
            while (cursor.moveToNext()) {
                Model row = mType.getDeclaredConstructor().newInstance();
                row.load(cursor);
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
