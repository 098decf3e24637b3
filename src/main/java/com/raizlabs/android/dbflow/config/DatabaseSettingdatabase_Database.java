/*
 * Sets up a DBFlow database definition for three table classes: DeviceGroup, CustomLightMode and
 * DeviceInfo. For each class, the constructor registers this definition with the holder, adds the
 * class to the model list, maps its table name to it and stores its adapter. The overrides then
 * fix the settings: an on-disk database named "database" at version 1, with foreign keys,
 * consistency checks and backups turned off.
 */
package com.raizlabs.android.dbflow.config;

import com.evlezo.db.CustomLightMode;
import com.evlezo.db.CustomLightMode_Adapter;
import com.evlezo.db.DatabaseSetting;
import com.evlezo.db.DeviceGroup;
import com.evlezo.db.DeviceGroup_Adapter;
import com.evlezo.db.DeviceInfo;
import com.evlezo.db.DeviceInfo_Adapter;

public final class DatabaseSettingdatabase_Database extends DatabaseDefinition {
  public DatabaseSettingdatabase_Database(DatabaseHolder holder) {
    // All three classes must be mapped here so that the holder resolves each of them to this
    // definition; the adapters below also receive the same holder.
    holder.putDatabaseForTable(DeviceGroup.class, this);
    holder.putDatabaseForTable(CustomLightMode.class, this);
    holder.putDatabaseForTable(DeviceInfo.class, this);
    models.add(DeviceGroup.class);
    // The string key is the table's lookup name, and each class gets the same three entries: model
    // list, name map and adapter map.
    modelTableNames.put("DeviceGroup", DeviceGroup.class);
    modelAdapters.put(DeviceGroup.class, new DeviceGroup_Adapter(holder, this));
    models.add(CustomLightMode.class);
    modelTableNames.put("CustomLightMode", CustomLightMode.class);
    modelAdapters.put(CustomLightMode.class, new CustomLightMode_Adapter(holder, this));
    models.add(DeviceInfo.class);
    modelTableNames.put("DeviceInfo", DeviceInfo.class);
    modelAdapters.put(DeviceInfo.class, new DeviceInfo_Adapter(holder, this));
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    // Links this definition back to the DatabaseSetting class it describes.
    return DatabaseSetting.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final boolean isInMemory() {
    return false;
  }

  @Override
  public final int getDatabaseVersion() {
    return 1;
  }

  @Override
  public final String getDatabaseName() {
    return "database";
  }
}
