// Stand-in for DBFlow 3's BaseProperty (com.raizlabs.android.dbflow.sql.language.property): a column
// of a model's table, which makes the conditions of a WHERE clause. Values are bound as parameters.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Condition;

import java.util.Collection;
import java.util.Collections;

public abstract class BaseProperty implements IProperty {

    private final String columnName;

    /** @param table the model class whose table holds the column */
    protected BaseProperty(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    /** @return the back-quoted column name, the key of the column in ContentValues */
    public String getCursorKey() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }

    @Override
    public String getQuery() {
        return getCursorKey();
    }

    protected Condition operation(String operation, Object value) {
        return new Condition(getCursorKey(), operation, Collections.singletonList(value));
    }

    protected Condition inValues(Collection<?> values) {
        return new Condition(getCursorKey(), " IN ", values);
    }
}
