/*
 * Frames outgoing device packets. Subclasses give the payload length and fill in the bytes. This
 * class supplies the begin and end markers, the length and size values and an additive checksum.
 */
package com.evlezo.bluetooth.data;

public abstract class BaseData implements Cloneable {
    protected byte packageBegin = (byte) 0x51;
    protected byte packageEnd = (byte) 0x52;

    /**
     * @return 数据内容的实际长度
     */
    protected abstract int getDataLength();

    public abstract byte[] getPackageData();

    /**
     * @return 校验和
     */
    protected byte getCheckSum(byte[] buf) {
        //求和范围是在2和size-2之间
        byte check = 0;
        for (int i = 2; i < buf.length - 2; i++)
            check += buf[i];
        return check;
    }

    protected byte getPackageSize() {
        // Payload plus begin, length, command, checksum and end bytes; a 4-byte payload gives 9.
        return (byte) (getDataLength() + 5);
    }

    protected byte getPackageLength() {
        return (byte) (getDataLength() + 1);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
