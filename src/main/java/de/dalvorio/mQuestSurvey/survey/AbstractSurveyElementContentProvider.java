package de.dalvorio.mQuestSurvey.survey;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.model.ContentProviderData;
import de.dalvorio.mQuestSurvey.survey.model.Range;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.CodedAnswerViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.EditTextViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ImageViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SeparatorViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SurveyElementTextViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SurveyElementValidationViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ViewHolderEventListener;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.activities.DataUpdateNotification;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NoteView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragDropView;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.utils.Device;
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary;
import de.dalvorio.mQuestSurvey.utils.Runner;
import de.dalvorio.mQuestSurvey.utils.SurveyClickIntercepter;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorker;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Base class for all survey element content providers.
 * <p>
 * The set of abstract methods inherited from the {@link ViewHolderEventListener} interface or
 * declared in this class represents the basic structure every non-composite (simple) survey element
 * should follow.
 * <p>
 * Every simple survey element is divided into the following sections:
 * <ul>
 * <li><b>Composite Validation Header</b> - Only present when the element is part of a composite
 * and has a validation message.
 * <li><b>Survey Element Text Section</b> - Has a fixed layout containing the label or body text, an
 * optional question image and a trailing separator. The text section is general to all elements and
 * completely handled by this class.
 * <li><b>Response Section</b> - The framework does not make any assumptions about the layout of
 * this section. Content providers must implement their appropriate section. The
 * {@link ViewHolderEventListener} events of this section are forwarded to the respective
 * {@code onResponse*} methods.
 * <li><b>Additional User Input Section</b> - This section is optional and contains an additional
 * text input field. It is handled by this class.
 * <li><b>Coded Answers Section</b> - This section is optional and contains the predefined coded
 * answers. It is handled by this class.
 * </ul>
 */
public abstract class AbstractSurveyElementContentProvider<T> implements ViewHolderEventListener {

	/**
	 * Provider-local request codes, one per device capability. They are mapped together with
	 * contentProviderIndex, so codes may repeat across providers.
	 */
	public static final byte AUDIO_INPUT_PERMISSION_REQUEST_CODE = 1;
	public static final byte GPS_INPUT_PERMISSION_REQUEST_CODE = 4;
	public static final byte PHOTO_INPUT_PERMISSION_REQUEST_CODE = 2;
	public static final byte QR_INPUT_PERMISSION_REQUEST_CODE = 3;
	public static final byte VIDEO_INPUT_PERMISSION_REQUEST_CODE = 5;

	protected final ContentProviderData<T> data;
	/**
	 * Delay used by triggerReaction_withDelay() before the debounced reaction runs.
	 */
	private final int composite_reaction_delay = 700;
	
	/**
	 * Indicates if the the element this provider belongs to is part of a composite group.
	 * */
	protected boolean isPartOfComposite = false;

	/**
	 * Identifies this provider to the activity when routing notifications, permission checks and
	 * activity results. It must match the provider's position in the activity's list.
	 */
	protected int contentProviderIndex;

	/** The context this content provider belongs to */
	protected AbstractQuestionTypeActivity activity;

	/** Indicates if this provider has a pending reactive trigger */
	protected boolean pendingCompositeReactionTrigger = false;

	public AbstractSurveyElementContentProvider(ISurveyElement surveyElementModel) {
		data = new ContentProviderData<>(surveyElementModel);
	}

	public ContentProviderData<T> getData() {
		return data;
	}

	/** @return A list of permissions that should be checked when the activity starts */
	public List<String> requiredPermissionsAtStart() {
		return Collections.emptyList();
	}

	/** @return A list of permissions that are required for usage */
	public List<String> requiredPermissions() {
		return Collections.emptyList();
	}

	/** Check for all permissions this element requires. */
	public void checkPermission() {
		// Results come back through permissionsChecked with the code from permissionRequestCode(),
		// which is -1 unless a subclass overrides it.
		activity.onDemandPermissionsCheckForContentProvider(requiredPermissions(), contentProviderIndex, permissionRequestCode());
	}

	/**
	 * Most methods dereference activity. This must be set before binding, notifications,
	 * permission checks or keyboard handling.
	 */
	public void setContext(AbstractQuestionTypeActivity context) {
		this.activity = context;
	}

	/** Sets whether the element this provider belongs to is part of a composite element. */
	public void setPartOfComposite(boolean isPartOfComposite) {
		this.isPartOfComposite = isPartOfComposite;
	}

	/** @return The position of this provider inside the list of input device providers. */
	public int getContentProviderIndex() {
		return contentProviderIndex;
	}

	public void setContentProviderIndex(int contentProviderIndex) {
		this.contentProviderIndex = contentProviderIndex;
	}

	// MARK: - Basic Initialisation

	/** Sets the {@link ISurveyElement} of the content provider. */
	public void setSurveyElementModel(ISurveyElement element) {
		data.setSurveyElement(element);
	}
	
	/** @return Initialized and ready to use {@link ISurveyElement} of the content provider. */
	public ISurveyElement getSurveyElementModel() {
		return data.getSurveyElement();
	}

	protected String getElementProperty(String property, String defaultValue) {
		return ElementPropertiesReader.getStringValue(getSurveyElementModel(), property, defaultValue);
	}

	protected boolean getElementProperty(String property, boolean defaultValue) {
		return ElementPropertiesReader.getBoolValue(getSurveyElementModel(), property, defaultValue);
	}

	protected float getElementProperty(String property, float defaultValue) {
		return ElementPropertiesReader.getFloatValue(getSurveyElementModel(), property, defaultValue);
	}

	protected int getElementProperty(String property, int defaultValue) {
		return ElementPropertiesReader.getIntValue(getSurveyElementModel(), property, defaultValue);
	}

	protected String getSurveyTextProperty(String property, String defaultValue) {
		return SurveyModel.getQuestionnaireTextProperty(getQuestionTypeController().getQuestionnaire(), property,
				defaultValue);
	}

	protected boolean getSurveyProperty(String property, boolean defaultValue) {
		return SurveyModel.getQuestionnaireElementProperty(getQuestionTypeController().getQuestionnaire(), property,
				defaultValue);
	}

	/** @return A reference to the activity which owns this content provider. */
	protected Activity getContext() {
		return activity;
	}

