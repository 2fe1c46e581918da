/*
 * Gives heatmap color strings a leading "#", using the polygon default color for null or empty
 * input, and turns packed int colors into six-digit hex strings.
 */
package de.dalvorio.mQuest.heatmap;

public class CoreColors {

    public static final String getHexColor(String color) {
        if (color == null || color.length() <= 0) {
            return HeatmapPolygon.DEFAULT_COLOR;
        }
        if (!color.startsWith("#")) {
            return "#" + color;
        }
        return color;
    }

    public static final String fromIntColor(int color) {
        // Masking keeps only the low 24 bits, so 0xFF112233 becomes "#112233".
        return "#" + String.format("%06X", color & 0xFFFFFF);
    }
}
