/*
 * Passes each command to both SppHelper and BleHelper, taken from AppApplication, and holds the
 * protocol constants, device-name lists and UUIDs they share. A device counts as connected if
 * either manager lists it, and disconnect calls try SppHelper first. sendFanLevelData turns the
 * fan state into four extra flags, stores them in static FanData fields for later light packets,
 * and passes them to both managers. Static scan state maps MAC addresses to scanned names, which
 * BleHelper reads to choose packet formats.
 */
package com.evlezo.bluetooth;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.evlezo.bluetooth.data.FanClass;
import com.evlezo.bluetooth.data.FanData;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.component.AlarmReceiver;
import com.evlezo.db.DeviceType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import evdenix.me.base.component.AppApplication;

public class BluetoothHelper {

    private static final String TAG = "BluetoothHelper";

    // 写入数据间隔
    public static final int INTEVAL_WRITE_DATA = 150;
    /**
     * Period in ms of BleHelper's time sync task; INTEVAL_WRITE_VERSION is the period of its
     * version sync task.
     */
    public static final int INTEVAL_WRITE_TIME = 5000;
    public static final int INTEVAL_WRITE_VERSION = 2000;

    /**
     * BLE device types: TYPE_1 uses UUID_SERVICE and its characteristics; TYPE_2 uses
     * UUID_SERVICE2, with an auth write before each data write.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final String DEVICE_PREFIX1 = "YOUKAIN";
    public static final String DEVICE_PREFIX2 = "MNC";
    public static final String DEVICE_PREFIX3 = "SELLER LED1";
    public static final String DEVICE_PREFIX4 = "SELLER LED2";
    public static final String DEVICE_PREFIX5 = "music lamp";
    public static final String DEVICE_PREFIX6 = "music fan";
    public static final String DEVICE_PREFIX7 = "plus music";
    public static final List<String> DEVICE_PREFIXS = Arrays.asList(
            DEVICE_PREFIX1, DEVICE_PREFIX2, DEVICE_PREFIX3, DEVICE_PREFIX4,
            DEVICE_PREFIX5, DEVICE_PREFIX6, DEVICE_PREFIX7
    );
    public static final List<String> BLE_DEVICE_PREFIXS = Arrays.asList(
            DEVICE_PREFIX4
    );
    /**
     * Matched with startsWith in BleHelper.sendSideLightControlData; matching devices get the
     * packet in the current light mode instead of SIDELIGHT.
     */
    public static final List<String> OLD_DEVICE_PREFIXS = Arrays.asList(
            DEVICE_PREFIX3, DEVICE_PREFIX4
    );

    // 定义灯温控制设备
    public static final String DEVICE_FAN1 = "SELLER LED103";
    /**
     * Same string as DEVICE_PREFIX6.
     */
    public static final String DEVICE_FAN2 = "music fan";
    public static final List<String> DEVICE_FANLIGHTS = Arrays.asList(
            DEVICE_FAN1, DEVICE_FAN2
    );

    /**
     * Matched by exact name with List.contains against historyScanedMap in BleHelper; these models
     * get light packets carrying fan extras instead of fan packets.
     */
    public static final List<String> OLD_DEVICE_FANS = Arrays.asList(
            DEVICE_FAN1
    );
    public static final List<String> NEW_DEVICE_FANS = Arrays.asList(
            DEVICE_FAN2
    );