	protected void showWaitScreen(String message) {
		activity.showWaitscreen(message);
	}

	protected void stopWaitScreen() {
		activity.stopWaitScreen();
	}

	/** @return A reference to the current question type controller. */
	protected IQuestionTypeController getQuestionTypeController() {
		return activity.getController();
	}

	/** @return HTML formatted string according to the context's formatting rules **/
	protected Spannable getHtmlText(String html) {
		return activity.getHtmlText(html);
	}

	protected boolean contextHasPendingCompositeReaction() {
		return activity.hasPendingCompositeReaction();
	}

	protected String i18n(String key) {
		return I18NTexts.getI18NText(key);
	}

	protected void toast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	public void initialize() {
		// Order matters. The additional text input is restored before the coded answers, so that a
		// preselected coded answer can disable it afterwards.
		initResponseSectionModel();
		initMutableAdditionalTextInputModel();
		initMutableCodedAnswersModel();
	}

	/** Initialized the data model of the {@code Response} section. */
	protected abstract void initResponseSectionModel();

	/** Resets the response section sub-model. */
	protected abstract void resetChoiceForCoding(boolean clearTextInput);

	// MARK: - Content Handling

	/**
	 * @return The total amount of items displayed while this content provider is active. This
	 *         provider maps the logical positions to the positions of each item contained in the
	 *         sections. The order in which arrangement happens is the same as listed here:<br/>
	 *         0. {@code Composite Validation Header}<br/>
	 *         1. {@code Survey Element Text Section}<br/>
	 *         2. {@code Response Section}<br/>
	 *         3. {@code Additional User Input Section}<br/>
	 *         4. {@code Coded Answers Section}<br/>
	 */
	public final int getContentViewCount() {
		// Sections are laid out back to back in this order, and every index and range method below
		// depends on it. For example, a composite member with a validation message, a question
		// image, three response rows, additional text input and two coded answers gives header 0,
		// text 1-3, response 4-6, additional input 7 and coded answers 8-9, for a total of 10.
		return getCompositeValidationHeaderViewCount() + getSurveyElementTextSectionViewCount()
				+ getResponseSectionViewCount() + getAdditionalUserInputSectionViewCount()
				+ getCodedAnswersSectionViewCount();
	}

	/**
	 * @return The index of the {@code Response Section} item which should automatically receive
	 *         focus. Use {@link #indexOfFocusableViewInResponseSection()} to change the index in
	 *         case there are multiple focusable items in the {@code Response Section}.
	 */
	public final int getIndexOfFocusableViewInResponseSection() {
		// When the subclass returns -1, this yields the index just before the response section,
		// not -1. Callers should check hasFocusableView() first.
		return getResponseSectionIndex() + indexOfFocusableViewInResponseSection();
	}

	/** Returns the index of the focusable view relative to the {@code Response Section}, or -1 if there is none. */
	protected int indexOfFocusableViewInResponseSection() {
		return -1;
	}

	// MARK: - Helper Methods

	/** @return {@code true} if the {@code Response Section} should be disabled. */
	protected boolean disableResponseSection() {
		return disableResponseSectionDueToPendingCompositeReaction() || disableResponseSectionDueToSelectedCodedAnswer();
	}

	private int getRelativeIndexInSurveyElementTextSection(int index) {
		return index - getSurveyElementTextSectionIndex();
	}

	private int getRelativeIndexInResponseSection(int index) {
		return index - getResponseSectionIndex();
	}

	private int getRelativeIndexInCodedAnswersSection(int index) {
		return index - getCodedAnswersSectionIndex();
	}

	// MARK: - Access Total Count of Provider Items

	private int getCompositeValidationHeaderViewCount() {
		if (isPartOfComposite) {
			final ISurveyElement surveyElement = data.getSurveyElement();
			// The header row exists only for composite members that carry a validation message.
			return (SurveyModel.hasValidation(surveyElement)) ? 1 : 0;
		}
		return 0;
	}

	/**
	 * The text section always has a header and a separator, plus one image row when a question
	 * image exists. That gives 2 or 3 rows.
	 */
	private int getSurveyElementTextSectionViewCount() {
		// Header
		int numRows = 1;
		// Separator
		numRows += 1;

		final ISurveyElement surveyElement = data.getSurveyElement();

		if (SurveyModel.hasQuestionImage(surveyElement)) {
			numRows += 1;
		}

		return numRows;
	}

	protected abstract int getResponseSectionViewCount();

	private int getAdditionalUserInputSectionViewCount() {
		final ISurveyElement surveyElement = data.getSurveyElement();
		return SurveyModel.hasAdditionalTextInput(surveyElement) ? 1 : 0;
	}

	private int getCodedAnswersSectionViewCount() {
		final ISurveyElement surveyElement = data.getSurveyElement();
		return SurveyModel.getCodedAnswersCount(surveyElement);
	}

	// MARK: - Universal Sections Indices

	private int getCompositeValidationHeaderIndex() {
		return 0;
	}

	/**
	 * @return The global index of the first {@code Survey Element Text Section} view or sub-view.
	 */
	private int getSurveyElementTextSectionIndex() {
		return getCompositeValidationHeaderIndex() + getCompositeValidationHeaderViewCount();
	}

	/**
	 * @return The global index of the first {@code Response Section} view or sub-view. The global
	 *         index represents the index within the list of views drawn by <strong>all currently
	 *         active</strong> providers.
	 */
	protected int getResponseSectionIndex() {
		return getSurveyElementTextSectionIndex() + getSurveyElementTextSectionViewCount();
	}

	private int getAdditionalUserInputSectionIndex() {
		return getResponseSectionIndex() + getResponseSectionViewCount();
	}

	/**
	 * @return The global index of the first {@code Coded Answers Section} view. The global index
	 *         represents the index within the list of views drawn by <strong>all currently
	 *         active</strong> providers.
	 */
	protected int getCodedAnswersSectionIndex() {
		return getAdditionalUserInputSectionIndex() + getAdditionalUserInputSectionViewCount();
	}

	// MARK: - Universal Sections Ranges

	private Range getCompositeValidationHeaderRange() {
		return new Range(getCompositeValidationHeaderIndex(), getCompositeValidationHeaderViewCount());
	}

