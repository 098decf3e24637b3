/*
 * Holds a lamp's state and turns it into an encrypted 13-byte command packet. Fields keep what was
 * set, and getDataValue derives the bytes actually sent: it blanks the channels of the unused lamp
 * type or of a switched-off lamp, and replaces white and yellow for the HIGHTEST and SOFTLIGHT
 * presets. The white/yellow channels and the wyBright/yellowPercent pair are kept in step in both
 * directions. setDataValue derives the ratio from the channels, while setYellowPercent and
 * setWyBright derive the channels from the ratio. The reset methods and setLightMode, which may
 * load a stored custom mode, adjust the mode and the custom flag.
 */
package com.evlezo.bluetooth.data;

import com.blankj.utilcode.util.LogUtils;
import com.evlezo.bluetooth.BluetoothUtils;
import com.evlezo.bluetooth.data.Enum.LightType;
import com.evlezo.bluetooth.data.Enum.UserDataAttr;
import com.evlezo.db.CustomLightMode;
import com.evlezo.db.DAO;

public class LightData extends BaseData implements Cloneable {
    public final static byte CMD = 0x28;
    private final static String TAG = "LightData";

    private byte red = -1;
    private byte green;
    private byte blue;
    /**
     * 0x7f each gives a sum of 254, which setDataValue reports as wyBright 100 with a 0.5 ratio.
     */
    private byte white = (byte) 0x7f;
    private byte yellow = (byte) 0x7f;
    private byte bright = 100;
    private byte wyBright = 100;
    private byte speed = (byte) 0x80;
    private boolean isOn = true;
    private int lightType = LightType.TYPE_WY;//0 wy 1 rgb
    /**
     * adjustByLevel reads 0 as off, 1 as SOFTLIGHT and 2 as HIGHTEST for white/yellow lamps.
     */
    private int level = 2;//0 1 2

    private int lightMode;
    private int soundMode;
    private boolean isCustomLightMode;

    /**
     * Each flag is expected to be 0 or 1, because getPackageData packs them as single bits in the
     * high nibble of the length byte.
     */
    private int extraA;
    private int extraB;
    private int extraC;
    private int extraD;
    private double yellowPercent;

    public byte getRed() {
        return red;
    }

    public byte getGreen() {
        return green;
    }

    public byte getBlue() {
        return blue;
    }

    public byte getWhite() {
        return white;
    }

    public byte getYellow() {
        return yellow;
    }

    public int getLightMode() {
        return lightMode;
    }

    public int getSoundMode() {
        return soundMode;
    }

    public void setSoundMode(int soundMode) {
        this.soundMode = soundMode;
    }

    public Byte getSpeed() {
        return speed;
    }

    public void setSpeed(Byte speed) {
        this.speed = speed;
    }

    public Byte getBright() {
        return bright;
    }

    public void setBright(Byte bright) {
        this.bright = bright;
    }

