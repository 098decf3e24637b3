/*
 * Builds the 8-byte fan-off packet. setCountDownMin splits a minute count into big-endian high and
 * low bytes, which are sent after the command together with a fixed type byte of zero.
 */
package com.evlezo.bluetooth.data;

public class FanOffData extends BaseData {
    public final static byte CMD = (byte) 0x84;
    public final static byte TYPE = 0x00;

    private byte upByte;
    private byte downByte;

    @Override
    public byte[] getPackageData() {
        byte[] data = new byte[getPackageSize()];

        data[0] = this.packageBegin;
        data[1] = getPackageLength();
        data[2] = CMD;
        data[3] = this.upByte;
        data[4] = this.downByte;
        data[5] = TYPE;
        data[6] = getCheckSum(data);
        data[7] = this.packageEnd;

        return data;
    }


    public void setCountDownMin(int min) {
        // For example, 300 gives 0x01 and 0x2C; values above 65535 lose their upper bits.
        this.upByte = (byte) ((min >> 8) & 0xFF);
        this.downByte = (byte) (min & 0xFF);
    }


    @Override
    protected int getDataLength() {
        return 3;
    }
}
