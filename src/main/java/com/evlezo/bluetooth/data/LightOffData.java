/*
 * Builds the 7-byte light-off packet, which carries the count set by setCountDownMin as big-endian
 * high and low bytes. Unlike the fan version, it has no type byte.
 */
package com.evlezo.bluetooth.data;

public class LightOffData extends BaseData {
    public final static byte CMD = (byte) 0x82;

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
        // The sum covers the command and both count bytes.
        data[5] = getCheckSum(data);
        data[6] = this.packageEnd;

        return data;
    }


    public void setCountDownMin(int min) {
        this.upByte = (byte) ((min >> 8) & 0xFF);
        this.downByte = (byte) (min & 0xFF);
    }


    @Override
    protected int getDataLength() {
        return 2;
    }
}