    public byte getWyBright() {
        return wyBright;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public boolean isCustomLightMode() {
        return isCustomLightMode;
    }

    public void setCustomLightMode(boolean customLightMode) {
        isCustomLightMode = customLightMode;
    }

    public double getYellowPercent() {
        return yellowPercent;
    }

    public int getLightType() {
        return lightType;
    }

    public void setLightType(int lightType) {
        this.lightType = lightType;

    }

    public boolean isExtraA() {
        return extraA == 1;
    }

    public void setExtraA(int extraA) {
        this.extraA = extraA;
    }

    public boolean isExtraB() {
        return extraB == 1;
    }

    public void setExtraB(int extraB) {
        this.extraB = extraB;
    }

    public boolean isExtraC() {
        return extraC == 1;
    }

    public void setExtraC(int extraC) {
        this.extraC = extraC;
    }

    public boolean isExtraD() {
        return extraD == 1;
    }

    public void setExtraD(int extraD) {
        this.extraD = extraD;
    }

    @Override
    protected int getDataLength() {
        return 8;
    }

    /**
     * Stores the raw byte for one field. MODE is split into the light mode (low nibble) and the
     * sound mode (high nibble); for example, 0x21 gives BLINK and sound 2.
     */
    public void setDataValue(@Enum.UserDataAttr int key, byte value) {
        switch (key) {
            case UserDataAttr.RED:
                this.red = value;
                break;
            case UserDataAttr.GREEN:
                this.green = value;
                break;
            case UserDataAttr.BLUE:
                this.blue = value;
                break;
            case UserDataAttr.WHITE:
                this.white = value;
                break;
            case UserDataAttr.YELLOW:
                this.yellow = value;
                break;
            case UserDataAttr.MODE:
                this.lightMode = (value & ((byte) 0x0f));
                this.soundMode = (value >> 4);
                break;
            case UserDataAttr.SPEED:
                this.speed = value;
                break;
            case UserDataAttr.BRIGHT:
                this.bright = value;
                break;
        }

        if (key == UserDataAttr.WHITE || key == UserDataAttr.YELLOW) {

            float percent;
            // Both channels are read unsigned, 0 to 0xff; e.g. 0x7f + 0x7f = 254.
            int add = (white & 0xff) + (yellow & 0xff);
            // Sums above 0xff skip the ratio update and leave yellowPercent from the previous
            // call; wyBright is still recomputed below.
            if (add <= 0xff) {
                // A zero white channel counts as all yellow, and this test also prevents a
                // division by zero when both channels are 0.
                percent = (white == 0) ? 1f : ((float) (yellow & 0xff) / add);
                yellowPercent = percent;
                // Sums of 253 and 254, such as the default 0x7f + 0x7f, are rounded up to 255 so
                // wyBright reads 100 rather than 99.
                if (add >= 0xfd) {
                    add = 0xff;
                }
            }
            // The byte cast truncates; for example, a sum of 128 gives 128 * 100 / 255 = 50.2,
            // stored as 50.
            wyBright = (byte) (add * 100 / 255F);
        }
    }

    /**
     * Returns the byte actually sent for a field and leaves the stored fields untouched. Colour
     * channels of the unselected lamp type, or of a switched-off lamp, read as 0.
     */
    public byte getDataValue(@Enum.UserDataAttr int key) {
        switch (key) {
            case UserDataAttr.RED:
                return isOn && lightType == LightType.TYPE_RGB ? this.red : 0;
            case UserDataAttr.GREEN:
                return isOn && lightType == LightType.TYPE_RGB ? this.green : 0;
            case UserDataAttr.BLUE:
                return isOn && lightType == LightType.TYPE_RGB ? this.blue : 0;
            case UserDataAttr.WHITE:

                byte tempWhite = white;
                if (!isOn || lightType != LightType.TYPE_WY) {
                    tempWhite = 0;
                } else {
                    // The two presets replace the stored mix on both white and yellow: SOFTLIGHT
                    // sends 0x7f and HIGHTEST sends 0xff.
                    if (lightMode == Enum.LightMode.SOFTLIGHT) {
                        tempWhite = (byte) 0x7f;
                    } else if (lightMode == Enum.LightMode.HIGHTEST) {
                        tempWhite = (byte) 0xff;
                    }
                }

                return tempWhite;
            case UserDataAttr.YELLOW:

                byte tempYellow = yellow;
                if (!isOn || lightType != LightType.TYPE_WY) {
                    tempYellow = 0;
                } else {
                    if (lightMode == Enum.LightMode.SOFTLIGHT) {
                        tempYellow = (byte) 0x7f;
                    } else if (lightMode == Enum.LightMode.HIGHTEST) {
                        tempYellow = (byte) 0xff;
                    }
                }
                return tempYellow;
            case UserDataAttr.MODE:
                // A custom mode goes out as CUSTOM (0x0e) whatever the stored code. The two
                // presets go out as 0, since the white/yellow bytes carry them. For example,
                // RAINBOW with sound 3 gives 3 + 0x30 = 0x33.
                byte mode = 0;
                if (isCustomLightMode) {
                    mode = (byte) Enum.LightMode.CUSTOM;
                } else if (lightMode != Enum.LightMode.HIGHTEST && lightMode != Enum.LightMode.SOFTLIGHT) {
                    mode = (byte) lightMode;
                }
                return (byte) (mode + (soundMode << 4));
            case UserDataAttr.SPEED:
                return this.speed;
            case UserDataAttr.BRIGHT:
                return this.bright;
        }

        return 0;
    }

    public String getDataValueHexString(@Enum.UserDataAttr int key) {
        // The byte widens to int with its sign, so 0x80 prints as ffffff80.
        return Integer.toHexString(getDataValue(key));
    }

    /**
     * Payload order follows the UserDataAttr values 0 to 7: red, green, blue, white, yellow, mode,
     * speed, bright.
     */
    public byte[] getUserData() {
        byte[] arr = new byte[this.getDataLength()];
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = getDataValue(i);
        }
        return arr;
    }

