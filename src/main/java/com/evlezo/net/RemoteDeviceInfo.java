package com.evlezo.net;

/**
 * A device model the app may connect to: its advertised name, its @DeviceType and whether it is
 * reached over BLE (else classic SPP). Also stored as JSON in the preferences.
 */
public class RemoteDeviceInfo {
    private String name;
    private int deviceType;
    private boolean bleDevice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(boolean bleDevice) {
        this.bleDevice = bleDevice;
    }
}
