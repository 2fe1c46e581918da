/*
 * Records a touch stroke as a smoothed outline in two forms. The points are stored as fractions of
 * the image size and are serialized, while the pixel path is not. Start, move and end events
 * extend both forms. After deserialization the path is empty, so draw rebuilds it from the points
 * at the size it is given.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.Size
import android.view.MotionEvent

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonTypeName

@JsonTypeName(value = "polygon")
class Polygon(color: Int, val connectEnds: Boolean): Shape(color) {

    val points = ArrayList<PointF>()

    @JsonIgnore
    val path = Path()

    private fun relativePoint(event: MotionEvent, imageSize: Size): PointF = PointF(event.x.relativeX(imageSize), event.y.relativeY(imageSize))

    override fun start(event: MotionEvent?, imageSize: Size) {
        event?.let {
            path.moveTo(it.x, it.y)
            points.add(relativePoint(it, imageSize))
        }
    }

    override fun drawing(event: MotionEvent?, imageSize: Size) {
        event?.let {
            // The previous point, turned back into pixels, becomes the control point of the next
            // curve.
            val p = points.last()
            bezier(path, p.x.absoluteX(imageSize), p.y.absoluteY(imageSize), it.x, it.y)
            points.add(relativePoint(it, imageSize))
        }
    }

    override fun end(event: MotionEvent?, imageSize: Size) {
        event?.let {
            points.add(relativePoint(it, imageSize))
            // setLastPoint replaces the path's final point instead of adding a segment, so the
            // last curve now ends at the first point.
            if (connectEnds)  {
                val p = points.first()
                path.setLastPoint(p.x.absoluteX(imageSize), p.y.absoluteY(imageSize))
            }
        }
    }

    /**
     * Each curve ends halfway to the new point, so consecutive curves join smoothly. For example,
     * from (0,0) to (10,20) it ends at (5,10).
     */
    private fun bezier(path: Path, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        path.quadTo(fromX, fromY, (toX + fromX) / 2, (toY + fromY) / 2)
    }

    override fun color(): Int = color

    private fun rebuild(targetImageSize: Size) {
        // This needs at least one point, which draw checks before calling it.
        var p: PointF = points.first()
        path.moveTo(p.x.absoluteX(targetImageSize), p.y.absoluteY(targetImageSize))
        for (i in 1 until points.size) {
            bezier(path, p.x.absoluteX(targetImageSize), p.y.absoluteY(targetImageSize), points[i].x.absoluteX(targetImageSize), points[i].y.absoluteY(targetImageSize))
            p = points[i]
        }

        if (connectEnds)  {
            path.setLastPoint(points.first().x.absoluteX(targetImageSize), points.first().y.absoluteY(targetImageSize))
        }

    }

    override fun draw(canvas: Canvas?, paint: Paint, targetImageSize: Size) {
        // The path is not serialized, so rebuild it from the relative points when needed
        if (path.isEmpty && points.isNotEmpty()) {
            rebuild(targetImageSize)
        }
        canvas?.drawPath(path, paint)
    }

    override fun reset() {
        // Only the pixel path is cleared; the points remain, so the next draw rebuilds it.
        path.reset()
    }


}
