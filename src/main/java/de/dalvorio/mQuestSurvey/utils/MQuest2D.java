package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextPaint;
import android.text.TextUtils;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.heatmap.CoreColors;
import de.dalvorio.mQuest.heatmap.HeatmapPoint;
import de.dalvorio.mQuest.heatmap.HeatmapPolygon;
import de.dalvorio.mQuestSurvey.survey.content.MarkingPictureContentProvider;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;

import java.util.Arrays;
import java.util.List;

public class MQuest2D {

    public final static int NO_COLOR = 0x80000000;
    private final static String[] hex_digits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

    /**
     * Radius in pixels of the reduced bitmap, not of the input.
     */
    private static final float BLUR_RADIUS = 15f;
    /**
     * Fraction of the input size at which the blur is computed.
     */
    private static final float BITMAP_SCALE = 0.3f;

    /**
     * Draws the points as a smoothed closed path filled with fillPaint. An empty point list draws
     * nothing visible, and a single point gives a path with no area.
     */
    public static void drawPolygon(HeatmapPolygon polygon, Paint fillPaint, Paint filledPolygonHolePaint, Canvas canvas, boolean multiPolygon) {
        float x;
        float y;
        float previousX;
        float previousY;
        Path polygonPath = new Path();

        for (int i = 0; i < polygon.getPoints().size(); i++) {
            HeatmapPoint p = (HeatmapPoint)polygon.getPoints().get(i);

            x = p.getX();
            y = p.getY();

            if (i == 0) {
                polygonPath.moveTo(x, y);
            } else {
                HeatmapPoint prev = (HeatmapPoint)polygon.getPoints().get(i - 1);
                previousX = prev.getX();
                previousY = prev.getY();
                // Each earlier point is used as a control point, and the curve ends at the
                // midpoint to the current point, which rounds every corner. Only the first point
                // lies on the outline. The last point is reached only halfway, and close() joins
                // that midpoint to the first point with a straight line.
                polygonPath.quadTo(previousX, previousY, (x + previousX) / 2f, (y + previousY) / 2f);
            }
        }

        polygonPath.close();


        canvas.drawPath(polygonPath, fillPaint);

        if (multiPolygon) {
            // The second pass paints the same path with EVEN_ODD. Areas covered an even number of
            // times, such as the holes of a multi-polygon, then get the hole paint over the fill.
            polygonPath.setFillType(Path.FillType.EVEN_ODD);
            canvas.drawPath(polygonPath, filledPolygonHolePaint);
        }
    }

    /**
     * This method will draw an arrow on screen with the specified screen points coordinates.
     *
     * @param canvas
     *            Canvas that is used to draw
     * @param paint
     *            Paint that is used to draw
     * @param polygon
     *            has to contain exactly two points, the arrow head point and the other end of the arrow
     */
    public static void drawArrow(Canvas canvas, Paint paint, HeatmapPolygon polygon) {
        List<HeatmapPoint> points = polygon.getPoints();
        // Anything other than exactly two points is ignored without drawing.
        if (points.size() != 2) return;

        HeatmapPoint head = points.get(0);
        HeatmapPoint end = points.get(1);
        Point a = new Point(head.getX(), head.getY());
        Point b = new Point(end.getX(), end.getY());

        drawArrow(canvas, paint, a, b);
    }

    /**
     * This method will draw an arrow on screen with the specified screen points coordinates.
     * 
     * @param canvas
     *            Canvas that is used to draw
     * @param a
     *            the point where the arrow head is drawn
     * @param b
     *            the other end of the arrow
     */
    public static void drawArrow(Canvas canvas, Paint paint, Point a, Point b) {
        float deltaX = a.x - b.x;
        float deltaY = a.y - b.y;

        // Head and tail at the same spot give no direction, so nothing is drawn.
        if(deltaX == 0.0F && deltaY == 0.0F)
        {
            return;
        }

        // Worked example for head a=(100,0) and tail b=(0,0): delta=(100,0), so the barb bases lie
        // at 85% of the shaft from b, offset sideways by 15% of its length, which gives (85,-15)
        // and (85,15). Both barbs meet the head at 45 degrees to the shaft, and their length
        // scales with the arrow.
        float ax = deltaX * 0.85F;
        float ay = deltaY * 0.85F;
        float bx = deltaX * 0.15F;
        float by = deltaY * 0.15F;
        float dx = b.x + ax + by;
        float dy = b.y + ay - bx;
        float ex = b.x + ax - by;
        float ey = b.y + ay + bx;

        canvas.drawLine(dx, dy, a.x, a.y, paint);
        canvas.drawLine(a.x, a.y, ex, ey, paint);
        canvas.drawLine(a.x, a.y, b.x, b.y, paint);
    }


