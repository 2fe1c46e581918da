/*
 * Handles a question answered by scanning an Aztec code. The response is a string that encodes a
 * ticket: it is loaded from the survey element's response text, shown as the ticket's text in a
 * single row, and written back unchanged on save. The constructor sets up the shared scanner with
 * a licence key read from the properties. The capture button launches the scanner activity with
 * request code 8, and onActivityResult parses the returned raw bytes into a ticket. Scan results
 * and the delete button both pass through updateResponse, which converts a ticket back to a
 * string, refreshes the row and triggers a reaction.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.modules.aztec.AztecIntegration;
import de.dalvorio.mQuestSurvey.modules.aztec.AztecScanner;
import de.dalvorio.mQuestSurvey.modules.aztec.AztecScannerException;
import de.dalvorio.mQuestSurvey.modules.aztec.AztecTicket;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.AztecScanViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.DataUpdateNotification;

import java.util.HashMap;

/**
 * SurveyElementContentProvider that provides the logic for the aztec code question type. View
 * elements are updated and bound to the data when needed.
 */
public class AztecReaderContentProvider extends AbstractSurveyElementContentProvider<String> {

    public AztecReaderContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);

        // The scanner setup is repeated for every provider constructed, with the key passed under
        // the map entry "licence_key".
        String scanditLicenseKey = getScanditLicense();
        final HashMap<String, String> scanditSetup = new HashMap<>();
        scanditSetup.put("licence_key", scanditLicenseKey);
        AztecIntegration.getScanner().setup(scanditSetup);
    }

    @Override
    protected void initResponseSectionModel() {
        final String aztecResponse = data.getSurveyElement().getResponse().getResponseText();
        data.setResponse(aztecResponse);
    }

    @Override
    protected int getResponseSectionViewCount() {
        return 1;
    }

    @Override
    protected int getResponseViewType(int responseIndex) {
        return 203;
    }

    @Override
    protected void bindViewInResponseSectionAt(int responseIndex, AbstractViewHolder holder) {
        final AztecScanViewHolder scanViewHolder = (AztecScanViewHolder)holder;
        final String aztecResponse = data.getResponse();

        // An empty or null response shows blank text and hides the delete button.
        if (TextUtils.isEmpty(aztecResponse)) {
            scanViewHolder.setText("");
            scanViewHolder.showDeleteButton(false);
        }
        else {
            final AztecTicket ticket =
                    AztecIntegration.getScanner().ticketFromResponseString(aztecResponse);

            // When the string cannot be turned back into a ticket, neither setter is called for
            // this row.
            if (ticket != null) {
                scanViewHolder.setText(ticket.toString());
                scanViewHolder.showDeleteButton(true);
            }
        }
    }

    @Override
    public void prepareSurveyElementResponse() {
        data.getSurveyElement().getResponse().setResponseText(data.getResponse());
    }

    @Override
    protected void onResponseItemClicked(int responseIndex, View item) {
        if (item.getId() == R.id.optical_code_capture_btn) {
            AztecScanner scanner = AztecIntegration.getScanner();

            try {
                // Three outcomes: a scanner that cannot scan gives one toast, exception type 1001
                // gives a licence toast, and any other exception type gives a generic toast.
                if (scanner.canScan()) {
                    Class<?> scanActivity = scanner.getScannerActivityClass();
                    Intent intent = new Intent(getContext(), scanActivity);
                    // Request code 8 must match the check in onActivityResult, or the scan result
                    // is ignored.
                    super.startActivityForResult(intent, (byte) 8);
                }
                else {
                    Toast.makeText(getContext(), "Cannot start scanner", Toast.LENGTH_SHORT).show();
                }
            }
            catch (AztecScannerException e) {
                if (e.getType() == 1001) {
                    Toast.makeText(getContext(), "Cannot start scanner (licence error)", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getContext(), "Error starting scanner", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (item.getId() == R.id.input_delete_button) {
            // Delete passes a null ticket, so the stored response becomes whatever the scanner
            // produces for no ticket.
            updateResponse(null);
        }
    }

    @Override
    protected void resetChoiceForCoding(boolean bResetOnlyThisNode) {
        // not needed
    }

    public String getScanditLicense() {
        // Reads the licence key from the configuration properties through the MQuest instance
        // bound to the activity.
        return MQuest.getInstance(activity).getBaseFactory()
                     .getMQuestPropertiesDAO()
                     .getUTF(MQuestConfigurationKeys.AZTEC_SCANNER_SCANDIT_LICENCE_KEY, true, true);
    }

    private void updateResponse(AztecTicket ticket) {
        final String aztecResponse = AztecIntegration.getScanner().responseStringFromTicket(ticket);
        data.setResponse(aztecResponse);

        // Index 0 is the only row in this section.
        notifyResponseItemChanged(0);
        DataUpdateNotification.notifyApplyScrollIndicator(getContext(), contentProviderIndex);
        triggerReaction();
    }

    @Override
    public void onActivityResult(byte requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result with code 32 for this request is handled; any other result leaves the
        // response untouched.
        if ((requestCode == 8)
                && (resultCode == 32)){

            AztecTicket ticket = null;
            Bundle extras = data.getExtras();

            // Missing extras leave the ticket null, and updateResponse still runs just as for
            // delete.
            if (extras != null) {
                String dataKey = "scanned_raw_data";
                byte[] aztecData = extras.getByteArray(dataKey);
                ticket = AztecIntegration.getScanner().parseAztecData(aztecData, getContext());

                // A failed parse shows a toast, but the null ticket is still stored, replacing any
                // earlier scan.
                if (ticket == null) {
                    Toast.makeText(getContext(), "Kann Ticket nicht lesen!", Toast.LENGTH_SHORT).show();
                }
            }

            updateResponse(ticket);
        }
    }
}
