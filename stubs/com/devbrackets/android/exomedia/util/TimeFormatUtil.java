// Stand-in for ExoMedia 4's util.TimeFormatUtil (not served; ExoMedia 5 lacks it).
package com.devbrackets.android.exomedia.util;

import java.util.Locale;

public class TimeFormatUtil {

    /**
     * Formats a time in milliseconds as "m:ss", or "h:mm:ss" from one hour on; a negative time
     * reads as 0.
     */
    public static String formatMs(long milliseconds) {
        long seconds = Math.max(milliseconds, 0) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
