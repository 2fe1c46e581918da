/*
 * Gathers the traffic-count actions that open a screen or dialog for a list row and then validate
 * or report back. List positions are 0-based, while the stop and station indices handed on are
 * 1-based, so each method adds one. Manning editing takes two calls: editManning starts
 * ManningActivity for a result, and that result's Intent is then passed to didEditManning. The
 * correct and comment dialog callbacks are posted through runOnUiThread before validation and
 * onComplete run.
 */
package de.dalvorio.mQuestSurvey._mq.custom.traffic

import android.app.Activity
import android.content.Intent

import de.dalvorio.mQuestSurvey.traffic.CountConfig
import de.dalvorio.mQuestSurvey.traffic.CountValidation
import de.dalvorio.mQuestSurvey.traffic.ui.activities.ManningActivity
import de.dalvorio.mQuestSurvey.traffic.ui.commands.ShowAddCommentDialogCommand
import de.dalvorio.mQuestSurvey.traffic.ui.commands.ShowCorrectCountDialogCommand
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController
import de.dalvorio.mQuestSurvey.ui.commands.ConfirmCommandCommando
import de.dalvorio.mQuestSurvey.ui.commands.StoppQuestioningCommando
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController

/**
 * A helper object for performing a number of common actions
 * during traffic counts.
 */
object CountActions {

    fun editManning(context: Activity, categoryIndex: Int) {
        val mc = CountController.getInstance(context)
        val listIdx = mc.selectedListIdx

        // Start count manning activity explicitly.
        val intent = Intent(context, ManningActivity::class.java)
        // selectedListIdx is 0-based but the activity gets a 1-based stop index, e.g. list row 0
        // becomes stopIdx 1.
        intent.putExtra("stopIdx", listIdx + 1)
        intent.putExtra("categoryIdx", categoryIndex)
        // Request code 99 marks this result, whose data Intent carries the old_manning_values and
        // new_manning_values arrays read by didEditManning.
        context.startActivityForResult(intent, 99)
    }

    fun didEditManning(context: Activity, data: Intent) {
        val mc = CountController.getInstance(context)

        // Either extra array may be null if the returned Intent lacks it, and it is passed on
        // unchanged.
        CountValidation.validateManningLimits(
            CountConfig.instance().getCategories(true),
            data.getIntArrayExtra("old_manning_values"),
            data.getIntArrayExtra("new_manning_values"),
            mc,
            context
        )
    }

    fun endRide(context: Activity) {
        val qc = QuestioningController.getInstance()
        // StoppQuestioningCommando is not started directly but wrapped in a confirmation command
        // for the current questioning id.
        ConfirmCommandCommando(
            context,
            qc.qningId,
            14,
            null,
            null,
            StoppQuestioningCommando(context)
        )
            .startCommand()
    }

    fun correctCount(
        context: Activity,
        category: CountConfig.Category,
        listIndex: Int,
        newModule: Boolean,
        onComplete: () -> Unit
    ) {
        // The dialog and the count-value check use the 1-based station index, e.g. list row 4 is
        // station 5.
        val stationIndex = listIndex + 1
        val mc = CountController.getInstance(context)
        ShowCorrectCountDialogCommand(
            context,
            category,
            stationIndex,
            newModule
        ) { _: Int, pOldValues: IntArray?, pNewValues: IntArray? ->
            context.runOnUiThread(
                Runnable {
                    // Limits are checked before the per-station count values, both with the same
                    // old and new arrays, and onComplete runs only after both checks.
                    CountValidation.validateLimitsOnCorrect(
                        category,
                        pOldValues,
                        pNewValues,
                        mc,
                        context
                    )
                    CountValidation.validateCountValueOnCorrect(
                        stationIndex,
                        pOldValues,
                        pNewValues,
                        mc,
                        context
                    )
                    onComplete()
                })
        }.startCommand()
    }

    fun addComment(context: Activity, listIndex: Int, onComplete: () -> Unit) {
        val stationIndex = listIndex + 1
        // onComplete is posted to the UI thread so the caller can update views once the comment
        // dialog reports back.
        ShowAddCommentDialogCommand(context, stationIndex) {
            context
                .runOnUiThread(Runnable {
                    onComplete()
                })
        }.startCommand()
    }
}
