package de.dalvorio.mQuestSurvey._mq.ui.survey.faces

import android.graphics.Bitmap
import android.graphics.RectF

/**
 * The blurred result is written back to photoFilePath, replacing the file there.
 */
data class BlurInput(
    val photoFilePath: String?,
    /**
     * Optional preloaded [Bitmap]. Can be `null`, in which case the photo will be loaded from the
     * location specified by [photoFilePath].
     */
    val bitmap: Bitmap?,
    val blurAreas : List<RectF>
)