	private Range getSurveyElementTextSectionRange() {
		return new Range(getSurveyElementTextSectionIndex(), getSurveyElementTextSectionViewCount());
	}

	/**
	 * @return A {@link Range} representing the range of views the {@code Response Section} consists
	 *         of.
	 */
	protected Range getResponseSectionRange() {
		return new Range(getResponseSectionIndex(), getResponseSectionViewCount());
	}

	/**
	 * @return A {@link Range} representing the range of views the {@code Additional User Input
	 *         Section} consists of.
	 */
	protected Range getAdditionalUserInputSectionRange() {
		return new Range(getAdditionalUserInputSectionIndex(), getAdditionalUserInputSectionViewCount());
	}

	/**
	 * @return A {@link Range} representing the range of views the {@code Coded Answers Section}
	 *         consists of.
	 */
	protected Range getCodedAnswersSectionRange() {
		return new Range(getCodedAnswersSectionIndex(), getCodedAnswersSectionViewCount());
	}

	// MARK: - Factory

	/**
	 * @return A view type for the specified position. This type determines the type of view that
	 *         will be created and displayed.
	 * @param position
	 *            - index of the current element
	 */
	public final int getSurveyViewType(int position) {
		if (getCompositeValidationHeaderRange().contains(position)) {
			return SurveyUI.VIEW_TYPE_COMPOSITE_VALIDATION;
		} else if (getSurveyElementTextSectionRange().contains(position)) {
			return getSurveyElementTextViewType(getRelativeIndexInSurveyElementTextSection(position));
		} else if (getAdditionalUserInputSectionRange().contains(position)) {
			return SurveyUI.VIEW_TYPE_ADDITIONAL_TEXT_INPUT;
		} else if (getCodedAnswersSectionRange().contains(position)) {
			return getCodedAnswerViewType(getRelativeIndexInCodedAnswersSection(position));
		}
		// The response section is the fallback. Any position outside the other four ranges is
		// treated as a response row, so the other checks must come first.
		return getResponseViewType(getRelativeIndexInResponseSection(position));
	}

	/**
	 * @return The view type to use for coded answers. The default implementation uses the checked
	 *         text view type for every coded answer to display. Content providers could overwrite
	 *         this implementation to return other view types.
	 */
	public int getCodedAnswerViewType(int relativeIndex) {
		return SurveyUI.VIEW_TYPE_CODED_ANSWER_CHOICE;
	}

	/**
	 * @return A view type for the specified position. This type determines the type of view that
	 *         will be created and displayed.
	 */
	protected abstract int getResponseViewType(int relativeIndex);

	private int getSurveyElementTextViewType(int relativeIndex) {
		if (relativeIndex == 0) {
			// Header Text
			if (isPartOfComposite || MQuestAppSummary.isAndroid3HoneycombDevice()) {
				return SurveyUI.VIEW_TYPE_QUESTION_TEXT;
			} else {
				return SurveyUI.VIEW_TYPE_QUESTION_HTML_TEXT;
			}
		}

		// Without an image the section has only two rows, so relative index 1 is the trailing
		// separator.
		if (relativeIndex == 1) {
			// Question Image
			if (SurveyModel.hasQuestionImage(data.getSurveyElement())) {
				return SurveyUI.VIEW_TYPE_IMAGE;
			} else {
				return SurveyUI.VIEW_TYPE_SEPARATOR;
			}
		}
		if (relativeIndex == 2) {
			// Trailing Separator
			return SurveyUI.VIEW_TYPE_SEPARATOR;
		}

		// Should never happen
		return SurveyUI.VIEW_TYPE_NONE;
	}

	/**
	 * Bind the view at <strong>index</strong> with the view holder
	 * 
	 * @param holder
	 *            - view holder to bind to the view
	 * @param index
	 *            - index of the view to bind to the specified view holder
	 */
	public final void bindViewAtIndex(AbstractViewHolder holder, int index, List<Object> payloads) {
		if (getCompositeValidationHeaderRange().contains(index)) {
			bindSurveyElementValidationView(holder);
		} else if (getSurveyElementTextSectionRange().contains(index)) {
			bindSurveyElementTextView(getRelativeIndexInSurveyElementTextSection(index), holder);
		} else if (getAdditionalUserInputSectionRange().contains(index)) {
			bindAdditionalUserInputView(holder);
		} else if (getCodedAnswersSectionRange().contains(index)) {
			bindViewInCodedAnswersSectionAt(getRelativeIndexInCodedAnswersSection(index), holder);
		} else {
			bindViewInResponseSectionAt(getRelativeIndexInResponseSection(index), holder);
			// The hook runs only for response rows, after the subclass has bound the row.
			onDidBindViewInResponseSection(holder, index, payloads);
		}
	}
	
	/**
	 * Called immediately after onBindViewHolder call to inform the subclass about
	 *  the responses section cell displayed. Default implementation adjusts the
	 *  keyboard according to cell input.
	 *  
	 * @param holder - the {@link RecyclerView.ViewHolder} to be bind.
	 * @param index - the index of the ViewHolder
	 * @param payloads - payload inforamtion arrived from the adapter
	 */
	protected void onDidBindViewInResponseSection(AbstractViewHolder holder, int index, List<Object> payloads) {
		handleKeyboardVisibilityForResponseSection(holder, index);
	}

	/**
	 * Binds the view for the validation header.
	 * 
	 * @param holder
	 *            - view holder in which the content will be placed
	 */
	private void bindSurveyElementValidationView(AbstractViewHolder holder) {
		final ISurveyElement surveyElement = data.getSurveyElement();
		final SurveyElementValidationViewHolder h = (SurveyElementValidationViewHolder) holder;
		h.setText(SurveyModel.getValidationMessage(surveyElement));
	}
	
	/**
	 * Binds the view for the <b>Survey Element Text Section<b>, dependent upon the index.
	 * 
	 * @param relativeIndex
	 *            - index of the view to bind to the specified view holder
	 * @param holder
	 *            - view holder in which the content will be placed
	 */
	private void bindSurveyElementTextView(int relativeIndex, AbstractViewHolder holder) {
		final ISurveyElement surveyElement = data.getSurveyElement();

		if (relativeIndex == 0) {
			final SurveyElementTextViewHolder h = (SurveyElementTextViewHolder) holder;
			activity.initQuestionText(surveyElement, h);
		}
		if (relativeIndex == 1) {
			// Start Question Image Section
			if (SurveyModel.hasQuestionImage(surveyElement)) {
				bindQuestionImageView(surveyElement, holder);
			} else {
				// Trailing Separator
				bindSurveyElementTextSectionSeparator(holder);
			}
		}
		if (relativeIndex == 2) {
			// Trailing Separator
			bindSurveyElementTextSectionSeparator(holder);
		}
	}

