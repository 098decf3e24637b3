/*
 * Moves CustomLightMode values between the model and the database for DBFlow. The insert and
 * content-value binders write all eight ints, loadFromCursor reads them back by column name, and
 * the clause built from mode drives exists, which tells a save whether to insert or update. Both
 * statement binders follow the column list of getCompiledStatementQuery, so the indices 1 to 8
 * must keep matching that list if a column is added or moved.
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
 * Maps CustomLightMode to a table keyed by mode, one row per saved scene slot. The column order is
 * mode, red, green, blue, white, yellow, bright, lightType.
 */
public final class CustomLightMode_Adapter extends ModelAdapter<CustomLightMode> {
  /**
   * Creates an Adapter for a particular database.
   *
   * @param databaseDefinition The DB that this Adapter belongs to
   */
  public CustomLightMode_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    // holder is not used; only the database definition goes to the superclass.
    super(databaseDefinition);
  }

  @Override
  public final Class<CustomLightMode> getModelClass() {
    return CustomLightMode.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return CustomLightMode_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, CustomLightMode model) {
    // Every column is a primitive and is always written.
    values.put(CustomLightMode_Table.mode.getCursorKey(), model.getMode());
    values.put(CustomLightMode_Table.red.getCursorKey(), model.getRed());
    values.put(CustomLightMode_Table.green.getCursorKey(), model.getGreen());
    values.put(CustomLightMode_Table.blue.getCursorKey(), model.getBlue());
    values.put(CustomLightMode_Table.white.getCursorKey(), model.getWhite());
    values.put(CustomLightMode_Table.yellow.getCursorKey(), model.getYellow());
    values.put(CustomLightMode_Table.bright.getCursorKey(), model.getBright());
    values.put(CustomLightMode_Table.lightType.getCursorKey(), model.getLightType());
  }

  @Override
  public final void bindToContentValues(ContentValues values, CustomLightMode model) {
    // Same fields as an insert, so an update also writes mode, the key, with the value the row
    // already has.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, CustomLightMode model,
      int start) {
    // Index 1 + start is mode and 8 + start is lightType; start shifts all eight bindings
    // together, and bindToStatement passes 0.
    statement.bindLong(1 + start, model.getMode());
    statement.bindLong(2 + start, model.getRed());
    statement.bindLong(3 + start, model.getGreen());
    statement.bindLong(4 + start, model.getBlue());
    statement.bindLong(5 + start, model.getWhite());
    statement.bindLong(6 + start, model.getYellow());
    statement.bindLong(7 + start, model.getBright());
    statement.bindLong(8 + start, model.getLightType());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, CustomLightMode model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, CustomLightMode model) {
    // getColumnIndex gives -1 when the cursor lacks the column, as for a query that selected only
    // some columns. In that case, or when the value is SQL NULL, the field is set to 0 rather than
    // keeping its old value. For example, a cursor holding only mode and red leaves green through
    // lightType at 0.
    int index_mode = cursor.getColumnIndex("mode");
    if (index_mode != -1 && !cursor.isNull(index_mode)) {
      model.setMode(cursor.getInt(index_mode));
    } else {
      model.setMode(0);
    }
    int index_red = cursor.getColumnIndex("red");
    if (index_red != -1 && !cursor.isNull(index_red)) {
      model.setRed(cursor.getInt(index_red));
    } else {
      model.setRed(0);
    }
    int index_green = cursor.getColumnIndex("green");
    if (index_green != -1 && !cursor.isNull(index_green)) {
      model.setGreen(cursor.getInt(index_green));
    } else {
      model.setGreen(0);
    }
    int index_blue = cursor.getColumnIndex("blue");
    if (index_blue != -1 && !cursor.isNull(index_blue)) {
      model.setBlue(cursor.getInt(index_blue));
    } else {
      model.setBlue(0);
    }
    int index_white = cursor.getColumnIndex("white");
    if (index_white != -1 && !cursor.isNull(index_white)) {
      model.setWhite(cursor.getInt(index_white));
    } else {
      model.setWhite(0);
    }
    int index_yellow = cursor.getColumnIndex("yellow");
    if (index_yellow != -1 && !cursor.isNull(index_yellow)) {
      model.setYellow(cursor.getInt(index_yellow));
    } else {
      model.setYellow(0);
    }
    int index_bright = cursor.getColumnIndex("bright");
    if (index_bright != -1 && !cursor.isNull(index_bright)) {
      model.setBright(cursor.getInt(index_bright));
    } else {
      model.setBright(0);
    }
    int index_lightType = cursor.getColumnIndex("lightType");
    if (index_lightType != -1 && !cursor.isNull(index_lightType)) {
      model.setLightType(cursor.getInt(index_lightType));
    } else {
      model.setLightType(0);
    }
  }

  @Override
  public final boolean exists(CustomLightMode model, DatabaseWrapper wrapper) {
    // Counts the rows matching mode; the primary key allows at most one, so any count above zero
    // means the row is there.
    return new Select(Method.count())
    .from(CustomLightMode.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(CustomLightMode model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only mode identifies a row, so saving a slot again replaces its colours.
    clause.and(CustomLightMode_Table.mode.eq(model.getMode()));
    return clause;
  }

  @Override
  public final CustomLightMode newInstance() {
    return new CustomLightMode();
  }

  @Override
  public final BaseProperty getProperty(String propertyName) {
    // Throws IllegalArgumentException for an unknown name, as CustomLightMode_Table.getProperty
    // does.
    return CustomLightMode_Table.getProperty(propertyName);
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as getInsertStatementQuery; its eight placeholders line up with the indices in
    // bindToInsertStatement.
    return "INSERT INTO `CustomLightMode`(`mode`,`red`,`green`,`blue`,`white`,`yellow`,`bright`,`lightType`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run on every open without failing once the table exists; a changed
    // column list would not alter a table that is already there.
    return "CREATE TABLE IF NOT EXISTS `CustomLightMode`(`mode` INTEGER,`red` INTEGER,`green` INTEGER,`blue` INTEGER,`white` INTEGER,`yellow` INTEGER,`bright` INTEGER,`lightType` INTEGER, PRIMARY KEY(`mode`));";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `CustomLightMode`(`mode`,`red`,`green`,`blue`,`white`,`yellow`,`bright`,`lightType`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    // Returned in backquotes, the form the queries above use.
    return "`CustomLightMode`";
  }
}
