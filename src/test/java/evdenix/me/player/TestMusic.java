/*
 * Builds the shared ground for the music tests. Store is a ContentProvider on an in-memory SQLite
 * table; mediaStore registers it under the authority "media", the MediaStore authority, fills it
 * with SONGS and one ringtone, and gives each file path media info so ShadowMediaPlayer can play
 * it. mediaStore also clears MusicLoader's static singleton and list by reflection so the next
 * getInstance reloads. musicService builds a service and registers its binder for bindService.
 * connectSerial copies a screen's serial connect through BluetoothSPP and NearbyDevices, and idle
 * moves the main looper clock on.
 */
package evdenix.me.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.evlezo.bluetooth.BluetoothHelper;
import com.inuker.bluetooth.library.NearbyDevices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import evdenix.me.base.component.AppApplication;

/**
 * What the music tests run on: a media store with three songs and a ringtone, the songs known to
 * the media player, MusicLoader emptied, MusicService ready for bindService, and a lamp.
 */
public final class TestMusic {
    /** In title order, as MusicLoader lists them: {id, title, artist, duration ms}. */
    public static final Object[][] SONGS = {
            {2L, "Autumn", "<unknown>", 200000}, {1L, "Blue Moon", "Ann", 180000}, {3L, "Cold Rain", "Bo", 240000}};

    /** The media store: a table queried as the real one is, with the caller's filter and order. */
    public static class Store extends ContentProvider {
        /**
         * Counted before the permission check, so refused queries count too.
         */
        public int queries;
        /**
         * Every cursor handed out is kept, so a test can look at them after the call.
         */
        public final List<Cursor> cursors = new ArrayList<>();
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database that ends with this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT,"
                    + " album TEXT, artist TEXT, duration INTEGER, _size INTEGER, mime_type TEXT,"
                    + " bucket_display_name TEXT, is_music INTEGER)");
            return true;
        }

        /**
         * Every row gets a ".mp3" display name and path(id) as its file path, even with another
         * mime type; isMusic 1 files it under the Music bucket, anything else under Ringtones.
         */
        public void add(long id, String title, String artist, int duration, String mime, int isMusic) {
            ContentValues v = new ContentValues();
            v.put("_id", id);
            v.put("title", title);
            v.put("_display_name", title + ".mp3");
            v.put("_data", path(id));
            v.put("artist", artist);
            v.put("duration", duration);
            v.put("_size", 1000);
            v.put("mime_type", mime);
            v.put("bucket_display_name", isMusic == 1 ? "Music" : "Ringtones");
            v.put("is_music", isMusic);
            db.insert("audio", null, v);
            // Duration and a 0 ms preparation delay; a path with no media info registered cannot
            // be played under ShadowMediaPlayer.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(id)), new ShadowMediaPlayer.MediaInfo(duration, 0));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            queries++;
            // Matches the real media store, which refuses callers without storage permission.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("no storage permission");
            }
            // The uri is not used: every uri reads the one audio table, with the caller's
            // projection, filter and order.
            Cursor cursor = db.query("audio", projection, selection, args, null, null, sortOrder);
            cursors.add(cursor);
            return cursor;
        }

        /**
         * Only query is served; the other provider methods change nothing and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private TestMusic() {
    }

    public static String path(long id) {
        return "/sdcard/Music/" + id + ".mp3";
    }

    /** The songs and a ringtone in the media store, and a fresh MusicLoader. */
    public static Store mediaStore() {
        // create("media") registers the provider under MediaStore's authority, so the app's
        // MediaStore queries reach this table.
        Store store = Robolectric.buildContentProvider(Store.class).create("media").get();
        for (Object[] s : SONGS) {
            store.add((Long) s[0], (String) s[1], (String) s[2], (Integer) s[3], "audio/mpeg", 1);
        }
        // Id 9 is the ringtone: is_music 0, audio/ogg, and not in SONGS.
        store.add(9, "Ring", "Phone", 3000, "audio/ogg", 0);
        // Static fields outlive a single test, so the singleton and the song list are reset here
        // and the next getInstance loads anew.
        ReflectionHelpers.setStaticField(MusicLoader.class, "musicLoader", null);
        ((List<?>) ReflectionHelpers.getStaticField(MusicLoader.class, "localMusicList")).clear();
        MusicLoader.setCurrentMusicType(MusicLoader.MusicType.LOCAL);
        return store;
    }

    /** A running MusicService that the screens' bindService connects to. */
    public static MusicService musicService() {
        Context app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Any bindService for MusicService in the application then gets this service's binder,
        // from onBind called with a null intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }

    public static final String LAMP = "98:D3:31:F5:00:01";

    /** A serial lamp in range and connected, as SearchActivity2 connects it. */
    public static void connectLamp() {
        // Lists the lamp as an spp device, so BluetoothSPP.connect finds it.
        NearbyDevices.list(LAMP + ", SELLER LED101, spp");
        connectSerial(RuntimeEnvironment.getApplication(), LAMP, "SELLER LED101");
        // The connection callback is posted to the main looper, so the lamp is only connected once
        // this idle has run it.
        idle(1);
    }

    /** As SearchActivity2 connects a serial device it found; the connection lands when the looper runs. */
    public static BluetoothHelper connectSerial(Context context, final String mac, String name) {
        final BluetoothHelper bt = AppApplication.getBtHelper(context);
        // Records the name under the mac in the scan history, keyed as the connection below is.
        BluetoothHelper.historyScanedMap.put(mac, name);
        final BluetoothSPP spp = new BluetoothSPP(context);
        spp.setupService();
        spp.startService(false);
        spp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
                // The connection is added to the helper's SppHelper only on success; failure and
                // disconnect do nothing.
                bt.getSppHelper().addConnection(mac, spp);
            }

            @Override
            public void onDeviceDisconnected() {
            }

            @Override
            public void onDeviceConnectionFailed() {
            }
        });
        // Only posts the outcome; the caller must run the looper before the connection exists.
        spp.connect(mac);
        return bt;
    }

    public static void idle(int seconds) {
        // Moves the looper clock on by whole seconds and runs every task due by then, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
