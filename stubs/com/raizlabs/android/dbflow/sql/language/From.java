// Stand-in for DBFlow 3's From (com.raizlabs.android.dbflow.sql.language): a SELECT or DELETE on a
// model's table, before or without its WHERE clause.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;

/**
 * No alias or JOIN can be added here, unlike DBFlow's From, which offers as() and join().
 */
public class From<TModel extends Model> {

    /** "SELECT ..." or "DELETE" */
    private final String head;

    private final Class<TModel> table;

    From(String head, Class<TModel> table) {
        this.head = head;
        this.table = table;
    }

    public Where<TModel> where(SQLCondition... conditions) {
        ConditionGroup group = ConditionGroup.clause();
        for (SQLCondition condition : conditions) {
            group.and(condition);
        }
        return new Where<>(this, group);
    }

    public List<TModel> queryList() {
        return where().queryList();
    }

    public void execute() {
        where().execute();
    }

    Class<TModel> getTable() {
        return table;
    }

    ModelAdapter<TModel> getModelAdapter() {
        return FlowManager.getModelAdapter(table);
    }

    String getQuery() {
        return head + " FROM " + getModelAdapter().getTableName();
    }
}
