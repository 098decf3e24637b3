// Stand-in for DBFlow 3's DatabaseStatement (com.raizlabs.android.dbflow.structure.database): a
// compiled statement of Android's SQLite with its values bound as parameters (1-based).
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

import java.util.List;

public class DatabaseStatement {

    private final SQLiteStatement statement;

    public DatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    /** Binds the values in order, numbers as integers and anything else as text. */
    public void bindAll(List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            if (value == null) {
                bindNull(i + 1);
            } else if (value instanceof Number) {
                bindLong(i + 1, ((Number) value).longValue());
            } else {
                bindString(i + 1, value.toString());
            }
        }
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public void close() {
        statement.close();
    }
}
