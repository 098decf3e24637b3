/*
 * Int annotation for the fan working-mode codes 0 to 4, which FanData sends, masked, as its first
 * payload byte.
 */
package com.evlezo.bluetooth.data;

import androidx.annotation.IntDef;

/**
 * 工作模式 风速
 */
@IntDef({
        FanClass.NORMAL,
        FanClass.NATURE,
        FanClass.HIGH,
        FanClass.MIDDLE,
        FanClass.LOW
})
public @interface FanClass {
    int NORMAL = 0x00;
    int NATURE = 0x01;
    int HIGH = 0X02;
    int MIDDLE = 0X03;
    int LOW = 0X04;
}