    public static HeatMapView.NormalizedPolygon normalizePolygon(HeatmapPolygon polygon, int width, int height) {
        int polygonType = matchPolygonType(polygon.getType());
        String polygonColor = getHexColor(polygon.getColor());
        int rgbColor = Color.parseColor(polygonColor);

        HeatMapView.NormalizedPolygon normalizedPolygon = new HeatMapView.NormalizedPolygon(polygonType, rgbColor);

        if (polygon != null) {
            for (HeatmapPoint p : (List<HeatmapPoint>)polygon.getPoints()) {
                // Coordinates become fractions of the view size, e.g. x=50 in a 200 wide view
                // becomes 0.25. A width or height of 0 yields infinite or NaN values.
                normalizedPolygon.addPoint((double) p.getX() / width, (double) p.getY() / height);
            }
        }

        return normalizedPolygon;
    }

    /**
     * Maps a heatmap draw mode to a NormalizedPolygon type: 100 to 1, 101 to 3, anything else to
     * 0. matchDrawMode maps only 3 back to 101 and everything else to 100, so types 0 and 1 both
     * come back as draw mode 100.
     */
    private static int matchPolygonType(int drawMode) {
        switch (drawMode) {
            case 100:
                return 1;
            case 101:
                return 3;
            default:
                return 0;
        }
    }


    public static HeatmapPolygon denormalizePolygon(HeatMapView.NormalizedPolygon polygon, int width, int height) {
        HeatmapPolygon heatmapPolygon = new
                HeatmapPolygon(matchDrawMode(polygon.getDrawMode()), polygon.getColorString());

        for (HeatMapView.NormalizedPoint p: polygon.getPoints()) {
            // Reverses normalizePolygon: 0.25 in a 200 wide view becomes 50 again.
            heatmapPolygon.addPoint((float) p.x * width, (float) p.y * height, 1.0F);
        }

        return heatmapPolygon;
    }

    private static int matchDrawMode(int polygonType) {
        switch (polygonType) {
            case 3:
                return 101;
            default:
                return 100;
        }
    }

    /**
     * Converts the given color (a named color or a hex value) into its hex notation,
     * see {@link CoreColors#getHexColor(String)}.
     *
     * @param color may be <code>null</code>, a named color (<code>"BLACK"</code>) or a hex value.
     * @return the hex notation of the color.
     */
    public static final String getHexColor(String color) {
        // Only delegates to CoreColors.getHexColor.
        String rgbaHexColorStringWithHashPrefix = CoreColors.getHexColor(color);
        String rgbaHexColorPrefixed = rgbaHexColorStringWithHashPrefix;

        return rgbaHexColorPrefixed;
    }


