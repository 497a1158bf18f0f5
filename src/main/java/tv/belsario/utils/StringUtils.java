package tv.belsario.utils;

import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    /** The first maxLength characters of value ("" for null). */
    public static String subString(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        return value.length() <= maxLength ? value : value.substring(0, maxLength);
    }

    /** A time in milliseconds as m:ss, or h:mm:ss from one hour on. */
    public static String getDisplayTimeText(int millis) {
        int totalSeconds = Math.max(0, millis) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
