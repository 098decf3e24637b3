package com.evlezo.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.LightData;
import com.inuker.bluetooth.library.NearbyDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import evdenix.me.base.component.AppApplication;
import evdenix.me.player.TestMusic;

/**
 * The sound-effect presets of the speaker lamp, as the lamp receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectTest {

    static final String LAMP = "98:D3:31:F5:00:01";

    @Test
    public void presetsGoToTheLampAndASecondTapTurnsThemOff() {
        connectLamp();
        SoundEffectActivity.position = SoundEffectActivity.POSITION_NONE;
        SoundEffectActivity_ activity = Robolectric.buildActivity(SoundEffectActivity_.class).setup().get();
        LightData data = AppApplication.getLightData(activity);

        activity.findViewById(R.id.panelSoft).performClick();
        TestMusic.idle(1);
        assertEquals(6, data.getSoundMode()); // soft is mode 6, the others their place
        assertArrayEquals(data.getPackageData(), NearbyDevices.lastReceived(LAMP));
        activity.findViewById(R.id.panelRock).performClick();
        TestMusic.idle(1);
        assertEquals(4, data.getSoundMode());
        assertArrayEquals(data.getPackageData(), NearbyDevices.lastReceived(LAMP));
        assertEquals(4, SoundEffectActivity.position);

        activity.findViewById(R.id.panelRock).performClick();
        TestMusic.idle(1);
        assertEquals(0, data.getSoundMode());
        assertArrayEquals(data.getPackageData(), NearbyDevices.lastReceived(LAMP));
        assertEquals(SoundEffectActivity.POSITION_NONE, SoundEffectActivity.position);
    }

    /** A serial lamp in range and connected, as SearchActivity2 connects it. */
    static void connectLamp() {
        Context app = RuntimeEnvironment.getApplication();
        final BluetoothHelper bt = AppApplication.getBtHelper(app);
        NearbyDevices.list(LAMP + ", SELLER LED101, spp");
        BluetoothHelper.historyScanedMap.put(LAMP, "SELLER LED101");
        final BluetoothSPP spp = new BluetoothSPP(app);
        spp.setupService();
        spp.startService(false);
        spp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
                bt.getSppHelper().addConnection(LAMP, spp);
            }

            @Override
            public void onDeviceDisconnected() {
            }

            @Override
            public void onDeviceConnectionFailed() {
            }
        });
        spp.connect(LAMP);
        TestMusic.idle(1);
        assertTrue(bt.isConnected(LAMP));
    }
}
