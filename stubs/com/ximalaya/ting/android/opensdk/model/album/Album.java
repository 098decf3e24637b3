// Stand-in for the Ximalaya open SDK's album model, filled from CommonRequest's catalogue.
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {
    private long id;
    private long categoryId;
    private String albumTitle;
    private String coverUrlLarge;
    private long includeTrackCount;
    private long playCount;

    public Album(long id, long categoryId, String albumTitle, String coverUrlLarge, long includeTrackCount, long playCount) {
        this.id = id;
        this.categoryId = categoryId;
        this.albumTitle = albumTitle;
        this.coverUrlLarge = coverUrlLarge;
        this.includeTrackCount = includeTrackCount;
        this.playCount = playCount;
    }

    public long getId() {
        return id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    /**
     * Always null for albums CommonRequest builds here, where the SDK gives a cover image link.
     */
    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public long getIncludeTrackCount() {
        return includeTrackCount;
    }

    public long getPlayCount() {
        return playCount;
    }
}
