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
    
    public String format(final long elapsedTime, final boolean prefixZeros) {
        final int m = (int)(elapsedTime % 1000L);
        long fullSecs = elapsedTime / 1000L;
        final byte s = (byte)(fullSecs % 60L);
        final long fullMins = fullSecs / 60L;
        final byte min = (byte)(fullMins % 60L);
        final long fullHours = fullMins / 60L;
        final int h = (int)(this.format.contains("dd") ? fullHours % 24L : fullHours);
        fullSecs = fullHours / 24L;
        final String zero = prefixZeros ? "0" : "";
        String str = (fullSecs < 10L) ? (String.valueOf(zero) + fullSecs) : new StringBuilder(String.valueOf((String)"")).append(fullSecs).toString();
        final String hStr = (h < 10) ? (String.valueOf(zero) + h) : new StringBuilder(String.valueOf((String)"")).append(h).toString();
        final String minStr = (min < 10) ? (String.valueOf(zero) + min) : new StringBuilder(String.valueOf((String)"")).append(min).toString();
        final String sStr = (s < 10) ? (String.valueOf(zero) + s) : new StringBuilder(String.valueOf((String)"")).append(s).toString();
        String mStr;
        if (m < 10) {
            mStr = String.valueOf(zero) + zero + m;
        }
        else if (m < 100) {
            mStr = String.valueOf(zero) + m;
        }
        else {
            mStr = new StringBuilder(String.valueOf((String)"")).append(m).toString();
        }
        str = this.format.replace("dd", str);
        str = str.replace("hh", hStr);
        str = str.replace("mm", minStr);
        str = str.replace("ss", sStr);
        str = str.replace("SSS", mStr);
        return str;
    }
}
