/*
 * Robolectric tests drive the home activity's music tab, the player activity and the sound-effect
 * screen against the media store, music service and lamp that TestMusic supplies. Before each
 * test, setUp grants storage reading and fetches a fresh store and service. openMusicTab must run
 * before rows, awaitRows or tap, because those helpers read the tab field it sets. Touches go in
 * as down/up pairs, and TestMusic.idle advances the main thread between each action and its check.
 * Lamp checks compare the package bytes LightData builds with the last bytes NearbyDevices
 * recorded for LAMP.
 */
package com.evlezo.view;

import static evdenix.me.player.TestMusic.LAMP;
import static evdenix.me.player.TestMusic.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.data.LightData;
import com.inuker.bluetooth.library.NearbyDevices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import evdenix.me.base.component.AppApplication;
import in.srain.cube.views.ptr.PtrHandler;
import evdenix.me.player.MusicService;
import evdenix.me.player.TestMusic;

/**
 * Local music from the music tab, the player and the sound effects, against the media store and
 * the lamp of TestMusic.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Alias for the storage-read permission: setUp grants it, and the first two tests deny it
     * before the tab opens.
     */
    private static final String SD = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store's queries counter and cursors list let tests count media-store reads and check
     * that each cursor was closed.
     */
    private TestMusic.Store store;
    private MusicService service;

    @Before
    public void setUp() {
        // Granted up front so the tab loads the songs as soon as it opens; tests about refusal
        // deny it again before opening the tab.
        shadowOf(app).grantPermissions(SD);
        store = TestMusic.mediaStore();
        service = TestMusic.musicService();
    }

    @Test
    public void listsTheSongsOnceStorageIsGrantedAndAgainOnPull() {
        // Denied before the tab opens, so its first load finds nothing and the list starts empty.
        shadowOf(app).denyPermissions(SD);
        MusicFragment tab = openMusicTab();
        assertEquals("[]", rows().toString());
        shadowOf(app).grantPermissions(SD);
        // Snapshot so that the following check counts only the query caused by the permission
        // answer.
        int queries = store.queries;
        // Delivers a granted answer under request code 2, as the system would after its permission
        // dialog.
        tab.onRequestPermissionsResult(2, new String[]{SD}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(1);
        assertEquals(queries + 1, store.queries); // the answer is acted on once
        // the ringtone is not music; the songs by title, an unknown artist left out
        assertEquals("[Autumn 03:20, Ann-Blue Moon 03:00, Bo-Cold Rain 04:00]", rows().toString());

        // A fourth song added after the first load; it only appears if the pull below queries the
        // store again.
        store.add(4, "Dawn", "Cy", 60000, "audio/mpeg", 1);
        pull(tab);
        idle(1);
        assertEquals(4, rows().size());
        // Every cursor the store handed out, across both loads, must have been closed by the tab.
        for (Cursor cursor : store.cursors) assertTrue(cursor.isClosed());
    }

    /** A pull after the reason for the storage permission was declined asks again and reads nothing. */
    @Test
    public void pullAfterADeclinedReasonAsksAgain() {
        shadowOf(app).denyPermissions(SD);
        // With a rationale to show and no grant, a pull puts up the reason dialog instead of
        // reading the store.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(SD, true);
        MusicFragment tab = openMusicTab();
        // Baselines, so the checks below count only the dialogs and queries caused by the two
        // pulls.
        int queries = store.queries, dialogs = ShadowDialog.getShownDialogs().size();
        // Two rounds show that declining once does not stop the next pull from asking again.
        for (int i = 0; i < 2; i++) {
            pull(tab);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        }
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        assertEquals(queries, store.queries);
    }

    @Test
    public void filtersBySongOrArtist() throws Exception {
        MusicFragment tab = openMusicTab();
        // Passing false means no submit: the filter must react to the text change alone. "Blue"
        // matches a title and "Bo" matches an artist.
        tab.srvFilter.setQuery("Blue", false);
        assertEquals("[Ann-Blue Moon 03:00]", awaitRows(1).toString());
        tab.srvFilter.setQuery("Bo", false);
        assertEquals("[Bo-Cold Rain 04:00]", awaitRows(1).toString());
        // The close button clears the query, so all three songs come back.
        tab.srvFilter.findViewById(R.id.search_close_btn).performClick();
        assertEquals(3, awaitRows(3).size());
    }

    /** The online search box opens the track search on a tap only, not on a drag. */
    @Test
    public void searchBoxOpensTheTrackSearchOnATap() {
        MusicFragment tab = openMusicTab();
        // The inner text field is the view that gets the touches, so events go to it rather than
        // to the search view.
        View box = tab.edtSearch.findViewById(R.id.search_src_text);
        while (shadowOf(tab.getActivity()).getNextStartedActivity() != null) ;
        // The loop above drained activities started during setup, so the next null or match refers
        // to these touches alone.
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger lifts 190 px from where it went down (10 to 200), so this counts as a drag
        // and opens nothing.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 10, 0));
        assertNull(shadowOf(tab.getActivity()).getNextStartedActivity());
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Lifting 2 px and 1 px from the down point stays within a tap, so the track search
        // starts.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12, 11, 0));
        assertEquals(XMLYSearchTracksActivity_.class.getName(),
                shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The hub's first source is the in-app catalogue, the other five open their web page. */
    @Test
    public void hubOpensEachSource() {
        MusicFragment tab = openMusicTab();
        // Position 0 is the in-app catalogue; the loop below covers every later position.
        tab.grvItems.performItemClick(null, 0, 0);
        assertEquals(XMLYCategoriesActivity_.class.getName(),
                shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
        List<String> pages = new ArrayList<>();
        for (int i = 1; i < tab.grvItems.getCount(); i++) {
            tab.grvItems.performItemClick(null, i, i);
            Intent page = shadowOf(tab.getActivity()).getNextStartedActivity();
            assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
            // The path extras are collected in order so that one string comparison checks all five
            // pages and their order.
            pages.add(page.getStringExtra("path"));
        }
        assertEquals("[http://m.y.qq.com, http://h.xiami.com, http://m.kuwo.cn, http://m.kugou.com, http://music.baidu.com]",
                pages.toString());
    }

    @Test
    public void tapPlaysASongAndOpensThePlayerTapAgainPauses() {
        MusicFragment tab = openMusicTab();
        // Row 1 is Ann-Blue Moon, because the rows are sorted by title.
        tap(1);
        assertEquals("Blue Moon", service.getLastMusicInfo().getTitle());
        assertTrue(service.isPlaying());
        Intent player = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(PlayerActivity_.class.getName(), player.getComponent().getClassName());
        // The row of the playing song shows its title in red.
        assertEquals(Color.RED, ((TextView) tab.rcvLocalMusic.getChildAt(1).findViewById(R.id.txvTitle)).getCurrentTextColor());

        // Tapping the song that is already playing pauses it, and a third tap resumes it; neither
        // tap opens the player again.
        tap(1);
        assertFalse(service.isPlaying());
        tap(1);
        assertTrue(service.isPlaying());
        assertNull(shadowOf(tab.getActivity()).getNextStartedActivity());
    }

    @Test
    public void playerPlaysPausesSkipsSeeksAndSetsTheVolume() {
        // The player is built on its own and reaches the service that setUp prepared.
        PlayerActivity_ player = Robolectric.buildActivity(PlayerActivity_.class).setup().get();
        player.btnPlay.performClick(); // nothing played yet: the first song
        idle(1);
        assertEquals("Autumn", player.txvName.getText().toString());
        assertEquals("03:20", player.txvFullTime.getText().toString());
        assertTrue(service.isPlaying());
        player.btnPlay.performClick();
        idle(1);
        assertFalse(service.isPlaying());
        // The expected 50000 ms is 25 % of Autumn's 200000 ms (03:20), and the elapsed label
        // follows the seek.
        drag(player.skbElapse, 25);
        idle(1);
        assertEquals(50000, service.getPosition());
        assertEquals("00:50", player.txvElapseTime.getText().toString());
        // Next goes from Autumn, the first song, to Ann's Blue Moon.
        player.btnNext.performClick();
        idle(1);
        assertEquals("Ann", player.txvArtist.getText().toString());
        player.btnPrev.performClick();
        // Two steps back from Blue Moon pass Autumn and wrap around to Cold Rain, the last song.
        player.btnPrev.performClick();
        idle(1);
        assertEquals("Cold Rain", player.txvName.getText().toString());
        // Volume progress 3 must become the music stream's volume as it is, with no scaling.
        drag(player.skbVolume, 3);
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // The list button goes back to Home and asks it to show the local music tab.
        player.btnList.performClick();
        Intent home = shadowOf(player).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("toLocalMusic", false));
    }

    @Test
    public void playOrderDecidesWhatFollowsASong() {
        PlayerActivity_ player = Robolectric.buildActivity(PlayerActivity_.class).setup().get();
        // Each click moves the order on by one, from 0 to 1 to 2 and then back to 0.
        player.btnOrder.performClick();
        assertEquals(1, service.getOrder()); // shuffle
        player.btnOrder.performClick();
        assertEquals(2, service.getOrder()); // single
        player.btnPlay.performClick();
        // Autumn lasts 200 s, so 201 s runs past its end; in single order the same song starts
        // again.
        idle(200 + 1);
        assertEquals("Autumn", service.getLastMusicInfo().getTitle());
        assertTrue(service.isPlaying()); // again
        player.btnOrder.performClick();
        assertEquals(0, service.getOrder()); // cycle
        // Back in cycle order, another 200 s runs the restarted Autumn to its end, and Blue Moon
        // follows.
        idle(200);
        assertEquals("Blue Moon", service.getLastMusicInfo().getTitle());
    }

    @Test
    public void tabAndPlayerIgnoreTapsBeforeTheServiceConnects() {
        // The service can never bind, so neither the tab nor the player ever holds it.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicService.class));
        openMusicTab();
        tap(1);
        PlayerActivity_ player = Robolectric.buildActivity(PlayerActivity_.class).setup().get();
        player.btnPlay.performClick();
        player.btnNext.performClick();
        // The new-song broadcast also reaches a player that has no service, and is ignored.
        app.sendBroadcast(new Intent("com.evlezo.activity.actions.ACTION_NEW_SONG"));
        idle(1);
        assertNull(service.getLastMusicInfo());
    }

    @Test
    public void musicLightAndSoundEffectsGoToTheLamp() {
        TestMusic.connectLamp();
        LightData data = AppApplication.getLightData(app);
        PlayerActivity_ player = Robolectric.buildActivity(PlayerActivity_.class).setup().get();
        player.btnMusicLight.performClick();
        idle(1);
        assertEquals(12, data.getLightMode());
        // The lamp must have received the exact package that LightData builds from its current
        // state.
        assertArrayEquals(data.getPackageData(), NearbyDevices.lastReceived(LAMP));
        player.btnMusicLight.performClick();
        idle(1);
        assertEquals(0, data.getLightMode());

        player.imbActionRight.performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        // The static position outlives activities and tests, so it is reset before the effect
        // screen is built.
        SoundEffectActivity.position = SoundEffectActivity.POSITION_NONE;
        // Built from the intent the player's right action started, so the screen sees the extras
        // the player sent.
        SoundEffectActivity_ effects = Robolectric.buildActivity(SoundEffectActivity_.class, next).setup().get();
        effects.panelSoft.performClick();
        idle(1);
        assertEquals(6, data.getSoundMode()); // soft is mode 6, the others their place
        assertArrayEquals(data.getPackageData(), NearbyDevices.lastReceived(LAMP));
        effects.panelRock.performClick();
        idle(1);
        assertEquals(4, data.getSoundMode());
        effects.panelRock.performClick(); // again: off
        idle(1);
        assertEquals(0, data.getSoundMode());
        assertArrayEquals(data.getPackageData(), NearbyDevices.lastReceived(LAMP));
    }

    /**
     * Set by openMusicTab and read by rows, awaitRows and tap.
     */
    private MusicFragment tab;

    private MusicFragment openMusicTab() {
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        // Clicking the music radio button switches tabs; the idle lets the fragment transaction
        // and the first load run.
        home.findViewById(R.id.rbnMusic).performClick();
        idle(1);
        // Found by the same tag that Home uses when it adds the music fragment.
        tab = (MusicFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_MUSIC);
        return tab;
    }

    /** What the pull header's frame calls once pulled (its own scrolling needs a running clock). */
    private static void pull(MusicFragment tab) {
        ((PtrHandler) ReflectionHelpers.getField(tab.ptrLocalMusic, "mPtrHandler")).onRefreshBegin(tab.ptrLocalMusic);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Only rows laid out as children are read, which is enough for these short lists.
        RecyclerView list = tab.rcvLocalMusic;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.txvTitle);
            // Children without a title view are skipped, so they add no entry.
            if (title != null) {
                rows.add(title.getText() + " " + ((TextView) row.findViewById(R.id.txvTime)).getText());
            }
        }
        return rows;
    }

    /** The filter runs on its own thread. */
    private List<String> awaitRows(int count) throws InterruptedException {
        // The filter finishes on another thread. The loop polls up to 100 times, 20 ms apart
        // (about 2 s of real time), and idles the main looper on each pass so the posted result
        // lands. It stops as soon as the adapter holds count items; if that never happens, the
        // caller's assertion fails on whatever rows show.
        for (int i = 0; i < 100 && tab.rcvLocalMusic.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Lets the list lay out the rows for the new adapter contents before they are read.
        idle(1);
        return rows();
    }

    private void tap(int position) {
        // The position is a child index rather than an adapter position; the two agree while the
        // list is unscrolled.
        View row = tab.rcvLocalMusic.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the row's centre give the list a plain tap.
        tab.rcvLocalMusic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tab.rcvLocalMusic.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not mark the change as coming from the user, so the listener is
        // called with fromUser true, as a real drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }
}
