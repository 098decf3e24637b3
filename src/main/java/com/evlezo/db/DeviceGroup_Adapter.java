/*
 * DBFlow ModelAdapter mapping DeviceGroup objects to the `DeviceGroup` table, whose columns are
 * id, name, deviceType and childrenText, with id as the primary key. Writes go either through
 * ContentValues or through statement positions in that same column order. Reads copy each cursor
 * column back into the model, falling back to defaults. exists and updates rely on the id-only
 * primary condition clause.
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
 * Holds no state of its own beyond what the superclass keeps; every method reads or writes the
 * given model.
 */
public final class DeviceGroup_Adapter extends ModelAdapter<DeviceGroup> {
  /**
   * Creates an Adapter for a particular database.
   *
   * @param databaseDefinition The DB that this Adapter belongs to
   */
  public DeviceGroup_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<DeviceGroup> getModelClass() {
    return DeviceGroup.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DeviceGroup_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DeviceGroup model) {
    // id and deviceType are primitives, so they are always written. String fields become SQL NULL
    // when they are null.
    values.put(DeviceGroup_Table.id.getCursorKey(), model.getId());
    if (model.getName() != null) {
      values.put(DeviceGroup_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull(DeviceGroup_Table.name.getCursorKey());
    }
    values.put(DeviceGroup_Table.deviceType.getCursorKey(), model.getDeviceType());
    if (model.getChildrenText() != null) {
      values.put(DeviceGroup_Table.childrenText.getCursorKey(), model.getChildrenText());
    } else {
      values.putNull(DeviceGroup_Table.childrenText.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DeviceGroup model) {
    // Updates and inserts share one binding, so every column, the key included, is written each
    // time.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DeviceGroup model,
      int start) {
    // Positions 1 to 4, shifted by start, must match the column order in the INSERT strings below.
    // Reordering either one would put values into the wrong columns.
    statement.bindLong(1 + start, model.getId());
    if (model.getName() != null) {
      statement.bindString(2 + start, model.getName());
    } else {
      statement.bindNull(2 + start);
    }
    statement.bindLong(3 + start, model.getDeviceType());
    if (model.getChildrenText() != null) {
      statement.bindString(4 + start, model.getChildrenText());
    } else {
      statement.bindNull(4 + start);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DeviceGroup model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DeviceGroup model) {
    // getColumnIndex gives -1 when a column is not in the projection. A partial select therefore
    // resets the missing fields: id and deviceType become 0 and the strings become null.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getLong(index_id));
    } else {
      model.setId(0l);
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.setName(cursor.getString(index_name));
    } else {
      model.setName(null);
    }
    int index_deviceType = cursor.getColumnIndex("deviceType");
    if (index_deviceType != -1 && !cursor.isNull(index_deviceType)) {
      model.setDeviceType(cursor.getInt(index_deviceType));
    } else {
      model.setDeviceType(0);
    }
    int index_childrenText = cursor.getColumnIndex("childrenText");
    if (index_childrenText != -1 && !cursor.isNull(index_childrenText)) {
      model.setChildrenText(cursor.getString(index_childrenText));
    } else {
      model.setChildrenText(null);
    }
  }

  @Override
  public final boolean exists(DeviceGroup model, DatabaseWrapper wrapper) {
    // Counts rows that match the primary key clause. Any count above zero means the row exists.
    return new Select(Method.count())
    .from(DeviceGroup.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DeviceGroup model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The key is id alone, so two groups with the same id are treated as one record.
    clause.and(DeviceGroup_Table.id.eq(model.getId()));
    return clause;
  }

  @Override
  public final DeviceGroup newInstance() {
    return new DeviceGroup();
  }

  @Override
  public final BaseProperty getProperty(String propertyName) {
    return DeviceGroup_Table.getProperty(propertyName);
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as the insert query, with four placeholders in the bind order used above.
    return "INSERT INTO `DeviceGroup`(`id`,`name`,`deviceType`,`childrenText`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation leave an existing table and its rows in place.
    return "CREATE TABLE IF NOT EXISTS `DeviceGroup`(`id` INTEGER,`name` TEXT,`deviceType` INTEGER,`childrenText` TEXT, PRIMARY KEY(`id`));";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `DeviceGroup`(`id`,`name`,`deviceType`,`childrenText`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`DeviceGroup`";
  }
}
