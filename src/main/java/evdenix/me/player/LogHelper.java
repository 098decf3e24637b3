/*
 * Makes prefixed tags no longer than 23 characters. Every level method goes through log, which
 * asks Log.isLoggable first, so the messages are joined and stack traces formatted only for levels
 * that are enabled.
 */
package evdenix.me.player;

import android.util.Log;

/**
 * 日志工具: the messages are joined only when the level is logged.
 */
public class LogHelper {
    private static final String LOG_PREFIX = "player_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    private LogHelper() {
    }

    public static String makeLogTag(Class cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        // For example, "player_" (7 characters) plus a 20-character class name gives 27, which is
        // cut to 23. Log.isLoggable rejects tags longer than 23 characters on older Android
        // versions.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void d(String tag, Object... messages) {
        log(tag, Log.DEBUG, null, messages);
    }

    public static void w(String tag, Object... messages) {
        log(tag, Log.WARN, null, messages);
    }

    public static void e(String tag, Object... messages) {
        log(tag, Log.ERROR, null, messages);
    }

    public static void e(String tag, Throwable t, Object... messages) {
        log(tag, Log.ERROR, t, messages);
    }

    private static void log(String tag, int level, Throwable t, Object... messages) {
        // By default isLoggable allows INFO and above, so d calls stay silent unless the tag's log
        // property lowers the level.
        if (!Log.isLoggable(tag, level)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Each message is appended through StringBuilder.append(Object), so a null message appears
        // as "null".
        for (Object m : messages) {
            sb.append(m);
        }
        if (t != null) {
            sb.append('\n').append(Log.getStackTraceString(t));
        }
        Log.println(level, tag, sb.toString());
    }
}
