/*
 * Builds a survey form screen at runtime, without a layout resource, from the form the questioning
 * controller holds: a scrolling column of field views above a bar of command buttons. Each input
 * field registers a binding that copies its view's value back into the field. A command click runs
 * every binding, records the chosen command on the form, disables the buttons, shows the wait
 * screen and hands control to the controller through a started command. Without a form the screen
 * finishes at once, and back is ignored, so the commands are the only way out.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormCmd;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormField;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a survey form of the questioning (e.g. rotation or language selection before the first question), started
 * by {@link QuestioningController#showForm()}. The form of {@link QuestioningController#getSurveyForm()} is rendered
 * field by field; a command writes the entered values back into the fields and lets the controller open the next
 * form or the first question ({@link QuestioningController#surveyFormCommand()}).
 */
public class MQuestFormActivity extends AbstractMQuestBaseActivity {

	/** Padding (dp) of the form content. */
	private static final int CONTENT_PADDING_DP = 12;

	/**
	 * Takes the value entered in the view of a field over into the field.
	 */
	private interface FieldBinding {
		/**
		 * Bindings run in the order their fields were rendered; each one overwrites the field's
		 * value or its chosen flags with what the view currently shows.
		 */
		void writeToField();
	}

	/**
	 * Set once in onMQuestCreate; every builder method reads it, so buildFormView may only run
	 * after it is known to be non-null.
	 */
	private ISurveyForm surveyForm;

	/**
	 * One entry per rendered input field; message fields and skipped fields add none, so nothing
	 * is written back for them.
	 */
	private final List<FieldBinding> fieldBindings = new ArrayList<FieldBinding>();

	/**
	 * Holds every button made by createCommandButton so they can be disabled together once a
	 * command starts; nothing here enables them again.
	 */
	private final List<Button> commandButtons = new ArrayList<Button>();

	@Override
	protected void onMQuestCreate() {
		super.onMQuestCreate();

		QuestioningController controller = QuestioningController.getInstance();
		// The controller gets this activity as its context before the form is read or any command
		// uses it.
		controller.setContext(this);
		surveyForm = controller.getSurveyForm();
		if (surveyForm == null) {
			log.error("No survey form to show");
			finish();
			return;
		}

		// A null form title becomes an empty title.
		setTitle(surveyForm.getTitel() != null ? surveyForm.getTitel() : "");
		setContentView(buildFormView());
		// Applied to the content root only after the built views are attached, so the
		// customization can reach them.
		FontUtils.applyFontCustomization(findViewById(android.R.id.content));
	}

	@Override
	public void onBackPressed() {
		// the form is left through its commands only
	}

	/* #### FORM VIEW ############################################################################################## */

