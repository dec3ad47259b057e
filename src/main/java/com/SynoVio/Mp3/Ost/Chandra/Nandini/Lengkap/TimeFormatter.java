/*
 * Negative input counts as zero and milliseconds are truncated: 3725000 gives 3725 s, which is 1
 * h, 2 min, 5 s, shown as 1:02:05, and 59999 gives 0:59.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

/**
 * Player times: milliseconds as m:ss, or h:mm:ss from one hour on.
 */
final class TimeFormatter {
    private TimeFormatter() {
    }

    static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        String rest = (seconds % 60 < 10 ? ":0" : ":") + (seconds % 60);
        if (hours > 0) {
            return hours + (minutes < 10 ? ":0" : ":") + minutes + rest;
        }
        return minutes + rest;
    }
}
