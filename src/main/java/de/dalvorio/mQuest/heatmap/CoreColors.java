package de.dalvorio.mQuest.heatmap;

public class CoreColors {

    public static final String getHexColor(String pscolor) {
        if (pscolor == null || pscolor.length() <= 0) {
            return "#DC00EE00";
        }
        if (!pscolor.startsWith("#")) {
            return "#" + pscolor;
        }
        return pscolor;
    }

    public static final String fromIntColor(int i) {
        String hexColor = "#" + String.format("%06X", i & 0xFFFFFF);
        return hexColor;
    }
}
