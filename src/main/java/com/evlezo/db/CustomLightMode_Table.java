/*
 * Gives each CustomLightMode column a typed IntProperty for building DBFlow queries and
 * conditions, such as the mode.eq clause the adapter uses to find a row. getAllColumnProperties
 * lists the columns in table order, and getProperty maps a column name back to its handle, which
 * PROPERTY_CONVERTER exposes for content-provider lookups.
 */
package com.evlezo.db;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;

/**
 * Column handles for CustomLightMode, in the same order as the CREATE TABLE statement.
 */
public final class CustomLightMode_Table {
  public static final IntProperty mode = new IntProperty(CustomLightMode.class, "mode");

  public static final IntProperty red = new IntProperty(CustomLightMode.class, "red");

  public static final IntProperty green = new IntProperty(CustomLightMode.class, "green");

  public static final IntProperty blue = new IntProperty(CustomLightMode.class, "blue");

  public static final IntProperty white = new IntProperty(CustomLightMode.class, "white");

  public static final IntProperty yellow = new IntProperty(CustomLightMode.class, "yellow");

  public static final IntProperty bright = new IntProperty(CustomLightMode.class, "bright");

  public static final IntProperty lightType = new IntProperty(CustomLightMode.class, "lightType");

  public static final IProperty[] getAllColumnProperties() {
    // A new array on each call, so a caller may change it without touching the shared handles.
    return new IProperty[]{mode,red,green,blue,white,yellow,bright,lightType};
  }

  public static BaseProperty getProperty(String columnName) {
    // Backquotes are added when missing, so both mode and `mode` reach the "`mode`" case; any
    // other name falls to the default and throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`mode`":  return mode;
      case "`red`":  return red;
      case "`green`":  return green;
      case "`blue`":  return blue;
      case "`white`":  return white;
      case "`yellow`":  return yellow;
      case "`bright`":  return bright;
      case "`lightType`":  return lightType;
      default:  throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * Lets a content provider turn a requested column name into its property, with the same matching
   * and exception as getProperty.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String propertyName) {
      return CustomLightMode_Table.getProperty(propertyName);
    }
  };
}
