/*
 * Holds an image's raw pixel size together with its EXIF orientation and derives display sizes
 * from them. The size can be swapped for rotated orientations and then scaled to a preview width,
 * which must be set with setPreviewWidth before getPreviewSize is used.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.graphics.Point;

public class BitmapDimensions {
    private Point originalSize;
    private int orientation;
    private float previewWidth;

    /**
     * The bounds Point is kept by reference, and getOriginalSize(false) returns that same object.
     */
    public BitmapDimensions(Point bounds, int rotation) {
        this.originalSize = bounds;
        this.orientation = rotation;
    }

    private Point getOrientationCorrectedSize(Point originalSize) {
        // Only the EXIF orientations rotated by 90 or 270 degrees swap width and height
        switch (orientation) {
            case 6:
            case 8:
                originalSize = switchWidthAndHeight(originalSize);
                break;
        }
        return originalSize;
    }

    private Point switchWidthAndHeight(Point size) {
        return new Point(size.y, size.x);
    }

    /**
     * Both sides are scaled by previewWidth divided by the width. For example, 4000x3000 with
     * orientation 6 and previewWidth 600 is corrected to 3000x4000, giving a ratio of 0.2 and a
     * result of 600x800. While previewWidth is unset it is 0, so the result is 0x0.
     */
    public Point getPreviewSize(boolean scale) {
        float ratio = previewWidth / getOriginalSize(scale).x;
        return new Point((int) (getOriginalSize(scale).x * ratio), (int) (getOriginalSize(scale).y * ratio));
    }

    public Point getOriginalSize(boolean scale) {
        return scale ? getOrientationCorrectedSize(originalSize) : originalSize;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPreviewWidth(float previewWidth) {
        this.previewWidth = previewWidth;
    }

}
