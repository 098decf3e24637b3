package evdenix.me.player;

import android.os.Parcelable;

/**
 * 音乐信息基类
 * Two tracks are equal when their ids are equal, so a rescan finds the tracks it already holds.
 * Subclasses write and read the fields through Parcel and declare their own CREATOR.
 */
public abstract class MusicInfo implements Parcelable {
    protected long id;
    protected String title;
    protected String displayName;
    protected String album;
    protected int duration;
    protected long size;
    protected String artist;
    protected String path;
    protected String iconPath;

    public MusicInfo() {
    }

    public MusicInfo(long id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * 播放地址
     */
    public abstract String getUrl();

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((MusicInfo) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
