package com.evlezo.utils;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

import evdenix.me.player.MusicInfo;
import evdenix.me.player.XMLYMusicInfo;

/**
 * 音乐工具
 */
public class MusicUtils {

    private MusicUtils() {
    }

    /**
     * Ximalaya tracks as playable MusicInfo: the id is the track's data id, so
     * MusicLoader.findCloudMusicInfoById(track.getDataId()) finds it; the path is the stream url.
     */
    public static List<MusicInfo> trackListToMusicInfoList(List<Track> trackList) {
        List<MusicInfo> list = new ArrayList<>();
        for (Track track : trackList) {
            MusicInfo info = new XMLYMusicInfo(track.getDataId(), track.getTrackTitle());
            if (track.getAnnouncer() != null) {
                info.setArtist(track.getAnnouncer().getNickname());
            }
            // seconds in the track, ms in MusicInfo
            info.setDuration(track.getDuration() * 1000);
            info.setPath(track.getPlayUrl64());
            info.setIconPath(track.getCoverUrlLarge());
            list.add(info);
        }
        return list;
    }
}
