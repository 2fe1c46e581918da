/*
 * Lets a survey question take its answer from an NFC tag, storing the UTF-8 text of the tag's
 * first text record as the response string. That string lives in data.response:
 * initResponseSectionModel seeds it from the saved response text, a successful scan or the delete
 * button overwrites it, and prepareSurveyElementResponse copies it back to the survey element.
 * Tapping the scan button turns on foreground dispatch and shows a modal hint dialog. The scanned
 * tag then returns to the activity as a new intent, which onNewIntent decodes after closing the
 * dialog. Dispatch is turned off again on pause or when the dialog is cancelled.
 */
package de.dalvorio.mQuestSurvey.survey.content

import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.view.View
import de.dalvorio.mQuest.base.ElementPropertiesReader
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder
import de.dalvorio.mQuestSurvey.survey.viewholder.GeneralNfcViewHolder
import java.nio.charset.StandardCharsets
import java.util.Arrays

public class GeneralNfcContentProvider(val surveyElement: ISurveyElement) : AbstractSurveyElementContentProvider<String>(surveyElement) {

    companion object {
        private val log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("GeneralNfcContentProvider")
    }

    private var nfcAdapter: NfcAdapter? = null
    private var scanDialog: AlertDialog? = null

    /**
     * Read from the element properties on every access and defaults to true; when false, the text
     * of the last scan is not shown.
     */
    private val displayScanResult: Boolean
        get() = ElementPropertiesReader(surveyElement.elementProperties).getElementProperty("questioning_question_nfc_display_content", true)


    override fun initResponseSectionModel() {
        data.response = data.surveyElementResponseText
        // The adapter is null on devices without NFC, and a later scan tap then shows the error
        // toast instead of the dialog.
        nfcAdapter = NfcAdapter.getDefaultAdapter(context)
    }

    override fun bindViewInResponseSectionAt(indexInResponseSection: Int, viewHolder: AbstractViewHolder) {
        val generalNfcViewHolder = viewHolder as GeneralNfcViewHolder
        // An empty response means nothing has been scanned yet, so the delete button and the
        // last-scan text are hidden.
        if (data.response.isEmpty()) {
            generalNfcViewHolder.scanButton.text = super.getSurveyTextProperty("survey_nfc_start_scan", i18n("SURVEY_NFC_START_SCAN_ANDROID"))
            generalNfcViewHolder.deleteButton.visibility = View.GONE
            generalNfcViewHolder.lastScanTextView.text = ""
            generalNfcViewHolder.lastScanTextView.visibility = View.GONE
        } else {
            generalNfcViewHolder.scanButton.text = super.getSurveyTextProperty("survey_nfc_scan_again", i18n("SURVEY_NFC_SCAN_AGAIN_ANDROID"))
            generalNfcViewHolder.deleteButton.text = super.getSurveyTextProperty("survey_nfc_delete_scan", i18n("SURVEY_NFC_DELETE_SCAN_ANDROID"))
            generalNfcViewHolder.deleteButton.visibility = View.VISIBLE

            if (displayScanResult) {
                generalNfcViewHolder.lastScanTextView.text = super.getSurveyTextProperty("survey_nfc_last_scan", i18n("SURVEY_NFC_LAST_SCAN")) + ":\n" + data.response.toString()
                generalNfcViewHolder.lastScanTextView.visibility = View.VISIBLE
            }
        }
    }

    override fun getResponseSectionViewCount(): Int {
        return 1
    }

    override fun getResponseViewType(indexInResponseSection: Int): Int {
        return 711
    }

    override fun prepareSurveyElementResponse() {
        data.surveyElement.response.responseText = data.response
    }

    override fun resetChoiceForCoding(isCodedAnswerSelected: Boolean) {
        // nothing to do
    }

    override fun canQuickClick(): Boolean {
        return true
    }

    /**
     * Every click on a view other than the scan button is treated as delete: the response is
     * cleared and the reaction is triggered as for a new answer.
     */
    override fun onResponseItemClicked(position: Int, view: View) {
        if (view.id == R.id.nfc_scan_button) {
            enableNfcForegroundDispatch()
        } else {
            data.response = ""
            notifyUpdateContentExceptText()
            super.triggerReaction()
        }
    }

    override fun onPause() {
        //stopping NFC listener, when app is executed in the background
        disableNfcForegroundDispatch()

        //dismissing the dialog, when app is executed in the background
        if (scanDialog != null) {
            scanDialog!!.dismiss()
        }

        super.onPause()
    }

