/*
 * An image view that draws shapes on top of the photo and lets the user draw a new one by touch.
 * Each draw paints the stored shapes, then the shape still in progress. A touch-down starts a
 * shape of the delegate's draw mode, moves extend it, and touch-up finishes it and hands it to the
 * delegate. Draw and touch handling both first refresh imageSize from the view size, which the
 * shapes use to convert between pixels and fractions.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent

import de.dalvorio.mQuestSurvey.utils.bitmap.RobustImageView

import java.lang.ref.WeakReference

class PhotoEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RobustImageView(context, attrs, defStyleAttr) {

    companion object {
        const val FREE: Int = 0
        const val ARROW: Int = 1
        const val POLYGON: Int = 2
    }

    /**
     * One Paint is shared by every shape; its color is overwritten before each shape is drawn.
     */
    private val drawingPaint: Paint = drawingPaint()

    /**
     * Starts at 0x0 and holds the view size in pixels once the view has been drawn or touched.
     */
    private var imageSize = Size(0, 0)
    var shapes: List<Shape>? = null

    interface ShapeSource {
        fun shapes(): List<Shape>
    }

    interface DrawDelegate {
        fun color(): Int
        fun drawMode(): Int
        fun didCreateShape(shape: Shape)
    }

    /**
     * The shape between ACTION_DOWN and ACTION_UP; it stays null if the delegate gives no known
     * mode.
     */
    private var drawingShape: Shape? = null

    fun drawingPaint(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = 4F
        paint.style = Paint.Style.STROKE
        return paint
    }

    private fun updateImageSize() {
        imageSize = Size(super.getWidth(), super.getHeight())
    }

    /**
     * When the referenced source is gone, drawing falls back to the shapes field.
     */
    var shapeSourceRef: WeakReference<ShapeSource>? = null

    /**
     * Without a live delegate no new shape is created and the in-progress color is green.
     */
    var drawDelegateRef: WeakReference<DrawDelegate>? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        updateImageSize()
        // The source's shapes win over the shapes field; with neither, nothing stored is drawn.
        val shapes = shapeSourceRef?.get()?.shapes() ?: this.shapes ?: emptyList()

        for (shape in shapes) {
            drawingPaint.color = shape.color()
            shape.draw(canvas, drawingPaint, imageSize)
        }

        drawingPaint.color = drawDelegateRef?.get()?.color() ?: Color.GREEN
        drawingShape?.draw(canvas, drawingPaint, imageSize)
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        updateImageSize()
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Every down replaces any unfinished shape with a fresh one.
                drawingShape = newShape()
                drawingShape?.start(event, imageSize)
            }
            MotionEvent.ACTION_MOVE -> {
                drawingShape?.drawing(event, imageSize)
            }
            MotionEvent.ACTION_UP -> {
                drawingShape?.let {
                    it.end(event, imageSize)
                    drawDelegateRef?.get()?.didCreateShape(it)
                }
                drawingShape = null
            }
        }
        // Redrawing after each event keeps the stroke in progress visible.
        invalidate()

        // Returning true keeps this view receiving the later move and up events of the gesture.
        return true
    }

    private fun newShape(): Shape? {
        val dd = drawDelegateRef?.get()

        // With no delegate the mode is null, so no branch matches and the gesture draws nothing.
        // FREE and POLYGON both make a Polygon, and only POLYGON closes it.
        return when (dd?.drawMode()) {
            FREE -> Polygon(dd.color(), false)
            ARROW -> Arrow(dd.color())
            POLYGON -> Polygon(dd.color(), true)
            else -> null
        }
    }

}
