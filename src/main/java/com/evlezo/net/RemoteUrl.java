package com.evlezo.net;

/**
 * A link the ad opens.
 */
public class RemoteUrl {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
