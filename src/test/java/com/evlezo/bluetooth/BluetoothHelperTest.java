package com.evlezo.bluetooth;

import static evdenix.me.player.TestMusic.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evlezo.bluetooth.data.FanClass;
import com.evlezo.bluetooth.data.FanData;
import com.evlezo.bluetooth.data.FanOffData;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.bluetooth.data.LightOffData;
import com.inuker.bluetooth.library.NearbyDevices;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.model.BleGattService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import evdenix.me.base.component.AppApplication;
import evdenix.me.player.TestMusic;

/**
 * The Bluetooth jobs through BluetoothHelper, connected as SearchActivity2 connects, read from what
 * the stand-in devices received.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {
    private static final String LAMP = "98:D3:31:F5:00:01";      // serial, old lamp
    private static final String OLD_FAN = "98:D3:31:F5:00:03";   // serial, old fan
    private static final String NEW_LAMP = "98:D3:31:F5:00:05";  // serial
    private static final String BLE_LAMP = "C8:FD:19:00:02:01";  // BLE type 1, old lamp
    private static final String BLE_LAMP2 = "C8:FD:19:00:02:02"; // BLE type 2, old lamp
    private static final String[] ALL = {LAMP, OLD_FAN, NEW_LAMP, BLE_LAMP, BLE_LAMP2};

    private Context context;
    private BluetoothHelper bt;

    @Before
    public void setUp() {
        NearbyDevices.list(LAMP + ", SELLER LED101, spp", OLD_FAN + ", SELLER LED103, spp",
                NEW_LAMP + ", music lamp 5, spp", BLE_LAMP + ", SELLER LED201, " + BluetoothHelper.UUID_SERVICE,
                BLE_LAMP2 + ", SELLER LED202, " + BluetoothHelper.UUID_SERVICE2);
        context = RuntimeEnvironment.getApplication();
        bt = AppApplication.getBtHelper(context);
    }

    @After
    public void tearDown() {
        bt.disconnectAll();
        idle(0);
    }

    @Test
    public void connectsOverSerialAndBleAndStartsTimeAndVersionSync() {
        connectAll();
        for (String mac : ALL) {
            assertTrue(mac, bt.isConnected(mac));
        }
        assertEquals(0, NearbyDevices.received(LAMP).size());
        // after a BLE connection the lamps get the time (0x86) and the app version (0x88)
        assertEquals("[86, 88]", commands(BLE_LAMP));
        idle(5);
        assertEquals("[86, 88, 88, 88, 86]", commands(BLE_LAMP));
    }

    @Test
    public void lightFrameGoesToEveryDeviceAndOldFansKeepTheFanLevel() {
        connectAll();
        FanData fan = new FanData();
        fan.setOn(true);
        fan.setFanClass(FanClass.HIGH);
        bt.sendFanLevelData(fan);
        LightData data = AppApplication.getLightData(context);
        data.setOn(true);
        bt.sendLightData(data);
        idle(0);
        byte[] frame = data.getPackageData();
        for (String mac : new String[]{LAMP, NEW_LAMP, BLE_LAMP, BLE_LAMP2}) {
            assertArrayEquals(mac, frame, NearbyDevices.lastReceived(mac));
        }
        frame[1] = (byte) 0x89; // fan level HIGH as extra A
        assertArrayEquals(frame, NearbyDevices.lastReceived(OLD_FAN));
    }

    @Test
    public void fanFrameGoesToEveryDeviceAndOldFansGetItAsLightFrame() {
        connectAll();
        FanData fan = new FanData();
        fan.setOn(true);
        fan.setFanClass(FanClass.LOW);
        bt.sendFanLevelData(fan);
        idle(0);
        for (String mac : new String[]{LAMP, NEW_LAMP, BLE_LAMP, BLE_LAMP2}) {
            byte[] frame = NearbyDevices.lastReceived(mac);
            assertEquals(0x29, frame[2]);
            assertEquals(FanClass.LOW, frame[3] ^ frame[6]);
        }
        byte[] old = NearbyDevices.lastReceived(OLD_FAN);
        assertEquals(0x28, old[2]);
        assertEquals(0x29, old[1]); // extra C: LOW
    }

    @Test
    public void sideLightTogglesOnceForSerialAndBleAndSkipsOldFans() {
        connectAll();
        LightData data = AppApplication.getLightData(context);
        data.setExtraA(0);
        bt.sendSideLightControlData(data);
        idle(0);
        assertTrue(data.isExtraA());
        byte[] frame = data.getPackageData();
        assertEquals((byte) 0x89, frame[1]);
        // old lamps keep their mode, the others switch to the side light (mode 0x0F)
        assertArrayEquals(frame, NearbyDevices.lastReceived(LAMP));
        assertArrayEquals(frame, NearbyDevices.lastReceived(BLE_LAMP));
        assertArrayEquals(frame, NearbyDevices.lastReceived(BLE_LAMP2));
        byte[] side = NearbyDevices.lastReceived(NEW_LAMP);
        assertEquals((byte) 0x89, side[1]);
        assertEquals(0x0F, side[8] & 0x0F);
        assertEquals(0, NearbyDevices.received(OLD_FAN).size());
    }

    @Test
    public void lightAndFanOffTimerFramesGoToEveryDevice() {
        connectAll();
        LightOffData lightOff = new LightOffData();
        lightOff.setCountDownMin(30);
        bt.sendData(lightOff.getPackageData());
        idle(0);
        for (String mac : ALL) {
            assertArrayEquals(mac, new byte[]{0x51, 3, (byte) 0x82, 0, 30, (byte) 0xA0, 0x52}, NearbyDevices.lastReceived(mac));
        }
        FanOffData fanOff = new FanOffData();
        fanOff.setCountDownMin(30);
        bt.sendData(fanOff.getPackageData());
        idle(0);
        for (String mac : ALL) {
            assertArrayEquals(mac, new byte[]{0x51, 4, (byte) 0x84, 0, 30, 0, (byte) 0xA2, 0x52}, NearbyDevices.lastReceived(mac));
        }
    }

    @Test
    public void disconnectsOneThenAllAndStopsSync() {
        connectAll();
        final List<String> gone = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                gone.add(intent.getStringExtra(BluetoothHelper.EXTRA_DEVICE_ADDRESS));
            }
        }, new IntentFilter(BluetoothHelper.ACTION_DEVICE_DISCONNECTED));
        bt.disConnect(LAMP);
        bt.disConnect(BLE_LAMP);
        idle(30); // a disconnect the user asked for is not followed by a reconnect
        assertEquals("[" + LAMP + ", " + BLE_LAMP + "]", gone.toString());
        assertFalse(bt.isConnected(LAMP));
        assertFalse(bt.isConnected(BLE_LAMP));
        assertTrue(bt.isConnected(OLD_FAN));

        bt.disconnectAll();
        idle(0);
        assertFalse(bt.hasDeviceConnected());
        int frames = NearbyDevices.received(BLE_LAMP2).size();
        bt.sendData(new LightOffData().getPackageData());
        idle(10);
        assertEquals(frames, NearbyDevices.received(BLE_LAMP2).size());
        assertEquals(0, NearbyDevices.received(NEW_LAMP).size());
    }

    @Test
    public void bleDeviceThatDropsIsReconnected() {
        connectAll();
        AppApplication.getBluetoothClient(context).disconnect(BLE_LAMP); // the lamp drops
        idle(0);
        assertTrue(bt.isConnected(BLE_LAMP));
    }

    /** As SearchActivity2 after a search: names recorded, serial devices by BluetoothSPP, BLE by service. */
    private void connectAll() {
        for (NearbyDevices.Device d : NearbyDevices.all()) {
            final String mac = d.address;
            if (d.isSpp()) {
                TestMusic.connectSerial(context, mac, d.name);
            } else {
                BluetoothHelper.historyScanedMap.put(mac, d.name);
                AppApplication.getBluetoothClient(context).connect(mac, new BleConnectOptions.Builder().build(),
                        (code, profile) -> {
                            for (BleGattService service : profile.getServices()) {
                                if (service.getUUID().equals(BluetoothHelper.UUID_SERVICE)) {
                                    bt.getBleHelper().addConnection(mac, BluetoothHelper.TYPE_1);
                                } else if (service.getUUID().equals(BluetoothHelper.UUID_SERVICE2)) {
                                    bt.getBleHelper().addConnection(mac, BluetoothHelper.TYPE_2);
                                }
                            }
                        });
            }
        }
        idle(0);
    }

    /** Command bytes of the frames a device received, auth writes left out. */
    private static String commands(String mac) {
        List<String> cmds = new ArrayList<>();
        for (byte[] f : NearbyDevices.received(mac)) {
            if (f.length > 2 && f[0] == 0x51) {
                cmds.add(String.format("%02X", f[2] & 0xFF));
            }
        }
        return cmds.toString();
    }
}