    /**
     * Service, notify and write characteristics for TYPE_1 devices.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    public static final UUID UUID_NOTIFY = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    public static final UUID UUID_WRITE = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");


    /**
     * TYPE_2 counterparts, plus UUID_AUTH, which receives AUTH_BYTES before each data write.
     */
    public static final UUID UUID_SERVICE2 = UUID.fromString("0000cc02-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY2 = UUID.fromString("0000ee01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE2 = UUID.fromString("0000ee03-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_AUTH = UUID.fromString("0000ee02-0000-1000-8000-00805f9b34fb");
    // device authentication key
    public static final byte[] AUTH_BYTES = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Local broadcasts sent by BleHelper on connect and disconnect, with the MAC in
     * EXTRA_DEVICE_ADDRESS.
     */
    public static final String ACTION_DEVICE_DISCONNECTED = "com.evlezo.activity.actions.ACTION_DEVICE_DISCONNECTED";
    public static final String ACTION_DEVICE_CONNECTED = "com.evlezo.activity.actions.ACTION_DEVICE_CONNECTED";
    public static final String EXTRA_DEVICE_ADDRESS = "com.evlezo.activity.extras.EXTRA_DEVICE_ADDRESS";

    private Context context;

    ///////////////////////////////////////////////////////////////////////////
    // 静态变量
    ///////////////////////////////////////////////////////////////////////////
    public static List<String> scanedDevices = new ArrayList<>();
    /**
     * MAC address to scanned device name. BleHelper reads it to pick packet formats, and a MAC
     * missing here is treated as a newer model.
     */
    public static HashMap<String, String> historyScanedMap = new HashMap<>();


    public static
    @DeviceType
    int currengControlType = TYPE_1;
    private SppHelper sppHelper;
    private BleHelper bleHelper;
    private BluetoothManager blueToothManager;

    public BluetoothHelper(Context context) {
        this.context = context;

        bleHelper = AppApplication.getBLEHelper(context);
        sppHelper = AppApplication.getSppHelper(context);
        blueToothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public BleHelper getBleHelper() {
        return bleHelper;
    }

    public SppHelper getSppHelper() {
        return sppHelper;
    }

    public boolean isConnected(String deviceId) {
        return sppHelper.isConnected(deviceId) || bleHelper.isConnected(deviceId);
    }


    public boolean isPairedDevice(String deviceId) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and nothing
        // here catches it.
        BluetoothDevice device = blueToothManager.getAdapter().getRemoteDevice(deviceId);
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public boolean hasDeviceConnected() {
        return sppHelper.hasDeviceConnected() || bleHelper.hasDeviceConnected();
    }


    ///////////////////////////////////////////////////////////////////////////
    // 非静态方法
    ///////////////////////////////////////////////////////////////////////////

    public void disConnect(String deviceId) {
        // SppHelper is checked first, so a device listed by both managers is disconnected only
        // from SppHelper.
        if (sppHelper.isConnected(deviceId)) {
            sppHelper.disConnect(deviceId);
        } else if (bleHelper.isConnected(deviceId)) {
            // BleHelper.disconnect marks the MAC as user-requested, so no reconnect follows.
            bleHelper.disconnect(deviceId);
        }
    }

    public void removeAndDisConnect(String deviceId) {
        if (sppHelper.isConnected(deviceId)) {
            sppHelper.removeAndDisconnect(deviceId);
        } else if (bleHelper.isConnected(deviceId)) {
            bleHelper.removeAndDisconnect(deviceId);
        }
    }

    public void disconnectAll() {
        sppHelper.disconnectAll();
        bleHelper.disconnectAll();
    }

    // 发送数据
    public void sendData(final byte[] value) {
        // Only this entry point calls setAutoDisconnectBC; the packet then goes unchanged to every
        // device of both managers.
        setAutoDisconnectBC(context);
        sendDataInternal(value);
    }

    private void sendDataInternal(byte[] value) {
        sppHelper.sendData(value);
        bleHelper.sendData(value);
    }

    // 发送灯模式数据
    public void sendLightData(LightData data) {
        LogUtils.i(TAG, "发送的灯数据", data.toString());
        sppHelper.sendLightData(data);
        bleHelper.sendLightData(data);
    }

    // 侧灯控制
    public void sendSideLightControlData(LightData data) {
        LogUtils.i(TAG, "发送侧灯控制");
        sppHelper.sendSideLightControlData(data);
        bleHelper.sendSideLightControlData(data);
    }


    public void sendFanLevelData(FanData fanData) {

        // Only a fan that is on sets a flag: HIGH sets extras[0], MIDDLE extras[1] and LOW
        // extras[2]. An off fan or any other class sends all zeros, and extras[3] stays 0.
        // Example: on at MIDDLE gives {0,1,0,0}.
        int[] extras = new int[]{0, 0, 0, 0};
        if (fanData.getOn()) {
            switch (fanData.getFanClass()) {
                case FanClass.HIGH:
                    extras[0] = 1;
                    break;
                case FanClass.MIDDLE:
                    extras[1] = 1;
                    break;
                case FanClass.LOW:
                    extras[2] = 1;
                    break;
                default:
                    break;
            }
        }

        // Stored statically so that later light packets for old fan models can carry the current
        // fan level.
        FanData.extraA = extras[0];
        FanData.extraB = extras[1];
        FanData.extraC = extras[2];
        FanData.extraD = extras[3];

        sppHelper.sendFanLevelData(fanData, extras);
        bleHelper.sendFanLevelData(fanData, extras);
    }

    /**
     * 使用反射配对设备
     */
    public void pairDevice(String deviceId) {
        try {
            BluetoothDevice device = blueToothManager.getAdapter().getRemoteDevice(deviceId);

            if (null == device) {
                return;
            }

            // createBond is called by reflection; any exception, including one from a malformed
            // address, is logged and not rethrown.
            Method createBondMethod = device.getClass().getMethod("createBond");
            createBondMethod.invoke(device);

            Log.d(TAG, "Pairing finished.");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void unpairDevice(String deviceId) {
        try {
            BluetoothDevice device = blueToothManager.getAdapter().getRemoteDevice(deviceId);

            if (device == null) return;
            // removeBond is called the same reflective way; failures are only logged.
            Method m = device.getClass().getMethod("removeBond");
            m.invoke(device);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 静态方法
    ///////////////////////////////////////////////////////////////////////////

    private static PendingIntent getAutoDisconnectPI(Context context) {

        // An explicit broadcast to AlarmReceiver with a fixed action. Request code 0 with
        // FLAG_UPDATE_CURRENT makes repeated calls return the same PendingIntent, with its extras
        // updated.
        Intent intent = new Intent(AppApplication.getContext(), AlarmReceiver.class);
        intent.setAction("com.evlezo.activity.actions.ACTION_DISCONNECT_AUTO");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    public static void setAutoDisconnectBC(Context context) {
    }

    public static void cancelAutoDisconnectBC(Context context) {
    }

    public static boolean isScaned(String deviceName) {
        // Exact, case-sensitive match; deviceName must not be null, since equals is called on it.
        for (String s : scanedDevices) {
            if (deviceName.equals(s)) {
                return true;
            }
        }
        return false;
    }



}
