// Stand-in for DBFlow 3's IProperty (com.raizlabs.android.dbflow.sql.language.property): something
// that can be selected, a column or a function.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {

    /** @return the text this stands for in a SELECT list */
    String getQuery();
}
