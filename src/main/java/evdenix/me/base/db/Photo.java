/*
 * A Parcelable photo made of two strings. writeToParcel writes path and then description, the
 * Parcel constructor reads them back in that order, and CREATOR builds instances and arrays from a
 * parcel.
 */
package evdenix.me.base.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture the image pager shows: a path or URL Picasso can load, and a line of description.
 */
public class Photo implements Parcelable {
    private String path;
    private String description;

    /**
     * The read order must match writeToParcel, or path and description come back swapped.
     */
    protected Photo(Parcel in) {
        path = in.readString();
        description = in.readString();
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
