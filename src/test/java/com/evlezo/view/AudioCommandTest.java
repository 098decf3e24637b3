/*
 * Speaks phrases to AudioCommandActivity by putting the recognised words in a system property read
 * by SpeechUnderstander, then pressing and releasing the microphone view. Each test then checks
 * the last frame the connected lamp received, the MusicService state, the music stream volume or
 * the toast shown. setUp grants microphone and storage permissions, connects a lamp through
 * LightControlTest, prepares TestMusic's media store and service, and opens the screen. tearDown
 * disconnects every device, so the next test starts without a lamp.
 */
package com.evlezo.view;

import static com.evlezo.view.LightControlTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.iflytek.cloud.SpeechUnderstander;
import com.inuker.bluetooth.library.NearbyDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evdenix.me.player.MusicService;
import evdenix.me.player.TestMusic;

/**
 * Voice commands: the words said while the microphone is held, understood by the iFlytek stand-in,
 * and the frame the lamp received or the player's state.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCommandTest {
    /**
     * Byte positions within a lamp frame as these tests read it: colour channels 3 to 7, the mode
     * at 8 and brightness at 10.
     */
    private static final int RED = 3, GREEN = 4, BLUE = 5, WHITE = 6, YELLOW = 7, MODE = 8, BRIGHT = 10;

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothHelper bt;
    private MusicService music;
    private AudioCommandActivity screen;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        bt = LightControlTest.connectLamp(app);
        TestMusic.mediaStore();
        music = TestMusic.musicService();
        screen = Robolectric.buildActivity(AudioCommandActivity_.class).setup().get();
        LightControlTest.idle();
    }

    @After
    public void tearDown() {
        bt.disconnectAll();
        LightControlTest.idle();
    }

    /** Holds the microphone while the words are said, and returns the toast the screen shows. */
    private String say(String words) {
        // The words must be set before the press, because recognition starts on ACTION_DOWN.
        System.setProperty(SpeechUnderstander.WORDS, words);
        View mic = screen.findViewById(R.id.imvSiri);
        long down = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Idling between down and up lets listening start; the up event is stamped a second after
        // the down.
        TestMusic.idle(1);
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        TestMusic.idle(1);
        // The screen answers each phrase with a toast, so the latest toast text is the result.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads one value from a fan frame: byte 2 must be 0x29, and the value at i is XORed with byte
     * 6 and masked to 0..255. For example, f[i]=0x06 and f[6]=0x04 give 2.
     */
    private static int fan(int i) {
        byte[] f = frame();
        assertEquals(0x29, f[2]);
        return (f[i] ^ f[6]) & 0xFF;
    }

    @Test
    public void lampOffAndOn() {
        assertEquals("关灯OK", say("关灯"));
        byte[] off = frame();
        assertEquals(0x28, off[2]);
        // All five colour channels, RED through YELLOW, must be zero after the off phrase.
        for (int i = RED; i <= YELLOW; i++) assertEquals(0, off[i]);
        say("开灯");
        byte[] on = frame();
        // Only "some channel is lit" is required, since the colour restored by the on phrase is
        // not fixed here.
        assertTrue(on[RED] != 0 || on[GREEN] != 0 || on[BLUE] != 0 || on[WHITE] != 0 || on[YELLOW] != 0);
    }

    @Test
    public void coloursRedAndYellow() {
        say("关灯");
        assertEquals("把灯调成红色OK", say("把灯调成红色"));
        byte[] red = frame();
        // -1 as a signed byte is 0xFF, the red channel at full.
        assertEquals(-1, red[RED]);
        assertEquals(0, red[GREEN]);
        assertEquals(0, red[BLUE]);
        say("灯调成黄色");
        byte[] yellow = frame();
        assertEquals(0, yellow[RED]);
        assertEquals(0, yellow[WHITE]);
        assertNotEquals(0, yellow[YELLOW]);
    }

    @Test
    public void brightnessStepsDownAndUp() {
        say("灯调暗一点");
        int darker = frame()[BRIGHT];
        say("灯亮一点");
        // The step is 25 either way; comparing with the level after the darker step makes this
        // hold whatever the starting brightness.
        assertEquals(darker + 25, frame()[BRIGHT]);
    }

    @Test
    public void modesUnderstoodAndByPhrase() {
        say("打开夜灯");
        assertEquals(8, frame()[MODE]);
        say("派对灯光");
        assertEquals(12, frame()[MODE]);
        assertEquals("切换到星空模式OK", say("切换到星空模式"));
        assertEquals(6, frame()[MODE]);
    }

    @Test
    public void fanSpeedsNaturalOffAndModes() {
        say("风扇调到高速");
        assertEquals(2, fan(3));
        // The speed is given as a spoken number here rather than by name, and is read back from
        // byte 3 as 4.
        say("风速调为一");
        assertEquals(4, fan(3));
        say("打开风扇自然风");
        assertEquals(1, fan(3));
        say("关闭风扇");
        assertEquals(0, fan(3));
        say("打开加湿模式");
        // Byte 5 carries the humidifier mode; 0x80 is read after the same XOR as the speeds.
        assertEquals(0x80, fan(5));
    }

    @Test
    public void musicPlayPauseNextPreviousAndShuffle() {
        say("播放音乐");
        assertTrue(music.isPlaying());
        // TestMusic's media store supplies the tracks; playing starts at "Autumn" and the next one
        // is "Blue Moon".
        assertEquals("Autumn", music.getLastMusicInfo().getTitle());
        say("暂停音乐");
        assertFalse(music.isPlaying());
        say("下一首歌");
        assertTrue(music.isPlaying());
        assertEquals("Blue Moon", music.getLastMusicInfo().getTitle());
        say("上一首歌");
        assertEquals("Autumn", music.getLastMusicInfo().getTitle());
        say("随机播放音乐");
        assertEquals(MusicService.ORDER_SHUFFLE, music.getOrder());
    }

    @Test
    public void volumeUpByOneAndDownByTheNumberSaid() {
        AudioManager am = (AudioManager) app.getSystemService(AudioManager.class);
        // Starting from 5: the bare "louder" phrase raises by one to 6, and "quieter 4" lowers by
        // the number said, 6 - 4 = 2.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        say("音量调大");
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        say("音量调小4");
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unknownPhraseSendsNothingAndSaysSo() {
        // The frame count before the phrase is kept so the test can prove that no frame was sent.
        int frames = NearbyDevices.received(LightControlTest.LAMP).size();
        assertEquals(screen.getString(R.string.audionCmdNotRecognized, "今天天气怎么样"), say("今天天气怎么样"));
        assertEquals(frames, NearbyDevices.received(LightControlTest.LAMP).size());
    }

    @Test
    public void aRefusedMicrophoneIsAnsweredOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AudioCommandActivity refused = Robolectric.buildActivity(AudioCommandActivity_.class).setup().get();
        // Dialogs already shown while the screen was built are counted first, so only the one
        // caused by the refusal adds to the total.
        int dialogs = ShadowDialog.getShownDialogs().size();
        refused.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
