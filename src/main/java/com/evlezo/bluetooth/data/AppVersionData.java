package com.evlezo.bluetooth.data;

import com.evlezo.activity.BuildConfig;

/**
 * The app's version for a lamp, sent by BleHelper's version sync task. The code holds neither the
 * command byte nor the layout of this frame; they follow the countdown frames (0x82, 0x84):
 * command 0x88, then the version code big-endian in two bytes.
 */
public class AppVersionData extends BaseData {
    public final static byte CMD = (byte) 0x88;

    @Override
    public byte[] getPackageData() {
        // 2 data bytes give a 7-byte frame.
        byte[] data = new byte[getPackageSize()];

        data[0] = this.packageBegin;
        data[1] = getPackageLength();
        data[2] = CMD;
        data[3] = (byte) ((BuildConfig.VERSION_CODE >> 8) & 0xFF);
        data[4] = (byte) (BuildConfig.VERSION_CODE & 0xFF);
        data[5] = getCheckSum(data);
        data[6] = this.packageEnd;

        return data;
    }

    @Override
    protected int getDataLength() {
        return 2;
    }
}
