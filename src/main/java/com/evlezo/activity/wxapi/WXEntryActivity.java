/*
 * Subclasses WXCallbackActivity, adding and overriding nothing, so all behaviour is inherited
 * unchanged.
 */
package com.evlezo.activity.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity  extends WXCallbackActivity {
}
