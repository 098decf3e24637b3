// Stand-in for DBFlow 3's Where (com.raizlabs.android.dbflow.sql.language): runs the statement on
// the table's database with its values bound as parameters, and loads the rows into models.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Only WHERE and LIMIT 1 are built here, while DBFlow's Where also has groupBy, having, orderBy,
 * limit and offset.
 */
public class Where<TModel extends Model> {

    private final From<TModel> from;

    private final ConditionGroup conditionGroup;

    Where(From<TModel> from, ConditionGroup conditionGroup) {
        this.from = from;
        this.conditionGroup = conditionGroup;
    }

    private String getQuery(List<Object> args) {
        StringBuilder query = new StringBuilder(from.getQuery());
        if (!conditionGroup.isEmpty()) {
            query.append(" WHERE ");
            conditionGroup.appendConditionToQuery(query, args);
        }
        return query.toString();
    }

    private DatabaseWrapper getDatabase() {
        return FlowManager.getDatabaseForTable(from.getTable()).getWritableDatabase();
    }

    public List<TModel> queryList() {
        return query("");
    }

    /** @return the first row, or null when none matches */
    public TModel querySingle() {
        List<TModel> list = query(" LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    private List<TModel> query(String limit) {
        List<Object> args = new ArrayList<>();
        String query = getQuery(args) + limit;
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        ModelAdapter<TModel> adapter = from.getModelAdapter();
        List<TModel> list = new ArrayList<>();
        // Values go in as String selection args, unlike DBFlow's Where, which writes them into the
        // SQL text and passes no args to rawQuery.
        Cursor cursor = getDatabase().rawQuery(query, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                TModel model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** @return the number of the first column of the first row, as of a SELECT COUNT(*) */
    public long count(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(getQuery(args));
        try {
            statement.bindAll(args);
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    public void execute() {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = getDatabase().compileStatement(getQuery(args));
        try {
            statement.bindAll(args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
