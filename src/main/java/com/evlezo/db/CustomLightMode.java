/*
 * Holds one saved custom light setting as a DBFlow table row: colour channels, brightness and a
 * light type, stored under the mode number. Fields are plain ints that the adapter reads and
 * writes through the getters and setters when saving and loading.
 */
package com.evlezo.db;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * 自定义灯光模式，每个模式号一条记录
 */
@Table(database = DatabaseSetting.class)
public class CustomLightMode extends BaseModel {

    /**
     * Primary key; a row read back with a missing or null mode gets 0, as every column does in
     * loadFromCursor.
     */
    @PrimaryKey
    private int mode;

    /**
     * Colour and brightness values are stored as given; nothing here checks their range.
     */
    @Column
    private int red;

    @Column
    private int green;

    @Column
    private int blue;

    @Column
    private int white;

    @Column
    private int yellow;

    @Column
    private int bright;

    @Column
    private int lightType;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getWhite() {
        return white;
    }

    public void setWhite(int white) {
        this.white = white;
    }

    public int getYellow() {
        return yellow;
    }

    public void setYellow(int yellow) {
        this.yellow = yellow;
    }

    public int getBright() {
        return bright;
    }

    public void setBright(int bright) {
        this.bright = bright;
    }

    public int getLightType() {
        return lightType;
    }

    public void setLightType(int lightType) {
        this.lightType = lightType;
    }
}
