package com.evlezo.bluetooth;

import java.nio.charset.Charset;

/**
 * A BLE advertisement parsed into its AD structures (length, type, data); only the device name is
 * kept.
 */
public class ScanRecord {
    private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;

    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Parsing stops at the first zero length (the padding after the last structure). A name that
     * runs past the record throws, which the caller catches.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        ScanRecord record = new ScanRecord();
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i++] & 0xFF;
            if (length == 0) {
                break;
            }
            int type = scanRecord[i] & 0xFF;
            if (type == DATA_TYPE_LOCAL_NAME_COMPLETE
                    || (type == DATA_TYPE_LOCAL_NAME_SHORT && record.deviceName == null)) {
                record.deviceName = new String(scanRecord, i + 1, length - 1, Charset.forName("UTF-8"));
            }
            i += length;
        }
        return record;
    }
}
