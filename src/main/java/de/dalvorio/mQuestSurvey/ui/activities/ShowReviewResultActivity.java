/*
 * Shows the responses of one result for review. onMQuestCreate reads the task, result and index
 * extras and initializes the shared ResultReviewController for that result. loadResponses builds
 * the response models on a worker thread and lists them on the UI thread. A tap opens that
 * response's question through ReviewResultsResponseCommand. Returning with request code 204
 * reloads the list. Back returns the result id, its review state and the index with result code
 * 503.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.adaptor.ResultReviewController;
import de.dalvorio.mQuestSurvey.adaptor.ReviewResultAdapter;
import de.dalvorio.mQuestSurvey.review.ResponseReviewListItemModel;
import de.dalvorio.mQuestSurvey.ui.commands.ReviewResultsResponseCommand;

import java.util.List;

/**
 * The responses of a result to be reviewed (intent extras "task-id", "result-id" and "result-index", see
 * {@link ShowReviewListActivity}). Clicking at a response opens its question for the review.
 */
public class ShowReviewResultActivity extends AbstractMQuestBaseActivity {

	/**
	 * A singleton that is also handed to ReviewResultsResponseCommand, so both work on the same
	 * result.
	 */
	private ResultReviewController controller;

	private int resultId;

	private int resultIndex;

	private List<ResponseReviewListItemModel> responses;

	@Override
	protected void onMQuestCreate() {
		Bundle extras = getIntent().getExtras();
		// The result id and index are only passed back in the Back-key result.
		resultId = extras.getInt("result-id");
		resultIndex = extras.getInt("result-index");
		controller = ResultReviewController.getInstance();
		controller.initialize(extras.getString("task-id"), resultId);

		setContentView(R.layout.mquest_review_list_screen);
		((TextView) findViewById(R.id.review_list_title)).setText(controller.getQnnaireName());
		ListView responseList = (ListView) findViewById(R.id.review_list_container);
		responseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the same responses list that backs the current adapter. Its
				// question id tells the command which question to open.
				int sequenceNumber = responses.get(position).getResponseQuestionId();
				new ReviewResultsResponseCommand(ShowReviewResultActivity.this, controller, sequenceNumber).startCommand();
			}
		});
		loadResponses();
	}

	private void loadResponses() {
		// Set again on each load because the controller is a shared singleton.
		controller.setContext(this);
		showWaitscreen("");
		runInWorkerThenUi(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker. The field is read by the following UI runnable.
				responses = controller.getResponseReviewListModel();
			}
		}, new Runnable() {
			@Override
			public void run() {
				ListView responseList = (ListView) findViewById(R.id.review_list_container);
				// Keeps the scroll position. Example: if row 7 was first visible, the new adapter
				// is scrolled back to row 7.
				int firstVisibleResponse = responseList.getFirstVisiblePosition();
				responseList.setAdapter(new ReviewResultAdapter(ShowReviewResultActivity.this, responses));
				responseList.setSelection(firstVisibleResponse);
				stopWaitScreen();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 204) {
			// the reviewed question has been left: show the updated response
			loadResponses();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the review list updates the state of the reviewed result
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("reviewedResultId", resultId);
			// Read when Back is pressed, so it includes every review done on this screen.
			data.putExtra("reviewedResultState", controller.getDataSetStatus());
			data.putExtra("result-index", resultIndex);
			// 503 tells the caller that the result carries the review data.
			setResult(503, data);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
