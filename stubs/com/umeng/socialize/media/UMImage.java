// Stand-in for the umeng share SDK's com.umeng.socialize.media.UMImage (not served): the picture
// that goes with a share, here an app resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
