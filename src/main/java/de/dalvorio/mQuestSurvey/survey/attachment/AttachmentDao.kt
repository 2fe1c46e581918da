package de.dalvorio.mQuestSurvey.survey.attachment

import android.content.Context
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen
import java.io.File
import kotlin.math.ceil

/**
 * Searches the right attachment for a specific task from the app-local storage
 */
class AttachmentDao {
    /**
     * Shared instance; the class keeps no state of its own, so one object serves all callers.
     */
    companion object {
        val instance = AttachmentDao()
    }
    /**
     * Returns the root directory where attachments are saved
     *
     * @param context needed to resolve the path to it
     * @return the root directory where attachments are saved
     */
    private fun attachmentsDirectory(context: Context): File {
        // Attachments live under the app-private files directory, in media/mqAttach.
        return File(context.filesDir, "media/mqAttach")
    }

    private fun questionnaireAttachmentsDirectory(context: Context, questionnaireName: String): File {
        return File(
            attachmentsDirectory(context),
            questionnaireName)
    }

    /**
     * Returns the directory in which the attachment files reside for a given questionnaire for the given task
     */
    private fun taskAttachmentsDirectory(context: Context, taskId: String, questionnaireName: String): File {
        // The task folder is named by what MQuestTaskBL.replaced_taskId returns, not by the raw
        // taskId.
        return File(
            questionnaireAttachmentsDirectory(context, questionnaireName),
            MQuestTaskBL.replaced_taskId(taskId))
    }

    /**
     * Returns the attachment file for a given questionnaire
     */
    private fun questionnaireAttachment(context: Context, questionnaireName: String, attachmentName: String): File {
        return File(
            questionnaireAttachmentsDirectory(context, questionnaireName),
            attachmentName)
    }

    /**
     * Returns the attachment file for a given questionnaire and task instance
     */
    private fun taskAttachment(context: Context, taskId: String, questionnaireName: String, attachmentName: String): File {
        return File(
            taskAttachmentsDirectory(context, taskId, questionnaireName),
            attachmentName)
    }

    /**
     * Picks the best matching attachment
     */
    fun attachmentFile(context: Context, taskId: String, questionnaireName: String, attachmentName: String?): File? {
        // A missing name yields no file; no lookup is made.
        if (attachmentName == null) return null
        if (isImageAttachment(attachmentName)) {
            // Only .png names take the density-aware lookup; everything else is matched by exact
            // name.
            return findImageAttachment(context, taskId, questionnaireName, attachmentName, Screen.getDensity(context))
        } else {
            return findNonImageAttachment(context, taskId, questionnaireName, attachmentName)
        }
    }

    /**
     * Picks the best matching attachment. If the attachment exists in the task folder the attachment is taken from there.
     * If not it is picked from the questionnaire folder.
     */
    private fun findNonImageAttachment(context: Context, taskId: String, questionnaireName: String, attachmentName: String): File? {
        val taskAttachmentFile = taskAttachment(context, taskId, questionnaireName, attachmentName)
        if (taskAttachmentFile.exists()) {
            return taskAttachmentFile
        }
        val questionnaireAttachmentFile = questionnaireAttachment(context, questionnaireName, attachmentName)
        if (questionnaireAttachmentFile.exists()) {
            return questionnaireAttachmentFile
        }
        return null
    }

    /**
     * Picks the best matching attachment
     */
    private fun findImageAttachment( context: Context, taskId: String, questionnaireName: String,
                                     imageAttachmentName: String, targetScale: Float): File?
    {
        // try to find the image files that matches the density (or next lower available)
        for (scale in ceil(targetScale).toInt() downTo 1) {
            val taskAttachmentFile = taskAttachment(context, taskId, questionnaireName, fileNameWithScale(imageAttachmentName, scale))
            if (taskAttachmentFile.exists()) {
                // using attachment in task directory
                return taskAttachmentFile
            }
        }
        // The questionnaire folder is searched only after every scale failed in the task folder,
        // so a plain task image wins over an @3x questionnaire image. Density 2.5 rounds up to 3
        // and tries @3x, @2x, then the plain name. Density 0.75 tries only the plain name. A
        // density of 0 or below tries nothing and returns null.
        for (scale in ceil(targetScale).toInt() downTo 1) {
            val questionnaireAttachmentFile = questionnaireAttachment(context, questionnaireName, fileNameWithScale(imageAttachmentName, scale))
            if (questionnaireAttachmentFile.exists()) {
                // using attachment in questionnaire directory
                return questionnaireAttachmentFile
            }
        }
        return null
    }

    /**
     * @param fileName  name of a file with or without extension
     * @param scale     scale in Android convention (integer)
     * @return the fileName with the suffix attached that represents the given scale (e.g. @2x)
     */
    private fun fileNameWithScale(fileName: String, scale: Int): String {
        // Scale 1 is the unsuffixed base file.
        if (scale == 1) {
            return fileName
        }

        // add the @<scale>x filename mapping and respect the file extension
        var index = fileName.lastIndexOf(".")
        return if (index != 0 && index < fileName.length) {
            val extension = fileName.substring(index + 1)
            "${fileName.removeSuffix(".$extension")}@${scale}x.$extension"
        } else {
            fileName
        }
    }

    /**
     * Return true if the given attachmentFileName represents an image (PNG)
     */
    private fun isImageAttachment(attachmentFileName: String?): Boolean {
        return if (attachmentFileName == null) {
            // The match ignores case, so "IMG.PNG" also counts as an image.
            false
        } else attachmentFileName.endsWith(".png", ignoreCase = true)
    }
}
