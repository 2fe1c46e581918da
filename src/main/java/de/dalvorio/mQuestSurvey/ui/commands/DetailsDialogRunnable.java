/*
 * Gathers the device's connection state, can show it in a details dialog, and then checks
 * reachability in the background. run() builds the summary on the calling thread, inflates and
 * fills the dialog view, and then posts two AsyncTasks to the UI thread: one opens a socket to a
 * fixed host on port 80, the other calls the sync service's connection test. Both tasks write
 * their outcome into the shared dialogView when they finish, so the dialog has to exist before
 * they start. The socket result is also kept in internetReachable, which getInternetReachable
 * returns even when the dialog is suppressed.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.services.sync.MQuestClientSyncBL;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary;

import java.net.InetSocketAddress;
import java.net.Socket;

public class DetailsDialogRunnable implements Runnable {

    /**
     * Values of internetReachable. It stays UNKNOWN until InternetTester finishes, and it stays
     * UNKNOWN for good when that test never starts, which happens for connection types 0, 4 and 6.
     */
    public final static int REACHABLE = 1;
    public final static int UNREACHABLE = 0;
    public final static int UNKNOWN = -1;

    /**
     * Connect timeout in milliseconds for the socket test, also passed as-is to
     * testSyncConnection.
     */
    public static final int TIMEOUT = 10000;

    /**
     * Written from InternetTester's background thread once the socket test ends.
     */
    private int internetReachable = UNKNOWN;

    /**
     * Handed to DialogFactory together with the dialog; this class never runs it itself.
     */
    private AbstractMQuestCommand detailsOkCommand;

    private final static String INTERNET_TEST_ADDRESS = "www.connectivity-check.example";

    private Activity activity;

    private MQuestAppSummary summary;

    private View dialogView;

    /**
     * When true, no view is inflated, dialogView stays null, and only the socket test runs.
     */
    private boolean suppressDialog;

    /**
     * Icon type passed to DialogFactory; it stays 1 unless setDialogIconType is called before
     * run().
     */
    private int dialogIconType = 1;

    private String dialogTitle = I18NTexts.getI18NText("DETAILS_DIALOG_TITLE");

    public DetailsDialogRunnable(Activity activity, AbstractMQuestCommand detailsOkCommand) {
        this.activity = activity;
        this.detailsOkCommand = detailsOkCommand;
    }

    @Override
    public void run() {

        // The summary runnable runs synchronously here, so summary is filled before anything below
        // reads it.
        SummaryCreateRunnable summaryCreateRunnable = new SummaryCreateRunnable(activity);
        summaryCreateRunnable.run();

        summary = summaryCreateRunnable.getSummary();

        if (!suppressDialog) {
            displayDetailsDialog(); // before the testers: their results are shown in its view
        }

        // Connection type 0 starts neither test; for that case the dialog built above already
        // hides every reachability row.
        if (summary.getCurrentConnectionType() != 0) {

            // The tasks are started from the UI thread, and their onPostExecute also runs there,
            // which is where it updates dialogView.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int connectionType = summary.getCurrentConnectionType();

                    // The socket test is skipped only for connection types 4 and 6, so
                    // internetReachable keeps UNKNOWN for them.
                    if (connectionType != 4 && connectionType != 6) {

                        InternetTester internetTester = new InternetTester();
                        internetTester.execute("");
                    }

                    // The server test's result is only shown in the dialog and is never stored, so
                    // it runs only when a dialog exists; QsTester.onPostExecute relies on
                    // dialogView being non-null.
                    if (!suppressDialog) {

                        QsTester qsTester = new QsTester();
                        qsTester.execute("");
                    }

                }
            });
        }
    }

    /**
     * This can still be UNKNOWN right after run() returns, because the socket test finishes
     * asynchronously.
     */
    public int getInternetReachable() {
        return internetReachable;
    }

    /**
     * Must be set before run(). It is read when the dialog is built, when the tasks are started,
     * and again when they finish.
     */
    public void setSuppressDialog(boolean suppressDialog) {
        this.suppressDialog = suppressDialog;
    }

    public void setDialogIconType(int dialogIconType) {
        this.dialogIconType = dialogIconType;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * Fills the layout from summary. Connection type 0 hides every reachability row. Types 3, 4
     * and 6 hide the signal strength and internet rows but keep the server row. Every other type
     * shows both rows with empty messages, which the background tasks fill in later.
     */
    private void displayDetailsDialog() {

        dialogView = activity.getLayoutInflater().inflate(R.layout.connection_error_details, null);

        ((TextView) dialogView.findViewById(R.id.details_dialog_connection_type_title)).setText(I18NTexts.getI18NText("DETAILS_DIALOG_CONNECTION_TYPE_TITLE"));
        ((TextView) dialogView.findViewById(R.id.details_dialog_connection_type_msg)).setText(summary.getCurrentConnectionTypeAsString());

        int connectionTypeAsInt = summary.getCurrentConnectionType();


        if (connectionTypeAsInt != 0) {

            if (connectionTypeAsInt == 3 || connectionTypeAsInt == 4 || connectionTypeAsInt == 6) {

                dialogView.findViewById(R.id.details_dialog_signal_strength_title).setVisibility(View.GONE);
                dialogView.findViewById(R.id.details_dialog_signal_strength_msg).setVisibility(View.GONE);

                dialogView.findViewById(R.id.details_dialog_internet_reachable_title).setVisibility(View.GONE);
                dialogView.findViewById(R.id.details_dialog_internet_reachable_msg).setVisibility(View.GONE);
                dialogView.findViewById(R.id.details_dialog_internet_progress).setVisibility(View.GONE);


            } else {

                ((TextView) dialogView.findViewById(R.id.details_dialog_signal_strength_title)).setText(I18NTexts.getI18NText("DETAILS_DIALOG_SIGNAL_STRENGTH_TITLE") + ":");
                ((TextView) dialogView.findViewById(R.id.details_dialog_signal_strength_msg)).setText(summary.getSignalStrength());

                ((TextView) dialogView.findViewById(R.id.details_dialog_internet_reachable_title)).setText(I18NTexts.getI18NText("DETAILS_DIALOG_INTERNET_REACHABLE_TITLE"));
                ((TextView) dialogView.findViewById(R.id.details_dialog_internet_reachable_msg)).setText("");
            }

            ((TextView) dialogView.findViewById(R.id.details_dialog_qs_reachable_title)).setText(I18NTexts.getI18NText("DETAILS_DIALOG_QS_REACHABLE_TITLE"));
            ((TextView) dialogView.findViewById(R.id.details_dialog_qs_reachable_msg)).setText("");
            // The server status icon stays hidden until QsTester picks a drawable for it.
            dialogView.findViewById(R.id.details_dialog_qs_status).setVisibility(View.GONE);

        } else {

            dialogView.findViewById(R.id.details_dialog_signal_strength_title).setVisibility(View.GONE);
            dialogView.findViewById(R.id.details_dialog_signal_strength_msg).setVisibility(View.GONE);
            dialogView.findViewById(R.id.details_dialog_internet_reachable_title).setVisibility(View.GONE);
            dialogView.findViewById(R.id.details_dialog_internet_progress).setVisibility(View.GONE);

            dialogView.findViewById(R.id.details_dialog_internet_reachable_msg).setVisibility(View.GONE);
            dialogView.findViewById(R.id.details_dialog_qs_reachable_title).setVisibility(View.GONE);

            dialogView.findViewById(R.id.details_dialog_qs_reachable_msg).setVisibility(View.GONE);

            dialogView.findViewById(R.id.details_dialog_qs_progress).setVisibility(View.GONE);
            dialogView.findViewById(R.id.details_dialog_qs_status).setVisibility(View.GONE);

        }

        // The dialog appears while its result fields are still empty; the tasks started afterwards
        // in run() update this same view in place.
        DialogFactory.displayDialogWithView(activity, this.dialogTitle, this.dialogIconType, this.dialogView, detailsOkCommand);

    }

    /**
     * Tests raw TCP reachability by opening and then closing a socket; no data is sent. Any
     * throwable, such as a timeout or an unresolvable host, yields the UNREACHABLE text and state.
     */
    private class InternetTester extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String reachable = null;

            try {

                Socket testSocket = new Socket();
                testSocket.connect(new InetSocketAddress(INTERNET_TEST_ADDRESS, 80), TIMEOUT);
                testSocket.close();

                reachable = I18NTexts.getI18NText("DETAILS_DIALOG_REACHABLE");
                DetailsDialogRunnable.this.internetReachable = REACHABLE;

            } catch (Throwable e) {

                reachable = I18NTexts.getI18NText("DETAILS_DIALOG_UNREACHABLE");
                DetailsDialogRunnable.this.internetReachable = UNREACHABLE;
            }

            return reachable;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // When the dialog was suppressed, dialogView is null and the result lives only in
            // internetReachable.
            if (!suppressDialog && dialogView != null) {

                ((TextView) dialogView.findViewById(R.id.details_dialog_internet_reachable_msg)).setText(result);
                // Swaps the progress indicator for the filled-in message.
                dialogView.findViewById(R.id.details_dialog_internet_progress).setVisibility(View.GONE);
                dialogView.findViewById(R.id.details_dialog_internet_reachable_msg).setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Runs the sync service's connection test and turns the outcome into a
     * QuestServerConnectionTestResult, so no exception escapes doInBackground.
     */
    private class QsTester extends AsyncTask<String, Void, QuestServerConnectionTestResult> {

        @Override
        protected QuestServerConnectionTestResult doInBackground(String... arg0) {

            QuestServerConnectionTestResult result;

            try {

                MQuestClientSyncBL.testSyncConnection(DetailsDialogRunnable.TIMEOUT);
                result = new QuestServerConnectionTestResult(true);

            } catch (MQuestServiceException e) {

                // Error code 2083 also calls handleUnauthorizedError with the activity, from this
                // background thread, before the result is built.
                if (e.getErrorCode() == 2083) {
                    AbstractMQuestConnectionCommand.handleUnauthorizedError(activity);
                }

                String errorDetails = null;

                // The exception message becomes the error details only when isDetailsPossible()
                // returns false; otherwise errorDetails stays null and the details row is never
                // shown.
                if (!e.isDetailsPossible()) {
                    errorDetails = e.getMessage();
                }

                result = new QuestServerConnectionTestResult(false, errorDetails);

            } catch (Throwable e) {
                // Any other failure gives an unreachable result without details.
                result = new QuestServerConnectionTestResult(false);
            }

            return result;
        }

        @Override
        protected void onPostExecute(QuestServerConnectionTestResult result) {

            super.onPostExecute(result);

            if (!suppressDialog) {

                String currentConnectionState = result.reachable ? I18NTexts.getI18NText("DETAILS_DIALOG_REACHABLE") : I18NTexts.getI18NText("DETAILS_DIALOG_UNREACHABLE");

                ((TextView) dialogView.findViewById(R.id.details_dialog_qs_reachable_msg)).setText(currentConnectionState);
                dialogView.findViewById(R.id.details_dialog_qs_progress).setVisibility(View.GONE);
                dialogView.findViewById(R.id.details_dialog_qs_reachable_msg).setVisibility(View.VISIBLE);

                ImageView status = (ImageView) dialogView.findViewById(R.id.details_dialog_qs_status);

                // The icon follows the same flag as the text: chapter_complete when reachable,
                // chapter_incomplete otherwise.
                int drawableId = result.reachable ? R.drawable.chapter_complete : R.drawable.chapter_incomplete;

                status.setImageResource(drawableId);

                status.setVisibility(View.VISIBLE);

                // The details row is shown only when there is text, so a successful test leaves it
                // as the layout defines it.
                if (result.errorDetails != null) {
                    TextView errorDetails = (TextView) dialogView.findViewById(R.id.details_dialog_qs_error_details);

                    errorDetails.setVisibility(View.VISIBLE);
                    errorDetails.setText(result.errorDetails);
                }
            }
        }

    }

    /**
     * Holder passed from doInBackground to onPostExecute; errorDetails is null unless the service
     * exception supplied a message to show.
     */
    private class QuestServerConnectionTestResult {

        boolean reachable;
        String errorDetails;

        public QuestServerConnectionTestResult(boolean reachable) {
            this(reachable, null);
        }

        public QuestServerConnectionTestResult(boolean reachable, String errorDetails) {
            this.reachable = reachable;
            this.errorDetails = errorDetails;
        }

    }

}