    /**
     * Generates a random RGB hex color value.
     *
     * @return a random as hex-number converted String of an RGB color
     */
    public static String randomHexColor() {
        StringBuffer colorBuffer = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            // Picks six digits from hex_digits; the result has no leading '#'.
            colorBuffer.append(hex_digits[(int)Math.round(
                    Math.random() * (hex_digits.length - 1))]);
        }
        return colorBuffer.toString();
    }


    /**
     * Adjusts the alpha component of an android color by the specified factor. The red, green and blue
     * components remain unchanged.
     *
     * @param color The color to which alpha adjustment should be applied.
     * @param factor The factor to apply to the alpha component.
     * 
     * @return the color with the adjusted alpha component
     */
    public static int adjustAlpha(int color, float factor) {
        // Only alpha is scaled, so alpha 200 with factor 0.5 gives 100. Choose factor so the
        // product stays within 0..255.
        return Color.argb(Math.round(Color.alpha(color) * factor),
                          Color.red(color),
                          Color.green(color),
                          Color.blue(color));
    }


    /**
     * Builds a valid android color from the specified parameters. If there are less than 3 entries (r, g, b) or
     * more than 4 entries (r, g, b, alpha) in the array, or if it is <code>null</code>, or if any of the color
     * components entries is not a number, then the specified <code>visibleFalse</code> color will
     * be used as a default value.
     *
     * @param colorValues has to contain three or four valid numeric entries (RGBA). Each color component
     *   should be specified by 8 bits, so the allowed values are in between 0 and 255.
     * @param visibleFalse this color is used as default if the values can not be parsed to a valid color.
     * 
     * @return the built color, or <code>visibleFalse</code> if the values are invalid
     */
    public static int colorFrom(String[] colorValues, int visibleFalse) {
        // Null, or a length other than 3 or 4, returns visibleFalse without parsing.
        if (colorValues == null || colorValues.length < 3 || colorValues.length > 4) {
            return visibleFalse;
        } else {
            try {
                int red = Integer.parseInt(colorValues[0]);
                int green = Integer.parseInt(colorValues[1]);
                int blue = Integer.parseInt(colorValues[2]);
                // Three entries give an opaque color, e.g. {"255","0","0"} is opaque red.
                int alpha = (colorValues.length == 4) ? Integer.parseInt(colorValues[3]) : 255;

                return Color.argb(alpha, red, green, blue);
            } catch (NumberFormatException e) {
                return visibleFalse;
            }
        }
    }


    /**
     * Find the maximum text size (android specific) for a maximum width. In other words, determine the
     * maximum value for the text size so that the entire text does fill the specified
     * width.
     *
     * @param textToFillWidthAlone to be displayed
     * @param maxWidth to be exactly filled with a text width
     * @param paint to adjust, later used to actually display the text
     *
     * @return the determined text size
     */
    public static float getTextSizeForWidth(String textToFillWidthAlone, float maxWidth, TextPaint paint) {
        // Target text size desired for max pixel width (i.e. the specified maxWidth).
        final float maxTextSize = 10000;
        // Current text size
        float currentTextSize = 1;
        // Text size increment (used to jump to the accurate size)
        float incrementTextSize = 1;
        // Max allowed error; break if we are at most this far off from the expected result
        float threshold = maxWidth * 0.1f;

        // Tries sizes 1, 2, 3 and so on, measuring each, until the text width is within 10% of
        // maxWidth (30 pixels for a width of 300). If no size comes that close, such as for empty
        // text, up to 10000 sizes are measured. The paint is left set to the last size tried.
        do
        {
            // Increase the text size, and measure
            paint.setTextSize(currentTextSize);
            currentTextSize += incrementTextSize;
        } while (currentTextSize < maxTextSize &&
                 Math.abs(maxWidth - paint.measureText(textToFillWidthAlone)) > threshold);
        return currentTextSize;
    }

    /**
     * Parse a string representing an color safely (does not raise an exception but returns the
     * defaultColor if parsing is not possible).
     *
     * @param colorName to be parsed
     * @param defaultColor returned if colorName is not a valid color name
     */
    public static int parseColor(String colorName, int defaultColor) {
        try {
            // Null or empty names return defaultColor without calling Color.parseColor. Unknown
            // names and malformed hex values are caught below.
            return colorName !=null && colorName.length()!=0 ? Color.parseColor(colorName) : defaultColor;
        } catch(IllegalArgumentException iae) {
            return defaultColor;
        }
    }


    /**
     * Can be used to create a bitmap shader that fills any destination shape with the specified bitmap.
     */
    public static Paint bitmapShaderPaint(Bitmap bm) {
        // CLAMP repeats the bitmap's edge pixels wherever the shape extends beyond the bitmap.
        BitmapShader s = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(s);
        return p;
    }


    /**
     * Actual implementation of the blur algorithm.
     *
     * @param input to be blurred
     *
     * @return the blurred bitmap
     */
    public static Bitmap blur(Context context, Bitmap input) {
        // Blurring a copy scaled to 30% makes the 15 pixel radius cover more than three times as
        // much of the original and keeps the work small. For example, 1000x800 is blurred at
        // 300x240 and then scaled back up. An input dimension below 2 rounds to 0, which
        // createScaledBitmap rejects.
        Bitmap smaller = Bitmap.createScaledBitmap(input,
                                                   (int) Math.round(input.getWidth() * BITMAP_SCALE),
                                                   (int) Math.round(input.getHeight() * BITMAP_SCALE), true);
        // The output starts as a copy of the reduced bitmap, so both allocations have the same
        // size and pixel format. U8_4 expects four 8-bit channels per pixel.
        Bitmap output = Bitmap.createBitmap(smaller);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation allIn = Allocation.createFromBitmap(rs, smaller);
        Allocation allOut = Allocation.createFromBitmap(rs, output);
        // ScriptIntrinsicBlur accepts radii above 0 up to 25.
        intrinsicBlur.setRadius(BLUR_RADIUS);
        intrinsicBlur.setInput(allIn);
        intrinsicBlur.forEach(allOut);
        allOut.copyTo(output);
        return Bitmap.createScaledBitmap(output, input.getWidth(), input.getHeight(), true);
    }


    /** Returns the heatmap polygon colors configured in the questionnaire definition.
     * 
     * @param questionnaire contains the (color) configuration
     * @param surveyElement provides a default configuration if no colors are defined in 
     *   <code>questionnaire</code>
     * 
     * @return the colors, is guaranteed to contain at least one color. 
     * 
     */
    public static int[] getMarkingColors(IQuestionnaire questionnaire, ISurveyElement surveyElement)
    {
        List<String> colorList;
        int[] colors;

        String photoMarkingColors = ElementPropertiesReader.getStringValue(
            questionnaire.getElementproperties(),
            "questioning_marking_photo_colors", "");

        // Both branches fill at least one color, because a non-empty property splits into at least
        // one entry.
        if (!TextUtils.isEmpty(photoMarkingColors)) {
            // read the colors configured in the questionnaire
            String[] colorTmp = TextUtils.split(photoMarkingColors, ";");
            colors = new int[colorTmp.length];
            for (int i = 0; i < colorTmp.length; i++) {
                // Unparseable entries become green instead of failing, so the array has exactly
                // one color per configured entry.
                colors[i] = safeParseColor(colorTmp[i]);
            }
        } else {
            // alternatively use the defaults
            colorList = Arrays.asList(new String[] {
                new ElementPropertiesReader(surveyElement.getElementProperties()).getElementProperty(
                    "questioning_question_marking_photo_polygon_color",
                    HeatmapPolygon.DEFAULT_COLOR),
                "#DF0101",
                "#FF8000",
                "#FFFF00",
                "#00FFFF",
                "#0000FF",
                "#FF00FF",
                "#848484"
            });

            colors = new int[colorList.size()];
            for (int i = 0; i < colorList.size(); i++) {
                colors[i] = safeParseColor(colorList.get(i));
            }
        }
        return colors;
    }


    private static int safeParseColor(String color)
    {
        String rgbaHexColorString = getHexColor(color);
        // Green is returned for any value Color.parseColor rejects. The failure is logged at info
        // level under the logger name of MarkingPictureContentProvider.
        int result = Color.GREEN;
        try {
            result = Color.parseColor(rgbaHexColorString);
        } catch (IllegalArgumentException e) {
            AbstractQuestioningBaseFactory.getInstance().getLoggingAdaptor(MarkingPictureContentProvider.class.getName())
                .info(String.format("Color parsing failed: Invalid color format [%s]", rgbaHexColorString), e);
        }
        return result;
    }

}
