/*
 * Robolectric tests for the Ximalaya category, album, track, search and web screens, with
 * CommonRequest paging two items at a time so every list has to load several pages. start builds
 * the activity that each generated intent names and runs idle. idle ticks the clock to let
 * answers, layouts and load-more posts finish. tap sends a down/up pair to a row by adapter
 * position. bindMusicService registers a MusicService instance for binding, so a track tap plays
 * through it.
 */
package com.evlezo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evlezo.activity.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import evdenix.me.player.MusicInfo;
import evdenix.me.player.MusicService;

/**
 * The Ximalaya screens against the catalogue of the CommonRequest stand-in, two items a page so
 * every list has to page.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLYScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before each test so that every list needs at least two pages.
        CommonRequest.getInstanse().setDefaultPagesize(2);
    }

    @Test
    public void categoryTapOpensItsAlbums() {
        XMLYCategoriesActivity_ activity = Robolectric.buildActivity(XMLYCategoriesActivity_.class).setup().get();
        idle();
        GridView grid = activity.findViewById(R.id.grvItems);
        assertEquals(4, grid.getAdapter().getCount());
        // The real item view at position 1 is passed, with id 1, as a tap on the grid would.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XMLYAlbumsActivity_.class.getName(), next.getComponent().getClassName());
        // The category at position 1 carries id 2 and the tag name Music into the album screen.
        assertEquals(2L, next.getLongExtra("categoryId", 0));
        assertEquals("Music", next.getStringExtra("tagName"));
    }

    @Test
    public void albumsOfCategoryArePagedByPlayCountAndOpenTheirTracks() {
        Activity activity = start(XMLYAlbumsActivity_.intent(app).categoryId(1).get());
        RecyclerView list = activity.findViewById(R.id.rcvContent);
        List<String> titles = new ArrayList<>();
        // Reads the adapter's data, which includes the albums paged in after the first page.
        for (Object album : adapter(list).getData()) titles.add(((Album) album).getAlbumTitle());
        // three albums in two pages, the most played first
        assertEquals("[Night Train Mysteries, Tales by the Fire, Short Stories for the Road]", titles.toString());
        assertEquals("节目数: 2", ((TextView) list.getChildAt(0).findViewById(R.id.txvCount)).getText().toString());

        // tap finds the row by adapter position, so 0 is the most played album, which has id 102.
        tap(list, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XMLYHotTracksActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(102L, next.getLongExtra("albumId", 0));
    }

    @Test
    public void albumTrackTapPlaysItFromTheLoadedTracks() {
        // Registered before the activity starts so its bind connects to this instance.
        MusicService service = bindMusicService();
        Activity activity = start(XMLYHotTracksActivity_.intent(app).albumId(201).tagName("Piano Evenings").get());
        RecyclerView list = activity.findViewById(R.id.rcvContent);
        // Four tracks means two pages of 2 were loaded.
        assertEquals(4, adapter(list).getData().size());
        assertEquals("Lena Park", ((TextView) list.getChildAt(2).findViewById(R.id.txvIntro)).getText().toString());

        // Row 2 is the third track, which has id 20103.
        tap(list, 2);
        MusicInfo playing = service.getLastMusicInfo();
        assertEquals(20103L, playing.getId());
        assertEquals("Quiet Lamp", playing.getTitle());
        assertEquals("file:///sdcard/Music/xmly/20103.mp3", playing.getPath());
        assertEquals(PlayerActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFindsTracksThenAlbumsAndClearsWithTheKey() {
        bindMusicService();
        XMLYSearchTracksActivity_ activity = (XMLYSearchTracksActivity_) start(XMLYSearchTracksActivity_.intent(app).get());
        RecyclerView list = activity.findViewById(R.id.rcvContent);
        // Submitting with true starts the track search, the type selected by default.
        activity.srvFilter.setQuery("piano", true);
        idle();
        // The adapter's live list is held, so the later checks read the same object; the screen
        // must refill it in place.
        List<?> data = adapter(list).getData();
        assertEquals(4, data.size());
        assertTrue(data.get(0) instanceof Track);

        // Switching the type to album runs the search again for the same key.
        activity.rbnAlbum.setChecked(true);
        idle();
        assertEquals(1, data.size());
        assertEquals(201L, ((Album) data.get(0)).getId());
        tap(list, 0);
        assertEquals(201L, shadowOf(activity).getNextStartedActivity().getLongExtra("albumId", 0));

        // Closing the search empties the results.
        activity.srvFilter.findViewById(R.id.search_close_btn).performClick();
        idle();
        assertEquals(0, data.size());
    }

    /** A type or a key that finds nothing empties the list instead of keeping the last results. */
    @Test
    public void searchThatFindsNothingShowsNothing() {
        bindMusicService();
        XMLYSearchTracksActivity_ activity = (XMLYSearchTracksActivity_) start(XMLYSearchTracksActivity_.intent(app).get());
        List<?> data = adapter((RecyclerView) activity.findViewById(R.id.rcvContent)).getData();
        activity.srvFilter.setQuery("lena", true); // an announcer: tracks, no album
        idle();
        assertEquals(4, data.size());
        // The same key searched by album finds nothing, and the tracks must not stay.
        activity.rbnAlbum.setChecked(true);
        idle();
        assertEquals(0, data.size());
        activity.srvFilter.setQuery("piano", true);
        idle();
        assertEquals(1, data.size());
        // A key that matches nothing clears the one album that was found before.
        activity.srvFilter.setQuery("violin", true);
        idle();
        assertEquals(0, data.size());
    }

    @Test
    public void webViewShowsTheGivenPageUnderItsTitle() {
        Activity activity = start(WebViewActivity_.intent(app).path("file:///android_asset/kuwo.html").title("Kuwo").get());
        assertEquals("Kuwo", ((TextView) activity.findViewById(R.id.txvTitle)).getText().toString());
        assertEquals("file:///android_asset/kuwo.html",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private Activity start(Intent intent) {
        // Robolectric needs the class, so classOf reads it from the intent's component.
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // If the class named in the intent cannot be found, the test fails instead of building
            // the wrong screen.
            throw new AssertionError(e);
        }
    }

    private MusicService bindMusicService() {
        // Every media source reports a duration of 200000 ms and no preparation delay, so playback
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // The service's binder is registered so that any bindService call for MusicService
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }

    private static BaseQuickAdapter<?, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    /**
     * Runs the answers, the layouts and the load-more posts for 10 s of clock, one task a tick: the
     * pull header's scroller posts itself again at once until its time is up.
     */
    private static void idle() {
        // 1000 ticks of 10 ms make 10 s. Running at most one task a tick stops the self-reposting
        // scroller from spinning forever at a frozen clock, and lets it end when its time is up.
        for (int i = 0; i < 1000; i++) {
            ShadowSystemClock.advanceBy(10, TimeUnit.MILLISECONDS);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void tap(RecyclerView list, int position) {
        // Looks the row up by adapter position, so the tap works even if the list is scrolled.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
