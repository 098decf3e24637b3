/*
 * Static helpers that query and toggle the Bluetooth adapter through the app's shared
 * BluetoothClient, and turn a library response code into a logged message and a success flag.
 */
package com.evlezo.bluetooth;

import android.content.Context;
import android.util.Log;

import evdenix.me.base.component.AppApplication;

public class BluetoothOperator {
    private static final String TAG = "BluetoothOperator";

    public static boolean checkEnabled(Context context) {
        return AppApplication.getBluetoothClient(context).isBluetoothOpened();
    }

    public static boolean checkBleSupported(Context context) {
        return AppApplication.getBluetoothClient(context).isBleSupported();
    }

    /**
     * 打开蓝牙
     */
    public static boolean openBluetooth(Context context) {
        return AppApplication.getBluetoothClient(context).openBluetooth();
    }

    /**
     * 检查响应码
     */
    public static boolean checkResponseSuccess(Context context, int code) {
        // Only code 0 counts as success. Every listed failure code returns false, and so does any
        // unlisted code, which logs an empty message. BleHelper's ReconnectTask uses the result to
        // decide whether to read the GATT profile.
        boolean success = false;
        String message = "";
        switch (code) {
            case -1:
                message = "request failed";
                break;
            case 0:
                message = "request success";
                success = true;
                break;
            case -2:
                message = "request canceled";
                break;
            case -9:
                message = "request denied";
                break;
            case -10:
                message = "request exception";
                break;
            case -8:
                message = "request overflow";
                break;
            case -7:
                message = "request timeout";
                break;
            case -6:
                message = "service unready";
                break;
            case -5:
                message = "bluetooth disabled";
                break;
            case -4:
                message = "ble not supported";
                break;
            case -3:
                message = "illegal argument";
                break;
        }

        Log.i(TAG, "response :" + message);
        return success;
    }
}
