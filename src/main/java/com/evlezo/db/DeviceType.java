/*
 * Source-only IntDef limiting annotated ints to the three listed constants.
 */
package com.evlezo.db;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({DeviceType.FAN_LIGHT,DeviceType.LIGHT,DeviceType.FAN})
@Retention(RetentionPolicy.SOURCE)
public @interface DeviceType {
    int FAN_LIGHT=1,LIGHT=2,FAN=3;
}
