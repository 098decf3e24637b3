package com.evlezo.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.evlezo.bluetooth.data.Enum.LightMode;
import com.evlezo.bluetooth.data.FanData;
import com.evlezo.bluetooth.data.LightData;

import java.util.ArrayList;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import evdenix.me.base.component.AppApplication;
import evdenix.me.base.utils.ContentUtil;

import static com.evlezo.bluetooth.BluetoothHelper.ACTION_DEVICE_DISCONNECTED;
import static com.evlezo.bluetooth.BluetoothHelper.EXTRA_DEVICE_ADDRESS;

/**
 * The classic serial (SPP) twin of BleHelper: one connected BluetoothSPP per MAC, the same frames
 * and the same old-device rules, and the same disconnect broadcast.
 */
public class SppHelper {
    private static final String TAG = "SppHelper";
    private ArrayMap<String, BluetoothSPP> connections = new ArrayMap<>();
    private LocalBroadcastManager localBCM;
    private Context context;

    public SppHelper(Context context) {
        this.context = context;
        localBCM = LocalBroadcastManager.getInstance(context);
    }

    public boolean isConnected(String mac) {
        return connections.containsKey(mac);
    }

    public boolean hasDeviceConnected() {
        return connections.size() != 0;
    }

    /**
     * spp is already connected to mac by the caller. Its listener is replaced by one that drops
     * the MAC and broadcasts when the connection ends.
     */
    public void addConnection(final String mac, BluetoothSPP spp) {
        Log.i(TAG, "add connected device:  " + mac);
        connections.put(mac, spp);
        spp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
            }

            @Override
            public void onDeviceDisconnected() {
                Log.i(TAG, "spp Disconnected: " + mac);
                connections.remove(mac);
                localBCM.sendBroadcast(new Intent(ACTION_DEVICE_DISCONNECTED)
                        .putExtra(EXTRA_DEVICE_ADDRESS, mac)
                );
            }

            @Override
            public void onDeviceConnectionFailed() {
            }
        });
    }

    /**
     * connections is only updated when the connection has ended.
     */
    public void disConnect(String mac) {
        BluetoothSPP spp = connections.get(mac);
        if (spp != null) {
            spp.disconnect();
        }
    }

    /**
     * The MAC leaves connections at once so sendData skips it.
     */
    public void removeAndDisconnect(String mac) {
        BluetoothSPP spp = connections.remove(mac);
        if (spp != null) {
            spp.disconnect();
        }
    }

    public void disconnectAll() {
        for (String mac : new ArrayList<>(connections.keySet())) {
            disConnect(mac);
        }
    }

    /**
     * As BleHelper: old fans get light data carrying the fan levels, all others the fan package.
     */
    public void sendFanLevelData(FanData fanData, int[] extras) {
        LightData data = (LightData) AppApplication.getLightData(context).clone();
        data.setExtraA(extras[0]);
        data.setExtraB(extras[1]);
        data.setExtraC(extras[2]);
        data.setExtraD(extras[3]);

        for (String mac : connections.keySet()) {
            String deviceName = BluetoothHelper.historyScanedMap.get(mac);
            sendData(mac, (BluetoothHelper.OLD_DEVICE_FANS.contains(deviceName)
                    ? data.getPackageData() : fanData.getPackageData()));
        }
    }

    /**
     * As BleHelper: old fans get the light data with the last fan levels.
     */
    public void sendLightData(LightData data) {
        LightData compatibleData = (LightData) data.clone();
        compatibleData.setExtraA(FanData.extraA);
        compatibleData.setExtraB(FanData.extraB);
        compatibleData.setExtraC(FanData.extraC);
        compatibleData.setExtraD(FanData.extraD);

        byte[] defaultPackage = data.getPackageData();
        byte[] compatiblePackage = compatibleData.getPackageData();

        for (String mac : connections.keySet()) {
            String deviceName = BluetoothHelper.historyScanedMap.get(mac);
            sendData(mac, BluetoothHelper.OLD_DEVICE_FANS.contains(deviceName)
                    ? compatiblePackage : defaultPackage);
        }
    }

    /**
     * As BleHelper: old fans get nothing, old lamps the data as it is, all others the data in
     * side-light mode. extraA is sent inverted, as BleHelper, called next, inverts it in the
     * caller's data.
     */
    public void sendSideLightControlData(LightData data) {
        data = (LightData) data.clone();
        data.setExtraA(!data.isExtraA() ? 1 : 0);
        LightData singleData = (LightData) data.clone();
        singleData.setLightMode(LightMode.SIDELIGHT);

        for (String mac : connections.keySet()) {
            String deviceName = BluetoothHelper.historyScanedMap.get(mac);
            if (BluetoothHelper.OLD_DEVICE_FANS.contains(deviceName)) {
                continue;
            }

            boolean oldDevice = false;
            for (String prefix : BluetoothHelper.OLD_DEVICE_PREFIXS) {
                if (!ContentUtil.isEmpty(deviceName)
                        && deviceName.startsWith(prefix)) {
                    oldDevice = true;
                    break;
                }
            }
            sendData(mac, oldDevice ? data.getPackageData() : singleData.getPackageData());
        }
    }

    public void sendData(byte[] value) {
        for (String mac : connections.keySet()) {
            sendData(mac, value);
        }
    }

    public void sendData(String mac, byte[] value) {
        BluetoothSPP spp = connections.get(mac);
        if (spp != null) {
            spp.send(value, false);
        }
    }
}
