/*
 * Records an arrow drawn with one touch gesture and paints it at any target size. The gesture sets
 * two points relative to the image through start, drawing and end: the tail stays where the finger
 * went down, and the head follows the finger. draw converts both points to pixels of the target,
 * draws the shaft, and then adds two barbs at ±30° at the head.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.Size
import android.view.MotionEvent
import com.fasterxml.jackson.annotation.JsonTypeName
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * A straight arrow from where the finger went down ([tail]) to where it was lifted ([head]),
 * both relative to the image size.
 */
@JsonTypeName("arrow")
class Arrow(color: Int) : Shape(color) {

    var tail: PointF? = null

    var head: PointF? = null

    private fun relativePoint(event: MotionEvent, imageSize: Size): PointF =
        PointF(event.x.relativeX(imageSize), event.y.relativeY(imageSize))

    /**
     * The down event puts tail and head on the same spot. A plain tap therefore leaves a
     * zero-length arrow, for which draw skips the barbs.
     */
    override fun start(event: MotionEvent?, imageSize: Size) {
        event?.let {
            tail = relativePoint(it, imageSize)
            head = relativePoint(it, imageSize)
        }
    }

    override fun drawing(event: MotionEvent?, imageSize: Size) {
        event?.let { head = relativePoint(it, imageSize) }
    }

    override fun end(event: MotionEvent?, imageSize: Size) {
        event?.let { head = relativePoint(it, imageSize) }
    }

    override fun color(): Int = color

    override fun draw(canvas: Canvas?, paint: Paint, targetImageSize: Size) {
        val from = tail ?: return
        val to = head ?: return
        val x1 = from.x.absoluteX(targetImageSize)
        val y1 = from.y.absoluteY(targetImageSize)
        val x2 = to.x.absoluteX(targetImageSize)
        val y2 = to.y.absoluteY(targetImageSize)
        canvas?.drawLine(x1, y1, x2, y2, paint)

        val length = hypot((x2 - x1).toDouble(), (y2 - y1).toDouble())
        // Below one pixel of length the direction from atan2 means nothing, so only the shaft is
        // drawn.
        if (length < 1.0) return
        // Barbs are a third of the shaft, capped at 5% of the shorter target side. On a 1000x800
        // target, a 300 px arrow gets min(100, 40) = 40 px barbs, while a 60 px arrow gets 20 px.
        val tipLength = min(length / 3.0, HEAD_LENGTH_FACTOR * min(targetImageSize.width, targetImageSize.height))
        val angle = atan2((y2 - y1).toDouble(), (x2 - x1).toDouble())
        for (side in arrayOf(HEAD_ANGLE, -HEAD_ANGLE)) {
            // Stepping back from the head along the shaft direction turned by ±HEAD_ANGLE makes
            // both barbs point back towards the tail.
            val x = (x2 - tipLength * cos(angle + side)).toFloat()
            val y = (y2 - tipLength * sin(angle + side)).toFloat()
            canvas?.drawLine(x2, y2, x, y, paint)
        }
    }

    override fun reset() {
        // nothing cached: the arrow is drawn from its two points
    }

    private companion object {
        const val HEAD_ANGLE = Math.PI / 6
        const val HEAD_LENGTH_FACTOR = 0.05
    }
}
