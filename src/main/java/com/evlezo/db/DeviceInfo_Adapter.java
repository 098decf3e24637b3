/*
 * DBFlow ModelAdapter mapping DeviceInfo objects to the `DeviceInfo` table. Its columns are
 * address, name, deviceName, groupIds and deviceType, with the text address as primary key. Values
 * are bound either into ContentValues or into statement positions in that column order, and read
 * back from a cursor column by column with defaults when a column is absent or NULL. The
 * address-only condition clause drives exists checks and updates. It is the adapter DAO's select,
 * save and delete calls on DeviceInfo go through.
 */
package com.evlezo.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Stateless apart from the superclass; each method works on the model it is given.
 */
public final class DeviceInfo_Adapter extends ModelAdapter<DeviceInfo> {
  /**
   * Creates an Adapter for a particular database.
   *
   * @param databaseDefinition The DB that this Adapter belongs to
   */
  public DeviceInfo_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<DeviceInfo> getModelClass() {
    return DeviceInfo.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DeviceInfo_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DeviceInfo model) {
    // Every string column is written as SQL NULL when its getter returns null. groupIds is stored
    // as text.
    if (model.getAddress() != null) {
      values.put(DeviceInfo_Table.address.getCursorKey(), model.getAddress());
    } else {
      values.putNull(DeviceInfo_Table.address.getCursorKey());
    }
    if (model.getName() != null) {
      values.put(DeviceInfo_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull(DeviceInfo_Table.name.getCursorKey());
    }
    if (model.getDeviceName() != null) {
      values.put(DeviceInfo_Table.deviceName.getCursorKey(), model.getDeviceName());
    } else {
      values.putNull(DeviceInfo_Table.deviceName.getCursorKey());
    }
    if (model.getGroupIds() != null) {
      values.put(DeviceInfo_Table.groupIds.getCursorKey(), model.getGroupIds());
    } else {
      values.putNull(DeviceInfo_Table.groupIds.getCursorKey());
    }
    // deviceType is a primitive int, so it is always written, and 0 when it was never set.
    values.put(DeviceInfo_Table.deviceType.getCursorKey(), model.getDeviceType());
  }

  @Override
  public final void bindToContentValues(ContentValues values, DeviceInfo model) {
    // Updates reuse the insert binding, so every column, including the address key, is rewritten
    // on each save.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DeviceInfo model,
      int start) {
    // Positions 1 to 5, shifted by start, follow the column list of the INSERT strings below. The
    // two must stay in the same order.
    if (model.getAddress() != null) {
      statement.bindString(1 + start, model.getAddress());
    } else {
      statement.bindNull(1 + start);
    }
    if (model.getName() != null) {
      statement.bindString(2 + start, model.getName());
    } else {
      statement.bindNull(2 + start);
    }
    if (model.getDeviceName() != null) {
      statement.bindString(3 + start, model.getDeviceName());
    } else {
      statement.bindNull(3 + start);
    }
    if (model.getGroupIds() != null) {
      statement.bindString(4 + start, model.getGroupIds());
    } else {
      statement.bindNull(4 + start);
    }
    statement.bindLong(5 + start, model.getDeviceType());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DeviceInfo model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DeviceInfo model) {
    // A column left out of the projection gives index -1 and falls back to its default.
    // DAO.queryDeviceName selects only name, so its result has a null address, null groupIds and
    // deviceType 0.
    int index_address = cursor.getColumnIndex("address");
    if (index_address != -1 && !cursor.isNull(index_address)) {
      model.setAddress(cursor.getString(index_address));
    } else {
      model.setAddress(null);
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.setName(cursor.getString(index_name));
    } else {
      model.setName(null);
    }
    int index_deviceName = cursor.getColumnIndex("deviceName");
    if (index_deviceName != -1 && !cursor.isNull(index_deviceName)) {
      model.setDeviceName(cursor.getString(index_deviceName));
    } else {
      model.setDeviceName(null);
    }
    int index_groupIds = cursor.getColumnIndex("groupIds");
    if (index_groupIds != -1 && !cursor.isNull(index_groupIds)) {
      // groupIds is kept as the raw stored string; a NULL column leaves it null, which is the case
      // DAO.queryAllDeviceNotGrouped selects on.
      model.setGroupIds(cursor.getString(index_groupIds));
    } else {
      model.setGroupIds(null);
    }
    int index_deviceType = cursor.getColumnIndex("deviceType");
    if (index_deviceType != -1 && !cursor.isNull(index_deviceType)) {
      model.setDeviceType(cursor.getInt(index_deviceType));
    } else {
      model.setDeviceType(0);
    }
  }

  @Override
  public final boolean exists(DeviceInfo model, DatabaseWrapper wrapper) {
    // A row exists when at least one row matches the address clause.
    return new Select(Method.count())
    .from(DeviceInfo.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DeviceInfo model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The address alone identifies a device, so saving two models with the same address updates
    // one row.
    clause.and(DeviceInfo_Table.address.eq(model.getAddress()));
    return clause;
  }

  @Override
  public final DeviceInfo newInstance() {
    return new DeviceInfo();
  }

  @Override
  public final BaseProperty getProperty(String propertyName) {
    return DeviceInfo_Table.getProperty(propertyName);
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The five placeholders line up with the bind order in bindToInsertStatement.
    return "INSERT INTO `DeviceInfo`(`address`,`name`,`deviceName`,`groupIds`,`deviceType`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table and its rows untouched when creation runs again.
    return "CREATE TABLE IF NOT EXISTS `DeviceInfo`(`address` TEXT,`name` TEXT,`deviceName` TEXT,`groupIds` TEXT,`deviceType` INTEGER, PRIMARY KEY(`address`));";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `DeviceInfo`(`address`,`name`,`deviceName`,`groupIds`,`deviceType`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`DeviceInfo`";
  }
}
