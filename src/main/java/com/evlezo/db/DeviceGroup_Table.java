/*
 * Typed column properties for the `DeviceGroup` table, used to build conditions such as id.is(...)
 * in queries. getProperty and the content-provider converter map a column name back to its
 * property. Both accept quoted and unquoted names.
 */
package com.evlezo.db;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class DeviceGroup_Table {
  /**
   * LongProperty gives typed comparisons on the primary key, such as the is/eq calls used for
   * lookups.
   */
  public static final LongProperty id = new LongProperty(DeviceGroup.class, "id");

  public static final Property<String> name = new Property<String>(DeviceGroup.class, "name");

  public static final IntProperty deviceType = new IntProperty(DeviceGroup.class, "deviceType");

  public static final Property<String> childrenText = new Property<String>(DeviceGroup.class, "childrenText");

  public static final IProperty[] getAllColumnProperties() {
    // Order matches the adapter's bind positions: id, name, deviceType, childrenText.
    return new IProperty[]{id,name,deviceType,childrenText};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting first lets both "name" and "`name`" reach the same case. Any other name throws
    // IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`":  return id;
      case "`name`":  return name;
      case "`deviceType`":  return deviceType;
      case "`childrenText`":  return childrenText;
      default:  throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * Resolves a property from its name by delegating to getProperty, so unknown names throw in the
   * same way.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String propertyName) {
      return DeviceGroup_Table.getProperty(propertyName);
    }
  };
}
