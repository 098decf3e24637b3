// Stand-in for the umeng share SDK's com.umeng.socialize.media.UMWeb (not served): a web page to
// share, with its title and a description (the thumbnail is not kept: the share is text).
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private final String title;
    private final String description;

    public UMWeb(String url, String title, String description, UMImage thumb) {
        this.url = url;
        this.title = title;
        this.description = description;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
