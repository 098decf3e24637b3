// Stand-in for the Ximalaya open SDK's announcer (the voice of a track), as Track.getAnnouncer() gives it.
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {
    private String nickname;

    public Announcer(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
