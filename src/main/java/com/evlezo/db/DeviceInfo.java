/*
 * Persists a saved device as a DBFlow row keyed by its address, holding the user's alias, the
 * advertised name, the device type and the groups it belongs to. Group membership is one
 * comma-joined text of group ids: getGroupList parses it, and addGroup and removeGroup read that
 * list, change it and write it back through setGroupList. The class is also Parcelable, so the
 * same five fields can be carried inside an Intent or Bundle.
 */
package com.evlezo.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存过的设备
 */
@Table(database = DatabaseSetting.class)
public class DeviceInfo extends BaseModel implements Parcelable {

    //设备地址
    @PrimaryKey
    private String address;

    //用户设置的别名
    @Column
    private String name;

    //设备广播的名称
    @Column
    private String deviceName;

    //所在分组的id，以逗号分隔；不在任何分组时为NULL
    @Column
    private String groupIds;

    @Column
    @DeviceType
    private int deviceType;

    public DeviceInfo() {
    }

    public DeviceInfo(String address, String name, String deviceName) {
        this.address = address;
        this.name = name;
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(@DeviceType int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * @return a new list of the group ids, empty when the device is in no group
     */
    public List<Long> getGroupList() {
        List<Long> list = new ArrayList<>();
        // A groupIds of "3,7" gives [3, 7]; the empty check keeps a NULL column from being split.
        if (!TextUtils.isEmpty(groupIds)) {
            for (String id : groupIds.split(",")) {
                list.add(Long.valueOf(id));
            }
        }
        return list;
    }

    /**
     * An empty list is stored as NULL, which DAO.queryAllDeviceNotGrouped looks for.
     */
    public void setGroupList(List<Long> groupList) {
        groupIds = groupList == null || groupList.isEmpty() ? null : TextUtils.join(",", groupList);
    }

    public void addGroup(long groupId) {
        List<Long> list = getGroupList();
        // An id already listed leaves groupIds untouched, so ids stay unique: adding 7 to "3,7"
        // keeps "3,7".
        if (!list.contains(groupId)) {
            list.add(groupId);
            setGroupList(list);
        }
    }

    public void removeGroup(long groupId) {
        List<Long> list = getGroupList();
        // The boxed Long picks remove(Object), which removes the matching id; a plain long would
        // pick remove(int index). Removing the last id leaves an empty list, which setGroupList
        // stores as NULL.
        list.remove(Long.valueOf(groupId));
        setGroupList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in DeviceInfo(Parcel): address, name,
        // deviceName, groupIds, deviceType.
        dest.writeString(address);
        dest.writeString(name);
        dest.writeString(deviceName);
        dest.writeString(groupIds);
        dest.writeInt(deviceType);
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * values into the wrong fields.
     */
    protected DeviceInfo(Parcel in) {
        address = in.readString();
        name = in.readString();
        deviceName = in.readString();
        groupIds = in.readString();
        deviceType = in.readInt();
    }

    /**
     * Android rebuilds Parcelable objects through this static CREATOR, which delegates to the
     * Parcel constructor above.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
