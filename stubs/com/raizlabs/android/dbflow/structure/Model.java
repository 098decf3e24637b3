// Stand-in for DBFlow 3's Model (com.raizlabs.android.dbflow.structure): a row of a table.
package com.raizlabs.android.dbflow.structure;

public interface Model {

    /** Updates the row with this model's key, or inserts one when there is none. */
    void save();

    void delete();
}
