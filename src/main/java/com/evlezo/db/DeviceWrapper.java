/*
 * Pairs a device's stored record with what a scan reports: the online flag, the address and the
 * name broadcast during the scan. getDisplayName chooses a label from these, and isSame compares
 * records by address only.
 */
package com.evlezo.db;

import evdenix.me.base.utils.ContentUtil;

public class DeviceWrapper {

    //保存入数据库的设备信息
    private DeviceInfo deviceInfo;

    //判断是否在线，即判断其出现在扫描列表中
    private boolean isOnline;

    private String address;

    //表示当前广播返回的name
    private String scanDeviceName;

    public DeviceWrapper(boolean isOnline, String address, String scanDeviceName, DeviceInfo deviceInfo) {
        this.isOnline = isOnline;
        this.address = address;
        this.scanDeviceName = scanDeviceName;
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getScanDeviceName() {
        return scanDeviceName;
    }

    public void setScanDeviceName(String scanDeviceName) {
        this.scanDeviceName = scanDeviceName;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public String getAddress() {
        return address;
    }

    /**
     * 显示设备名，优先使用别名；在线时其次使用广播扫描的Name，最后使用deviceName
     */
    public String getDisplayName() {
        // Offline, the order is alias then stored deviceName. Online, the order is alias, then
        // scan name, then deviceName. For example, alias "" with scan name "A" shows "A" online
        // and the stored deviceName offline. A null deviceInfo skips its steps.
        if (!isOnline) {
            String name = deviceInfo == null ? null : ContentUtil.nullIfEmpty(deviceInfo.getName());
            if (name == null) {
                name = deviceInfo == null ? null : deviceInfo.getDeviceName();
            }
            return name;
        } else {
            String name = deviceInfo == null ? null : ContentUtil.nullIfEmpty(deviceInfo.getName());
            if (name == null) {
                name = scanDeviceName;
            }
            if (name == null) {
                name = deviceInfo == null ? null : deviceInfo.getDeviceName();
            }
            return name;
        }
    }

    /**
     * 判断是否是相同记录（不比设备信息）
     */
    public boolean isSame(String address) {
        // The wrapper's own address must be non-null, or this throws. A null argument just gives
        // false.
        return this.address.equals(address);
    }
}