    /**
     * Handles the NFC message that was read
     */
    override fun onNewIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        // The dialog is closed before decoding, so it also closes when the scan fails.
        if (scanDialog != null) {
            scanDialog!!.dismiss()
        }
        // check if we were called with NDEF or tag intent
        if (intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED || intent.action == NfcAdapter.ACTION_TAG_DISCOVERED) {
            // The extra is null when the tag carries no NDEF message, which leads to the error
            // toast below.
            val messages = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                    ?.map { it as NdefMessage }

            // If the message does not exist, show error toast
            if (messages == null) {
                showErrorToast()
                log.info("Did not find any NFC messages")
            }
            // Else process the information
            else {
                // A record that is missing or is not a text record makes processNdefMessages throw
                // IllegalArgumentException; it ends up here as an error toast, and the response
                // stays unchanged.
                try {
                    processNdefMessages(messages)
                } catch (e: Exception) {
                    showErrorToast()
                    log.error("Could not decode NFC payload", e)
                }

            }
        }
    }

    private fun enableNfcForegroundDispatch() {
        try {
            // The intent that will contain the NDEF tag after scanning
            val nfcFilterIntent = Intent(activity.applicationContext, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

            // Pending intent to be started, when the NDEF tag is scanned
            val pendingIntent = PendingIntent.getActivity(activity.applicationContext, 0, nfcFilterIntent, PendingIntent.FLAG_MUTABLE)

            // shall be called only if this is not null
            nfcAdapter?.let {
                // Enable the application to auto-start and consume the intent, when the NFC tag is scanned
                it.enableForegroundDispatch(activity, pendingIntent, null, null)

                // Show dialog to indicate that the user has to scan a tag
                showScanDialog()
            } ?: run {
                showErrorToast()
                log.error("Could not enable NFC because adapter is null")
            }


        } catch (e: UnsupportedOperationException) {
            // Devices without NFC support get a dedicated message rather than the generic scan
            // error.
            toast(i18n("SURVEY_NFC_NOT_SUPPORTED"))
        } catch (e: IllegalStateException) {
            showErrorToast()
            log.error("Could not enable NFC", e)
        }

    }

    private fun disableNfcForegroundDispatch() {
        try {
            // Failures are only logged, because this runs on every pause and on cancel, even when
            // dispatch was never enabled.
            nfcAdapter?.disableForegroundDispatch(activity)
        } catch (e: Exception) {
            log.info("Could not disable NFC")
        }

    }

    private fun processNdefMessages(messages: List<NdefMessage>) {
        // Process first NDEF message and return first record
        val firstRecord = messages.firstOrNull()?.records?.firstOrNull() ?: throw IllegalArgumentException()

        // Check that the record is a text record
        when {
            firstRecord.type == null || firstRecord.type.isEmpty() -> throw IllegalArgumentException()
            Arrays.equals(firstRecord.type, NdefRecord.RTD_TEXT) -> {
                // An NFC Forum text record payload starts with a status byte followed by the
                // language code, so the default of 3 fits a two-letter code: a payload of 0x02,
                // 'e', 'n', 'H', 'i' yields "Hi".
                val bytesToDrop = getElementProperty("questioning_question_nfc_bytes_to_content", 3)
                val scanResult = String(firstRecord.payload.drop(bytesToDrop).toByteArray(), StandardCharsets.UTF_8)
                data.response = scanResult
            }
            else -> throw IllegalArgumentException()
        }

        notifyUpdateContentExceptText()
        super.triggerReaction()
    }

    private fun showScanDialog() {
        val alertDialogBuilder = AlertDialog.Builder(context)

        alertDialogBuilder.setTitle(i18n("SURVEY_NFC_SCAN_HINT_TITLE"))

        // Set dialog message
        alertDialogBuilder.setMessage(i18n("SURVEY_NFC_SCAN_HINT"))
        // Back and outside taps are ignored, so the Cancel button is the only way to leave; it
        // also turns off dispatch.
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton(i18n("CANCEL_COMMAND_LABEL")) { dialog, _ ->
            disableNfcForegroundDispatch()
            dialog.dismiss()
        }
        // The dialog is kept so that onPause and onNewIntent can close it.
        scanDialog = alertDialogBuilder.show()
    }

    private fun showErrorToast() {
        toast(i18n("SURVEY_NFC_SCAN_FAILED"))
    }

}
