// Stand-in for the Ximalaya open SDK's track page of a search: one page of tracks and the number of pages.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class SearchTrackList {
    private List<Track> tracks;
    private int totalPage;

    public SearchTrackList(List<Track> tracks, int totalPage) {
        this.tracks = tracks;
        this.totalPage = totalPage;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