    @Override
    public byte[] getPackageData() {
        byte[] userData = this.getUserData();

        byte diyA = (byte) extraA;
        byte diyB = (byte) extraB;
        byte diyC = (byte) extraC;
        byte diyD = (byte) extraD;
        // The extension flags become bits 3 to 0, with A highest, and are then shifted to bits 7
        // to 4; for example, A alone gives 0x80.
        diyA <<= 3;//扩展位A
        diyB = (byte) (diyA | (diyB << 2));//扩展位B
        diyC = (byte) (diyB | (diyC << 1));//扩展位C
        diyD = (byte) (diyC | diyD);//扩展位D
        diyD <<= 4;//移到高四位

        byte length = (byte) (userData.length + 1);
        // The low nibble keeps the length 9 (payload plus command), so A alone yields 0x89.
        length = (byte) (diyD | length);


        byte[] data = new byte[userData.length + 5];
        data[0] = this.packageBegin;
        data[1] = length;
        data[2] = CMD;

        System.arraycopy(userData, 0, data, 3, userData.length);

        // The checksum is taken before encryption, over the plain command and payload bytes.
        data[data.length - 2] = getCheckSum(data);
        data[data.length - 1] = this.packageEnd;

        BluetoothUtils.doLampDataEncrypt(data);

        return data;
    }

    /**
     * Returns RAINBOW, and every mode code from SECRET upward except HIGHTEST, to NORMAL. NORMAL,
     * BLINK, GRADION and PULSE are kept, and the custom flag is not touched.
     */
    public void resetLightModeIfNeedWhenColorChange() {
        if (lightMode == Enum.LightMode.RAINBOW ||
                lightMode >= Enum.LightMode.SECRET) {
            if (lightMode != Enum.LightMode.HIGHTEST) {
                lightMode = Enum.LightMode.NORMAL;
            }
        }
    }

    /**
     * Clears the mode and the custom flag only for the listed modes. Any other mode is left as it
     * is, even when the custom flag is set.
     */
    public void resetCustomLightModeIfNeed() {
        if (lightMode == Enum.LightMode.CUSTOM ||
                lightMode == Enum.LightMode.NIGHT ||
                lightMode == Enum.LightMode.MORNING ||
                lightMode == Enum.LightMode.READING ||
                lightMode == Enum.LightMode.STAR ||
                lightMode == Enum.LightMode.ROMANCE ||
                lightMode == Enum.LightMode.BLINK) {
            lightMode = Enum.LightMode.NORMAL;
            isCustomLightMode = false;
        }
    }

    public void resetModeWhenTemperControl() {
        lightMode = Enum.LightMode.NORMAL;
        isCustomLightMode = false;
    }

    public void resetModeWhenProgressControl() {
        if (lightMode == Enum.LightMode.HIGHTEST || lightMode == Enum.LightMode.SOFTLIGHT) {
            lightMode = Enum.LightMode.NORMAL;
        }
    }