	/**
	 * Binds the {@link ImageViewHolder} for the question image.
	 * 
	 * @param surveyElement
	 *            - the element for which the image is bound
	 * @param holder
	 *            - view holder in which the image will be placed
	 */
	private void bindQuestionImageView(ISurveyElement surveyElement, AbstractViewHolder holder) {
		final ImageViewHolder h = (ImageViewHolder) holder;
		// This cast relies on hasQuestionImage having been checked by the caller.
		final byte[] image = ((IQuestion) surveyElement).getImage();
		// The row height is set before the asynchronous load starts.
		h.setImageViewHeight(image, activity);
		BitmapWorker.loadQuestionImage(image, h.getImageView());
	}

	/**
	 * Binds the {@link SeparatorViewHolder} of the text section.
	 * 
	 * @param holder
	 *            - view holder in which the separator will be placed
	 */
	private void bindSurveyElementTextSectionSeparator(AbstractViewHolder holder) {
		final SeparatorViewHolder h = (SeparatorViewHolder) holder;
		// The 1 dp separator height is converted to pixels and truncated to an int.
		h.setSeparatorHeight((int) Screen.dpToPixel(1.0f, activity));
	}

	/**
	 * Binds the view for the <b>Response Section<b>, dependent upon the index.
	 * 
	 * @param relativeIndex
	 *            - index of the view to bind to the specified view holder
	 * @param holder
	 *            - view holder in which the content will be placed
	 */
	protected abstract void bindViewInResponseSectionAt(int relativeIndex, AbstractViewHolder holder);

	/**
	 * Invalidate the response section after its content layout has changed. For example, due to
	 * adding or removing views.
	 */
	protected void invalidateResponseSection() {
	}

	/**
	 * @return {@code true} if due to a pending composite framework reaction trigger the
	 *         {@code Response Section} should be disabled. When the {@code Response Section} has
	 *         been disabled it will not react on the user's input. The provider which holds the
	 *         pending trigger itself is not disabled.
	 */
	protected boolean disableResponseSectionDueToPendingCompositeReaction() {
		// While a composite reaction is pending, every provider except the one holding the trigger
		// ignores input. That lets the triggering provider keep editing.
		return contextHasPendingCompositeReaction() && !pendingCompositeReactionTrigger;
	}

	/**
	 * @return {@code true} if due a selected coded answer the {@code Response Section} should be
	 *         disabled. When disabled the section will not react on the user's input.
	 */
	private boolean disableResponseSectionDueToSelectedCodedAnswer() {
		return data.isCodedAnswerSelected();
	}

	// Sections: Response Section

	public boolean isNavigable() {
		return true;
	}

	/** Resets the data model of a question (not the bound qestionnaire). */
	public void resetUserInput() {
	}

	// Section: Additional User Input Section

	/**
	 * Initializes the sub-model with a previously stored result i.e if the text has been entered
	 * and not submitted or if the user re-opens a question.
	 */
	private void initMutableAdditionalTextInputModel() {
		String responseText = data.getSurveyElementResponseText();
		// A null or empty stored text leaves the additional input model untouched.
		if (!StringUtil.isNullOrEmptyString(responseText)) {
			data.setAdditionalTextInput(responseText);
		}
	}

	/**
	 * Update the edittext view model with valid data in the edittext field.
	 * 
	 * @param holder
	 */
	private void bindAdditionalUserInputView(AbstractViewHolder holder) {
		boolean enabled = data.isAdditionalTextInputEnabled();
		// The field is editable only when the model enables it and the response section as a whole
		// is not disabled. This covers both a pending composite reaction and a selected coded
		// answer.
		boolean responseSectionEnabled = !disableResponseSection();
		enabled = enabled && responseSectionEnabled;

		final EditTextViewHolder h = (EditTextViewHolder) holder;
		h.setSeparatorVisibility(true);
		h.setEnabled(enabled);
		// Focus is reset on every bind, because recycled holders may carry focus from another row.
		h.setFocused(false);
		EditText editText = h.getTextInput();
		editText.setText(data.getAdditionalTextInput());

		// TYPE_NULL is used for the disabled state because it stops text editing and soft keyboard
		// input. setEnabled alone would not do that.
		int inputType = enabled ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL;
		editText.setInputType(inputType);

		// The background colour reflects the enabled state only for element type 2.
		if (data.getSurveyElement().getType() == 2) {
			holder.itemView.setBackgroundColor(enabled ? Color.WHITE : Color.LTGRAY);
		}
	}

	/**
	 * Enable or not the additional text input elements.
	 * 
	 * @param enable
	 *            - whether or not to enable the additional user input
	 */
	protected void setAddtionalTextInputEnabled(boolean enable) {
		data.setAdditionalTextInputEnabled(enable);
	}

	// Section Coded Answers Section

	private void initMutableCodedAnswersModel() {
		final ISurveyElement surveyElement = data.getSurveyElement();
		final IChoiceAnswer[] codedAnswers = SurveyModel.getCodedAnswers(surveyElement);

		int index = 0;
		// The first selected coded answer wins and the search stops. When none is selected, the
		// stored index and the input-enabled flag stay as they were.
		for (IChoiceAnswer codedAnswer : codedAnswers) {
			if (codedAnswer.isSelected()) {
				data.setSelectedCodedAnswerIndex(index);
				// If a coded answer is selected, disallow additional text input.
				data.setAdditionalTextInputEnabled(false);
				break;
			}
			index++;
		}
	}

	/** Prepares the coded answer response in the underlying {@link IChoiceElement} response. */
	protected void prepareSurveyElementCodedAnswerResponse() {
	}

	/**
	 * Prepares the response in the underlying {@link IChoiceElement} response and clears all coded
	 * answers
	 */
	protected abstract void prepareSurveyElementResponse();

