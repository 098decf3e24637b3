/*
 * Builds the 9-byte fan command packet. Setters keep the fan class, the speed and three flag bits
 * in mode. getPackageData XORs each payload byte with a fresh random value and sends that value as
 * the last payload byte. When the fan is off, class and speed are zeroed before masking, but the
 * mode flags still go out.
 */
package com.evlezo.bluetooth.data;

import java.util.Random;

public class FanData extends BaseData {
    public static int extraA;
    public static int extraB;
    public static int extraC;
    public static int extraD;

    @FanClass
    private int fanClass;
    private int speed;
    private boolean isWet;
    private boolean isAnion;
    private boolean isSmart;

    private boolean isOn;
    /**
     * Bit field: wet is 0x80, anion 0x40 and smart 0x20. Each setter sets or clears only its own
     * bit, so the flags combine; for example, wet plus smart gives 0xA0.
     */
    private int mode;
    private int random;
    private byte cmd = 0x29;


    @FanClass
    public int getFanClass() {
        return fanClass;
    }

    public void setFanClass(@FanClass int fanClass) {
        this.fanClass = fanClass;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public boolean getWet() {
        return isWet;
    }

    public void setWet(boolean wet) {
        isWet = wet;
        if (isWet) {
            mode |= 0x80;
        } else {
            mode &= 0x7F;
        }
    }

    public boolean getAnion() {
        return isAnion;
    }

    public void setAnion(boolean anion) {
        isAnion = anion;
        if (isAnion) {
            mode |= 0x40;
        } else {
            mode &= 0xBF;
        }
    }

    public boolean getSmart() {
        return isSmart;
    }

    public void setSmart(boolean smart) {
        isSmart = smart;
        if (isSmart) {
            mode |= 0x20;
        } else {
            mode &= 0xDF;
        }
    }

    public boolean getOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    @Override
    public byte[] getPackageData() {
        int packageSize = getPackageSize();
        byte[] data = new byte[packageSize];
        data[0] = this.packageBegin;
        data[1] = getPackageLength();
        data[2] = this.cmd;

        // nextInt(0xFF) yields 0 to 254. Each masked byte is recovered by XOR with data[6]; for
        // example, speed 3 with random 5 is sent as 6.
        random = new Random().nextInt(0xFF);

        data[3] = (byte) ((isOn ? this.fanClass : 0) ^ random);
        data[4] = (byte) ((isOn ? this.speed : 0) ^ random);
        data[5] = (byte) (this.mode ^ random);
        data[6] = (byte) random;

        // The sum covers the command and the masked bytes, indices 2 to 6.
        data[7] = getCheckSum(data);
        data[8] = this.packageEnd;

        return data;
    }

    @Override
    protected int getDataLength() {
        return 4;
    }
}
