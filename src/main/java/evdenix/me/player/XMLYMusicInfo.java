/*
 * Gives a MusicInfo the ability to be written to and rebuilt from an Android Parcel, and exposes
 * its path as the URL. writeToParcel and the Parcel constructor form a pair that must stay in
 * step.
 */
package evdenix.me.player;

import android.os.Parcel;
import android.os.Parcelable;

import evdenix.me.base.utils.ContentUtil;

/**
 * 音乐信息
 */

public class XMLYMusicInfo extends MusicInfo {

    /**
     * Parcel readers call createFromParcel, which hands the Parcel to the protected constructor
     * below.
     */
    public static final Parcelable.Creator<XMLYMusicInfo> CREATOR = new Parcelable.Creator<XMLYMusicInfo>() {
        @Override
        public XMLYMusicInfo createFromParcel(Parcel in) {
            return new XMLYMusicInfo(in);
        }

        @Override
        public XMLYMusicInfo[] newArray(int size) {
            return new XMLYMusicInfo[size];
        }
    };

    public XMLYMusicInfo() {
        super();
    }

    public XMLYMusicInfo(long id, String title) {
        super(id, title);
    }

    @Override
    public String getUrl() {
        // Returns null rather than the path when ContentUtil.isEmpty reports the path empty, so
        // callers can test for null alone.
        if (ContentUtil.isEmpty(path)) {
            return null;
        } else {
            return  path;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the reads in the Parcel constructor exactly;
        // changing one side alone makes every later field read the wrong value.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(album);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeString(artist);
        dest.writeString(path);
        dest.writeString(iconPath);
    }

    protected XMLYMusicInfo(Parcel in) {
        id = in.readLong();
        title = in.readString();
        displayName = in.readString();
        album = in.readString();
        duration = in.readInt();
        size = in.readLong();
        artist = in.readString();
        path = in.readString();
        iconPath = in.readString();
    }
}
