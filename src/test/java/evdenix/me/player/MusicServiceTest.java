/*
 * Drives MusicService through the buttons of its notification and through alarm start commands, on
 * the three-song media store from TestMusic. setUp grants storage permission before the store is
 * filled, because Store.query refuses without it, and builds MusicLoader on the freshly reset
 * store. Each test then advances the main looper with TestMusic.idle, so the media player's timed
 * callbacks and the sent PendingIntents take effect, before it checks state, current song or
 * notification.
 */
package evdenix.me.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * MusicService as the notification and the alarm drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this grant the store's query throws SecurityException and no songs load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        TestMusic.mediaStore();
        // mediaStore set the singleton to null, so this builds a new loader on this content
        // resolver.
        MusicLoader.getInstance(app.getContentResolver());
    }

    @Test
    public void notificationButtonsPausePlayAndSkip() throws Exception {
        // Android 8+ refuses this channel-less foreground notification and the alarm's background start
        assertTrue(app.getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.O);
        MusicService service = TestMusic.musicService();
        service.play(null); // no song yet: the first of the list
        TestMusic.idle(1);
        assertEquals("Autumn", service.getLastMusicInfo().getTitle());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.getState());
        // the compact view (lock screen) holds Pause and Next
        assertArrayEquals(new int[]{1, 2}, notification().extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        // send fires the button's PendingIntent at the service; only the idle that follows lets it
        // arrive.
        action(1, "Pause").send();
        TestMusic.idle(1);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.getState());
        assertFalse(service.isPlaying());
        action(1, "Play").send(); // the button follows the state
        TestMusic.idle(1);
        assertTrue(service.isPlaying());

        // From Autumn, Next gives Blue Moon, the second of SONGS in title order.
        action(2, "Next").send();
        TestMusic.idle(1);
        assertEquals("Blue Moon", service.getLastMusicInfo().getTitle());
        assertEquals("Blue Moon", notification().extras.getString(Notification.EXTRA_TEXT));
        // Trace from Blue Moon: the first Previous gives Autumn, and the second runs past the
        // start.
        action(0, "Previous").send();
        action(0, "Previous").send();
        TestMusic.idle(1);
        assertEquals("Cold Rain", service.getLastMusicInfo().getTitle()); // wraps to the last
        assertTrue(service.isPlaying());
    }

    @Test
    public void pauseWhileASongPreparesKeepsItPaused() {
        // Song 1 gets a 2000 ms preparation delay, so the pause below lands while it is still
        // preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestMusic.path(1)), new ShadowMediaPlayer.MediaInfo(180000, 2000));
        MusicService service = TestMusic.musicService();
        service.play(MusicLoader.findLocalMusicInfoById(1));
        service.pause(); // before it is prepared
        // Three seconds passes the 2 s preparation, so the prepared callback has run by the checks
        // below.
        TestMusic.idle(3);
        assertFalse(service.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.getState());
        service.play(service.getLastMusicInfo());
        TestMusic.idle(1);
        assertTrue(service.isPlaying());
    }

    @Test
    public void alarmPlaysItsSongAndStopsTheMusic() {
        // Start id 1 with alarm sound 3, which is Cold Rain in SONGS.
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class,
                new Intent(app, MusicService.class).setAction(MusicService.ACTION_ALARM_PLAY_MUSIC)
                        .putExtra(MusicService.EXTRA_ALARM_SOUND_ID, 3L)).create().startCommand(0, 1);
        TestMusic.idle(1);
        MusicService service = controller.get();
        assertEquals(3L, service.getLastMusicInfo().getId());
        assertTrue(service.isPlaying());

        // withIntent sends the stop action to the same service instance as start id 2.
        controller.withIntent(new Intent(app, MusicService.class).setAction(MusicService.ACTION_ALARM_STOP_MUSIC))
                .startCommand(0, 2);
        TestMusic.idle(1);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, service.getState());
        assertFalse(service.isPlaying());
        // null means no notification is left under the id the service used.
        assertNull(notification());
    }

    private Notification notification() {
        // Gives the notification posted under id 444, or null when none is there.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(444);
    }

    /**
     * Checks the button's title before returning it, so a button at the wrong index fails here
     * rather than sending the wrong command.
     */
    private android.app.PendingIntent action(int index, String title) {
        Notification.Action action = notification().actions[index];
        assertEquals(title, action.title.toString());
        return action.actionIntent;
    }
}
