// Stand-in for DBFlow 3's Condition (com.raizlabs.android.dbflow.sql.language): one test of a column
// (=, IN, IS NULL) whose values are bound as parameters.
package com.raizlabs.android.dbflow.sql.language;

import java.util.Collection;
import java.util.List;

public class Condition implements SQLCondition {

    private final String column;

    private final String operation;

    /** The values of the operation; null where it takes none (IS NULL). */
    private final Collection<?> values;

    public Condition(String column, String operation, Collection<?> values) {
        this.column = column;
        this.operation = operation;
        this.values = values;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(column).append(operation);
        if (values == null) {
            return;
        }
        boolean list = operation.equals(" IN ");
        if (list) {
            query.append('(');
        }
        String separator = "";
        for (Object value : values) {
            query.append(separator);
            separator = ",";
            if (value == null) {
                // SQL NULL equals nothing, as a bound null would not either.
                query.append("NULL");
            } else {
                query.append('?');
                args.add(value);
            }
        }
        if (list) {
            query.append(')');
        }
    }
}
