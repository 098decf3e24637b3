// Stand-in for the umeng share SDK's com.umeng.socialize.media.UMImage (not served): the picture
// that goes with a share, here an app resource. The device's share targets get text only, so it
// keeps nothing.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
