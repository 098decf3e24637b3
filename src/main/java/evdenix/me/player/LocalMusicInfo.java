/*
 * Represents a song stored on the device and turns its stored file path into a playable file URI.
 * It also carries its fields across process boundaries through Android's Parcel mechanism.
 * writeToParcel and the Parcel constructor handle the same nine fields, and CREATOR is what the
 * platform calls to rebuild instances from a parcel.
 */
package evdenix.me.player;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import evdenix.me.base.utils.ContentUtil;

/**
 * 主要返回本地地址
 */

public class LocalMusicInfo extends MusicInfo {
    public LocalMusicInfo() {
    }

    public LocalMusicInfo(long id, String title) {
        super(id, title);
    }

    @Override
    public String getUrl(){
        // A null or empty path yields null instead of a URI; any other path becomes a file-scheme
        // URI string.
        if(ContentUtil.isEmpty(this.path)){
            return null;
        }
        File file = new File(getPath());
        return Uri.fromFile(file).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the parcel format: the Parcel constructor reads the same sequence,
        // so any added, removed or reordered field must be changed there too.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.displayName);
        dest.writeString(this.album);
        dest.writeInt(this.duration);
        dest.writeLong(this.size);
        dest.writeString(this.artist);
        dest.writeString(this.path);
        dest.writeString(this.iconPath);
    }

    protected LocalMusicInfo(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.displayName = in.readString();
        this.album = in.readString();
        this.duration = in.readInt();
        this.size = in.readLong();
        this.artist = in.readString();
        this.path = in.readString();
        this.iconPath = in.readString();
    }

    public static final Parcelable.Creator<LocalMusicInfo> CREATOR = new Parcelable.Creator<LocalMusicInfo>() {
        @Override
        public LocalMusicInfo createFromParcel(Parcel source) {
            return new LocalMusicInfo(source);
        }

        @Override
        public LocalMusicInfo[] newArray(int size) {
            return new LocalMusicInfo[size];
        }
    };
}
