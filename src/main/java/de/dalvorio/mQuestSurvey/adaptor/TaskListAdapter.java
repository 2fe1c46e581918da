/*
 * Fills the start screen list with one row per task from an IBTask array, each row showing a
 * status icon, the task name, a short description and a start button. Per-task details come from a
 * map of QuestionnaireInfosTO keyed by task id. That map must hold an entry for every task shown,
 * because fillTaskViewHolder reads from the entry without a null check. getView inflates or
 * recycles a row and then fillTaskViewHolder chooses the description and enables or disables the
 * start button through taskBL. setTasks swaps the array and asks the list to redraw, but the map
 * stays as it was given at construction.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskListAdapter extends FontSizeAwareAdapter {

	private final Context context;
	private final LayoutInflater inflator;
	
	/**
	 * Keyed by task id; read for every row that is drawn and by getProjectInfo.
	 */
	private final HashMap<String, QuestionnaireInfosTO> projectInfos;

	/**
	 * May be null; getCount, isEmpty, getItem and getTaskIds treat null the same as an empty
	 * array.
	 */
	private IBTask[] tasks;

	private final IMQuestTaskBL taskBL;


	public TaskListAdapter(Context context, IMQuestTaskBL taskBL, IBTask[] tasks, HashMap<String, QuestionnaireInfosTO> projectInfos) {
		this.context = context;
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.taskBL = taskBL;
		this.tasks = tasks;
		this.projectInfos = projectInfos;
	}

	public QuestionnaireInfosTO getProjectInfo(String id){
		return projectInfos.get(id);
	}
	
	@Override
	public boolean isEmpty() {
		return tasks == null || tasks.length == 0;
	}

	@Override
	public int getCount() {
		return (tasks != null) ? tasks.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position while no tasks are set; once tasks are set, a position
		// outside the array throws.
		return (tasks != null ? tasks[position] : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder taskRowViewHolder = null;
		if (convertView == null){
			convertView = inflator.inflate(R.layout.start_screen_task_list_item, null);

			((TextView) convertView.findViewById(R.id.start_screen_task_item_taskShortDescription)).setMaxLines(MQuestConfiguration.startScreenTaskDescriptionLines);
			
			taskRowViewHolder = new TaskViewHolder(convertView);
			convertView.setTag(taskRowViewHolder);
		} else {
			taskRowViewHolder = (TaskViewHolder) convertView.getTag();
		}
		
		// Every part of the row, including the button's click listener and enabled state, is
		// rewritten here, so a recycled row keeps nothing from the task it showed before.
		fillTaskViewHolder(taskRowViewHolder, position);

        super.getView(position, convertView, parent);

		return convertView;
	}

	private void fillTaskViewHolder(TaskViewHolder holder, final int position) {
		final IBTask task = tasks[position];
		
		int imageResourceForTask = ResourceUtils.getImageResourceForTask(context, task);

		ImageView taskStatusImageView = holder.getTaskStatusImageView();
		taskStatusImageView.setImageResource(imageResourceForTask);

		holder.getTaskNameTextView().setText(task.getName());

		String taskShortDescription;
		
		QuestionnaireInfosTO tInfo = projectInfos.get(task.getId());
		
		// There are three outcomes: a questionnaire missing from the device gives a fixed text, a
		// finished task gives a sync text, and any other task gets the parsed description from
		// ManagementController.
		if (tInfo.isQuestionnaireIsAvailable()) {
			// status 5: finished task
			if (task.getStatus() == 5) {
				taskShortDescription = getFinishedTaskShortDescription(tInfo);
			} else {
				taskShortDescription = ManagementController.getInstance(context).getParsedShortDescription(task, tInfo);
			}
		} else {
			taskShortDescription = I18NTexts.getI18NText("QUESTIONNAIRE_OF_TASK_NOT_AVAILABLE_ON_DEVICE");
		}

		holder.getTaskShortDescriptionTextView().setText(taskShortDescription);

		ImageButton startQuestioningButton = holder.getStartQuestioningButton();

		// A new listener is attached on every fill so that a click starts the task at the current
		// position, not the task the recycled row showed before. The context must be the
		// MQuestStart activity or the cast fails when the button is clicked.
		startQuestioningButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MQuestStart) context).startQuestioning(task, taskBL);
			}
		});
		
		// Both branches set the image and the enabled state, so a recycled button always shows the
		// state of the current task.
		if (!taskBL.isTaskStartable(task, tInfo.isQuestionnaireIsAvailable())) {
			// disable the startQuestioningButton
			startQuestioningButton.setEnabled(false);
			startQuestioningButton.setImageResource(R.drawable.ic_cx_task_start_inactive);
		} else {
			// re-enable the startQuestioningButton
			startQuestioningButton.setImageResource(R.drawable.selector_start_questioning_from_task_list_button);
			startQuestioningButton.setEnabled(true);
		}
	}

	private String getFinishedTaskShortDescription(QuestionnaireInfosTO tInfo) {
		String taskShortDescription;
		// The choice between the two texts depends only on whether unsynchronized media responses
		// remain.
		boolean isMediaSyncRequired = tInfo.isHasUnsynchronizedMediaResponses();
		if (isMediaSyncRequired) {
			taskShortDescription = I18NTexts.getI18NText("FINISHED_TASK_SYNC_WITH_MEDIA_INFO_SHORT_DESCRIPTION");
		} else {
			taskShortDescription = I18NTexts.getI18NText("FINISHED_TASK_SYNC_INFO_SHORT_DESCRIPTION");
		}
		return taskShortDescription;
	}

	public void setTasks(IBTask[] tasks) {
		this.tasks = tasks;
		this.notifyDataSetChanged();
	}

	/**
	 * Ids come back in array order; the result is an empty array while no tasks are set.
	 */
	public String[] getTaskIds() {
		if (tasks == null) {
			return new String[] {};
		}
		List<String> taskIds = new ArrayList<String>();

		for (IBTask task : tasks) {
			taskIds.add(task.getId());
		}
		return taskIds.toArray(new String[] {});
	}

	/**
	 * Holds the row and finds each child view the first time its getter is called, then caches it
	 * so later fills of the recycled row skip findViewById.
	 */
	class TaskViewHolder {

		private View row;
		
		private ImageView taskStatusImageView;
		private TextView taskNameTextView;
		private TextView taskShortDescriptionTextView;
		private ImageButton startQuestioningButton;

		public TaskViewHolder(View row) {
			this.row = row;
		}
		
		public View getRowView() {
			return row;
		}
		
		public ImageView getTaskStatusImageView() {
			if (taskStatusImageView == null) {
				taskStatusImageView = (ImageView) row.findViewById(R.id.start_screen_task_item_taskStatus);
			}
			return taskStatusImageView;
		}

		public TextView getTaskNameTextView() {
			if (taskNameTextView == null) {
				taskNameTextView = (TextView) row.findViewById(R.id.start_screen_task_item_taskName);
			}
			return taskNameTextView;
		}

		public TextView getTaskShortDescriptionTextView() {
			if (taskShortDescriptionTextView == null) {
				taskShortDescriptionTextView = (TextView) row.findViewById(R.id.start_screen_task_item_taskShortDescription);
			}
			return taskShortDescriptionTextView;
		}

		public ImageButton getStartQuestioningButton() {
			if (startQuestioningButton == null) {
				startQuestioningButton = (ImageButton) row.findViewById(R.id.start_screen_task_item_startQuestioning);
			}
			return startQuestioningButton;
		}

	}

}
