/*
 * Typed column properties for the `DeviceInfo` table, used by DAO to build conditions such as
 * address.eq, address.in and groupIds.isNull. getProperty and the content-provider converter map a
 * column name back to its property, accepting quoted or unquoted names and throwing on any other
 * name.
 */
package com.evlezo.db;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class DeviceInfo_Table {
  /**
   * Primary-key column; DAO matches it by equality for single lookups and with IN for batch
   * lookups.
   */
  public static final Property<String> address = new Property<String>(DeviceInfo.class, "address");

  public static final Property<String> name = new Property<String>(DeviceInfo.class, "name");

  public static final Property<String> deviceName = new Property<String>(DeviceInfo.class, "deviceName");

  /**
   * Text column holding the device's group ids; a NULL value marks the device as ungrouped in
   * DAO.queryAllDeviceNotGrouped.
   */
  public static final Property<String> groupIds = new Property<String>(DeviceInfo.class, "groupIds");

  public static final IntProperty deviceType = new IntProperty(DeviceInfo.class, "deviceType");

  public static final IProperty[] getAllColumnProperties() {
    // Order matches the adapter's bind positions 1 to 5.
    return new IProperty[]{address,name,deviceName,groupIds,deviceType};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting first lets "address" and "`address`" reach the same case. Any other name throws
    // IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`address`":  return address;
      case "`name`":  return name;
      case "`deviceName`":  return deviceName;
      case "`groupIds`":  return groupIds;
      case "`deviceType`":  return deviceType;
      default:  throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * Delegates to getProperty, so unknown names throw here too.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String propertyName) {
      return DeviceInfo_Table.getProperty(propertyName);
    }
  };
}
