/*
 * Deletes every locally stored task, together with its questionnaire and that questionnaire's
 * attachment files, on a background thread, then passes true or false to the callback. Each task
 * is handled in its own transaction, and the first failure stops the loop.
 */
package de.dalvorio.mQuestSurvey._mq.control

import android.os.AsyncTask

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO
import de.dalvorio.mQuest.base.dao.ITaskDAO
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory

class WipeUserData(callback:(Boolean)->Unit):AsyncTask<Void, Void, Boolean>() {
    private val log : IMQuestLoggingAdaptor = AbstractLoggingAdaptorFactory.getLoggingAdaptor(WipeUserData::class.java.simpleName)
    private val callbackFun:(Boolean)->Unit = callback

    override fun doInBackground(vararg params: Void?): Boolean {
        val qbController : AbstractQuestioningBaseFactory = AbstractQuestioningBaseFactory.getInstance()
        val taskDAO : ITaskDAO = qbController.taskDAO
        val qnnaireDAO : IQuestionnaireDAO = qbController.qnnaireDAO
        val mQuestTransactionManager: IMQuestTransactionManager = qbController.mQuestTransactionManager

        // When no tasks are loaded the loop is skipped and the wipe reports true.
        val tasks = taskDAO.loadAllTasks(null)
        for (task in tasks) {
            try {
                mQuestTransactionManager.startTansaction()

                taskDAO.deleteTask(task.id)
                qnnaireDAO.deleteQuestionnaire(task.questionnaire)

                AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().deleteExistingQuestionnaireAttachments(task.questionnaire)

                mQuestTransactionManager.setTransactionSuccessful()
            } catch (e : Exception) {
                log.error("Cannot delete project on logout: " + task.getId() + "/" + task.questionnaire, e)
                // Returning here leaves the remaining tasks untouched, and tasks handled earlier
                // are not restored.
                return false
            } finally {
                // This runs both on success and on the early return, so each started transaction
                // is ended. setTransactionSuccessful is reached only when all three deletions
                // succeed.
                mQuestTransactionManager.endTransaction()
            }
        }

        return true
    }


    override fun onPostExecute(result: Boolean) {
        // AsyncTask calls this on the main thread, so the callback may update dialogs and progress
        // directly.
        callbackFun(result)
    }
}
