package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.adaptor.ReviewListAdapter;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.review.IUpdateResultStatusCallback;
import de.dalvorio.mQuestSurvey.review.ResultReviewListItemModel;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * List of results for a task selected to be reviewed. Clicking at a result causes the result review to start.
 * The task to be reviewed is specified via the "task-id" intent extra.
 *
 */
public class ShowReviewListActivity extends AbstractMQuestBaseActivity implements IUpdateResultStatusCallback, IMQuestIntentCodes
{
	/* the questionnaire name of the questionnaire to be viewed */
	private String questionnaireName;

	/* the task id of the task to be reviewed */
	private String taskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private String getTaskIdFromIntent() {
		Bundle extras = getIntent().getExtras();
		return extras.getString("task-id");

	}

	@Override
	protected void onMQuestCreate()
	{
		// taskId must be read first, because the questionnaire name is loaded from it. That name
		// is later needed to load and store results.
		taskId = getTaskIdFromIntent();
		questionnaireName = MQuest.getInstance(this).getBaseFactory().getTaskDAO().loadQuestionnaireName(taskId);
		setContentView(R.layout.mquest_review_list_screen);
		initializeUserInterface(taskId);
	}

	private ReviewListAdapter getResultReviewListAdapter()
	{
		ListView resultsListView = (ListView) findViewById(R.id.review_list_container);
		return (ReviewListAdapter) resultsListView.getAdapter();
	}

