/*
 * Turns an elapsed time in milliseconds into text by filling the placeholders dd, hh, mm, ss and
 * SSS of a pattern given at construction; the static helpers tell whether a duration reaches one
 * day (86,400,000 ms) or one hour (3,600,000 ms).
 */
package de.dalvorio.mQuest.util;

public final class SimpleTimeFormat {
    private final String format;
    
    public SimpleTimeFormat(String format) {
        this.format = format;
    }
    
    public static boolean hasDays(final long elapsedTime) {
        return elapsedTime >= 86400000;
    }
    
    public static boolean hasHours(final long elapsedTime) {
        return elapsedTime >= 3600000;
    }
    
    /**
     * Splits elapsedTime by repeated division; 90,061,005 ms with pattern "dd hh:mm:ss.SSS" and
     * prefixZeros gives 5 ms, 1 s, 1 min, 25 h, 1 day, so "01 01:01:01.005", while prefixZeros
     * false pads nothing.
     */
    public String format(final long elapsedTime, final boolean prefixZeros) {
        final int m = (int)(elapsedTime % 1000L);
        final long fullSecs = elapsedTime / 1000L;
        final byte s = (byte)(fullSecs % 60L);
        final long fullMins = fullSecs / 60L;
        final byte min = (byte)(fullMins % 60L);
        final long fullHours = fullMins / 60L;
        // Hours wrap at 24 only when the pattern shows days; without dd, 25 hours print as 25.
        final int h = (int)(this.format.contains("dd") ? fullHours % 24L : fullHours);
        final long fullDays = fullHours / 24L;
        final String zero = prefixZeros ? "0" : "";
        String str = (fullDays < 10L) ? (zero + fullDays) : String.valueOf(fullDays);
        final String hStr = (h < 10) ? (zero + h) : String.valueOf(h);
        final String minStr = (min < 10) ? (zero + min) : String.valueOf(min);
        final String sStr = (s < 10) ? (zero + s) : String.valueOf(s);
        String mStr;
        if (m < 10) {
            mStr = zero + zero + m;
        }
        else if (m < 100) {
            mStr = zero + m;
        }
        else {
            mStr = String.valueOf(m);
        }
        str = this.format.replace("dd", str);
        str = str.replace("hh", hStr);
        str = str.replace("mm", minStr);
        str = str.replace("ss", sStr);
        str = str.replace("SSS", mStr);
        return str;
    }
}
