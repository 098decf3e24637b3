/*
 * Robolectric tests for the shake tab, shown in Host, a Home subclass. Each test picks an action
 * in the setting screen through choose, then feeds accelerometer readings through move or shake
 * and checks the lamp's last frame or the music service. setUp adds an accelerometer, connects the
 * lamp through LightControlTest, prepares the media store and service, builds Host and hands the
 * service to the fragment the way Home does once bound. tearDown disconnects the lamp so the next
 * test starts unconnected.
 */
package com.evlezo.view;

import static com.evlezo.view.LightControlTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.LightData;
import com.inuker.bluetooth.library.NearbyDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import evdenix.me.base.component.AppApplication;
import evdenix.me.player.MusicService;
import evdenix.me.player.TestMusic;

/**
 * The shake tab: the action chosen in the setting screen, done on a shake of the accelerometer;
 * read from the lamp's frames and the player's state.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    /**
     * Indices of the five channel bytes in a lamp frame; they are consecutive, so a loop from RED
     * to YELLOW covers all five.
     */
    private static final int RED = 3, GREEN = 4, BLUE = 5, WHITE = 6, YELLOW = 7;

    /** Home with only its shake tab. */
    public static class Host extends HomeActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate inflates any views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // Shows only the shake tab, found later by its TAB_SHAKE tag.
            transFragment(TAB_SHAKE);
        }

        @Override
        public int getContainerId() {
            // Fragments go straight into the window's content view.
            return android.R.id.content;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private BluetoothHelper bt;
    private MusicService music;
    private ActivityController<Host> hostController;
    private Host host;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without this sensor, getDefaultSensor finds no accelerometer and the tab has nothing to
        // listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        bt = LightControlTest.connectLamp(app);
        TestMusic.mediaStore();
        music = TestMusic.musicService();
        hostController = Robolectric.buildActivity(Host.class).setup();
        host = hostController.get();
        // Lets the lamp connection and the host's startup finish before the service is handed
        // over.
        LightControlTest.idle();
        // as Home hands over its music service once bound
        ((ShakeFragment) host.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_SHAKE)).onConnectMusicService(music);
    }

    @After
    public void tearDown() {
        bt.disconnectAll();
        LightControlTest.idle();
    }

    /** Picks choice i in the setting screen the button opens; returns what the tab then shows. */
    private String choose(int i) {
        // The setting button starts the setting screen for a result.
        host.findViewById(R.id.btnSetting).performClick();
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        // The setting screen is built from the tab's own intent, so it sees the extras the tab
        // sent.
        Activity setting = Robolectric.buildActivity(ShakeSettingActivity_.class, next.intent).setup().get();
        ((RadioGroup) setting.findViewById(R.id.rgpShake)).getChildAt(i).performClick();
        assertTrue(setting.isFinishing());
        // The chosen result goes back to the host as the system would deliver it, and the tab
        // updates its label from it.
        shadowOf(host).receiveResult(next.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        return ((TextView) host.findViewById(R.id.txvCurrent)).getText().toString();
    }

    /** One accelerometer reading (m/s²), then the 2 s the tab waits before it acts. */
    private void move(float x) {
        // The z value carries gravity, so only x changes between a gentle move and a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setTimestamp(System.nanoTime()).setValues(new float[]{x, 0, SensorManager.GRAVITY_EARTH}).build());
        TestMusic.idle(2);
    }

    private void shake() {
        // 25 m/s² along x counts as a shake; move(3) in the first test does not.
        move(25);
    }

    @Test
    public void colourChangesToARandomOneOnEachShakeAndNotOnAGentleMove() {
        // Choosing 1 first makes choose(0) a real change, so the label shown afterwards must come
        // from the new choice.
        choose(1);
        assertEquals(host.getString(R.string.currentShakeSetting, host.getString(R.string.bulbColor)), choose(0));
        // Frame count before a gentle move; if the count stays the same, the move sent the lamp
        // nothing.
        int frames = NearbyDevices.received(LightControlTest.LAMP).size();
        move(3);
        assertEquals(frames, NearbyDevices.received(LightControlTest.LAMP).size());
        shake();
        // The colour action sends only red, green and blue; the white and yellow bytes stay 0.
        byte[] first = frame();
        assertEquals(0, first[WHITE]);
        assertEquals(0, first[YELLOW]);
        shake();
        byte[] second = frame();
        assertTrue(first[RED] != second[RED] || first[GREEN] != second[GREEN] || first[BLUE] != second[BLUE]);
    }

    @Test
    public void lightTurnsOffAndOn() {
        choose(1);
        LightData light = AppApplication.getLightData(app);
        // The first shake turns the light off with all five channel bytes at 0, and the second
        // turns it back on with at least one non-zero.
        shake();
        assertFalse(light.isOn());
        byte[] off = frame();
        for (int i = RED; i <= YELLOW; i++) assertEquals(0, off[i]);
        shake();
        assertTrue(light.isOn());
        byte[] on = frame();
        assertTrue(on[RED] != 0 || on[GREEN] != 0 || on[BLUE] != 0 || on[WHITE] != 0 || on[YELLOW] != 0);
    }

    @Test
    public void playThenPause() {
        assertEquals(host.getString(R.string.currentShakeSetting, host.getString(R.string.playPause)), choose(2));
        shake();
        assertTrue(music.isPlaying());
        shake();
        assertFalse(music.isPlaying());
    }

    @Test
    public void nextSongPlays() {
        choose(3);
        shake();
        assertEquals("Autumn", music.getLastMusicInfo().getTitle());
        // Pausing first shows that a next-song shake also starts playback.
        music.pause();
        shake();
        assertEquals("Blue Moon", music.getLastMusicInfo().getTitle());
        assertTrue(music.isPlaying());
    }

    /** Until Home's music service connects, a play or next-song shake leaves the music alone. */
    @Test
    public void musicShakesBeforeTheServiceConnectsDoNothing() {
        // The setUp host is torn down, and the new host's fragment is never given a service, as
        // Home would never bind one.
        hostController.pause().stop().destroy();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicService.class));
        host = Robolectric.buildActivity(Host.class).setup().get();
        choose(2);
        shake();
        choose(3);
        shake();
        assertFalse(music.isPlaying());
        assertNull(music.getLastMusicInfo());
    }

    @Test
    public void fanCyclesLowMiddleHighOff() {
        choose(4);
        // Four shakes step the fan through class 4, 3, 2 and then 0.
        for (int fanClass : new int[]{4, 3, 2, 0}) {
            shake();
            byte[] f = frame();
            assertEquals(0x29, f[2]);
            // The class is read back as the XOR of bytes 3 and 6, masked to an unsigned value.
            assertEquals(fanClass, (f[3] ^ f[6]) & 0xFF);
        }
    }
}
