package evdenix.me.base.utils;

import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks and formats for text shown or entered in the screens.
 */
public class ContentUtil {
    /** Day-level date, compared as text to tell one day from another. */
    public static final DateFormat DATE_FORMATER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** @return true for null, "" and text made only of white space */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isEmpty(TextView view) {
        return isEmpty(view.getText());
    }

    /** @return the trimmed text, or null where it is empty */
    public static String nullIfEmpty(CharSequence text) {
        return isEmpty(text) ? null : text.toString().trim();
    }

    public static String nullIfEmpty(TextView view) {
        return nullIfEmpty(view.getText());
    }

    /** @return "mm:ss" of a time in milliseconds */
    public static String minSec(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** @return the length of a media file as "mm:ss", or "h:mm:ss" from an hour on */
    public static String getMediaFileTimeLength(int durationMs) {
        long seconds = Math.max(0, durationMs) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return minSec(durationMs);
    }
}
