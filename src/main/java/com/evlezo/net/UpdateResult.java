/*
 * Extends BaseResult, so the status and msg of the update-check answer are read alongside the
 * version fields. versionCode is an integer of the same kind that checkUpdate sends for the
 * installed build.
 */
package com.evlezo.net;

/**
 * The newest published version of the app and where to download it.
 */
public class UpdateResult extends BaseResult {
    private int versionCode;
    private String versionName;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
