// Stand-in for DBFlow 3's LongProperty (com.raizlabs.android.dbflow.sql.language.property): a long column.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

public class LongProperty extends BaseProperty {

    public LongProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }

    public Condition eq(long value) {
        return operation("=", value);
    }

    /** Same as {@link #eq(long)}. */
    public Condition is(long value) {
        return eq(value);
    }
}
