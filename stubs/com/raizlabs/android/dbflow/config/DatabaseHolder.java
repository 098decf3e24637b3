// Stand-in for DBFlow 3's DatabaseHolder (com.raizlabs.android.dbflow.config): which database
// definition each model class belongs to. The generated GeneratedDatabaseHolder fills it.
package com.raizlabs.android.dbflow.config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class DatabaseHolder {

    private final Map<Class<?>, DatabaseDefinition> databaseDefinitionMap = new HashMap<>();

    public void putDatabaseForTable(Class<?> table, DatabaseDefinition databaseDefinition) {
        databaseDefinitionMap.put(table, databaseDefinition);
    }

    public DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseDefinitionMap.get(table);
    }

    /** Closes every database that was opened. */
    void close() {
        for (DatabaseDefinition definition : new HashSet<>(databaseDefinitionMap.values())) {
            definition.close();
        }
    }
}
