package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.util.Size
import android.view.MotionEvent

/**
 * A shape that is drawn with one touch gesture on a [PhotoEditView]: down, moves, up.
 * Coordinates of [event] are view pixels; [imageSize] is the size of the view, so that a shape
 * can store its points relative to it (see `relativeX`/`relativeY`).
 */
interface Motion {
    fun start(event: MotionEvent?, imageSize: Size)
    fun drawing(event: MotionEvent?, imageSize: Size)
    fun end(event: MotionEvent?, imageSize: Size)
}
