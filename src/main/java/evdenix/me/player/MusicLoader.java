/*
 * Loads music files from the device's external media store into a process-wide list, and steps
 * through it or an externally supplied online list to pick the next or previous track. All state
 * lives in static fields shared by every caller: the two song lists, a shuffled copy of each, and
 * the current music type that chooses which pair navigation uses. getInstance must first be called
 * with a non-null ContentResolver, because the private constructor runs the first media query
 * against it. Shuffled copies are rebuilt only when a list is replaced or rescanned, so shuffle
 * mode follows one fixed random order until then.
 */
package evdenix.me.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.IntDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 音乐加载者
 */

public class MusicLoader {
    private static MusicLoader musicLoader;
    private static final String TAG = "MusicLoader";
    private static ContentResolver contentResolver;
    /**
     * Scans only ever append here and never clear the list, so songs found earlier stay even if a
     * later scan no longer returns them.
     */
    private static List<MusicInfo> localMusicList = new ArrayList<>();//本地音乐
    private static List<MusicInfo> localShuffleList = new ArrayList<>();//本地乱序
    private static List<MusicInfo> cloudMusicList = new ArrayList<>();//在线音乐
    private static List<MusicInfo> cloudShuffleList = new ArrayList<>();//在线乱序
    /**
     * Chooses whether isMusicEmpty, nextMusic and prevMusic use the local or the cloud lists;
     * starts as LOCAL.
     */
    private static @MusicType
    int currentMusicType = MusicType.LOCAL;
    private Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private String[] projection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE
    };
    /**
     * Keeps only MP3 and WMA files flagged as music whose folder name is not 'audio'.
     */
    private String where = MediaStore.Audio.AudioColumns.MIME_TYPE + " in ('audio/mpeg','audio/x-ms-wma') " +
            "and " + MediaStore.Audio.AudioColumns.BUCKET_DISPLAY_NAME + " <> 'audio' and " +
            MediaStore.Audio.AudioColumns.IS_MUSIC + " > 0 ";
    /**
     * A single scan therefore appends songs in title order, which becomes the unshuffled play
     * order.
     */
    private String sortOrder = MediaStore.Audio.AudioColumns.TITLE;

    /**
     * The first scan runs without a callback, so if it fails nothing is reported.
     */
    private MusicLoader() {
        doMusicSearch(null);
    }

    /**
     * The resolver is stored only when the instance is first created. Once it exists, the argument
     * is ignored, and even a null argument returns the existing instance.
     */
    public static MusicLoader getInstance(ContentResolver contentResolver) {
        if (musicLoader == null) {
            if (contentResolver == null) {
                return null;
            }
            MusicLoader.contentResolver = contentResolver;
            musicLoader = new MusicLoader();
        }
        return musicLoader;
    }

    public static @MusicType
    int getCurrentMusicType() {
        return currentMusicType;
    }

    public static void setCurrentMusicType(@MusicType int currentMusicType) {
        MusicLoader.currentMusicType = currentMusicType;
    }

    /**
     * Keeps the passed list itself and builds a separately shuffled copy from it; a null list
     * throws while it is copied.
     */
    public static void setCloudMusicList(List<MusicInfo> list) {
        MusicLoader.cloudMusicList = list;
        MusicLoader.cloudShuffleList = new ArrayList<>(list);
        Collections.shuffle(cloudShuffleList);
    }

    public static List<MusicInfo> getCloudMusicList() {
        return MusicLoader.cloudMusicList;
    }

    /**
     * 搜索本地音乐
     */
    public void doMusicSearch(SearchCallback searchCallback) {
        Cursor cursor;
        try {
            // If the query throws, onFail is reported and both local lists are left as they were.
            cursor = contentResolver.query(contentUri, projection, where, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            if (searchCallback != null) {
                searchCallback.onFail();
            }
            return;
        }
        // A null or empty cursor counts as failure, so a media store with no matching songs
        // reports onFail rather than onFinish.
        if (cursor != null && cursor.moveToFirst()) {
            int titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int displayNameCol = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int albumCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int sizeCol = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int pathCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

            do {
                String title = cursor.getString(titleCol);
                String displayName = cursor.getString(displayNameCol);
                String album = cursor.getString(albumCol);
                int durationInt = cursor.getInt(durationCol);
                long size = cursor.getLong(sizeCol);
                long id = cursor.getLong(idCol);
                String artist = cursor.getString(artistCol);
                String path = cursor.getString(pathCol);

                MusicInfo musicInfo = new LocalMusicInfo(id, title);
                musicInfo.setDisplayName(displayName);
                musicInfo.setAlbum(album);
                musicInfo.setDuration(durationInt);
                musicInfo.setSize(size);
                musicInfo.setArtist(artist);
                musicInfo.setPath(path);

                // Songs the list already contains, by its equals check, are skipped, so a rescan
                // does not double the entries.
                if (!localMusicList.contains(musicInfo)) {
                    localMusicList.add(musicInfo);
                }
            } while (cursor.moveToNext());
            cursor.close();
            // The shuffled copy is replaced only after a scan that read rows, so at that point it
            // holds exactly the same songs as localMusicList.
            localShuffleList = new ArrayList<>(localMusicList);
            Collections.shuffle(localShuffleList);
            if (searchCallback != null) {
                searchCallback.onFinish();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (searchCallback != null) {
                searchCallback.onFail();
            }
        }
    }

    public List<MusicInfo> getMusicList() {
        return localMusicList;
    }

    /**
     * Uses the lists of the current music type; CollectionUtils.isEmpty also treats a null list as
     * empty.
     */
    public boolean isMusicEmpty() {
        if (currentMusicType == MusicType.LOCAL) {
            return CollectionUtils.isEmpty(localMusicList);
        } else {
            return CollectionUtils.isEmpty(cloudMusicList);
        }
    }

    /**
     * 下一首
     */
    public MusicInfo nextMusic(MusicInfo musicInfo, boolean isShuffled) {
        // Emptiness is checked on the unshuffled list even in shuffle mode. Both null and non-null
        // songs then go to the helper, which returns index 0 for null.
        if (currentMusicType == MusicType.LOCAL) {
            if (musicInfo == null) {
                if (CollectionUtils.isEmpty(localMusicList)) {
                    return null;
                }
                return nextMusic(null, isShuffled ? localShuffleList : localMusicList);
            }
            if (CollectionUtils.isEmpty(localMusicList)) {
                return null;
            }
            return nextMusic(musicInfo, isShuffled ? localShuffleList : localMusicList);
        } else {
            if (musicInfo == null) {
                if (CollectionUtils.isEmpty(cloudMusicList)) {
                    return null;
                }
                return nextMusic(null, isShuffled ? cloudShuffleList : cloudMusicList);
            }
            if (CollectionUtils.isEmpty(cloudMusicList)) {
                return null;
            }
            return nextMusic(musicInfo, isShuffled ? cloudShuffleList : cloudMusicList);
        }
    }

    /**
     * Wraps around: with 3 songs and the current one at index 2, nextIndex becomes 3, which
     * exceeds max 2, so index 0 is returned. A song not in the list gives indexOf -1, so the first
     * song is chosen.
     */
    private MusicInfo nextMusic(MusicInfo musicInfo, List<MusicInfo> musicList) {
        if (musicInfo == null) {
            return musicList.get(0);
        }
        int max = musicList.size() - 1;
        int nextIndex = musicList.indexOf(musicInfo) + 1;
        if (nextIndex > max) {
            nextIndex = 0;
        }
        return musicList.get(nextIndex);
    }

    /**
     * 上一首
     */
    public MusicInfo prevMusic(MusicInfo musicInfo, boolean isShuffled) {
        if (currentMusicType == MusicType.LOCAL) {
            if (musicInfo == null) {
                if (CollectionUtils.isEmpty(localMusicList)) {
                    return null;
                }
                return prevMusic(null, isShuffled ? localShuffleList : localMusicList);
            }
            if (CollectionUtils.isEmpty(localMusicList)) {
                return null;
            }
            return prevMusic(musicInfo, isShuffled ? localShuffleList : localMusicList);
        } else {
            if (musicInfo == null) {
                if (CollectionUtils.isEmpty(cloudMusicList)) {
                    return null;
                }
                return prevMusic(null, isShuffled ? cloudShuffleList : cloudMusicList);
            }
            if (CollectionUtils.isEmpty(cloudMusicList)) {
                return null;
            }
            return prevMusic(musicInfo, isShuffled ? cloudShuffleList : cloudMusicList);
        }
    }

    /**
     * With 3 songs, a current song at index 0 gives -1, which wraps to max 2. A song not in the
     * list gives -2 and also wraps to the last song, but a null song returns the first.
     */
    private MusicInfo prevMusic(MusicInfo musicInfo, List<MusicInfo> musicList) {
        if (musicInfo == null) {
            return musicList.get(0);
        }
        int max = musicList.size() - 1;
        int prevIndex = musicList.indexOf(musicInfo) - 1;
        if (prevIndex < 0) {
            prevIndex = max;
        }
        return musicList.get(prevIndex);
    }

    /**
     * 通过id找本地音乐
     */
    public static MusicInfo findLocalMusicInfoById(long id) {
        // Linear scan; returns the first song with a matching id, or null.
        for (MusicInfo musicInfo : localMusicList) {
            if (musicInfo.getId() == id) {
                return musicInfo;
            }
        }
        return null;
    }

    /**
     * 通过id找在线音乐
     */
    public static MusicInfo findCloudMusicInfoById(long id) {
        for (MusicInfo musicInfo : cloudMusicList) {
            if (musicInfo.getId() == id) {
                return musicInfo;
            }
        }
        return null;
    }

    /**
     * onFinish follows a scan that read at least one row; onFail follows a query exception or an
     * empty result.
     */
    public interface SearchCallback {
        void onFinish();

        void onFail();
    }

    /**
     * Lets lint restrict ints annotated with MusicType to LOCAL or CLOUD.
     */
    @IntDef({MusicType.LOCAL, MusicType.CLOUD})
    public @interface MusicType {
        int LOCAL = 1;
        int CLOUD = 2;
    }
}
