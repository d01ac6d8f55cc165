/*
 * Stand-in for the HyData analytics helpers.
 */
package com.hydata.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HyDataUtils {

    /**
     * The time in the pattern, or as yyyy-MM-dd HH:mm:ss when the pattern is null.
     */
    public static String getTimeFormate(long millis, String pattern) {
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern, Locale.US).format(new Date(millis));
    }
}
