package com.evlezo.net;

import java.util.List;

/**
 * The launcher ad: picture (or one mp4) paths relative to the ad server's base, and the time the
 * ad was last changed (milliseconds, as text).
 */
public class ADResult {
    private List<String> pics;
    private String time;

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
