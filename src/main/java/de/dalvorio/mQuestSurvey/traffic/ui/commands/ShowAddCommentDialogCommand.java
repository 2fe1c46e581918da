/*
 * Reads the stop's count through CountController on the thread that runs the command and captures
 * its comment, then switches to the UI thread to show a dialog that cannot be dismissed by back or
 * outside taps. The dialog's text field starts with that comment. OK does not write anything on
 * the UI thread: it hands a task to BackendThread, which puts the new text into the same ICount
 * object, stores it and only then calls onComplete.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.commands;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.traffic.TrafficConstants;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;

/**
 * Lets the interviewer edit the comment of a stop ({@link TrafficConstants#COMMAND_ADD_COMMENT}). On OK the comment is
 * stored and the callback runs (in the backend thread); cancel changes nothing.
 */
public class ShowAddCommentDialogCommand extends AbstractMQuestCommand {

	private final int stopIdx;
	private final Runnable onComplete;

	/**
	 * @param stopIdx
	 *            stop index (1-based)
	 * @param onComplete
	 *            runs after the comment has been stored, may be null
	 */
	public ShowAddCommentDialogCommand(Activity activity, int stopIdx, Runnable onComplete) {
		super(activity);
		this.stopIdx = stopIdx;
		this.onComplete = onComplete;
	}

	@Override
	public void runCmd() {
		final CountController controller = CountController.getInstance(activity);
		final ICount count = controller.getCount(stopIdx);
		// The comment is read before the switch to the UI thread, so the dialog shows the value
		// the count had when the command ran.
		final String comment = count.getComment();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dialog must not be shown on an activity that is finishing, so the command then
				// ends without showing one.
				if (activity.isFinishing()) {
					return;
				}
				final EditText field = new EditText(activity);
				field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				// A stop without a comment gets an empty field rather than the text "null".
				field.setText(comment != null ? comment : "");
				String stopName = count.getStopName();
				new AlertDialog.Builder(activity)
						.setTitle(I18NTexts.getI18NText("ADD_COMMENT_MENU_TITLE") + ": " + stopIdx + (stopName != null ? "  " + stopName : ""))
						.setView(field)
						.setCancelable(false)
						.setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Trimming turns input of only spaces into an empty string; the
								// stored comment is then empty, not null.
								final String newComment = field.getText().toString().trim();
								BackendThread.getInstance();
								// Storing and onComplete run together in one backend task, so
								// onComplete always sees the comment already stored.
								BackendThread.setTodo(new Runnable() {
									@Override
									public void run() {
										count.setComment(newComment);
										controller.storeCount(count);
										if (onComplete != null) {
											onComplete.run();
										}
									}
								});
							}
						})
						.setNegativeButton(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), null)
						.show();
			}
		});
	}
}
