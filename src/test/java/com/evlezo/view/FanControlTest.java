/*
 * Robolectric tests that drive the fan page's views and check the fan frame the connected lamp
 * received after each action. Before each test, LightControlTest.connectLamp connects one lamp;
 * each test opens the page through LightControlTest.page, clicks or taps, then reads bytes through
 * fan(i). fan(i) drains the main looper via frame() before reading, so the send has already
 * happened. After each test, tearDown disconnects and drains the looper again, so queued work
 * cannot spill into the next test.
 */
package com.evlezo.view;

import static com.evlezo.view.LightControlTest.alarms;
import static com.evlezo.view.LightControlTest.frame;
import static com.evlezo.view.LightControlTest.open;
import static com.evlezo.view.LightControlTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CheckedTextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.FanClass;
import com.triggertrap.seekarc.SeekArc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fan page jobs, read from the fan frame (cmd 0x29, class/speed/mode XOR-masked with byte 6)
 * the stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class FanControlTest {
    /**
     * Connection made in setUp and kept only so tearDown can close it.
     */
    private BluetoothHelper bt;

    @Before
    public void setUp() {
        bt = LightControlTest.connectLamp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        bt.disconnectAll();
        // Runs the disconnect's queued main-looper work before the next test connects again.
        LightControlTest.idle();
    }

    /**
     * Reads the last received frame and asserts it is a fan frame. It then XORs byte i with the
     * mask in byte 6 and widens the result to 0..255. For example, f[i] = (byte) 0x9A and f[6] =
     * 0x1A give 0x80, which is 128 rather than -128.
     */
    private static int fan(int i) {
        byte[] f = frame();
        assertEquals(0x29, f[2]);
        return (f[i] ^ f[6]) & 0xFF;
    }

    @Test
    public void powerTurnsTheFanOnAtLowAndOff() {
        Activity host = page("fan_control");
        CheckBox power = host.findViewById(R.id.ckxSwitch);
        // The first click sends class LOW and checks the Low preset; the second sends class 0 and
        // clears the switch.
        power.performClick();
        assertEquals(FanClass.LOW, fan(3));
        assertTrue(((CheckedTextView) host.findViewById(R.id.txvLow)).isChecked());
        power.performClick();
        assertEquals(0, fan(3));
        assertFalse(power.isChecked());
    }

    @Test
    public void needleStartsAtTheArcsLeftEndWhenOffAndFollowsPresets() {
        Activity host = page("fan_control");
        android.view.View needle = host.findViewById(R.id.imvNeedle);
        // -90 is the needle's angle while the fan is off; the High preset swings it to 90.
        assertEquals(-90f, needle.getRotation(), 0);
        host.findViewById(R.id.txvHigh).performClick();
        assertEquals(90f, needle.getRotation(), 0);
    }

    @Test
    public void arcSetsAFreeSpeedAndPresetsTheirClass() {
        Activity host = page("fan_control");
        SeekArc arc = host.findViewById(R.id.sacFanLevel);
        // Horizontal centre at the top padding is the arc's midpoint: class 0 with free speed 128
        // means no preset is chosen.
        LightControlTest.tap(arc, arc.getWidth() / 2f, arc.getPaddingTop()); // top of the half circle
        assertEquals(0, fan(3));
        assertEquals(128, fan(4));

        // Each pair is a preset view id and the class its click must send; the clicked text view
        // must also show as checked.
        int[][] presets = {{R.id.txvNature, FanClass.NATURE}, {R.id.txvHigh, FanClass.HIGH},
                {R.id.txvMiddle, FanClass.MIDDLE}, {R.id.txvLow, FanClass.LOW}};
        for (int[] p : presets) {
            host.findViewById(p[0]).performClick();
            assertEquals(p[1], fan(3));
            assertTrue(((CheckedTextView) host.findViewById(p[0])).isChecked());
        }
        // The Low preset, clicked last, also moves the arc, which now reads 23.
        assertEquals(23, arc.getProgress());
    }

    @Test
    public void wetAnionAndSmartToggleTheirModeBits() {
        Activity host = page("fan_control");
        // Mode byte 5 holds one bit per toggle. Wet is 0x80, Anion adds 0x40 (0xC0), Smart adds
        // 0x20 (0xE0), and a second Wet clears 0x80, leaving 0x60.
        host.findViewById(R.id.txvWet).performClick();
        assertEquals(0x80, fan(5));
        host.findViewById(R.id.txvAnion).performClick();
        assertEquals(0xC0, fan(5));
        host.findViewById(R.id.txvSmart).performClick();
        assertEquals(0xE0, fan(5));
        host.findViewById(R.id.txvWet).performClick();
        assertEquals(0x60, fan(5));
        assertFalse(((CheckedTextView) host.findViewById(R.id.txvWet)).isChecked());
    }

    @Test
    public void fanTimerHasItsOwnAlarmBesideTheLightsAndCancelsOnlyIt() {
        // Arms the light's sleep timer first, so the check below can show the fan alarm sitting
        // beside it.
        open(page("light_control"), R.id.txvZZZ).findViewById(R.id.btnOk).performClick();
        Activity timer = open(page("fan_control"), R.id.txvFanTimer);
        assertEquals(timer.getString(R.string.fanTimer), ((android.widget.TextView) timer.findViewById(R.id.txvTitle)).getText());
        timer.findViewById(R.id.btnOk).performClick();
        byte[] f = frame();
        // Command 0x84 carries big-endian minutes in bytes 3 and 4: 0x05A0 = 1280 + 160 = 1440,
        // which is 24 h.
        assertEquals((byte) 0x84, f[2]);
        assertEquals(1440, ((f[3] & 0xFF) << 8) | (f[4] & 0xFF));
        assertEquals("[ACTION_SLEEP_TIMEOUT, ACTION_FAN_TIMEOUT]", alarms());

        timer = open(page("fan_control"), R.id.txvFanTimer);
        // Cancel asks for confirmation; the positive button of the latest dialog confirms it.
        timer.findViewById(R.id.btnCancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        f = frame();
        assertEquals((byte) 0x84, f[2]);
        // Only the low byte is checked: zero minutes stops the timer.
        assertEquals(0, f[4]);
        // The sleep alarm armed above is still scheduled; only the fan's alarm is gone.
        assertEquals("[ACTION_SLEEP_TIMEOUT]", alarms());
        LightControlTest.scrollStaysOpen(timer);
    }
}
