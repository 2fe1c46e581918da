/*
 * Sealed base for colored shapes. Jackson writes each subclass's type name under "shape-type", for
 * example "polygon", so parse can restore the concrete class.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "shape-type")
sealed class Shape(val color: Int): Motion, Drawable, JsonSerialization {

    companion object {
        /**
         * Each string holds one shape, and the output keeps the input order. An empty array gives
         * an empty list, and a string Jackson cannot read throws and stops the parse.
         */
        fun parse(jsonShapes: Array<String>): List<Shape> {
            val shapes = mutableListOf<Shape>()
            for (jsonShape in jsonShapes) {
                val objectMapper = jacksonObjectMapper()
                shapes.add(objectMapper.readValue(jsonShape))
            }
            return shapes
        }
    }

}
