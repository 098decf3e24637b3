// Stand-in for DBFlow 3's QueryBuilder (com.raizlabs.android.dbflow.sql): the back-quoting of names.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /** @return the name in back-quotes, unless it is already quoted */
    public static String quoteIfNeeded(String name) {
        if (name != null && !(name.startsWith("`") && name.endsWith("`") && name.length() > 1)) {
            return "`" + name + "`";
        }
        return name;
    }
}
