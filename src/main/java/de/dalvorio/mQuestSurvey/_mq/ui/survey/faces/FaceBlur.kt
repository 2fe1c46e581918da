package de.dalvorio.mQuestSurvey._mq.ui.survey.faces

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * Paints the blur areas (bitmap pixel coordinates) onto [canvas], which draws into [bitmap], with
 * [paint] (a shader of the blurred bitmap, see `MQuest2D.bitmapShaderPaint`). Areas are clipped to
 * the bitmap; empty ones are skipped.
 */
fun drawBlur(canvas: Canvas, bitmap: Bitmap, paint: Paint, areas: List<RectF>) {
    val bounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
    for (area in areas) {
        val clipped = RectF(area)
        if (!clipped.intersect(bounds) || clipped.isEmpty) continue
        canvas.drawRect(clipped, paint)
    }
}
