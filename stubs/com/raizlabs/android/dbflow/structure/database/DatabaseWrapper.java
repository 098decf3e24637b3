// Stand-in for DBFlow 3's DatabaseWrapper (com.raizlabs.android.dbflow.structure.database): an open
// database of Android's SQLite.
package com.raizlabs.android.dbflow.structure.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DatabaseWrapper {

    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public Cursor rawQuery(String query, String[] selectionArgs) {
        return database.rawQuery(query, selectionArgs);
    }

    public DatabaseStatement compileStatement(String query) {
        return new DatabaseStatement(database.compileStatement(query));
    }

    /** Sets the values on the rows that whereClause (with a ? for each of args) matches. */
    public int update(String table, ContentValues values, String whereClause, List<Object> args) {
        String[] whereArgs = new String[args.size()];
        for (int i = 0; i < whereArgs.length; i++) {
            whereArgs[i] = String.valueOf(args.get(i));
        }
        return database.update(table, values, whereClause, whereArgs);
    }
}
