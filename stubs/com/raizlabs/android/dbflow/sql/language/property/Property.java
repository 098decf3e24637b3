// Stand-in for DBFlow 3's Property<T> (com.raizlabs.android.dbflow.sql.language.property): a column
// holding objects of type T.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

import java.util.Collection;

public class Property<T> extends BaseProperty {

    public Property(Class<?> table, String columnName) {
        super(table, columnName);
    }

    public Condition eq(T value) {
        return operation("=", value);
    }

    public Condition in(Collection<T> values) {
        return inValues(values);
    }

    public Condition isNull() {
        return new Condition(getCursorKey(), " IS NULL", null);
    }
}
