/*
 * Holds one heatmap vertex as two shorts and writes it as "x,y", optionally scaled on output.
 * HeatmapPolygon joins several such pairs with the semicolon delimiter.
 */
package de.dalvorio.mQuest.heatmap;

import java.io.Serializable;

public class HeatmapPoint implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String VERTICE_DELIMETER = ",";
    public static final String POINT_DELIMETER = ";";
    private short x;
    private short y;
    private int hash;

    public HeatmapPoint(float x, float y) {
        // Float coordinates are narrowed to short by truncation toward zero, so 3.9 becomes 3.
        this((short) x, (short) y);
    }

    public HeatmapPoint(short x, short y) {
        this.x = x;
        this.y = y;
        // Example: x=3, y=7 gives hash 300007.
        hash = x * 100000 + y;
    }

    @Override
    public boolean equals(Object obj) {
        HeatmapPoint heatmappoint = (HeatmapPoint) obj;
        return heatmappoint.x == x && heatmappoint.y == y;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    public short getX() {
        return x;
    }

    public void setX(short x) {
        this.x = x;
    }

    public short getY() {
        return y;
    }

    public void setY(short y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return toString(1.0F);
    }

    public String toString(float scale) {
        // Scaling happens before truncation, so (10,21) at scale 0.5 gives "5,10".
        return (short) (x * scale) + VERTICE_DELIMETER + (short) (y * scale);
    }
}
