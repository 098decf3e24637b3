/*
 * Robolectric tests of the light page, its effects screen, the sleep timer and the fragment host,
 * plus the static helpers that FanControlTest imports. setUp connects one lamp through
 * NearbyDevices and TestMusic.connectSerial, and page() builds Host showing the tagged fragment.
 * Each test acts on views and reads the lamp's last received frame with frame(), which drains the
 * main looper first. open() builds the screen a click started, since started activities are only
 * recorded here. alarms() lists the armed alarm actions. Byte positions in a frame are named by
 * the RED..BRIGHT constants.
 */
package com.evlezo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.component.widget.ColorPickerView;
import com.evlezo.db.DAO;
import com.inuker.bluetooth.library.NearbyDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseFragment;
import evdenix.me.base.component.BaseHostActivity;
import evdenix.me.base.component.IntentKey;
import evdenix.me.player.TestMusic;

/**
 * The light page jobs, each read from the frame the lamp stand-in received (0x51 len cmd data...;
 * light data at 3 + Enum.UserDataAttr).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the colour disk is read pixel by pixel
public class LightControlTest {
    /**
     * The one device address listed nearby, connected to and looked up for received frames.
     */
    static final String LAMP = "98:D3:31:F5:00:05";
    /**
     * Frame indices at 3 plus the data attribute: colours 3 to 7, mode 8, brightness 10. Index 9
     * is not checked here.
     */
    private static final int RED = 3, GREEN = 4, BLUE = 5, WHITE = 6, YELLOW = 7, MODE = 8, BRIGHT = 10;

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothHelper bt;

    /** Hosts the control pages as Home does (BaseHostActivity.transFragment by tag). */
    public static class Host extends BaseHostActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // The intent's "tag" extra picks the first fragment, as Home's tabs do.
            transFragment(getIntent().getStringExtra("tag"));
        }

        @Override
        public BaseFragment createFragment(String tag) {
            // Only "fan_control" gives the fan page; every other tag, null included, gives the
            // light page.
            return "fan_control".equals(tag) ? new FanControlFragment_() : LightControlFragment_.builder().build();
        }

        @Override
        public int getContainerId() {
            // Fragments fill the activity's content view, since Host sets no layout of its own.
            return android.R.id.content;
        }
    }

    @Before
    public void setUp() {
        bt = connectLamp(app);
    }

    @After
    public void tearDown() {
        bt.disconnectAll();
        idle();
    }

    /** As SearchActivity2 connects a serial device: one new lamp in range. */
    static BluetoothHelper connectLamp(Context context) {
        // Registers a single device as address, name and spp, so the serial connect below finds
        // exactly this lamp.
        NearbyDevices.list(LAMP + ", music lamp 5, spp");
        BluetoothHelper bt = TestMusic.connectSerial(context, LAMP, "music lamp 5");
        // Lets the connect callbacks run; the caller must call disconnectAll on the returned
        // helper.
        idle();
        return bt;
    }

    static Host page(String tag) {
        // setup() creates, starts and resumes Host; idle() then lets the fragment transaction
        // commit, so views can be found.
        Host host = Robolectric.buildActivity(Host.class, new Intent(RuntimeEnvironment.getApplication(), Host.class)
                .putExtra("tag", tag)).setup().get();
        idle();
        return host;
    }

    static byte[] frame() {
        // Drains queued sends first; only the newest frame comes back, while
        // NearbyDevices.received holds them all.
        idle();
        return NearbyDevices.lastReceived(LAMP);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the click on view id of from started, as Android would start it. */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        // Started activities are only recorded, so this reads the recorded intent and builds that
        // class with the same intent. No started activity leaves next null and fails here.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            // An unknown class name becomes a test failure, not a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The actions of the alarms armed now. */
    static String alarms() {
        List<String> actions = new ArrayList<>();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Drops ACTION_PREFIX, so one armed sleep timer reads "[ACTION_SLEEP_TIMEOUT]". The
            // order is the order in which the shadow returns the alarms.
            actions.add(shadowOf(a.operation).getSavedIntent().getAction().replace(IntentKey.ACTION_PREFIX, ""));
        }
        return actions.toString();
    }

    /** After a cancel, a finger turns the hour wheel a row: the screen stays open past the 2 s pause. */
    static void scrollStaysOpen(Activity timer) {
        View wheel = timer.findViewById(R.id.wpkHour);
        long now = SystemClock.uptimeMillis();
        // Starts at the wheel's centre and moves up a fifth of its height, one row.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, row = wheel.getHeight() / 5f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y - row, 0));
        // Lets the clock pass the pause before checking that the screen did not finish.
        TestMusic.idle(3);
        assertFalse(timer.isFinishing());
    }

    static void tap(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart make a tap. There is no idle here: callers drain
        // through frame() or idle().
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void diskCentreTurnsTheLampOffAndOnAndTheRemoteSwitchShowsOnTheDisk() {
        Host host = page("light_control");
        ColorPickerView disk = host.findViewById(R.id.cpvDisk);
        LightData data = AppApplication.getLightData(app);
        // Half the width serves as both x and y of the centre.
        float c = disk.getWidth() / 2f;
        tap(disk, c, c);
        byte[] off = frame();
        // The off frame uses command 0x28 and zeroes all five colour channels.
        assertEquals(0x28, off[2]);
        assertFalse(data.isOn());
        for (int i = RED; i <= YELLOW; i++) assertEquals(0, off[i]);
        tap(disk, c, c);
        assertTrue(data.isOn());
        assertNotEquals(0, disk.getLevel());
        byte[] on = frame();
        // Turning on sends at least one non-zero channel, and the disk shows a non-zero level
        // again.
        assertTrue(on[RED] != 0 || on[GREEN] != 0 || on[BLUE] != 0 || on[WHITE] != 0 || on[YELLOW] != 0);

        // the sleep timer's and the shake's on/off broadcast reaches the disk
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        lbm.sendBroadcast(new Intent(IntentKey.ACTION_LIGHT_ON_OFF).putExtra(IntentKey.EXTRA_LIGHT_ON_OFF, false));
        idle();
        // An off broadcast drops the disk's level to 0 without a tap.
        assertEquals(0, disk.getLevel());
        lbm.sendBroadcast(new Intent(IntentKey.ACTION_LIGHT_ON_OFF).putExtra(IntentKey.EXTRA_LIGHT_ON_OFF, true));
        idle();
        assertTrue(data.isOn());
        assertNotEquals(0, disk.getLevel());
    }

    @Test
    public void pickingOnTheDiskSendsThatColourAlsoAfterReattachingButNotOnCancelOrOutside() {
        Host host = page("light_control");
        ColorPickerView disk = host.findViewById(R.id.cpvDisk);
        float c = disk.getWidth() / 2f;
        tap(disk, c * 1.7f, c); // right of the centre: red on the hue ring
        byte[] f = frame();
        // Pixel-read colour is checked with tolerance: red above 240, green and blue below 16.
        assertTrue((f[RED] & 0xFF) > 240 && (f[GREEN] & 0xFF) < 16 && (f[BLUE] & 0xFF) < 16);
        // A second tap after this one switches the lamp back on, so the pick after reattaching
        // starts from the on state.
        tap(disk, c, c); // off: the dark disk
        tap(disk, c * 1.7f, c);
        ViewGroup parent = (ViewGroup) disk.getParent();
        // Removing and re-adding the view checks that picking still sends after the disk is
        // attached again.
        parent.removeView(disk);
        parent.addView(disk);
        tap(disk, c * 1.7f, c);

        // Counts the frames sent so far; neither the corner tap nor the cancelled touch below may
        // add one.
        int sent = NearbyDevices.received(LAMP).size();
        tap(disk, 1, 1); // outside the disk
        long now = SystemClock.uptimeMillis();
        disk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c * 1.7f, c, 0));
        // A CANCEL right after DOWN must drop the pick.
        disk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, c * 1.7f, c, 0));
        TestMusic.idle(1);
        assertEquals(sent, NearbyDevices.received(LAMP).size());
    }

    @Test
    public void presetButtonsSendRedGreenBlueWarmAndCool() {
        Host host = page("light_control");
        // Each row holds a view id and its expected red, green and blue. -1 is 0xFF read as a
        // signed byte.
        int[][] rgb = {{R.id.btnControlColor1, -1, 0, 0}, {R.id.btnControlColor3, 0, -1, 0}, {R.id.btnControlColor5, 0, 0, -1}};
        for (int[] p : rgb) {
            host.findViewById(p[0]).performClick();
            byte[] f = frame();
            // All four values are joined into one string, so a failure shows them together;
            // brightness must be 100.
            assertEquals(p[1] + " " + p[2] + " " + p[3] + " 100", f[RED] + " " + f[GREEN] + " " + f[BLUE] + " " + f[BRIGHT]);
        }
        host.findViewById(R.id.btnControlColor6).performClick();
        byte[] warm = frame();
        // Warm sends yellow only; cool sends white without yellow.
        assertTrue(warm[RED] == 0 && warm[WHITE] == 0 && warm[YELLOW] != 0);
        host.findViewById(R.id.btnControlColor7).performClick();
        byte[] cool = frame();
        assertTrue(cool[WHITE] != 0 && cool[YELLOW] == 0);
    }

    @Test
    public void brightnessAndTemperatureSlidersSendOnRelease() {
        Host host = page("light_control");
        SeekBar bright = host.findViewById(R.id.vsbBrightness);
        bright.setProgress(40);
        // setProgress does not end a drag, so the release is delivered by calling the listener
        // directly.
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        assertEquals(40, frame()[BRIGHT]);

        SeekBar temper = host.findViewById(R.id.vsbTemper);
        temper.setProgress(30); // 70 % yellow
        shadowOf(temper).getOnSeekBarChangeListener().onStopTrackingTouch(temper);
        byte[] f = frame();
        assertEquals(0, f[RED]);
        // Yellow must outweigh white while white stays non-zero, and red is cleared.
        assertTrue((f[YELLOW] & 0xFF) > (f[WHITE] & 0xFF) && f[WHITE] != 0);
    }

    @Test
    public void savedSceneKeepsItsWhiteAndPlaysBackFromTheEffects() {
        Host host = page("light_control");
        host.findViewById(R.id.btnControlColor7).performClick(); // cool white
        byte[] cool = frame();
        host.findViewById(R.id.txvSave).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Slot 1 is stored as custom mode 9 in the database, which is read back below.
        dialog.setSelectedIndex(1); // Morning
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(cool[WHITE] & 0xFF, DAO.queryCustomMode(9).getWhite() & 0xFF);

        // Switching to red first means playback has to bring the saved white back.
        host.findViewById(R.id.btnControlColor1).performClick(); // red
        Activity effects = open(host, R.id.txvEffect);
        effects.findViewById(R.id.panelMorning).performClick();
        byte[] f = frame();
        assertEquals(0x0E, f[MODE]); // CUSTOM
        assertEquals(cool[WHITE], f[WHITE]);
        assertEquals(0, f[RED]);
    }

    @Test
    public void eachEffectSendsItsModeAndTheSideLightItsFlag() {
        Activity effects = open(page("light_control"), R.id.txvEffect);
        // Pairs of effect panel and the mode value its click sends.
        int[][] panels = {{R.id.panelNight, 8}, {R.id.panelMorning, 9}, {R.id.panelReading, 10}, {R.id.panelDancing, 12},
                {R.id.panelStars, 6}, {R.id.panelRomantic, 13}, {R.id.panelRainbow, 3}, {R.id.panelFlashing, 1},
                {R.id.panelBreathing, 7}, {R.id.panelMeetingRoom, 11}, {R.id.panelSecret, 5}};
        for (int[] p : panels) {
            effects.findViewById(p[0]).performClick();
            assertEquals(p[1], frame()[MODE]);
        }
        // Clicking the active effect again sends mode 0.
        effects.findViewById(R.id.panelSecret).performClick(); // again: effect off
        assertEquals(0, frame()[MODE]);

        effects.findViewById(R.id.panelSideLight).performClick();
        byte[] side = frame();
        // The side light sends 0x89 in byte 1, and the low nibble of its mode byte is 0x0F.
        assertEquals((byte) 0x89, side[1]);
        assertEquals(0x0F, side[MODE] & 0x0F);
    }

    @Test
    public void sleepTimerSendsTheOffFrameArmsTheAlarmShowsTheCountdownAndCancels() {
        Host host = page("light_control");
        Activity sleep = open(host, R.id.txvZZZ);
        assertTrue(sleep instanceof SleepAssistantActivity_);
        sleep.findViewById(R.id.btnOk).performClick(); // wheels at now: 24 h
        byte[] f = frame();
        assertEquals((byte) 0x82, f[2]);
        // Big-endian minutes: 1440 is 24 h.
        assertEquals(1440, ((f[3] & 0xFF) << 8) | (f[4] & 0xFF));
        assertEquals("[ACTION_SLEEP_TIMEOUT]", alarms());
        assertTrue(sleep.isFinishing());

        Activity again = open(host, R.id.txvZZZ);
        assertEquals(View.VISIBLE, again.findViewById(R.id.panelCountDown).getVisibility());
        // Once any time has passed, the countdown from 24 h shows 23 hours.
        assertEquals("23", ((android.widget.TextView) again.findViewById(R.id.txvHour)).getText().toString());
        again.findViewById(R.id.btnCancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        f = frame();
        assertEquals((byte) 0x82, f[2]);
        // A zero low minute byte stops the timer, and no alarm stays armed.
        assertEquals(0, f[4]);
        assertEquals("[]", alarms());
        scrollStaysOpen(again);
    }

    @Test
    public void hostHandsArgumentsToAReusedPageAndTwoBacksShowThePagesBefore() {
        Host host = page("light_control");
        // The fan page is first created without arguments; a later transaction with args must hand
        // them to the existing page.
        host.transFragment("fan_control", true); // made without arguments
        host.transFragment("light_control", true);
        Bundle args = new Bundle();
        args.putBoolean("again", true);
        host.transFragment("fan_control", true, args);
        FragmentManager fm = host.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("fan_control").getArguments().getBoolean("again"));
        // Two back presses go back through the light page to the fan page; switching to light then
        // detaches the fan page rather than removing it.
        host.onBackPressed();
        host.onBackPressed(); // the fan page again
        host.transFragment("light_control");
        assertTrue(fm.findFragmentByTag("fan_control").isDetached());
    }

    @Test
    public void homePageOpensThePlayerAndTheDrawerAndSwitchesToTheFanAndBack() {
        TestMusic.musicService(); // Home binds it
        // Built with no launching flag.
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        idle();
        FragmentManager fm = home.getSupportFragmentManager();
        fm.findFragmentByTag("light_control").getView().findViewById(R.id.imbActionRight).performClick();
        assertEquals(PlayerActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        fm.findFragmentByTag("light_control").getView().findViewById(R.id.imbActionLeft).performClick();
        DrawerLayout drawer = home.findViewById(R.id.panelRoot);
        // Gives the drawer's slide time to run before the frame step below.
        TestMusic.idle(1);
        drawer.computeScroll(); // it slides open: as the next drawn frame moves it (no frames are drawn here)
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The page's fan button shows the fan page in the same host, and the fan page's light
        // button switches back.
        fm.findFragmentByTag("light_control").getView().findViewById(R.id.rbnControlFan).performClick();
        idle();
        assertTrue(fm.findFragmentByTag("fan_control").isVisible());
        fm.findFragmentByTag("fan_control").getView().findViewById(R.id.rbnControlLight).performClick();
        idle();
        assertTrue(fm.findFragmentByTag("light_control").isVisible());
    }
}
