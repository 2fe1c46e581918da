/*
 * Collects the points of one heatmap shape together with a type code and a color, and converts
 * between that shape and a compact text form. toString writes "x,y;x,y", optionally followed by
 * "/type/color". The static parse methods split such a string on "/" to read back the point list,
 * the type and the color.
 */
package de.dalvorio.mQuest.heatmap;

import java.util.ArrayList;
import java.util.List;

public class HeatmapPolygon {

    public static final float ARROW_HEAD_FRACTION =
            0.15F;
    public static final String POLYGON_META_DELIMITER =
            "/";
    public static final String POLYGON_DELIMETER = "#";
    public static final int TYPE_NONE = 99;
    public static final int TYPE_POLYGON = 100;
    public static final int TYPE_ARROW = 101;
    public static final String DEFAULT_COLOR =
            "#DC00EE00";
    /**
     * Raw list returned directly by getPoints, so changes a caller makes to it reach this polygon.
     */
    private List points;
    private final int type;
    private final String color;

    public HeatmapPolygon() {
        this(TYPE_POLYGON, DEFAULT_COLOR);
    }

    public HeatmapPolygon(int type) {
        this(type, DEFAULT_COLOR);
    }

    public HeatmapPolygon(int type, String color) {
        points = new ArrayList();
        this.type = type;
        this.color = color;
    }

    public void addPoint(float x, float y, float scale) {
        // Scale is applied before the float-to-short truncation, so (2.7, 1.2) at scale 2 is
        // stored as (5, 2).
        setNewPoint(new HeatmapPoint(x * scale, y * scale));
    }

    public int length() {
        return points.size();
    }

    public void setNewPoint(HeatmapPoint heatmappoint) {
        points.add(heatmappoint);
    }

    public List getPoints() {
        return points;
    }

    public int getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public String toString(float scale, int radix) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int j = 0; j < points.size(); j++) {
            stringBuffer.append(((HeatmapPoint) points.get(j)).toString(scale));
            if (j != points.size() - 1) {
                stringBuffer.append(HeatmapPoint.POINT_DELIMETER);
            }
        }

        // The metadata suffix is added only for a non-empty list and a radix other than 10. For
        // example, points (1,2),(3,4) with type 101, color "#FF0000" and radix 16 give
        // "1,2;3,4/101/FF0000".
        if (stringBuffer.length() > 0 && radix != 10) {
            stringBuffer.append(POLYGON_META_DELIMITER);
            stringBuffer.append(type);
            stringBuffer.append(POLYGON_META_DELIMITER);
            // Every "#" is removed from the color, so the suffix cannot contain the polygon
            // delimiter.
            stringBuffer.append(color.replace("#", ""));
        }
        return stringBuffer.toString();
    }

    public static final String getPolygonPoints(String data) {
        String[] heatmapdata = data.split(POLYGON_META_DELIMITER);
        if (heatmapdata != null && heatmapdata.length > 0) {
            return heatmapdata[0];
        }
        return "";
    }

    public static final int parsePolygonType(String data) {
        int type = TYPE_NONE;
        if (data != null && data.length() > 0) {
            final String[] pointsData = data.split(POLYGON_META_DELIMITER);
            // String.split drops trailing empty parts, so "1,2/" counts as having no type and
            // yields TYPE_POLYGON. A non-numeric type leaves TYPE_NONE.
            if (pointsData.length > 1) {
                try {
                    type = Integer.parseInt(pointsData[1]);
                } catch (NumberFormatException nfe1) {
                    // ignored
                }
            } else {
                type = TYPE_POLYGON;
            }
        }
        return type;
    }

    public static final String parsePolygonColor(String data, String neutralColor) {
        String color = null;
        if (data != null && data.length() > 0) {
            final String[] pointsData = data.split(POLYGON_META_DELIMITER);
            if (pointsData.length > 2) {
                color = pointsData[2];
            }
        }
        // The color comes back as toString wrote it, without "#"; data with fewer than three parts
        // gives neutralColor.
        return (color != null ? color : neutralColor);
    }
}