    //reset when control color picker
    public void resetModeWhenColorControl() {
        // BLINK is the only mode kept, and it also keeps its custom flag.
        if (lightMode != Enum.LightMode.BLINK) {
            lightMode = Enum.LightMode.NORMAL;
            isCustomLightMode = false;
        }
    }

    /**
     * NORMAL always clears the custom flag. Any other code is looked up as a stored custom mode,
     * which, when found, overwrites brightness, colours and lamp type. wyBright and yellowPercent
     * are not rederived here.
     */
    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;

        if (lightMode == Enum.LightMode.NORMAL) {
            isCustomLightMode = false;
        } else {

            CustomLightMode customLightMode = DAO.queryCustomMode(lightMode);
            if (customLightMode != null) {
                isCustomLightMode = true;
                bright = (byte) customLightMode.getBright();
                red = (byte) customLightMode.getRed();
                green = (byte) customLightMode.getGreen();
                blue = (byte) customLightMode.getBlue();
                white = (byte) customLightMode.getWhite();
                yellow = (byte) customLightMode.getYellow();
                lightType = customLightMode.getLightType();
            } else {
                isCustomLightMode = false;
            }

        }
    }

    public void setWyBright(byte wyBright) {
        this.wyBright = wyBright;
        setYellowPercent(yellowPercent);
    }

    public void setYellowPercent(double percent) {
        this.yellowPercent = percent;
        double whitePercent = 1 - percent;
        // For example, a ratio of 0.5 at wyBright 100 gives round(127.5) = 128 on each channel,
        // stored as the byte 0x80.
        white = (byte) Math.round(0xFF * whitePercent * (wyBright / 100F));
        yellow = (byte) Math.round(0xFF * percent * (wyBright / 100F));
    }

    public void modifyBrightness(boolean isAdd) {//true add+ false sub-
        // Reads the signed byte as unsigned, then steps it by 25 and clamps it to 1 to 100: 90
        // stepped up gives 100, and 20 stepped down gives 1.
        int bandBright = bright < 0 ? 256 + bright : bright;

        bandBright += isAdd ? 25 : -25;
        if (bandBright > 100)
            bandBright = 100;
        if (bandBright < 1)
            bandBright = 1;

        LogUtils.i(TAG, "当前亮度", bright < 0 ? 256 + bright : bright, "新的亮度", bandBright);

        bright = (byte) bandBright;

        // Both brightness fields take the new value, and setWyBright also rescales the white and
        // yellow channels from the current ratio.
        setBright(bright);
        setWyBright(bright);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Level 0 turns the lamp off, and an RGB lamp is switched on for any other level. A WY lamp
     * gets SOFTLIGHT at level 1 and HIGHTEST at level 2, each through setLightMode and its
     * custom-mode lookup; other levels on a WY lamp change nothing.
     */
    public void adjustByLevel() {
        if (level == 0) {
            isOn = false;
        } else if (lightType == Enum.LightType.TYPE_RGB) {
            isOn = true;
        } else if (level == 1) {
            setLightMode(Enum.LightMode.SOFTLIGHT);
            setOn(true);
        } else if (level == 2) {
            setLightMode(Enum.LightMode.HIGHTEST);
            setOn(true);
        }
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "LightData{" +
                "red=" + getDataValueHexString(UserDataAttr.RED) +
                ", green=" + getDataValueHexString(UserDataAttr.GREEN) +
                ", blue=" + getDataValueHexString(UserDataAttr.BLUE) +
                ", white=" + getDataValueHexString(UserDataAttr.WHITE) +
                ", yellow=" + getDataValueHexString(UserDataAttr.YELLOW) +
                ", Mode=" + getDataValueHexString(UserDataAttr.MODE) +
                ", speed=" + Integer.toHexString(speed) +
                ", bright=" + bright +
                ", level=" + level +
                ", wyBright=" + wyBright +
                ", isOn=" + isOn +
                ", lightType=" + lightType +
                ", extra=" + extraA + extraB + extraC + extraD +
                '}';
    }
}
