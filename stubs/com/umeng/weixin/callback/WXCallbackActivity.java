// Stand-in for the umeng share SDK's com.umeng.weixin.callback.WXCallbackActivity (not served): the
// screen the chat platform's app calls back into after a share. With no such platform here there
// is nothing to hand on, so it closes at once.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
