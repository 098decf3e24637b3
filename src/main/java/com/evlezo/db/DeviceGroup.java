/*
 * Persists a named group of devices of one device type as a DBFlow row keyed by its id. The member
 * addresses are kept in one comma-joined text column, and getChildren and setChildren convert
 * between that text and a list of addresses.
 */
package com.evlezo.db;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设备分组
 */
@Table(database = DatabaseSetting.class)
public class DeviceGroup extends BaseModel {

    //创建时的时间戳
    @PrimaryKey
    private long id;

    @Column
    private String name;

    @Column
    @DeviceType
    private int deviceType;

    //成员设备的地址，以逗号分隔；没有成员时为NULL
    @Column
    private String childrenText;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(@DeviceType int deviceType) {
        this.deviceType = deviceType;
    }

    public String getChildrenText() {
        return childrenText;
    }

    public void setChildrenText(String childrenText) {
        this.childrenText = childrenText;
    }

    /**
     * @return a new list of the member addresses, empty when there is none
     */
    public List<String> getChildren() {
        // Splits on commas, so "a,b" gives [a, b], while null or empty text gives an empty list
        // rather than a list holding one blank entry. Both branches return a fresh ArrayList, so a
        // caller may change it without touching the stored text until it calls setChildren.
        return TextUtils.isEmpty(childrenText)
                ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(childrenText.split(",")));
    }

    public void setChildren(List<String> children) {
        // A null or empty list is stored as NULL, so "no members" has a single stored form.
        childrenText = children == null || children.isEmpty() ? null : TextUtils.join(",", children);
    }
}
