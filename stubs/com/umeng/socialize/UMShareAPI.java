// Stand-in for the umeng share SDK's com.umeng.socialize.UMShareAPI (not served). It keeps the share
// that ShareAction handed to the device and, when the screen's onActivityResult forwards the
// answer, tells its listener: a share target that returns RESULT_CANCELED cancelled it, any other
// return counts as shared.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    static final int REQUEST_SHARE = 0x5348;

    private static UMShareAPI instance;

    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    void await(SHARE_MEDIA platform, UMShareListener listener) {
        this.platform = platform;
        this.listener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || listener == null) {
            return;
        }
        UMShareListener done = listener;
        SHARE_MEDIA media = platform;
        await(null, null);
        if (resultCode == Activity.RESULT_CANCELED) {
            done.onCancel(media);
        } else {
            done.onResult(media);
        }
    }
}
