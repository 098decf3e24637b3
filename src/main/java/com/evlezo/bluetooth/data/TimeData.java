package com.evlezo.bluetooth.data;

import java.util.Calendar;

/**
 * The phone's clock for a lamp, sent by BleHelper's time sync task. The code holds neither the
 * command byte nor the field order of this frame; they follow the countdown frames (0x82, 0x84):
 * command 0x86, then year - 2000, month 1-12, day, hour, minute, second.
 */
public class TimeData extends BaseData {
    public final static byte CMD = (byte) 0x86;

    private Calendar calendar = Calendar.getInstance();

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public byte[] getPackageData() {
        // 6 data bytes give an 11-byte frame.
        byte[] data = new byte[getPackageSize()];

        data[0] = this.packageBegin;
        data[1] = getPackageLength();
        data[2] = CMD;
        data[3] = (byte) (calendar.get(Calendar.YEAR) - 2000);
        data[4] = (byte) (calendar.get(Calendar.MONTH) + 1);
        data[5] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        data[6] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        data[7] = (byte) calendar.get(Calendar.MINUTE);
        data[8] = (byte) calendar.get(Calendar.SECOND);
        data[9] = getCheckSum(data);
        data[10] = this.packageEnd;

        return data;
    }

    @Override
    protected int getDataLength() {
        return 6;
    }
}
