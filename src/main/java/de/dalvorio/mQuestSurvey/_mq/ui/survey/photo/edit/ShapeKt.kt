/*
 * Converts between pixels and fractions of the image size. For example, x 300 at width 600 gives
 * 0.5, and 0.5 at width 1200 gives 600.
 */
@file:JvmName("ShapeKt")

package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.util.Size

fun Float.relativeX(imageSize: Size): Float = this / imageSize.width.toFloat()

fun Float.relativeY(imageSize: Size): Float = this / imageSize.height.toFloat()

fun Float.absoluteX(imageSize: Size): Float = this * imageSize.width.toFloat()

fun Float.absoluteY(imageSize: Size): Float = this * imageSize.height.toFloat()