	private int dp(int value) {
		// Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncation;
		// for example 12 dp at density 2.0 gives 24.5, so 24, and 4 dp at density 1.5 gives 6.5,
		// so 6.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private View buildFormView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		ScrollView scrollView = new ScrollView(this);
		LinearLayout fieldsLayout = new LinearLayout(this);
		fieldsLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = dp(CONTENT_PADDING_DP);
		fieldsLayout.setPadding(padding, padding, padding, padding);
		scrollView.addView(fieldsLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 lets the scroll view take all the height the command bar leaves,
		// so the bar stays visible below a long form.
		root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		ISurveyFormField[] fields = surveyForm.getFormFields();
		if (fields != null) {
			for (ISurveyFormField field : fields) {
				// Null and invisible fields get no view and no binding.
				if (field != null && field.isVisible()) {
					addField(fieldsLayout, field);
				}
			}
		}

		root.addView(buildCommandBar(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private void addField(LinearLayout parent, ISurveyFormField field) {
		if (!StringUtil.isNullOrEmptyString(field.getFieldLabel())) {
			TextView label = new TextView(this);
			// Required fields are marked with an asterisk in the label only; this screen does not
			// enforce them.
			label.setText(field.getFieldLabel() + (field.isRequired() ? " *" : ""));
			label.setPadding(0, dp(8), 0, dp(4));
			parent.addView(label);
		}
		addImage(parent, field.getImagePath());

		// Alpha, alphanumeric and any unknown field type all fall through to a plain text input.
		switch (field.getType()) {
		case ISurveyFormField.IFIELD_TYPE_MESSAGE:
			addMessage(parent, field);
			break;
		case ISurveyFormField.IFIELD_TYPE_CLOSED_SINGLE:
			addSingleChoice(parent, field);
			break;
		case ISurveyFormField.IFIELD_TYPE_CLOSED_MULTI:
			addMultiChoice(parent, field);
			break;
		case ISurveyFormField.IFIELD_TYPE_NUMERIC:
			// Numeric input accepts decimal points and a sign as well as digits.
			addTextInput(parent, field, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
			break;
		case ISurveyFormField.IFIELD_TYPE_PHONE_NUMBER:
			addTextInput(parent, field, InputType.TYPE_CLASS_PHONE);
			break;
		case ISurveyFormField.IFIELD_TYPE_DATE:
			addTextInput(parent, field, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
			break;
		case ISurveyFormField.IFIELD_TYPE_TIME:
			addTextInput(parent, field, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
			break;
		case ISurveyFormField.IFIELD_TYPE_ALPHA:
		case ISurveyFormField.IFIELD_TYPE_ALPHA_NUMERIC:
		default:
			addTextInput(parent, field, InputType.TYPE_CLASS_TEXT);
			break;
		}
	}

	private void addImage(LinearLayout parent, String imagePath) {
		if (StringUtil.isNullOrEmptyString(imagePath)) {
			return;
		}
		try {
			// decodeFile returns null for a file it cannot decode, in which case no image is
			// shown; an OutOfMemoryError from a large image is only logged and the field is still
			// rendered.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			if (bitmap != null) {
				ImageView imageView = new ImageView(this);
				imageView.setAdjustViewBounds(true);
				imageView.setImageBitmap(bitmap);
				parent.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		} catch (OutOfMemoryError e) {
			log.error("Cannot show the image of a survey form field: " + imagePath, e);
		}
	}

	private void addMessage(LinearLayout parent, ISurveyFormField field) {
		TextView message = new TextView(this);
		message.setText(field.getValue() != null ? field.getValue() : "");
		parent.addView(message);
	}

	/**
	 * The chosen array holds one flag per choice, 1 meaning chosen; a null or shorter array counts
	 * as unchosen, so for {0, 1} index 1 is chosen and index 2 is not.
	 */
	private static boolean isChosen(int[] chosen, int index) {
		return chosen != null && index < chosen.length && chosen[index] == 1;
	}

	private void addSingleChoice(LinearLayout parent, final ISurveyFormField field) {
		final String[] choices = field.getChoices() != null ? field.getChoices() : new String[0];
		final RadioGroup group = new RadioGroup(this);
		group.setOrientation(RadioGroup.VERTICAL);
		final List<RadioButton> buttons = new ArrayList<RadioButton>();
		int[] chosen = field.getChoosenIdx();
		for (int i = 0; i < choices.length; i++) {
			RadioButton button = new RadioButton(this);
			// Each radio button needs a unique id for group.check to select it; if several flags
			// are 1, the last checked button stays selected.
			button.setId(View.generateViewId());
			button.setText(choices[i]);
			group.addView(button);
			buttons.add(button);
			if (isChosen(chosen, i)) {
				group.check(button.getId());
			}
		}
		parent.addView(group);
		fieldBindings.add(new FieldBinding() {
			@Override
			public void writeToField() {
				// Writes one flag per choice, with at most one 1 because the radio group allows a
				// single selection.
				field.setChoosenIdx(toChosenIndices(buttons));
			}
		});
	}

	private void addMultiChoice(LinearLayout parent, final ISurveyFormField field) {
		final String[] choices = field.getChoices() != null ? field.getChoices() : new String[0];
		final List<CheckBox> boxes = new ArrayList<CheckBox>();
		int[] chosen = field.getChoosenIdx();
		for (int i = 0; i < choices.length; i++) {
			CheckBox box = new CheckBox(this);
			box.setText(choices[i]);
			box.setChecked(isChosen(chosen, i));
			parent.addView(box);
			boxes.add(box);
		}
		fieldBindings.add(new FieldBinding() {
			@Override
			public void writeToField() {
				field.setChoosenIdx(toChosenIndices(boxes));
			}
		});
	}

	/** @return one flag per choice: 1 chosen, 0 not chosen */
	private static int[] toChosenIndices(List<? extends CompoundButton> buttons) {
		// The result has one entry per shown choice, whatever the length of the original array;
		// for three boxes with only the second checked it is {0, 1, 0}.
		int[] chosen = new int[buttons.size()];
		for (int i = 0; i < chosen.length; i++) {
			chosen[i] = buttons.get(i).isChecked() ? 1 : 0;
		}
		return chosen;
	}

	private void addTextInput(LinearLayout parent, final ISurveyFormField field, int inputType) {
		final EditText input = new EditText(this);
		input.setInputType(inputType);
		// The length limit applies only to non-numeric fields; a numeric field's maximum is not
		// enforced here.
		if (field.getConstraintMax() > 0 && field.getType() != ISurveyFormField.IFIELD_TYPE_NUMERIC) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(field.getConstraintMax()) });
		}
		if (field.getValue() != null) {
			input.setText(field.getValue());
		}
		parent.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		fieldBindings.add(new FieldBinding() {
			@Override
			public void writeToField() {
				// The text is written as entered, so a cleared input stores an empty string.
				field.setValue(input.getText().toString());
			}
		});
	}

	private View buildCommandBar() {
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int padding = dp(4);
		bar.setPadding(padding, padding, padding, padding);

		ISurveyFormCmd[] commands = surveyForm.getCommands();
		List<ISurveyFormCmd> backCommands = new ArrayList<ISurveyFormCmd>();
		List<ISurveyFormCmd> okCommands = new ArrayList<ISurveyFormCmd>();
		if (commands != null) {
			for (ISurveyFormCmd command : commands) {
				if (command == null) {
					continue;
				}
				// Commands aligned as back go to the left of the bar; every other alignment goes
				// to the right.
				if (command.getAlignType() == ISurveyFormCmd.CMD_ALIGN_TYPE_BACK) {
					backCommands.add(command);
				} else {
					okCommands.add(command);
				}
			}
		}
		// back aligned commands on the left, the others on the right
		for (ISurveyFormCmd command : backCommands) {
			bar.addView(createCommandButton(command));
		}
		// An empty view with weight 1 takes the free width and pushes the remaining commands to
		// the right edge.
		bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
		for (ISurveyFormCmd command : okCommands) {
			bar.addView(createCommandButton(command));
		}
		return bar;
	}

	private Button createCommandButton(final ISurveyFormCmd command) {
		Button button = new Button(this);
		button.setText(command.getLabel() != null ? command.getLabel() : "");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFormCommand(command);
			}
		});
		commandButtons.add(button);
		return button;
	}

	/* #### COMMANDS ############################################################################################### */

	private void setCommandsEnabled(boolean enabled) {
		for (Button button : commandButtons) {
			button.setEnabled(enabled);
		}
	}

	private void onFormCommand(ISurveyFormCmd command) {
		if (isUIEventHandled()) {
			// another command is running
			return;
		}
		// Entered values are copied into the fields before the command is recorded, so the
		// controller sees the data together with the chosen command.
		for (FieldBinding binding : fieldBindings) {
			binding.writeToField();
		}
		surveyForm.setSelectedFormCommand(command);
		// Disabling the buttons and showing the wait screen before starting the command keeps a
		// second click from starting another command while this one runs.
		setCommandsEnabled(false);
		showWaitscreen("");

		new AbstractMQuestCommand(this) {
			@Override
			public void runCmd() {
				QuestioningController controller = QuestioningController.getInstance();
				controller.setContext(MQuestFormActivity.this);
				// opens the next form or the first question and finishes this screen
				controller.surveyFormCommand();
			}
		}.startCommand();
	}

}
