/*
 * Clamps negatives to 0 and splits the seconds into hours, minutes and seconds; for example, 3725
 * gives 01:02:05.
 */
package com.lannevel.box.utils;

import java.util.Locale;

/**
 * A remaining time in seconds as hh:mm:ss.
 */
public class TimeFormatter {
    public static String formatRemainTime(int seconds) {
        int s = Math.max(0, seconds);
        return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
