// Stand-in for DBFlow 3's SQLite (com.raizlabs.android.dbflow.sql.language): where the query
// wrappers start.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.Model;

public class SQLite {

    /** SELECT the given columns, or all when none is given. */
    public static Select select(IProperty... properties) {
        return new Select(properties);
    }

    /** DELETE FROM the table; executes on {@link From#execute()} or on a where(...)'s execute(). */
    public static <TModel extends Model> From<TModel> delete(Class<TModel> table) {
        return new From<>("DELETE", table);
    }
}