	/**
	 * Updates and presents the cell for the specified coded answer index and coded answers.
	 * 
	 * @param index
	 *            - index of the coded answer to bind into the cell. This index is relative to the
	 *            coded answers section.
	 * @param holder
	 *            - view holder to present the coded answer in.
	 */
	private void bindViewInCodedAnswersSectionAt(int index, AbstractViewHolder holder) {
		final ISurveyElement surveyElement = data.getSurveyElement();
		final IChoiceAnswer[] codedAnswers = SurveyModel.getCodedAnswers(surveyElement);
		// Should never happen
		if (index >= codedAnswers.length) {
			return;
		}

		final CodedAnswerViewHolder h = (CodedAnswerViewHolder) holder;
		View sectionSeparatorView = h.getCodedAnswerSectionSeparator();
		// The section separator is shown only above the first coded answer.
		sectionSeparatorView.setVisibility((index == 0) ? View.VISIBLE : View.GONE);
		h.setChoiceText(codedAnswers[index].getText());
		boolean isSelected = data.getSelectedCodedAnswerIndex() == index;
		h.setChoiceSelected(isSelected);
		// Type 1 gets the single-choice indicator, and every other type gets the multiple-choice
		// indicator.
		boolean isSingleChoice = surveyElement.getType() == 1;
		Drawable checkDrawable = (isSingleChoice) ? activity
				.getThemedDrawable(android.R.attr.listChoiceIndicatorSingle) : activity
				.getThemedDrawable(android.R.attr.listChoiceIndicatorMultiple);

		h.setCheckMarkDrawable(checkDrawable);
		// Coded answers stay selectable even when the response section is disabled because an
		// answer is selected. Only a pending composite reaction blocks them.
		boolean canSelectCodedResponse = !contextHasPendingCompositeReaction();
		h.setEnabled(canSelectCodedResponse);
		data.setAdditionalTextInputEnabled(!isSelected);
	}

	private void onCodedAnswerItemClicked(int index, View view) {
		// The click reports the state before the toggle, so the new state is the inverse of
		// isChecked(). Clicking the already selected answer therefore deselects it and stores -1.
		boolean isChecked = !((CheckedTextView) view).isChecked();
		data.setSelectedCodedAnswerIndex((isChecked) ? index : -1);
		// When a coded answer has been selected there is no need to keep the response section value
		// anymore.
		resetChoiceForCoding(isChecked);
		// If a coded answer is selected, disallow additional text input.
		data.setAdditionalTextInputEnabled(!isChecked);
		// Update UI
		notifyUpdateContentExceptText();
		final ISurveyElement surveyElement = data.getSurveyElement();
		// Quick click only fires when an answer is being selected, never on deselection. This path
		// checks the model's quick-click support directly, without canQuickClick(), so coded
		// answers can quick click even when the subclass has not opted in.
		final boolean quickClick = isChecked && SurveyModel.supportsQuickClick(surveyElement);
		triggerReaction(quickClick);
	}

	protected void deselectCodedAnswers() {
		// Only the index is cleared. The additional input flag and the UI are left for the caller
		// to update.
		data.setSelectedCodedAnswerIndex(-1);
	}

	public boolean hasResponse() {
		final ISurveyElement surveyElement = data.getSurveyElement();
		// Only element type 5 reports no response.
		return surveyElement.getType() != 5;
	}

	public void prepareResponse() {
		final ISurveyElement surveyElement = data.getSurveyElement();
		final IChoiceAnswer[] codedAnswers = SurveyModel.getCodedAnswers(surveyElement);

		// When a coded answer is selected, only that answer is marked and the response text is
		// cleared to "". Otherwise all coded answers are unselected, and the subclass fills in its
		// own response.
		if (data.isCodedAnswerSelected()) {
			for (int index = 0; index < codedAnswers.length; index++) {
				codedAnswers[index].setSelected(index == data.getSelectedCodedAnswerIndex());
			}
			surveyElement.getResponse().setResponseText("");
			// Selected choices are stored before the hook runs, so subclasses can add to them
			// rather than overwrite them.
			surveyElement.getResponse().setSelectedChoices(codedAnswers);
			// Subclasses override prepareSurveyElementCodedAnswerResponse()
			// allowing to add additional response values if required.
			prepareSurveyElementCodedAnswerResponse();
		} else {
			for (int index = 0; index < codedAnswers.length; index++) {
				codedAnswers[index].setSelected(false);
			}
			surveyElement.getResponse().setSelectedChoices(codedAnswers);
			// Commit an additional text input to the response if available.
			if (SurveyModel.hasAdditionalTextInput(surveyElement) && data.isAdditionalTextInputEnabled()) {
				String additionalTextInput = data.getAdditionalTextInput();
				if (!StringUtil.isNullOrEmptyString(additionalTextInput)) {
					surveyElement.getResponse().setResponseText(additionalTextInput);
				} else {
					surveyElement.getResponse().setResponseText(null);
				}
			}
			prepareSurveyElementResponse();
		}
	}

	// MARK: - Obtain Device Capability Results

	/**
	 * Starts an activity for a result that is routed back to this content provider.
	 */
	protected void startActivityForResult(Intent intent, byte requestCode) {
		activity.startActivityForContentProviderResult(intent, contentProviderIndex, requestCode);
	}

	/**
	 * Maps a provider-local request code to the request code used by the activity.
	 */
	protected int prepareRequestCodeForContentProviderIntent(byte localRequestCode) {
		// Combines the provider index with the local code, so results can be routed back to this
		// provider.
		return activity.mapContentProviderRequestCode(contentProviderIndex, localRequestCode);
	}

	// MARK: - Framework Reaction Handling

	/**
	 * Process a framework reaction command.
	 * 
	 * @param action
	 *            - The command by which the framework will interpret it
	 */
	protected void processCommand(int action) {
		activity.processCommand(action);
	}

	/**
	 * Process a framework reaction command.
	 * 
	 * @param action
	 *            - The command by which the framework will interpret it
	 * @param param
	 */
	protected void processCommand(int action, Bundle param) {
		activity.processCommand(action, param);
	}

	/**
	 * This property causes most questions to trigger a "quickclick" reaction to immediately proceed
	 * to the next question.
	 * 
	 * @return {@code true} if the quickclick reaction property should be evaluated. Unless
	 *         overwritten this returns will always return {@code false}.
	 */
	protected boolean canQuickClick() {
		return false;
	}

