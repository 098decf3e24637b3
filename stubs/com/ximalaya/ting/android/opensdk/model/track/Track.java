// Stand-in for the Ximalaya open SDK's track model, filled from CommonRequest's catalogue.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;

public class Track {
    private long dataId;
    private long albumId;
    private String trackTitle;
    private String trackTags;
    private String coverUrlLarge;
    private Announcer announcer;
    /** seconds */
    private int duration;
    private String playUrl64;

    public Track(long dataId, long albumId, String trackTitle, String trackTags, String coverUrlLarge,
                 Announcer announcer, int duration, String playUrl64) {
        this.dataId = dataId;
        this.albumId = albumId;
        this.trackTitle = trackTitle;
        this.trackTags = trackTags;
        this.coverUrlLarge = coverUrlLarge;
        this.announcer = announcer;
        this.duration = duration;
        this.playUrl64 = playUrl64;
    }

    public long getDataId() {
        return dataId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getTrackTags() {
        return trackTags;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Here always the local file path CommonRequest builds, where the SDK gives a link to the
     * audio on the service.
     */
    public String getPlayUrl64() {
        return playUrl64;
    }
}
