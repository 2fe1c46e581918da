package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.graphics.Canvas
import android.graphics.Paint
import android.util.Size

/**
 * A shape that paints itself onto a canvas of [targetImageSize] (its points are stored relative to
 * the image, so the same shape fits any preview size).
 */
interface Drawable {
    /** colour (ARGB) the shape is drawn with */
    fun color(): Int

    fun draw(canvas: Canvas?, paint: Paint, targetImageSize: Size)

    /** drops any cached drawing state (e.g. a path built for one size) */
    fun reset()
}