	/**
	 * Determines whether this property will support quickclick for a given question
	 * 
	 * @return whether or not quickclick is possible
	 */
	public boolean triggerQuickClick() {
		final ISurveyElement surveyElement = data.getSurveyElement();
		// Both conditions are required: the subclass must opt in through canQuickClick() and the
		// element model must support quick click.
		return canQuickClick() && SurveyModel.supportsQuickClick(surveyElement);
	}

	/**
	 * Performed when reaction triggers have been handled. Subclasses can override and perform
	 * additional actions.
	 */
	public void didTriggerReaction() {

	}

	/** Triggers the quick-click behavior if specified by the question. */
	protected final void triggerReaction() {
		triggerReaction(triggerQuickClick());
	}

	/**
	 * Updates the user interface to reflect the current value or triggers  a quick click.
	 * Single response questions, for example, will not  immediately progress to the next page
	 * unless this triggerQuickClick() is called.
	 * 
	 * @param triggerQuickClick - if true will perform a quickclick if the question supports it
	 */
	protected void triggerReaction(boolean triggerQuickClick) {
		// There are three paths. A standalone element runs command 1 on quick click and then
		// invalidates. A composite member with ad-hoc evaluation only notifies a composite
		// reaction, with no quick click and no invalidation. Any other composite member notifies a
		// composite quick click when requested, and always invalidates.
		if (!isPartOfComposite) {
			if (triggerQuickClick) {
				processCommand(1);
			}
			invalidateResponseSection();
		} else if (ElementPropertiesReader.getBoolValue(getSurveyElementModel(),
				"questioning_question_composite_adhoc_evaluation", false)) {
			// if composite supports question.<questionnamespace>.composite_adhoc_evaluation,
			// ad-hoc evaluation should be performed after the value has been changed.
			notifyTriggerCompositeReaction();
		} else {
			// if composite does not support question.<questionnamespace>.composite_adhoc_evaluation
			// we simply do quickclick if supported, otherwise nothing will happen.
			if (triggerQuickClick) {
				notifyTriggerCompositeQuickClick();
				invalidateResponseSection();
			} else {
				invalidateResponseSection();
			}
		}
	}

	/**
	 * Debounces reactions: every call increments change_count and schedules a decrement after
	 * composite_reaction_delay, and only the run that brings the counter back to zero calls
	 * triggerReaction(). Three calls in quick succession therefore produce a single reaction, one
	 * delay after the last call. The counter must be touched only by this method and its runnable,
	 * or the zero check never matches.
	 */
	protected void triggerReaction_withDelay() {
		change_count += 1;
		Runner.executeWithDelay(new Runnable() {
			@Override
			public void run() {
				change_count -= 1;
				if (change_count == 0) {
					triggerReaction();
				}
			}
		}, composite_reaction_delay);
	}

	private int change_count = 0;

	/**
	 * @return {@code true} if this provider has a pending reactive trigger. A pending reactive
	 *         trigger is something that causes an immediate re-evaluation of the data model of this
	 *         provider's whole framework question hierarchy.
	 */
	public boolean hasPendingReactiveTrigger() {
		return pendingCompositeReactionTrigger;
	}

	public void setPendingCompositeReactionTrigger(boolean pendingCompositeReactionTrigger) {
		this.pendingCompositeReactionTrigger = pendingCompositeReactionTrigger;
	}

	// MARK: - Events Listener Forwarding

	@Override
	public final void onItemClicked(int index, View view) {
		// Clicks on the first text section row and on the additional input field are consumed
		// here. They never reach the response or coded answer handlers.
		if ((index == getSurveyElementTextSectionIndex()) || getAdditionalUserInputSectionRange().contains(index)) {
			return;
		}
		final Range codedAnswersRange = getCodedAnswersSectionRange();
		if (!codedAnswersRange.contains(index)) {
			// Forward the event to the particular response section for processing.
			onResponseItemClicked(getRelativeIndexInResponseSection(index), view);
		} else {
			onCodedAnswerItemClicked(getRelativeIndexInCodedAnswersSection(index), view);
		}
	}

	@Override
	public boolean onItemLongClicked(int index, View view) {
		if ((index == getSurveyElementTextSectionIndex()) || getAdditionalUserInputSectionRange().contains(index)) {
			return false;
		}
		final Range codedAnswersRange = getCodedAnswersSectionRange();
		// Coded answers have no long-click handling, so only response rows can report true.
		if (!codedAnswersRange.contains(index)) {
			// Forward the event to the particular response section for processing.
			return onResponseItemLongClicked(getRelativeIndexInResponseSection(index), view);
		}
		return false;
	}

	/**
	 * Click Event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponseItemClicked(int index, View view) {
		// Default implementation does nothing
	}

	/**
	 * Long Click Event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 * @param view
	 *            The view which was long clicked
	 * @return {@code true} if the event should be handled for click animation, {@code false}
	 *         otherwise.
	 */
	protected boolean onResponseItemLongClicked(int index, View view) {
		// Default implementation does nothing
		return false;
	}

	@Override
	public final boolean onEditorAction(int index, TextView v, int actionId, KeyEvent event) {
		return onResponseEditorAction(getRelativeIndexInResponseSection(index), v, actionId, event);
	}