	/*
	 * Initialize the user interface impl.
	 */
	private void initializeUserInterface(final String task_id)
	{
		// set ui labels
		final TextView reviewTitleMessage = (TextView) this.findViewById(R.id.review_list_title);
		reviewTitleMessage.setText(I18NTexts.getI18NText("CHOICE_DIALOG_INTERNAL_CHOOSE_RESULT"));

		// hide the message while being initialized
		reviewTitleMessage.setVisibility(View.INVISIBLE);

		// show waitscreen with message
		super.showWaitscreen(I18NTexts.getI18NText("REVIEW_DATASETS_INIT_WAITSCREEN_LABEL"));

		// Execute the remaining UI initialization on the MQuest communication thread
		new AbstractMQuestCommand(this) {

			@Override
			public void runCmd()
			{
				ResultsInformationBL resultInformationBus = new ResultsInformationBL(task_id, null);
				// result status codes of the results to be listed
				int[] resultIds = resultInformationBus.getResultIdListOfTask(new int[] { 10, 1 });
				// Loads every result from the database, so it runs on the command's thread, not
				// the UI thread.
				final List<ResultReviewListItemModel> resultReviewModelList = getResultReviewListModel(task_id, resultIds);

				// Adapter and views may only be touched on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						ReviewListAdapter resultsListAdapter = new ReviewListAdapter(ShowReviewListActivity.this, ShowReviewListActivity.this, resultReviewModelList);
						ListView resultsListView = (ListView) findViewById(R.id.review_list_container);
						resultsListView.setAdapter(resultsListAdapter);
						resultsListView.setClickable(true);
						resultsListView.setOnItemClickListener(getStartResultReviewClickListener(resultsListAdapter));

						// make the title message visible again
						reviewTitleMessage.setVisibility(View.VISIBLE);
						// The wait screen closes only once the adapter is in place.
						LocalBroadcastUtils.stopWaitScreen(activity);
					}
				});
			}
		}.startCommand();
	}
	
	/*
	 * @returns a list of the resultReviewModels corresponding to the resultIds in filteredAndSortedResultIds, in the same order.
	 * blocking ! -> only to be executed in workerThread
	 */
	private List<ResultReviewListItemModel> getResultReviewListModel(String taskId, int[] filteredAndSortedResultIds)
	{
		List<ResultReviewListItemModel> resultReviewModelList = new ArrayList<ResultReviewListItemModel>();
		
		// A null id array yields an empty list.
		if(filteredAndSortedResultIds != null) {
			IResultsDAO resultsDAO = MQuest.getInstance(this).getBaseFactory().getResultsDAO();
			// Short date and time in the application language from the properties, not the device
			// locale.
			DateFormat dateFormat = DateFormat.getDateTimeInstance(
			  DateFormat.SHORT, 
			  DateFormat.SHORT, 
			  new Locale(MQuest.getInstance(this).getBaseFactory().getMQuestPropertiesDAO().getApplicationLanguage()));
			String waitScreenMessage = I18NTexts.getI18NText("REVIEW_DATASETS_INIT_WAITSCREEN_LABEL");
			int progressValue = 0;
			for (int resultId : filteredAndSortedResultIds) {
				progressValue++;
				// Progress counts 1..n before each load. With 4 results it shows 1/4 while the
				// first result loads and 4/4 while the last one loads.
				super.updateWaitScreenProgress(waitScreenMessage, progressValue, filteredAndSortedResultIds.length);
				IBResult result = resultsDAO.getOptimizedResult(questionnaireName, resultId);
				// The end time is read as milliseconds since the epoch.
				ResultReviewListItemModel model = new ResultReviewListItemModel(result.getPersistId(), result.getStatus(), dateFormat.format(new Date(result.getEndtime())));
				resultReviewModelList.add(model);
			}
		}
		return resultReviewModelList;
	}

	private AdapterView.OnItemClickListener getStartResultReviewClickListener(final ReviewListAdapter resultReviewListAdapter)
	{
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ResultReviewListItemModel reviewedItem = (ResultReviewListItemModel) resultReviewListAdapter.getItem(position);
				// start the review result activity
				Intent startReviewResultIntent = new Intent(ShowReviewListActivity.this, ShowReviewResultActivity.class);
				startReviewResultIntent.putExtra("task-id", getTaskIdFromIntent());
				startReviewResultIntent.putExtra("result-id", reviewedItem.getResultId());
				// The position travels to the review screen and back as "result-index", so the
				// item is found without searching the list.
				startReviewResultIntent.putExtra("result-index", position);
				startActivityForResult(startReviewResultIntent, 203);
			}

		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Dispatch is on the result code. Request code 203 is not checked.
		switch (resultCode) {
			// Missing extras default to -1. An index of -1 fails the range check, so nothing is
			// updated.
			case 503:
				int resultId = data.getIntExtra("reviewedResultId", -1);
				int newResultState = data.getIntExtra("reviewedResultState", -1);
				int resultIndex = data.getIntExtra("result-index", -1);
				updateResultReviewListItem(resultId, resultIndex, newResultState);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void updateResultStatus(int resultId, int resultIndex, int newResultStatus)
	{
		super.showWaitscreen("");
		
		final ReviewListAdapter reviewListAdapter = getResultReviewListAdapter();
		final int innerResultId = resultId;
		final int innerResultIndex = resultIndex;
		final int innerNewResultStatus = newResultStatus;
		
		// The database write runs in the first runnable. The list refresh runs afterwards on the
		// UI thread.
		super.runInWorkerThenUi(new Runnable() {
			
			@Override
			public void run()
			{
				List<ResultReviewListItemModel> listItems = reviewListAdapter.getResultReviewModel();
				// Both the index range and the result id must match, so an index now pointing at
				// another item changes nothing.
				if (innerResultIndex >= 0 && innerResultIndex < listItems.size()) {
					// retrieve the result which was changed
					ResultReviewListItemModel item = listItems.get(innerResultIndex);
					// if state change -> update result in db and state in model
					if (item.getResultId() == innerResultId && item.getResultStatus() != innerNewResultStatus) {
						IResultsDAO resultsDAO = MQuest.getInstance(ShowReviewListActivity.this).getBaseFactory().getResultsDAO();
						IBResult result = resultsDAO.getResult(innerResultId);
						// set the result to the new status and store it to the database
						result.setStatus(innerNewResultStatus);
						// Stored under the questionnaire name loaded in onMQuestCreate.
						resultsDAO.storeResult(result, questionnaireName);
						item.setResultState(innerNewResultStatus);
					}
				}
			}
		}, new Runnable() {
			
			@Override
			public void run()
			{
				// notify the list adapter in case the item was not displayed in the list currently
				reviewListAdapter.notifyDataSetChanged();
				stopWaitScreen();
			}
		});
	}

	/**
	 * Updates only the in-memory model. Unlike updateResultStatus, it writes nothing to the
	 * database.
	 */
	private void updateResultReviewListItem(int resultId, int resultIndex, int newResultStatus)
	{
		super.showWaitscreen("");
		ReviewListAdapter reviewListAdapter = getResultReviewListAdapter();
		// The adapter is null until the worker has finished building the list.
		if (reviewListAdapter != null) {

			List<ResultReviewListItemModel> reviewListItems = reviewListAdapter.getResultReviewModel();

			if (resultIndex >= 0 && resultIndex < reviewListItems.size()) {
				// retrieve the result which was changed
				ResultReviewListItemModel item = reviewListItems.get(resultIndex);
				// if state changed -> update state in model
				if (item.getResultId() == resultId && item.getResultStatus() != newResultStatus) {
					item.setResultState(newResultStatus);
					// notify the list adapter in case the item was not displayed in the list currently
					reviewListAdapter.notifyDataSetChanged();
				}
			}
		}
		// Reached on every path, so the wait screen opened above always closes.
		stopWaitScreen();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// respond to finish when the physical back key is pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result code 507 tells the caller that the list was left with back.
			setResult(507);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
