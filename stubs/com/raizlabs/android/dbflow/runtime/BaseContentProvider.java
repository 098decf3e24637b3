// Stand-in for DBFlow 3's BaseContentProvider (com.raizlabs.android.dbflow.runtime): only its
// PropertyConverter, which the generated _Table classes implement.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public abstract class BaseContentProvider {

    /** Turns a column name into the table's property. */
    public interface PropertyConverter {
        IProperty fromName(String propertyName);
    }
}