	/**
	 * Editor action event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected boolean onResponseEditorAction(int index, TextView v, int actionId, KeyEvent event) {
		// Default implementation does nothing
		return false;
	}

	@Override
	public final void onTextChanged(int index, TextView view, CharSequence s, int start, int before, int count) {
		// Every text change is passed to the keyboard intercepter first, whichever section it
		// comes from.
		SurveyClickIntercepter.getInstance().getKeyboardIntercepter().onTextChanged(s, start, before, count);
		// The additional input field is handled here and its text is kept in the model, with null
		// stored as "". All other indices are forwarded to the response section as relative
		// indices.
		if (index == getAdditionalUserInputSectionIndex()) {
			CharSequence text = view.getText();
			data.setAdditionalTextInput((text == null) ? "" : text.toString());
		} else {
			onResponseTextChanged(getRelativeIndexInResponseSection(index), view, s, start, before, count);
		}
	}

	/**
	 * Text Changed event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponseTextChanged(int index, TextView view, CharSequence s, int start, int before, int count) {
		// Default implementation does nothing
	}

	@Override
	public final void onProgressChanged(int index, SeekBar seekBar, int progress, boolean fromUser) {
		onResponseProgressChanged(getRelativeIndexInResponseSection(index), seekBar, progress, fromUser);
	}

	@Override
	public void onStopTrackingTouch(int index, SeekBar seekBar) {
		// The reaction runs once when the slider is released, not on every progress change.
		triggerReaction();
	}

	/**
	 * Progress Changed event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponseProgressChanged(int index, SeekBar seekBar, int progress, boolean fromUser) {
		// Default implementation does nothing
	}

	@Override
	public final void onDateChanged(int index, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		onResponseDateChanged(getRelativeIndexInResponseSection(index), datePicker, year, monthOfYear, dayOfMonth);
	}

	/**
	 * Date Changed event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponseDateChanged(int index, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		// Default implementation does nothing
	}

	@Override
	public final void onTimeChanged(int index, TimePicker timePicker, int hourOfDay, int minute) {
		onResponseTimeChanged(getRelativeIndexInResponseSection(index), timePicker, hourOfDay, minute);
	}

	/**
	 * Time Changed event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponseTimeChanged(int index, TimePicker timePicker, int hourOfDay, int minute) {
		// Default implementation does nothing
	}

	@Override
	public final void onPolygonAdded(int index, HeatMapView heatMapView, HeatMapView.NormalizedPolygon polygon) {
		onResponsePolygonAdded(getRelativeIndexInResponseSection(index), heatMapView, polygon);
	}

	/**
	 * Polygon Added event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponsePolygonAdded(int index, HeatMapView heatMapView, HeatMapView.NormalizedPolygon polygon) {
		// Default implementation does nothing
	}

	@Override
	public final void onNoteBitmapAdded(int index, NoteView noteView, Bitmap bitmap) {
		onResponseNoteBitmapAdded(getRelativeIndexInResponseSection(index), noteView, bitmap);
	}

	/**
	 * Note Added event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponseNoteBitmapAdded(int index, NoteView noteView, Bitmap bitmap) {
		// Default implementation does nothing
	}

	@Override
	public void onNoteBitmapChanged(int index, NoteView noteView) {
		onResponseNoteBitmapChanged(getRelativeIndexInResponseSection(index), noteView);
	}

	/**
	 * Note Changed event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponseNoteBitmapChanged(int index, NoteView noteView) {
		// Default implementation does nothing
	}

	@Override
	public final void onNoteBitmapRemoved(int index, NoteView noteView) {
		onResponseNoteBitmapRemoved(getRelativeIndexInResponseSection(index), noteView);
	}

	/**
	 * Note Removed event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponseNoteBitmapRemoved(int index, NoteView noteView) {
		// Default implementation does nothing
	}

	@Override
	public final void onDropInGrid(int index, DragDropView view, String draggableTag, Point gridTag) {
		onResponseDropInGrid(getRelativeIndexInResponseSection(index), view, draggableTag, gridTag);
	}

	/**
	 * Drop Event In Grid, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponseDropInGrid(int index, DragDropView view, String draggableTag,
			Point gridTag) {
		// Default implementation does nothing
	}

	@Override
	public final void onDropInDock(int index, DragDropView view, String draggableTag) {
		onResponseDropInDock(getRelativeIndexInResponseSection(index), view, draggableTag);
	}

	/**
	 * Drop Event In Dock, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponseDropInDock(int index, DragDropView view, String draggableTag) {
		// Default implementation does nothing
	}

	@Override
	public final void onImapAreaClicked(int index, ImapView imapView, Integer spotPos, ImapView.Area areaTag) {
		onResponseImapAreaClicked(getRelativeIndexInResponseSection(index), imapView, spotPos, areaTag);
	}

	@Override
	public final void onFocusChanged(int index, View v, boolean hasFocus) {
		// The flag is updated before the keyboard decision. hideKeyboardIfNotUsedAnymore asks the
		// activity whether any provider still holds focus.
		data.setFocused(hasFocus);
		if (hasFocus) {
			Device.showKeyboardOnView(getContext(), v);
			onResponseTextInputFocusGained(index, v);
		} else {
			hideKeyboardIfNotUsedAnymore(v);
			onResponseTextInputFocusLost(index, v);
		}
	}

	/**
	 * Imap area click event, optionally overwritten by subclasses to handle events located in the
	 * {@code Response Section} only. The default implementation does nothing.
	 * 
	 * @param index
	 *            Local item position within the {@code Response Section}.
	 */
	protected void onResponseImapAreaClicked(int index, ImapView imapView, Integer spotPos, ImapView.Area areaTag) {
		// Default implementation does nothing
	}

	protected void onResponseTextInputFocusGained(int index, View v) {
		// Subclasses may override to implement additional behavior.
	}

	protected void onResponseTextInputFocusLost(int index, View v) {
		// A pending composite trigger fires when a text input loses focus. Subclasses overriding
		// this method must call super to keep that behaviour.
		if (pendingCompositeReactionTrigger) {
			notifyOnTriggerPendingCompositeReactionTrigger();
		}
		// Subclasses may override to implement additional behavior.
	}

	public boolean hasFocus() {
		return data.isFocused();
	}

	// MARK: - Android Keyboard Handling

	public boolean hasFocusableView() {
		// A subclass signals that it has a focusable view by overriding
		// indexOfFocusableViewInResponseSection() with a value other than -1.
		return indexOfFocusableViewInResponseSection() != -1;
	}

	/**
	 * Changes the visibility of the keyboard after a short delay depending on the focus state of
	 * this provider.
	 */
	private void handleKeyboardVisibilityForResponseSection(AbstractViewHolder holder, int index) {
		final ISurveyElement surveyElement = data.getSurveyElement();
		if (!SurveyUI.surveyElementUsesKeyboard(surveyElement)) {
			return;
		}
		// No keyboard handling while a coded answer is selected.
		if (data.isCodedAnswerSelected()) {
			return;
		}

		final View focusableView = holder.getFocusableView();
		if (focusableView == null) {
			return;
		}
		
		// The focus state is read when the runnable executes, not at bind time, so focus changes
		// made during binding are taken into account.
		Runner.executeWithDelay(new Runnable() {
			@Override
			public void run() {
				if (data.isFocused()) {
					Device.showKeyboardOnView(getContext(), focusableView);
				} else {
					hideKeyboardIfNotUsedAnymore(focusableView);
				}
			}
		}, 20);
	}

