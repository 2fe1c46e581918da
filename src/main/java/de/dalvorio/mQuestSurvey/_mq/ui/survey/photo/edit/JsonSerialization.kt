package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.graphics.PointF
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

/**
 * JSON form of a [Shape] as kept in `ResponseImage.getShapes()` and the `shapes` extra of
 * [PhotoEditActivity]; read back with `Shape.parse`. The type is written as `shape-type`
 * ("polygon", "arrow"); points are written as `{"x":…,"y":…}` only.
 */
interface JsonSerialization {
    fun toJson(): String = ShapeJson.mapper.writerFor(Shape::class.java).writeValueAsString(this)
}

internal object ShapeJson {
    val mapper = jacksonObjectMapper().addMixIn(PointF::class.java, PointFJson::class.java)
}

/** writes a [PointF] by its public fields x and y only (no framework getters) */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
internal abstract class PointFJson
