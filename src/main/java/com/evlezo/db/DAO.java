/*
 * Static helpers over the DBFlow SQLite query builder that read, save and delete DeviceInfo,
 * DeviceGroup and CustomLightMode rows. Group membership is recorded on both sides: a group keeps
 * a list of child addresses and a device keeps a list of group ids. clearGroup and clearDevice
 * therefore walk one side, rewrite the other, and only then delete the row. No state is held here;
 * each call goes straight to the database.
 */
package com.evlezo.db;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evdenix.me.base.utils.ContentUtil;

/**
 * 数据库操作工具类
 */

public class DAO {

    /**
     * 通过address查询设备别名，没有记录则返回null
     */
    public static String queryDeviceName(String address) {
        // Only the name column is selected, so the returned model has just its alias filled in and
        // every other field at its default. A missing row gives null.
        DeviceInfo deviceInfo = SQLite.select(DeviceInfo_Table.name)
                .from(DeviceInfo.class)
                .where(DeviceInfo_Table.address.eq(address))
                .querySingle();
        return deviceInfo == null ? null : deviceInfo.getName();
    }

    public static DeviceInfo queryDeviceInfo(String address) {
        return SQLite.select()
                .from(DeviceInfo.class)
                .where(DeviceInfo_Table.address.eq(address))
                .querySingle();
    }

    public static List<DeviceGroup> queryAllGroup() {
        return SQLite.select().from(DeviceGroup.class).queryList();
    }

    public static DeviceGroup queryGroup(long id) {
        return SQLite.select().from(DeviceGroup.class).where(DeviceGroup_Table.id.is(id)).querySingle();
    }
    /**
     * Removes the group id from each child device's group list and saves that device, then deletes
     * the group. An unknown id does nothing.
     */
    public  static void clearGroup(long id){
        DeviceGroup group =queryGroup(id);
        if (group!=null){
            List<String> deviceAddress =group.getChildren();
            for (String address :deviceAddress){
                DeviceInfo deviceInfo =queryDeviceInfo(address);
                if (deviceInfo!=null){
                    List<Long>groupList =deviceInfo.getGroupList();
                    // Boxing to Long selects remove(Object), so the element equal to id is removed
                    // rather than an element at an index.
                    groupList.remove(Long.valueOf(id));
                    // The edited list is written back before save, so the change reaches the
                    // stored row whether or not getGroupList returned a live list.
                    deviceInfo.setGroupList(groupList);
                    deviceInfo.save();
                }
            }
            // The group row goes last, after every child device has dropped its reference to it.
            group.delete();
        }
    }

    /**
     * Mirror of clearGroup: removes this address from every group the device lists, saves those
     * groups, then deletes the device row.
     */
    public  static void clearDevice(String address){
        DeviceInfo deviceInfo =queryDeviceInfo(address);
        if (deviceInfo!=null){
            List<Long> groupIds = deviceInfo.getGroupList();
            for (Long groupId :groupIds){
                DeviceGroup group =queryGroup(groupId);
                if (group!=null){
                    List<String> groupAddress = group.getChildren();
                    // remove(String) drops the first child address equal to this one. A group that
                    // does not list it is saved unchanged.
                    groupAddress.remove(address);
                    group.setChildren(groupAddress);
                    group.save();
                }
            }
            deviceInfo.delete();
        }
    }

    public static List<DeviceInfo> queryAllDeviceNotGrouped() {
        // Only rows whose groupIds column is SQL NULL match.
        return SQLite.select().from(DeviceInfo.class).where(DeviceInfo_Table.groupIds.isNull()).queryList();
    }

    public static List<DeviceInfo> queryAllDevices() {
        return SQLite.select().from(DeviceInfo.class).where().queryList();
    }

    public static List<DeviceInfo> queryDevices(String... address) {
        // A null or empty argument returns a new empty list without querying. For example,
        // queryDevices() gives [].
        if (address == null || address.length == 0)
            return new ArrayList<>();

        return SQLite.select()
                .from(DeviceInfo.class)
                .where(DeviceInfo_Table.address.in(Arrays.asList(address)))
                .queryList();
    }

    public static List<DeviceInfo> queryDevices(List<String> address) {
        // Same guard as the varargs overload: a null or empty list skips the IN query.
        if (address == null || address.size() == 0)
            return new ArrayList<>();
        return SQLite.select()
                .from(DeviceInfo.class)
                .where(DeviceInfo_Table.address.in(address))
                .queryList();
    }

    /**
     * 查询自定义模式
     */
    public static CustomLightMode queryCustomMode(int id) {
        // The id is matched against the mode column.
        return SQLite.select()
                .from(CustomLightMode.class)
                .where(CustomLightMode_Table.mode.eq(id))
                .querySingle();
    }

    /**
     * 记录连接上的设备
     */
    public static void updateConnectedDeviceInfo(String address, String deviceName, @DeviceType int deviceType) {
        // Upsert keyed by address. A new record starts with a null alias and the given deviceName
        // and type. An existing record gets its deviceName and type replaced only when deviceName
        // is non-empty. For example, an existing row with deviceName "" is re-saved unchanged.
        DeviceInfo deviceInfo = queryDeviceInfo(address);
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(address, null, deviceName);
            deviceInfo.setDeviceType(deviceType);
        }
        if (!ContentUtil.isEmpty(deviceName)) {
            deviceInfo.setDeviceName(deviceName);
            deviceInfo.setDeviceType(deviceType);
        }
        // save inserts or updates depending on whether a row with this address primary key already
        // exists.
        deviceInfo.save();
    }

    public static void clearAllDeviceInfo() {
        SQLite.delete(DeviceInfo.class).execute();
    }

    public static void clearAllDeviceGroup() {
        SQLite.delete(DeviceGroup.class).execute();
    }

    public static void clearCustomMode() {
        SQLite.delete(CustomLightMode.class).execute();
    }

    /**
     * The whole row is loaded only to test whether it is present.
     */
    public static boolean isSavedDevice(String address) {
        return SQLite.select()
                .from(DeviceInfo.class)
                .where(DeviceInfo_Table.address.eq(address))
                .querySingle() != null;
    }
}