	protected void hideKeyboard(View view) {
		// The recycler view's window token is used to hide the keyboard, so the hide does not
		// depend on the window of the view passed in.
		final View rootView = activity.findViewById(R.id.survey_recycler_view);
		IBinder windowToken = rootView.getWindowToken();
		Device.hideKeyboard(activity, view, windowToken);
	}

	private void hideKeyboardIfNotUsedAnymore(final View view) {
		// The keyboard is hidden only when no provider in the activity still holds focus. This
		// keeps it open while focus moves between providers.
		if (!activity.hasProviderWithFocus()) {
			hideKeyboard(view);
		}
	}

	private void hideKeyboardIfNotUsedAnymoreAfterDelay(final View view) {
		// Only relevant for elements that are part of a composite.
		if (!isPartOfComposite) {
			return;
		}
		Runner.executeWithDelay(new Runnable() {
			@Override
			public void run() {
				hideKeyboardIfNotUsedAnymore(view);
			}
		}, SurveyUI.HIDE_KEYBOARD_DELAY);
	}

	protected void showKeyboardExplicit() {
		Device.showKeyboardOnWindow(activity, null);
	}

	/**
	 * Notifies that all populated data of the bound survey element has changed (e.g. validation
	 * message).
	 */
	protected void notifyDataSetChanged() {
		DataUpdateNotification.notifyDataSetChanged(activity, contentProviderIndex);
	}

	/** Notifies that a response view item's state has changed. */
	protected void notifyResponseItemChanged(int index) {
		notifyResponseItemRangeChanged(index, 1);
	}

	/** Notifies that a range of response view items' state has changed. */
	protected void notifyResponseItemRangeChanged(int index, int count) {
		// Response-relative indices are shifted by the response section start. For example,
		// relative index 1 with the response section at 4 notifies item 5.
		notifyContentItemRangeChanged(getResponseSectionRange().location + index, count);
	}

	/** Notifies that an arbitrary range of items' state has changed. */
	protected void notifyContentItemRangeChanged(int index, int count) {
		DataUpdateNotification.notifyItemRangeChanged(activity, contentProviderIndex, index, count);
	}

	/** Notifies that a response view item has been inserted at a certain index. */
	protected void notifyResponseItemInserted(int index) {
		notifyResponseItemRangeInserted(index, 1);
	}

	/** Notifies that a range of response view items has been inserted at a certain index. */
	protected void notifyResponseItemRangeInserted(int index, int count) {
		notifyContentItemRangeInserted(getResponseSectionRange().location + index, count);
	}

	/** Notifies that an arbitrary range of items has been inserted at a certain index. */
	protected void notifyContentItemRangeInserted(int index, int count) {
		DataUpdateNotification.notifyItemRangeInserted(activity, contentProviderIndex, index, count);
	}

	/** Notifies that a response view item has been removed at a certain index. */
	protected void notifyResponseItemRemoved(int index) {
		notifyResponseItemRangeRemoved(index, 1);
	}

	/** Notifies that a range of response view items has been removed at a certain index. */
	protected void notifyResponseItemRangeRemoved(int index, int count) {
		notifyContentItemRangeRemoved(getResponseSectionRange().location + index, count);
	}

	/** Notifies that an arbitrary range of items has been removed at a certain index. */
	protected void notifyContentItemRangeRemoved(int index, int count) {
		DataUpdateNotification.notifyItemRangeRemoved(activity, contentProviderIndex, index, count);
	}

	/**
	 * Notifies the activity that the section with all visible items except the question text element
	 * state has changed. This includes the {@code Response Section}, {@code Additional User Input
	 * Section} and {@code Coded Answers Section}.
	 */
	protected void notifyUpdateContentExceptText() {
		final int start = getResponseSectionRange().location;
		// Covers everything after the text section. In the example above, the range starts at 4
		// and has a count of 6, covering indices 4-9.
		final int count = getResponseSectionViewCount() + getAdditionalUserInputSectionViewCount()
				+ getCodedAnswersSectionViewCount();
		notifyContentItemRangeChanged(start, count);
	}

	/**
	 * Notifies the activity that this provider's currently active items have changed their
	 * navigable state.
	 */
	protected void notifyNavigableStateChanged() {
		DataUpdateNotification.notifyNavigableStateChanged(activity, contentProviderIndex);
	}

	/**
	 * Notifies the activity that the item inside the response section of this provider should gain
	 * focus.
	 */
	protected void notifyToGainFocus() {
		DataUpdateNotification.notifyItemToGainFocus(activity, contentProviderIndex);
	}

	protected void notifyOnStartEditingUserInput() {
		DataUpdateNotification.notifyOnStartEditingUserInput(activity, contentProviderIndex);
	}

	protected void notifyOnCancelPendingCompositeReactionTrigger() {
		DataUpdateNotification.notifyOnCancelPendingCompositeReactionTrigger(activity, contentProviderIndex);
	}

	protected void notifyOnTriggerPendingCompositeReactionTrigger() {
		DataUpdateNotification.notifyOnTriggerPendingCompositeReactionTrigger(activity, contentProviderIndex);
	}

	protected void notifyTriggerCompositeReaction() {
		DataUpdateNotification.notifyTriggerCompositeReaction(activity, contentProviderIndex);
	}

	protected void notifyTriggerCompositeQuickClick() {
		DataUpdateNotification.notifyTriggerCompositeQuickClick(activity, contentProviderIndex);
	}

	public byte permissionRequestCode() {
		return -1;
	}

	public void permissionsChecked(byte requestCode, String[] permissions, boolean allGranted) {
		// Does nothing...
	}

	public void contentProviderStartPermissionsChecked(int requestCode, String[] permissions, boolean allGranted) {
		// Does nothing...
	}

	// MARK: - Lifecycle

	public void onStart() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onActivityResult(byte requestCode, int resultCode, Intent data) {
	}
}
