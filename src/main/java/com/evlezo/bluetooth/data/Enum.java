/*
 * Integer codes that LightData stores and sends, each group declared as a source-only IntDef so
 * int arguments can be checked. Instance helpers turn the codes back into names. Each helper is a
 * plain switch with a fallback for unknown codes.
 */
package com.evlezo.bluetooth.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Enum {

    /**
     * 灯模式设置
     */
    @IntDef({
            LightMode.NORMAL,
            LightMode.BLINK,
            LightMode.GRADION,
            LightMode.RAINBOW,
            LightMode.PULSE,
            LightMode.SECRET,
            LightMode.STAR,
            LightMode.BREATH,

            LightMode.NIGHT,
            LightMode.MORNING,
            LightMode.READING,
            LightMode.MEETING,
            LightMode.DANCING,
            LightMode.ROMANCE,
            LightMode.CUSTOM,
            LightMode.SIDELIGHT,
            LightMode.HIGHTEST,
            LightMode.SOFTLIGHT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface LightMode {
        // Codes 0x00 to 0x0f fit the low nibble of the MODE byte that LightData sends. HIGHTEST
        // (0x10) and SOFTLIGHT (0x11) do not, so LightData sends mode 0 for them and overrides the
        // white and yellow bytes with 0xff or 0x7f instead.
        int NORMAL = 0x00;
        int BLINK = 0x01;
        int GRADION = 0x02;
        int RAINBOW = 0x03;
        int PULSE = 0x04;
        int SECRET = 0x05;
        int STAR = 0x06;
        int BREATH = 0x07;
        int NIGHT = 0x08;
        int MORNING = 0x09;
        int READING = 0x0a;
        int MEETING = 0x0b;
        int DANCING = 0x0c;
        int ROMANCE = 0x0d;
        int CUSTOM = 0x0e;
        int SIDELIGHT = 0x0f;
        int HIGHTEST = 0x10;
        int SOFTLIGHT = 0x11;
    }

    @IntDef({
            LightType.TYPE_WY,
            LightType.TYPE_RGB
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface LightType {
        // LightData zeroes red, green and blue unless the type is RGB (1), and zeroes white and
        // yellow unless it is WY (0).
        int TYPE_WY = 0x00;
        int TYPE_RGB = 0x01;
    }

    @IntDef({
            SoundMode.NORMAL,
            SoundMode.CLASSIC,
            SoundMode.JAZZ,
            SoundMode.POP,
            SoundMode.ROCK,
            SoundMode.HEAVY,
            SoundMode.SOFT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SoundMode {
        // Sound codes occupy the high nibble of LightData's MODE byte; for example, JAZZ (2) with
        // BLINK (1) becomes 1 + 0x20 = 0x21.
        int NORMAL = 0x00;
        int CLASSIC = 0x01;
        int JAZZ = 0x02;
        int POP = 0x03;
        int ROCK = 0x04;
        int HEAVY = 0x05;
        int SOFT = 0x06;
    }

    @IntDef({
            BTState.FREE,
            BTState.SCANNING,
            BTState.CONNECTING,
            BTState.CONNECTED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BTState {
        int FREE = 0;
        int SCANNING = 1;
        int CONNECTING = 2;
        int CONNECTED = 3;
    }

    @IntDef({
            UserDataAttr.RED,
            UserDataAttr.GREEN,
            UserDataAttr.BLUE,
            UserDataAttr.WHITE,
            UserDataAttr.YELLOW,
            UserDataAttr.MODE,
            UserDataAttr.SPEED,
            UserDataAttr.BRIGHT,
            UserDataAttr.LENGTH
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserDataAttr {
        // Each value doubles as the payload position in LightData.getUserData, which calls
        // getDataValue for indices 0 to 7. LENGTH (8) matches LightData's payload length and is
        // not itself a byte.
        int RED = 0;
        int GREEN = 1;
        int BLUE = 2;
        int WHITE = 3;
        int YELLOW = 4;
        int MODE = 5;
        int SPEED = 6;
        int BRIGHT = 7;
        int LENGTH = 8;
    }

    /**
     * Maps a UserDataAttr code to its constant name. Any code outside 0 to 8 returns null, so
     * callers that concatenate or compare the result must handle that.
     */
    public String getDataValueName(int key) {
        switch (key) {
            case UserDataAttr.RED:
                return "RED";
            case UserDataAttr.GREEN:
                return "GREEN";
            case UserDataAttr.BLUE:
                return "BLUE";
            case UserDataAttr.WHITE:
                return "WHITE";
            case UserDataAttr.YELLOW:
                return "YELLOW";
            case UserDataAttr.MODE:
                return "MODE";
            case UserDataAttr.SPEED:
                return "SPEED";
            case UserDataAttr.BRIGHT:
                return "BRIGHT";
            case UserDataAttr.LENGTH:
                return "LENGTH";
            default:
                return null;
        }
    }

    /**
     * Codes 0x01 to 0x10 map to their names. Every other value, including 0x00 and SOFTLIGHT's
     * 0x11, falls to the default and yields NORMAL.
     */
    public String getLightMode(int lightMode) {
        switch (lightMode) {
            case 0x01:
                return "BLINK";
            case 0x02:
                return "GRADION";
            case 0x03:
                return "RAINBOW";
            case 0x04:
                return "PULSE";
            case 0x05:
                return "SECRET";
            case 0x06:
                return "STAR";
            case 0x07:
                return "BREATH";
            case 0x08:
                return "NIGHT";
            case 0x09:
                return "MORNING";
            case 0x0a:
                return "READING";
            case 0x0b:
                return "MEETING";
            case 0x0c:
                return "DANCING";
            case 0x0d:
                return "ROMANCE";
            case 0x0e:
                return "CUSTOM";
            case 0x0f:
                return "SIDELIGHT";
            case 0x10:
                return "HIGHTEST";
            default:
                return "NORMAL";
        }
    }

    /**
     * Same default rule: only 0x01 to 0x05 have names, so 0x00, SOFT (0x06) and any unknown code
     * return NORMAL.
     */
    public String getSoundName(int soundMode) {
        switch (soundMode) {
            case 0x01:
                return "CLASSIC";
            case 0x02:
                return "JAZZ";
            case 0x03:
                return "POP";
            case 0x04:
                return "ROCK";
            case 0x05:
                return "HEAVY";
            default:
                return "NORMAL";
        }
    }

    /**
     * Only TYPE_RGB returns RGB; every other value, not just TYPE_WY, is reported as WY.
     */
    public String getLigthType(int type) {
        switch (type) {
            case LightType.TYPE_RGB:
                return "RGB";
            default:
                return "WY";
        }
    }
}
