package de.dalvorio.mQuestSurvey._mq.ui.survey.faces

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.AsyncTask
import de.dalvorio.mQuestSurvey.utils.BitmapUtils
import de.dalvorio.mQuestSurvey.utils.MQuest2D
import java.lang.ref.WeakReference

/**
 * context is not used as a Context. It is handed back unchanged to onBlurComplete as
 * attachmentHashcode.
 */
class BlurTask(
    private val delegateRef: WeakReference<Delegate>,
    private val context: Int
) :AsyncTask<BlurInput, Void, Bitmap>(){

    override fun doInBackground(vararg params: BlurInput ): Bitmap? {
        // The result is null if the delegate was collected or there is no path. The delegate, if
        // still alive, is then given null.
        val delegate: Delegate = this.delegateRef.get() ?: return null
        // Only the first input is processed. Any further ones are ignored.
        val input = params[0]
        // A path is needed even with a preloaded bitmap, because the result is saved there.
        val absolutePhotoPath = input.photoFilePath ?: return null
        val originalBitmap: Bitmap = input.bitmap ?: BitmapUtils.loadOriginalPhoto(absolutePhotoPath, true)
        val blurredBitmapShader: Paint = MQuest2D.bitmapShaderPaint(
            MQuest2D.blur(delegate.provideContext().get(), originalBitmap))
        // Copy the original bitmap by converting it to a mutable bitmap
        val bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)

        drawBlur(canvas, bitmap, blurredBitmapShader, input.blurAreas)

        BitmapUtils.saveBitmap(absolutePhotoPath, bitmap, true)

        return bitmap
    }

    override fun onPostExecute(updatedBitmap: Bitmap?) {
        super.onPostExecute(updatedBitmap)
        delegateRef.get()?.onBlurComplete(context, updatedBitmap)
    }

    /**
     * Delegate interface to receive callbacks from an [BlurTask]
     */
    interface Delegate {
        /**
         * Return a [WeakReference] of the current [Context]
         */
        fun provideContext(): WeakReference<Context>

        /**
         * Blur processing completed
         *
         * @param updatedBitmap the resulting bitmap, `null` in case of errors
         */
        fun onBlurComplete(attachmentHashcode: Int, updatedBitmap: Bitmap?)
    }
}
