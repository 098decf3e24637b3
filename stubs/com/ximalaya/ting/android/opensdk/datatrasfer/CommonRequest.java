// Stand-in for the Ximalaya open SDK's request entry point. Ximalaya's content service can't be had, so this
// answers the category, album, track and search calls from a small catalogue it ships (CATEGORIES, ALBUMS,
// TRACKS below), with paging (page from 1, count per page) and search done on it; each track plays from a
// local file (file:///sdcard/Music/xmly/<dataId>.mp3). Callbacks arrive on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonRequest {
    public static final int ERROR_NOT_INIT = 1001;
    public static final int ERROR_BAD_PARAM = 1002;

    static final String MEDIA_DIR = "file:///sdcard/Music/xmly/";

    // {id, name}
    private static final Object[][] CATEGORIES = {
            {1L, "Stories"},
            {2L, "Music"},
            {3L, "News"},
            {4L, "Kids"},
    };
    // {id, category id, title, play count}
    private static final Object[][] ALBUMS = {
            {101L, 1L, "Tales by the Fire", 52000L},
            {102L, 1L, "Night Train Mysteries", 87000L},
            {103L, 1L, "Short Stories for the Road", 14000L},
            {201L, 2L, "Piano Evenings", 120000L},
            {202L, 2L, "Guitar by the Sea", 64000L},
            {301L, 3L, "Morning Briefing", 33000L},
            {401L, 4L, "Bedtime Animals", 76000L},
    };
    // {data id, album id, title, announcer (null: none), tags, seconds}
    private static final Object[][] TRACKS = {
            {10101L, 101L, "The Old Lighthouse", "Anna Reed", "story,sea", 610},
            {10102L, 101L, "The Lantern Maker", "Anna Reed", "story", 545},
            {10103L, 101L, "Snow on the Hill", "Anna Reed", "story,winter", 498},
            {10201L, 102L, "Platform Nine", "Tom Hale", "mystery", 1220},
            {10202L, 102L, "The Missing Ticket", "Tom Hale", "mystery", 1185},
            {10301L, 103L, "A Walk to the Market", null, "story,short", 300},
            {20101L, 201L, "Evening Waltz", "Lena Park", "piano,calm", 242},
            {20102L, 201L, "Rain Nocturne", "Lena Park", "piano,rain", 268},
            {20103L, 201L, "Quiet Lamp", "Lena Park", "piano,night", 231},
            {20104L, 201L, "Slow River", "Lena Park", "piano", 255},
            {20201L, 202L, "Harbour Lights", "Marco Díaz", "guitar,sea", 199},
            {20202L, 202L, "Salt Wind", "Marco Díaz", "guitar", 214},
            {30101L, 301L, "Monday Headlines", "News Desk", "news", 420},
            {30102L, 301L, "Tuesday Headlines", "News Desk", "news", 415},
            {40101L, 401L, "The Sleepy Owl", "Aunt Mia", "kids,night", 360},
            {40102L, 401L, "The Little Fox and the Moon", "Aunt Mia", "kids,night", 390},
    };

    private static CommonRequest instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    /**
     * The secret is only stored here and is never checked or sent, unlike the SDK, whose requests
     * to the service rely on a valid one.
     */
    private String appSecret;
    private int defaultPagesize = 20;

    private CommonRequest() {
    }

    public static synchronized CommonRequest getInstanse() {
        if (instance == null) instance = new CommonRequest();
        return instance;
    }

    /** Requests answer with ERROR_NOT_INIT until this has been called. */
    public void init(Context context, String appSecret) {
        this.context = context.getApplicationContext();
        this.appSecret = appSecret;
    }

    public int getDefaultPagesize() {
        return defaultPagesize;
    }

    public void setDefaultPagesize(int defaultPagesize) {
        this.defaultPagesize = defaultPagesize;
    }

    /** All categories; no parameters. */
    public static void getCategories(Map<String, String> params, final IDataCallBack<CategoryList> callBack) {
        if (!initialised(callBack)) return;
        List<Category> list = new ArrayList<>();
        for (Object[] c : CATEGORIES) {
            // Every category gets a null cover here, where the SDK's categories carry a cover
            // image link from the service.
            list.add(new Category((Long) c[0], (String) c[1], null));
        }
        deliver(callBack, new CategoryList(list));
    }

    /** Albums of category_id, by play count ("sort": desc or asc), paged by page and count. */
    public static void getAlbumList(Map<String, String> params, final IDataCallBack<AlbumList> callBack) {
        if (!initialised(callBack)) return;
        try {
            long categoryId = Long.parseLong(params.get("category_id"));
            int page = page(params), count = count(params);
            List<Album> found = new ArrayList<>();
            for (Album album : albums()) {
                if (album.getCategoryId() == categoryId) found.add(album);
            }
            final boolean asc = "asc".equals(params.get("sort"));
            Collections.sort(found, new Comparator<Album>() {
                @Override
                public int compare(Album a, Album b) {
                    return asc ? Long.compare(a.getPlayCount(), b.getPlayCount())
                            : Long.compare(b.getPlayCount(), a.getPlayCount());
                }
            });
            deliver(callBack, new AlbumList(slice(found, page, count), totalPage(found, count)));
        } catch (RuntimeException e) {
            fail(callBack, e);
        }
    }

    /** Tracks of album_id in album order, paged by page and count. */
    public static void getTracks(Map<String, String> params, final IDataCallBack<TrackList> callBack) {
        if (!initialised(callBack)) return;
        try {
            long albumId = Long.parseLong(params.get("album_id"));
            int page = page(params), count = count(params);
            List<Track> found = new ArrayList<>();
            for (Track track : tracks()) {
                if (track.getAlbumId() == albumId) found.add(track);
            }
            deliver(callBack, new TrackList(slice(found, page, count), totalPage(found, count)));
        } catch (RuntimeException e) {
            fail(callBack, e);
        }
    }

    /** Albums whose title holds q (any case), within category_id if given, paged. */
    public static void getSearchedAlbums(Map<String, String> params, final IDataCallBack<SearchAlbumList> callBack) {
        if (!initialised(callBack)) return;
        try {
            String q = query(params);
            long categoryId = categoryFilter(params);
            int page = page(params), count = count(params);
            List<Album> found = new ArrayList<>();
            for (Album album : albums()) {
                if ((categoryId == 0 || album.getCategoryId() == categoryId) && matches(q, album.getAlbumTitle())) {
                    found.add(album);
                }
            }
            deliver(callBack, new SearchAlbumList(slice(found, page, count), totalPage(found, count)));
        } catch (RuntimeException e) {
            fail(callBack, e);
        }
    }

    /** Tracks whose title, tags or announcer hold q (any case), within category_id if given, paged. */
    public static void getSearchedTracks(Map<String, String> params, final IDataCallBack<SearchTrackList> callBack) {
        if (!initialised(callBack)) return;
        try {
            String q = query(params);
            long categoryId = categoryFilter(params);
            int page = page(params), count = count(params);
            List<Track> found = new ArrayList<>();
            for (Track track : tracks()) {
                if (categoryId != 0 && categoryOfAlbum(track.getAlbumId()) != categoryId) continue;
                String announcer = track.getAnnouncer() == null ? null : track.getAnnouncer().getNickname();
                if (matches(q, track.getTrackTitle()) || matches(q, track.getTrackTags()) || matches(q, announcer)) {
                    found.add(track);
                }
            }
            deliver(callBack, new SearchTrackList(slice(found, page, count), totalPage(found, count)));
        } catch (RuntimeException e) {
            fail(callBack, e);
        }
    }

    private static List<Album> albums() {
        List<Album> list = new ArrayList<>();
        for (Object[] a : ALBUMS) {
            long trackCount = 0;
            for (Object[] t : TRACKS) {
                if (t[1].equals(a[0])) trackCount++;
            }
            // The track count is counted from TRACKS here, where the SDK reports the count the
            // service gives for the album.
            list.add(new Album((Long) a[0], (Long) a[1], (String) a[2], null, trackCount, (Long) a[3]));
        }
        return list;
    }

    private static List<Track> tracks() {
        List<Track> list = new ArrayList<>();
        for (Object[] t : TRACKS) {
            Announcer announcer = t[3] == null ? null : new Announcer((String) t[3]);
            // Tracks get a null cover here, where the SDK's tracks carry an image link from the
            // service.
            list.add(new Track((Long) t[0], (Long) t[1], (String) t[2], (String) t[4], null, announcer,
                    (Integer) t[5], MEDIA_DIR + t[0] + ".mp3"));
        }
        return list;
    }

    private static long categoryOfAlbum(long albumId) {
        for (Object[] a : ALBUMS) {
            if ((Long) a[0] == albumId) return (Long) a[1];
        }
        return 0;
    }

    private static String query(Map<String, String> params) {
        String q = params.get("q");
        if (q == null || q.trim().isEmpty()) throw new IllegalArgumentException("q is required");
        return q.trim().toLowerCase(Locale.ROOT);
    }

    private static long categoryFilter(Map<String, String> params) {
        String c = params.get("category_id");
        return c == null ? 0 : Long.parseLong(c);
    }

    private static boolean matches(String q, String text) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(q);
    }

    private static int page(Map<String, String> params) {
        String p = params.get("page");
        int page = p == null ? 1 : Integer.parseInt(p);
        if (page < 1) throw new IllegalArgumentException("page starts at 1");
        return page;
    }

    private static int count(Map<String, String> params) {
        String c = params.get("count");
        int count = c == null ? getInstanse().defaultPagesize : Integer.parseInt(c);
        if (count < 1) throw new IllegalArgumentException("count must be positive");
        return count;
    }

    private static <T> List<T> slice(List<T> all, int page, int count) {
        int from = (page - 1) * count;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    private static int totalPage(List<?> all, int count) {
        return (all.size() + count - 1) / count;
    }

    private static boolean initialised(IDataCallBack<?> callBack) {
        if (getInstanse().context != null) return true;
        error(callBack, ERROR_NOT_INIT, "CommonRequest.init was not called");
        return false;
    }

    private static void fail(IDataCallBack<?> callBack, RuntimeException e) {
        error(callBack, ERROR_BAD_PARAM, e.getMessage());
    }

    private static <T> void deliver(final IDataCallBack<T> callBack, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    private static void error(final IDataCallBack<?> callBack, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, message);
            }
        });
    }
}
