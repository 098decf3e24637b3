/*
 * Holds the string keys that intents use for actions and extras under the com.evlezo.activity
 * namespace, plus an alarm URI and a notification id. Most actions are ACTION_PREFIX followed by
 * the constant's own name, and most extras are EXTRA_PREFIX followed by the name. Sender and
 * receiver therefore match only when both use the same constant. The class holds only static
 * constants and has no behavior.
 */
package evdenix.me.base.component;

import android.net.Uri;

public class IntentKey {

    /**
     * This is the same string that begins both prefixes, and it is the host part of
     * ALARM_BASE_URI.
     */
    public static final String AUTHORITY = "com.evlezo.activity";

    /**
     * The prefix ends with a dot, so names are appended directly. For example, the light action
     * becomes "com.evlezo.activity.actions.ACTION_LIGHT_ON_OFF".
     */
    public static final String ACTION_PREFIX = "com.evlezo.activity.actions.";

    //连接新设备
    public static final String ACTION_CONNECT_NEW_DEVICE =
            ACTION_PREFIX + "ACTION_CONNECT_NEW_DEVICE";
    //注册新设备
    public static final String ACTION_REGISTER_DEVICE =
            ACTION_PREFIX + "ACTION_REGISTER_DEVICE";
    public static final String ACTION_SLEEP_TIMEOUT =
            ACTION_PREFIX + "ACTION_SLEEP_TIMEOUT";
    //风扇睡眠定时器结束
    public static final String ACTION_FAN_TIMEOUT =
            ACTION_PREFIX + "ACTION_FAN_TIMEOUT";
    //灯光按钮点击
    public static final String ACTION_LIGHT_ON_OFF =
            ACTION_PREFIX + "ACTION_LIGHT_ON_OFF";
    /**
     * Built on ACTION_PREFIX, not EXTRA_PREFIX, so its value is
     * "com.evlezo.activity.actions.EXTRA_LIGHT_ON_OFF".
     */
    public static final String EXTRA_LIGHT_ON_OFF =
            ACTION_PREFIX + "EXTRA_LIGHT_ON_OFF";
    //闹钟信息更新
    public static final String ACTION_SETTING_ALARM =
            ACTION_PREFIX + "ACTION_SETTING_ALARM";
    /**
     * Written out in full, with the same value as EXTRA_PREFIX + "EXTRA_DEVICE_MAC".
     */
    public static final String EXTRA_DEVICE_MAC =
            "com.evlezo.activity.extras.EXTRA_DEVICE_MAC";
    //设备断线
    public static final String ACTION_DISCONNECT_AUTO =
            ACTION_PREFIX + "ACTION_DISCONNECT_AUTO";
    //下载APP
    public static final String ACTION_DOWNLOAD_APP =
            ACTION_PREFIX + "ACTION_DOWNLOAD_APP";
    /**
     * Like EXTRA_DEVICE_MAC, it spells out the extras prefix instead of building on EXTRA_PREFIX.
     */
    public static final String EXTRA_DEVICE_NAME =
            "com.evlezo.activity.extras.EXTRA_DEVICE_NAME";
    public static final String EXTRA_DOWNLOAD_URL =
            "com.evlezo.activity.extras.EXTRA_DOWNLOAD_URL";

    public static final String EXTRA_TAG_NAME =
            "com.evlezo.activity.extras.EXTRA_TAG_NAME";
    public static final String EXTRA_CATEGORY_ID =
            "com.evlezo.activity.extras.EXTRA_CATEGORY_ID";
    public static final String EXTRA_ALBUM_ID =
            "com.evlezo.activity.extras.EXTRA_ALBUM_ID";
    public static final String EXTRA_ALBUM_TITLE =
            "com.evlezo.activity.extras.EXTRA_ALBUM_TITLE";
    /**
     * Resolves to "com.evlezo.activity.actions.ACTION_UPLOAD_SCREEN_INFO".
     */
    public static final String ACTION_UPLOAD_SCREEN_INFO =
            ACTION_PREFIX + "ACTION_UPLOAD_SCREEN_INFO";
    //启动蒲公英的自动更新检测--Intent
    public static final String ACTION_CHECK_UPDATE_IN_PGYER = "com.evlezo.activity.actions.CHECK_UPDATE_IN_PGYER";
    public static final String ACTION_CHECK_UPDATE_IN_APP =
            ACTION_PREFIX + "ACTION_CHECK_UPDATE_IN_APP";
    public static final String ACTION_UPLOAD_UPDATE_IN_APP =
            ACTION_PREFIX + "ACTION_UPLOAD_UPDATE_IN_APP";
    /*
     * Extras.
     */
    public static final String EXTRA_PREFIX = "com.evlezo.activity.extras.";
    /**
     * Resolves to "com.evlezo.activity.extras.EXTRA_ALARM_MODE"; the other alarm extras below
     * follow the same pattern.
     */
    public static final String EXTRA_ALARM_MODE =
            EXTRA_PREFIX + "EXTRA_ALARM_MODE";
    public static final String EXTRA_ALARM_COLOR_POSITION =
            EXTRA_PREFIX + "EXTRA_ALARM_COLOR_POSITION";
    public static final String EXTRA_ALARM_SOUND_NAME =
            EXTRA_PREFIX + "EXTRA_ALARM_SOUND_NAME";
    public static final String EXTRA_ALARM_SOUND_ID =
            EXTRA_PREFIX + "EXTRA_ALARM_SOUND_ID";
    /**
     * Resolves to "com.evlezo.activity.extras.EXTRA_SHOW_TIPS".
     */
    public static final String EXTRA_SHOW_TIPS = EXTRA_PREFIX + "EXTRA_SHOW_TIPS";

    /*
     * ALARM RING.
     */
    public static final String ACTION_ALARM_PLAY_MUSIC =
            ACTION_PREFIX + "ACTION_ALARM_PLAY_MUSIC";

    /**
     * Resolves to "com.evlezo.activity.actions.ACTION_ALARM_STOP_MUSIC", distinct from the play
     * action only by its suffix.
     */
    public static final String ACTION_ALARM_STOP_MUSIC =
            ACTION_PREFIX + "ACTION_ALARM_STOP_MUSIC";

    public static final String ACTION_ALARM_CONTENT =
            ACTION_PREFIX + "ACTION_ALARM_CONTENT";

    /**
     * Like EXTRA_LIGHT_ON_OFF, this extra key is built on ACTION_PREFIX, giving
     * "com.evlezo.activity.actions.EXTRA_SHOW_TOAST".
     */
    public static final String EXTRA_SHOW_TOAST =
            ACTION_PREFIX + "EXTRA_SHOW_TOAST";

    /**
     * Also built on ACTION_PREFIX, so its value is
     * "com.evlezo.activity.actions.EXTRA_TOAST_CONTENT".
     */
    public static final String EXTRA_TOAST_CONTENT =
            ACTION_PREFIX + "EXTRA_TOAST_CONTENT";

    public static final Uri ALARM_BASE_URI = Uri.parse("alarm" + "://" + AUTHORITY);
    /**
     * A fixed id: with NotificationManager, posting again with this id replaces the earlier
     * notification, and cancelling with it removes that notification.
     */
    public static final int ALARM_NOTIFICATION_ID = 123;
}
