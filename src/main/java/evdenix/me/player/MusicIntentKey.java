/*
 * Holds the broadcast action and extra names that the player's notification buttons, receivers and
 * service share. Every action is the shared prefix plus its own suffix, which keeps each name
 * distinct.
 */
package evdenix.me.player;

/**
 * 广播接收器使用常量
 */

public class MusicIntentKey {
    /**
     * Receivers compare these actions as whole strings in switch statements, so changing the
     * prefix renames every action at once.
     */
    public static final String ACTION_PREFIX =
            "com.evlezo.activity" + ".actions.";
    public static final String ACTION_CYCLE = ACTION_PREFIX +
            "ACTION_CYCLE";
    public static final String ACTION_SINGLE = ACTION_PREFIX +
            "ACTION_SINGLE";
    public static final String ACTION_SHUFFLE = ACTION_PREFIX +
            "ACTION_SHUFFLE";
    public static final String ACTION_PAUSE = ACTION_PREFIX +
            "ACTION_PAUSE";
    public static final String ACTION_PLAY = ACTION_PREFIX +
            "ACTION_PLAY";
    public static final String ACTION_PLAY_PUASE = ACTION_PREFIX +
            "ACTION_PLAY_PUASE";
    public static final String ACTION_PREV = ACTION_PREFIX +
            "ACTION_PREV";
    public static final String ACTION_NEXT = ACTION_PREFIX +
            "ACTION_NEXT";
    public static final String ACTION_ACTIVE_SESSION = ACTION_PREFIX +
            "ACTION_ACTIVE_SESSION";
    /**
     * ACTION_NEW_SONG and ACTION_NEW_STATE are the two actions the notification manager registers
     * for to rebuild its notification.
     */
    public static final String ACTION_NEW_SONG = ACTION_PREFIX +
            "ACTION_NEW_SONG";
    public static final String ACTION_NEW_STATE = ACTION_PREFIX +
            "ACTION_NEW_STATE";
    /**
     * Spells out the same text as EXTRA_PREFIX plus its suffix rather than building on that
     * constant.
     */
    public static final String EXTRA_NEW_STATE = "com.evlezo.activity" +
            ".extras.EXTRA_NEW_STATE";
    public static final String EXTRA_PREFIX = "com.evlezo.activity" +
            ".extras.";
    public static final String AUTHORITY = "com.evlezo.activity";
}
