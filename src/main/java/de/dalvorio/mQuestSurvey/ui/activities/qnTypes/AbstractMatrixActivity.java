/*
 * Builds the shared screen and answer logic for matrix questions: a header row of answer-column
 * labels, then one row per sub-question with a label cell and one check box or radio button per
 * column. Before any view is created, column widths in pixels are worked out from the display
 * width, the configured or measured question text width and a density-scaled minimum. The widths
 * are kept in fields and can be re-applied later to every registered view. A click on a cell
 * enforces the row's selection rules, rebuilds the row response from the button states and hands
 * the row question to the questioning controller. Subclasses build the header and rows through the
 * abstract hooks, and a running cell index keeps backgrounds, separators and the optional audio
 * column in step.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.mese.types.CompositeActionEvent;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.MatrixModel;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.MatrixRowModel;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Base class for single and multi matrix activities.
 * 
 * A matrix consists of two major areas:
 * <ol>
 * <li>Matrix header: consists of an integrated question text ( CompositeQuestion.getText()) and a row with choices which are used
 * at the columns of the matrix. Each choice in the header describes the sub questions of the columns.</li>
 * <li>Matrix rows and selections: each row in a matrix area describes a sub question ( consisting of a question and a choice-list
 * of selection answers)</li>
 * </ol>
 * The general layout will be like this matrix-type/multi-choice
 * 
 *                             HeaderEigenschaft 1 |  HeaderEigenschaft 2 | HeaderEigenschaft 3 |
 * Our question #1.                [ ]                    [X]                    [ ] 
 * Our question #2.                [X]                    [ ]                    [X]
 * |--------------|--------------------------------------|---------------------|--------------------|
 * Header column 1        Header column 2             Header column 3   Header column 4   Header column 5
 */
public abstract class AbstractMatrixActivity extends AbstractQuestionTypeActivity {
	/** Add selection colors for the chess board effect of the matrix choices */
	protected final boolean SELECTION_CHESS_FIELD = true;
	/** Color definitions for the UI components of the matrix */
	protected final int HEADER_EMPTY_CELL_COLOR = Color.WHITE;
	/**
	 * Header label cells alternate between these two colors by the parity of their cell index, as
	 * applied in applyColorForHeaderLabel.
	 */
	protected final int HEADER_LABEL_COLOR_1 = Color.parseColor("#B4B4B4");
	protected final int HEADER_LABEL_COLOR_2 = Color.WHITE;
	/**
	 * Row-level colors: applyRowLayoutBackgroundColor picks one by row parity. The COL_ pair below
	 * is the cell-level color that createContainerForView lays over even-indexed cells, which
	 * gives the chess board pattern.
	 */
	protected final int ROW_SELECTION_COLOR_1 = Color.parseColor("#ECECEC");
	protected final int ROW_SELECTION_COLOR_2 = Color.WHITE;
	protected final int COL_SELECTION_COLOR_1 = Color.parseColor("#D2D2D2");
	protected final int COL_SELECTION_COLOR_2 = Color.parseColor("#ECECEC");

	/**
	 * Error colors replace the normal row colors when a row fails validation. The _DARKER pair is
	 * used for individual cells, so the chess board pattern stays visible on an error row.
	 */
	protected final int ROW_VALIDATION_ERROR_COLOR_1 = Color.parseColor("#F75353");
	protected final int ROW_VALIDATION_ERROR_COLOR_2 = Color.parseColor("#F97A7A");
	protected final int ROW_VALIDATION_ERROR_COLOR_1_DARKER = Color.parseColor("#F64646");
	protected final int ROW_VALIDATION_ERROR_COLOR_2_DARKER = Color.parseColor("#F86868");

	/**
	 * Width in pixels of the vertical borders from createVerticalBorder. BORDER_COLOR is parsed
	 * each time a border is created.
	 */
	protected static final int BORDER_THICKNESS = 2;
	protected static final String BORDER_COLOR = "#BABABA";

	protected final int TEXT_VIEW_MARGIN = 5;

	/**
	 * Content descriptions of the audio image button; the checked variant is set when the row's
	 * audio question already has a response.
	 */
	protected final String AUDIO_BUTTON_CONTENT_DESCRIPTION = "button_audio_unchecked";
	protected final String AUDIO_BUTTON_CHECKED_CONTENT_DESCRIPTION = "button_audio_checked";
	/**
	 * Fixed pixel width of the audio column. getAvailableDisplayWidth subtracts it from the screen
	 * width when audio follow-ups exist, so the other columns share only the remaining space.
	 */
	protected final int AUDIO_COL_WIDTH = 50;

	/**
	 * Tag attached to a choice button which stores its coordinate in the matrix defined by (rowIndex, columnIndex).
	 * 
	 * For internal use only.
	 */
	class MatrixChoiceTag {
		/**
		 * Row index into selectionList and the row model list; the column index is the button's
		 * position in that row's list.
		 */
		private final int rowIndex;
		private final int columnIndex;

		public MatrixChoiceTag(int rowIndex, int columnIndex) {
			this.rowIndex = rowIndex;
			this.columnIndex = columnIndex;
		}

		public int getRowIndex() {
			return rowIndex;
		}

		public int getColumnIndex() {
			return columnIndex;
		}
	}

	/**
	 * Rebuilt from the current composite question on every initChoiceAnswerContainer call, and
	 * read by nearly every method here.
	 */
	protected MatrixModel matrixModel;
	/**
	 * Kept so calculateAndAsignColumnWidth can resize the empty header cell above the question
	 * column; null until setUpFirstHeaderEmptyCell has run.
	 */
	protected LinearLayout firstHeaderLayout = null;
	/**
	 * Every header label and row label layout created by the helpers is added to these lists so
	 * its width can be reset by calculateAndAsignColumnWidth.
	 */
	protected List<LinearLayout> headerLabelLayoutList = new ArrayList<LinearLayout>();
	protected List<LinearLayout> rowLabelLayoutList = new ArrayList<LinearLayout>();
	protected List<List<CompoundButton>> selectionList = new ArrayList<List<CompoundButton>>(); // All selection choices for a matrix
																								// are registered in this list. The
																								// first list belongs to the first
																								// row of columns.

	/* #### MATRIX COORDINATE SYSTEM ############################################################################# */
	protected abstract void initializeMatrixHeaderUI(LinearLayout headerLayout);

	/**
	 * Subclasses must add one list to selectionList per row before creating that row's buttons
	 * with createCompoundButton, because createCompoundButton appends to
	 * selectionList.get(rowIndex).
	 */
	protected abstract void initializeMatrixRowsUI(LinearLayout radioGroup);

	/**
	 * Receives the available width and the question column width, and returns a proposed width for
	 * each answer column. calcColWidths may still widen it to the minimum or replace it with an
	 * even split.
	 */
	protected abstract int getAnswerColumnWidth(int availableWidth, int qnCol);

	/* #### COLUMN WIDTH CALCULATION ########################################################## */

	private final int MIN_COLUMN_WIDTH = 42;

	/**
	 * Pixel widths set by calcColWidths; views created afterwards read them at creation time. They
	 * start at the unscaled minimum of 42.
	 */
	protected int COLUMN_WIDTH = MIN_COLUMN_WIDTH;
	protected int FIRST_COLUMN_WIDTH = MIN_COLUMN_WIDTH;

	/**
	 * Scales the 42 dp minimum to pixels but never returns less than 42. Density 2.0 gives 84;
	 * density 0.75 gives 31, which is raised to 42.
	 */
	protected int getMinColWidth() {
		float scale = getResources().getDisplayMetrics().density;
		int minColWidth = (int) (MIN_COLUMN_WIDTH * scale);
		return Math.max(minColWidth, MIN_COLUMN_WIDTH);
	}

	/**
	 * Calculates the width of the question column (COL 1) and of the answer columns in pixels.
	 * */
	protected void calcColWidths() {
		// Worked example with 720 px available, 5 answer columns, a proposal of 60 px and a
		// minimum of 84: 60 < 84 lifts each answer column to 84 and leaves 720 - 420 = 300 for the
		// question column. With 10 columns at 84 the question column would be -120, so the second
		// check splits evenly: 720 / 11 = 65 per answer column and 720 - 650 = 70 for the question
		// column.
		int totalWidth = getAvailableDisplayWidth();
		int qnColW;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			qnColW = getOptimalQuestionColumnWidth(matrixModel.getQuestionColumnPortraitWidth(), totalWidth);
		else
			qnColW = getOptimalQuestionColumnWidth(matrixModel.getQuestionColumnLandscapeWidth(), totalWidth);

		int anWidth = getAnswerColumnWidth(totalWidth, qnColW);
		// The question column always takes the remainder after the answer columns. So the question
		// column width computed above only affects the result through the subclass's
		// getAnswerColumnWidth.
		int qnWidth = totalWidth - (matrixModel.getAnswerColumnCount() * anWidth);
		int minColWidth = getMinColWidth();

		if (anWidth < minColWidth) { // ... all columns are shrunk to minimum, qn-col gets all free space
			anWidth = minColWidth;
			qnWidth = totalWidth - (matrixModel.getAnswerColumnCount() * anWidth);
		}
		if (qnWidth < minColWidth) { // ... distribute width homogeneously across all columns (incl. qn-col)
			anWidth = totalWidth / (matrixModel.getAnswerColumnCount() + 1);
			qnWidth = totalWidth - (matrixModel.getAnswerColumnCount() * anWidth);
		}
		FIRST_COLUMN_WIDTH = qnWidth;
		COLUMN_WIDTH = anWidth;
	}

	protected int getAvailableDisplayWidth() {
		// The audio column is taken off the full screen width in pixels, so the question and
		// answer columns together fill exactly what is left.
		return getResources().getDisplayMetrics().widthPixels - (matrixModel.hasAudioFollowUpQuestions() ? AUDIO_COL_WIDTH : 0);
	}

	/**
	 * A positive configured value is a percentage of the area width in integer arithmetic, e.g. 30
	 * of 720 gives 216. Otherwise the widest line among all row question texts plus 10 px padding
	 * is used. The result is never below getMinColWidth; with no rows the measured width is -1 +
	 * 10, so the minimum applies.
	 */
	protected int getOptimalQuestionColumnWidth(int configuredColWidth, int totalAreaWidth) {
		int qnColW;
		if (configuredColWidth > 0)
			qnColW = (int) (totalAreaWidth * configuredColWidth / 100);
		else {
			// determine the maximum appearing question text and its (minimum) width
			java.util.List<String> optimalColTextRepresentation = new java.util.ArrayList<String>();
			for (Object rowModel : matrixModel.getRowModelList())
				optimalColTextRepresentation.add(((MatrixRowModel) rowModel).getRowQuestion().getText());
			qnColW = getMaxTextWidth(optimalColTextRepresentation) + 10/* RL padding */;
		}
		return Math.max(qnColW, getMinColWidth());
	}

	/**
	 * Measures a single line in pixels with the default typeface at the size the labels will use,
	 * so measured and displayed widths match. The result is rounded up so the text is not clipped.
	 */
	protected int getTextWidth(String text) {
		TextPaint textPaint = new TextPaint();
		textPaint.setTypeface(Typeface.DEFAULT);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Integer fontSize = FontUtils.getFontSize(this); // null until the user chose one: the labels keep the default
		float fontSizeInPixels = fontSize != null ? fontSize.intValue() * displayMetrics.scaledDensity : new TextView(this).getTextSize();
		textPaint.setTextSize(fontSizeInPixels);
		return (int) Math.ceil(textPaint.measureText(text));
	}

	protected int getMaxTextWidth(java.util.List<String> textList) {
		return getMaxTextWidth(textList, false);
	}

	/**
	 * Newlines become <br/> before HTML parsing so that they survive as line breaks in the plain
	 * text. Markup is stripped, and each line (or each word when onWordBasis is true) is measured.
	 * Returns the widest piece, or -1 for an empty list.
	 */
	protected int getMaxTextWidth(java.util.List<String> textList, boolean onWordBasis) {
		int width = -1;
		for (String text : textList) {
			text = Html.fromHtml(text.replaceAll("\\n", "<br/>")).toString();
			for (String s : text.split(onWordBasis ? "\\s+" : "\\n"))
				width = Math.max(width, getTextWidth(s));
		}
		return width;
	}

	/* #### EVENT LISTENERS ####################################################################################### */
	@Override
	public void onQuestionUpdate(final int type) {
		// catch the update events of the CompositeQuestion's contained questions
		super.onQuestionUpdate(type);
		// and handle them appropriately
		java.util.Vector actionEvents = ((ICompositeQuestion) currentSurveyElement).getActionEvents();
		// Each pending composite action event is handled in list order. An event list holding the
		// rebuild type more than once rebuilds the matrix each time.
		if ((actionEvents != null) && (actionEvents.size() > 0)) {
			Iterator actionEventIterator = actionEvents.iterator();
			while (actionEventIterator.hasNext()) {
				final CompositeActionEvent actionEvent = (CompositeActionEvent) actionEventIterator.next();
				switch (actionEvent.getType()) {
				case 124:
					// ... rebuild the matrix content
					updateContent();
					break;
				case 125:
					// ... a question must be displayed as inline UI element
					super.showInlineQuestion(actionEvent.getQuestion());
					break;
				default:
					// unknown action events are only logged
					log.error("onQuestionUpdate with unknown composite action-event-type!");
				}
			}
		}
	}

	/* #### VIEW CONTENT GENERATION ############################################################################### */
	@Override
	protected void initChoiceAnswerContainer() {
		// The model is recreated and both containers are cleared first, so a rebuild does not
		// stack a second header or a second set of rows onto the old views.
		matrixModel = new MatrixModel((ICompositeQuestion) currentSurveyElement);
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.qntype_matrix_header_layout);
		LinearLayout radioGroup = (LinearLayout) findViewById(R.id.mquest_matrix_selction_layout);

		headerLayout.removeAllViews();
		radioGroup.removeAllViews();

		initializeUI(headerLayout, radioGroup);
		FontUtils.applyFontCustomization(findViewById(R.id.mquest_matrix_question_scroller));
	}

	@Override
	public void updateContent() {
		// The matrix views are rebuilt before the base class update runs, so that update sees the
		// new content.
		initChoiceAnswerContainer();
		super.updateContent();
	}

	private void initializeUI(LinearLayout headerLayout, LinearLayout radioGroup) {
		// Widths must be computed before the header and rows are built, because the cell factories
		// copy FIRST_COLUMN_WIDTH and COLUMN_WIDTH into their layout params when they create each
		// view.
		calcColWidths();
		((IBQuestion) currentSurveyElement).setText(matrixModel.getMatrixQuestionText());
		initializeMatrixHeaderUI(headerLayout);
		initializeMatrixRowsUI(radioGroup);
	}

	/**
	 * Recomputes the widths and writes them into the layout params of every registered view. Each
	 * choice button's parent is assumed to be the LinearLayout that createContainerForView wrapped
	 * it in, so the width lands on the cell and not on the button.
	 */
	protected void calculateAndAsignColumnWidth() {
		calcColWidths();

		if (firstHeaderLayout != null) {
			firstHeaderLayout.getLayoutParams().width = FIRST_COLUMN_WIDTH;
		}

		for (LinearLayout headerLabelLayout : headerLabelLayoutList) {
			headerLabelLayout.getLayoutParams().width = COLUMN_WIDTH;
		}

		for (LinearLayout rowLabelLayout : rowLabelLayoutList) {
			rowLabelLayout.getLayoutParams().width = FIRST_COLUMN_WIDTH;
		}

		for (List<CompoundButton> list : selectionList) {
			for (CompoundButton choiceButton : list) {
				LinearLayout currentLayout = (LinearLayout) choiceButton.getParent();
				currentLayout.getLayoutParams().width = COLUMN_WIDTH;
			}
		}
	}

	/**
	 * For each row, appends the selection response and then, if the row has an audio question, its
	 * audio response. The vector therefore interleaves rows and their audio answers in row order.
	 */
	protected void prepareResponseWithAudio(Vector<ISurveyElementResponse> surveyElementResponses) {
		for (int rowIndex = 0; rowIndex < selectionList.size(); rowIndex++) {
			ISurveyElementResponse rowSurveyElementResponse = getPreparedMatrixRowSelectionResponse(rowIndex);
			surveyElementResponses.add(rowSurveyElementResponse);

			ISurveyElementResponse rowAudioSurveyElementResponse = getPreparedMatrixRowAudioResponse(rowIndex);
			if (rowAudioSurveyElementResponse != null) {
				surveyElementResponses.add(rowAudioSurveyElementResponse);
			}
		}
	}

	@Override
	protected void prepareQuestionDependingResponse() {
		// Any previous response list is replaced; only selection responses are added, one per row
		// in selectionList order, with no audio responses.
		Vector<ISurveyElementResponse> compositeResponseList = initCompositeResponseList();

		for (int rowIndex = 0; rowIndex < selectionList.size(); rowIndex++) {
			ISurveyElementResponse rowSurveyElementResponse = getPreparedMatrixRowSelectionResponse(rowIndex);
			compositeResponseList.add(rowSurveyElementResponse);
		}
	}

	protected Vector<ISurveyElementResponse> initCompositeResponseList() {
		// Hands a new empty vector to the composite response and returns that same vector for the
		// caller to fill.
		ICompositeResponse compositeResponse = (ICompositeResponse) currentSurveyElement.getResponse();
		Vector<ISurveyElementResponse> surveyResponses = new Vector<ISurveyElementResponse>(); // container for the responses of
																								// each MatrixRow
		compositeResponse.setCompositeResponseList(surveyResponses);
		return surveyResponses;
	}

	/**
	 * Button positions map one-to-one onto the row's choice answer array, so a row must not have
	 * more buttons than answers. A checked button marks its answer selected and includes it. An
	 * unchecked button marks its answer unselected and includes it only when the answer's survey
	 * element id differs from the row question id. Example: three buttons, only the first checked,
	 * all answers owned by the row question: the result holds just the first answer. The row
	 * question's own response object is updated and returned.
	 */
	protected ISurveyElementResponse getPreparedMatrixRowSelectionResponse(int rowIndex) {
		List<CompoundButton> choiceButtonList = selectionList.get(rowIndex);
		MatrixRowModel matrixRowModel = (MatrixRowModel) matrixModel.getRowModelList().get(rowIndex);

		ISurveyElementResponse rowSurveyElementResponse = matrixRowModel.getRowQuestion().getResponse();
		List<IChoice> selectedChoices = new ArrayList<IChoice>();
		int columnIndex = 0;

		for (CompoundButton choiceButton : choiceButtonList) {
			IChoiceAnswer itemChoice = matrixRowModel.getRowChoiceAnswers()[columnIndex];
			if (choiceButton.isChecked()) {
				itemChoice.setSelected(true);
				selectedChoices.add(itemChoice);
			} else {
				if (itemChoice.getSurveyElementId() != matrixRowModel.getRowQuestion().getQuestionId()) {
					itemChoice.setSelected(false);
					selectedChoices.add(itemChoice);
				}
			}
			columnIndex++;
		}
		rowSurveyElementResponse.setSelectedChoices(selectedChoices.toArray(new IChoiceAnswer[selectedChoices.size()]));

		return rowSurveyElementResponse;
	}

	protected void applySeparator(View view) {
		// Nothing happens when the decoded resource carries no nine-patch chunk.
		final Bitmap patch = BitmapFactory.decodeResource(getResources(), R.drawable.matrix_separator);
		byte[] chunk = patch.getNinePatchChunk();
		boolean result = NinePatch.isNinePatchChunk(chunk);
		if (result == true) {
			// layer the separator nine-patch on top of the existing background
			final Drawable background = view.getBackground();
			NinePatchDrawable separatorPatch = new NinePatchDrawable(getResources(), patch, chunk, new Rect(), null);
			// Any existing background goes beneath the separator so the cell color stays visible;
			// a view without a background gets the separator alone.
			List<Drawable> backgroundLayers = new ArrayList<Drawable>();
			if (background != null) {
				backgroundLayers.add(background);
			}
			backgroundLayers.add(separatorPatch);
			view.setBackgroundDrawable(new LayerDrawable(
					backgroundLayers.toArray(new Drawable[backgroundLayers.size()])));
		}
	}

	/**
	 * The element property names how many trailing columns are set apart, with a default of 0. A
	 * separator is drawn at index column count minus that value. Example: 5 columns and a value of
	 * 2 put it on index 3. With 0, only an index equal to the column count matches.
	 */
	protected boolean showSeparator(int columnIndex, int numberOfColumns) {
		final ElementPropertiesReader propertiesReader = new ElementPropertiesReader(currentSurveyElement.getElementProperties());
		final int separatedLastColumns = propertiesReader.getElementProperty(
				"questioning_chapter_composite_matrix_separate_last_column", 0);
		final int columnNumber = numberOfColumns - separatedLastColumns;

		return columnIndex == columnNumber;
	}

	protected LinearLayout setUpHeaderAnswerColumns(int colIndex, String html, int columnWidth) {

		// The link movement method lets links in the HTML header text be tapped.
		final TextView headerTextView = new TextView(this);
		headerTextView.setMovementMethod(LinkMovementMethod.getInstance());
		headerTextView.setText(getHtmlText(html));
		final LinearLayout.LayoutParams headerTxtParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerTxtParams.gravity = Gravity.CENTER;
		headerTextView.setGravity(Gravity.CENTER);

		headerTextView.setLayoutParams(headerTxtParams);

		// Display the button and the text in the layout
		LinearLayout headerLabelLayout = new LinearLayout(this);

		// Registered so calculateAndAsignColumnWidth can resize it later. Note that the caller's
		// columnWidth is used here at creation time, not COLUMN_WIDTH.
		headerLabelLayoutList.add(headerLabelLayout);

		headerLabelLayout.setGravity(Gravity.CENTER);

		final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		linearLayoutParams.gravity = Gravity.CENTER;
		linearLayoutParams.width = columnWidth;
		headerLabelLayout.setLayoutParams(linearLayoutParams);
		headerLabelLayout.addView(headerTextView);

		return headerLabelLayout;
	}

	protected void setUpFirstHeaderEmptyCell(LinearLayout headerLayout) {
		// Stored in firstHeaderLayout so a later width recalculation can reach it.
		firstHeaderLayout = new LinearLayout(this);

		final LinearLayout.LayoutParams firstHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		firstHeaderParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		firstHeaderParams.width = FIRST_COLUMN_WIDTH;
		firstHeaderLayout.setLayoutParams(firstHeaderParams);
		firstHeaderLayout.setBackgroundColor(HEADER_EMPTY_CELL_COLOR);
		headerLayout.addView(firstHeaderLayout);
	}

	/**
	 * The cell index continues from the caller's value and the next free index is returned, so
	 * later cells such as the audio header keep the alternating color pattern. Example: starting
	 * at 1 with 3 labels uses 1, 2, 3 and returns 4.
	 */
	protected int setUpHeaderRowLabels(LinearLayout headerLayout, int labelCellIndex) {
		for (String headerLabelText : matrixModel.getAnswerColumnHeaderLabels()) {
			final LinearLayout headerLabelLayout = setUpHeaderAnswerColumns(labelCellIndex, headerLabelText, COLUMN_WIDTH);
			headerLayout.addView(headerLabelLayout);
			applyColorForHeaderLabel(labelCellIndex, matrixModel.getAnswerColumnHeaderLabels().size(), headerLabelLayout);
			labelCellIndex++;
		}
		return labelCellIndex;
	}

	protected void applyColorForHeaderLabel(int labelCellIndex, LinearLayout headerLabelLayout) {
		// Passing -1 skips the separator check; only the background color alternates.
		applyColorForHeaderLabel(labelCellIndex, -1, headerLabelLayout);
	}

	protected void applyColorForHeaderLabel(int labelCellIndex, int numberOfLabels, LinearLayout headerLabelLayout) {
		if ((labelCellIndex % 2) == 0) {
			headerLabelLayout.setBackgroundColor(HEADER_LABEL_COLOR_1);
		} else {
			headerLabelLayout.setBackgroundColor(HEADER_LABEL_COLOR_2);
		}

		if ((numberOfLabels >= 0) && showSeparator(labelCellIndex, numberOfLabels)) {
			applySeparator(headerLabelLayout);
		}
	}

	protected LinearLayout setUpSingleRowLayout() {

		LinearLayout choiceAnswerLayout = new LinearLayout(this);
		// 0 is a horizontal orientation for LinearLayout.
		choiceAnswerLayout.setOrientation(0);
		choiceAnswerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return choiceAnswerLayout;
	}

	protected void removeQuestionTextViewWithoutText() {
		// A null or empty matrix question text hides the text view completely, so it takes no
		// space.
		if (matrixModel.getMatrixQuestionText() == null || matrixModel.getMatrixQuestionText().equals("")) {
			View textView = findViewById(R.id.matrix_question_text);
			textView.setVisibility(View.GONE);
		}
	}

	protected LinearLayout createLabelTextView(String labelText, int verticalGravity, int columnWidth) {
		// we are displaying label Text
		TextView rowLabel = new TextView(this);
		int gravity = verticalGravity | Gravity.CENTER_VERTICAL;
		rowLabel.setGravity(gravity);
		rowLabel.setMovementMethod(LinkMovementMethod.getInstance());
		// Raw newlines are ignored by HTML parsing, so they are turned into <br/> first. The same
		// spanned text becomes the content description for accessibility.
		Spannable html = getHtmlText(labelText.replaceAll("\n", "<br/>"));
		rowLabel.setText(html);
		rowLabel.setContentDescription(html);

		final LinearLayout.LayoutParams rowLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rowLabelParams.gravity = gravity;
		rowLabelParams.rightMargin = 5;
		rowLabelParams.leftMargin = 5;
		rowLabel.setLayoutParams(rowLabelParams);

		// Display the button and the text in the layout
		LinearLayout rowLabelLayout = new LinearLayout(this);
		// Registered so the label's width follows later recalculations; its minimum height comes
		// from a dimension resource.
		rowLabelLayoutList.add(rowLabelLayout);
		rowLabelLayout.setGravity(gravity);

		rowLabelLayout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.matrix_row_min_height));
		final LinearLayout.LayoutParams rowLabelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rowLabelLayoutParams.gravity = gravity;
		rowLabelLayoutParams.width = columnWidth;
		rowLabelLayout.setLayoutParams(rowLabelLayoutParams);
		rowLabelLayout.addView(rowLabel);

		return rowLabelLayout;
	}

	/**
	 * Type 2 gives check boxes and any other type gives radio buttons. The buttons sit in separate
	 * cell layouts rather than a RadioGroup, so one-per-row exclusivity is enforced in
	 * handleMatrixChoiceClickEvent. Buttons must be created in column order, because their
	 * position in the row list is treated as the column index.
	 */
	protected LinearLayout createCompoundButton(final int rowIndex, boolean hasError, int columnIndex, IChoice choice) {
		// we are setting rows
		CompoundButton compoundButton;

		// check boxes for multi choice, radio buttons otherwise
		if (matrixModel.getType() == 2) {
			compoundButton = new CheckBox(this);
		} else {
			compoundButton = new RadioButton(this);
		}

		// add it to the list so we need it if we are now clicking the name of the questions
		selectionList.get(rowIndex).add(compoundButton);

		// add the tag for identification when we are clicking it later
		compoundButton.setTag(new MatrixChoiceTag(rowIndex, columnIndex));
		compoundButton.setGravity(Gravity.CENTER);

		// creating the layout parameters for the RadioButton we are adding
		final LinearLayout.LayoutParams compoundButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		compoundButtonParams.gravity = Gravity.CENTER;
		compoundButton.setLayoutParams(compoundButtonParams);

		// The initial state comes from the model's choice, so a rebuild shows earlier answers.
		compoundButton.setChecked(choice.isSelected());

		LinearLayout choiceAnswerLayout = createContainerForView(compoundButton, hasError, rowIndex, columnIndex, COLUMN_WIDTH);

		choiceAnswerLayout.setClickable(true);
		final CompoundButton button = compoundButton;

		// A tap anywhere in the cell is forwarded to the button's performClick, which toggles the
		// button and then runs its click listener. The whole cell therefore behaves like the
		// button.
		choiceAnswerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				button.performClick();
			}
		});

		compoundButton.setOnClickListener(new View.OnClickListener() {
			// Whenever a button is clicked.
			public void onClick(View arg0) {
				handleMatrixChoiceClickEvent(rowIndex, button);
			}
		});
		return choiceAnswerLayout;
	}

	/**
	 * Row-level background: parity picks one of two colors and an error swaps in the validation
	 * color of the same parity.
	 */
	protected void applyRowLayoutBackgroundColor(int rowQuestionIndex, LinearLayout rowLayout, boolean hasError) {
		// apply chess field color
		if ((rowQuestionIndex % 2) == 0) {
			if (hasError) {
				rowLayout.setBackgroundColor(ROW_VALIDATION_ERROR_COLOR_1);
			} else {
				rowLayout.setBackgroundColor(ROW_SELECTION_COLOR_1);
			}

		} else {
			if (hasError) {
				rowLayout.setBackgroundColor(ROW_VALIDATION_ERROR_COLOR_2);
			} else {
				rowLayout.setBackgroundColor(ROW_SELECTION_COLOR_2);
			}
		}
	}

	/**
	 * Cell-level counterpart of applyRowLayoutBackgroundColor, with the same parity and error
	 * rules but using the column and darker error colors.
	 */
	protected void applyBackgroundColor(int rowQuestionIndex, boolean hasError, LinearLayout choiceAnswerLayout) {
		// coloring of the cells for the right background
		if ((rowQuestionIndex % 2) == 0) {
			if (hasError) {
				choiceAnswerLayout.setBackgroundColor(ROW_VALIDATION_ERROR_COLOR_1_DARKER);
			} else {
				choiceAnswerLayout.setBackgroundColor(COL_SELECTION_COLOR_1);
			}
		} else {
			if (hasError) {
				choiceAnswerLayout.setBackgroundColor(ROW_VALIDATION_ERROR_COLOR_2_DARKER);
			} else {
				choiceAnswerLayout.setBackgroundColor(COL_SELECTION_COLOR_2);
			}

		}
	}

	/**
	 * Runs after the button has already toggled itself. For type 1, a newly checked radio button
	 * clears the whole row and is re-checked. For type 2, checking an exclusive column clears the
	 * row, while checking any other column clears only the exclusive ones. Example: columns 0 and
	 * 1 checked, then exclusive column 3 is clicked: only 3 stays checked. Clicking 1 afterwards
	 * unchecks 3. The row response is then rebuilt from all buttons and the row question goes to
	 * the controller.
	 */
	protected void handleMatrixChoiceClickEvent(final int rowIndex, final CompoundButton compoundButtonCouldBeRemoved) {

		MatrixChoiceTag tag = (MatrixChoiceTag) compoundButtonCouldBeRemoved.getTag();
		boolean checked = compoundButtonCouldBeRemoved.isChecked();

		// are we handling a simpleMatrix?
		if (matrixModel.getType() == 1) {
			// do we have to select or deselect the clicked radio button
			if (checked) {
				// we have to deselect all other buttons in this row
				deselectAllButtons(rowIndex);
				// Re-checking is needed because deselectAllButtons has just cleared this button
				// too.
				compoundButtonCouldBeRemoved.setChecked(true);
			}
		}
		// handling a multi selection matrix
		else if (matrixModel.getType() == 2) {
			// handling select events
			if (checked) {
				// if we have an exclusive selection column
				if (matrixModel.isExclusiveSelectionColumn(tag.getColumnIndex())) {
					deselectAllButtons(rowIndex);
				} else {
					// we have to deselect all other exclusive selection buttons in this row
					deselectAllExclusiveSelectionButtons(rowIndex);
				}
				compoundButtonCouldBeRemoved.setChecked(true);
			}
		}

		IQuestion rowQuestion = ((MatrixRowModel) matrixModel.getRowModelList().get(rowIndex)).getRowQuestion();
		ISurveyElementResponse rowSurveyElementResponse = getPreparedMatrixRowSelectionResponse(rowIndex);
		((IBQuestion) rowQuestion).setResponse((IBResponse) rowSurveyElementResponse);

		QuestioningController.getInstance().compositeQuestionAction(rowQuestion);
	}

	/**
	 * Fills the parent's height at BORDER_THICKNESS pixels wide, colored with BORDER_COLOR.
	 */
	protected LinearLayout createVerticalBorder() {
		// displays a vertical border
		LinearLayout.LayoutParams verticalLayoutParams = new LinearLayout.LayoutParams(BORDER_THICKNESS, LinearLayout.LayoutParams.FILL_PARENT);

		LinearLayout verticalLayout = new LinearLayout(this);
		verticalLayout.setLayoutParams(verticalLayoutParams);
		verticalLayout.setBackgroundColor(Color.parseColor(BORDER_COLOR));

		return verticalLayout;
	}

	protected LinearLayout createContainerForView(View view, boolean hasError, int rowIndex, int columnIndex, int width) {
		LinearLayout viewContainer = new LinearLayout(this);

		viewContainer.setGravity(Gravity.CENTER);
		viewContainer.setOrientation(0);
		final LinearLayout.LayoutParams viewContainerParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		viewContainerParams.gravity = Gravity.CENTER_VERTICAL;
		viewContainerParams.width = width;
		viewContainer.setLayoutParams(viewContainerParams);
		// Copies the wrapped view's current height, which is 0 for a freshly created view that has
		// not been laid out yet.
		viewContainer.setMinimumHeight(view.getHeight());

		if (SELECTION_CHESS_FIELD) {
			// Apply color to the background so each second cell of a row changes its color.
			if ((columnIndex % 2) == 0) {
				applyBackgroundColor(rowIndex, hasError, viewContainer);
			}
		}

		viewContainer.addView(view);
		return viewContainer;
	}

	private void deselectAllButtons(final int rowIndex) {
		// deselect all Buttons which refers to the current row
		for (CompoundButton deselectCompoundButton : selectionList.get(rowIndex)) {
			deselectCompoundButton.setChecked(false);
		}
	}

	/**
	 * A button's position in the row list is its column index, which is how exclusive columns are
	 * recognized.
	 */
	private void deselectAllExclusiveSelectionButtons(final int rowIndex) {
		// deselect all exclusive selection Buttons which refers to the current row
		int columnIndex = 0;
		for (CompoundButton element : selectionList.get(rowIndex)) {
			if (matrixModel.isExclusiveSelectionColumn(columnIndex)) {
				element.setChecked(false);
			}
			columnIndex++;
		}
	}

	/**
	 * magicIndex is the running cell index of the row. Its parity picks the cell or row color so
	 * the audio cell continues the chess board pattern. Rows without an audio question get an
	 * empty placeholder view of the same size, so the columns stay aligned.
	 */
	protected void initializeAudioCellUI(final LinearLayout rowLayout, final int rowIndex, int magicIndex) {
		LinearLayout.LayoutParams audioCellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		audioCellParams.gravity = Gravity.CENTER;
		audioCellParams.width = AUDIO_COL_WIDTH;

		LinearLayout audioQuestionLayout = new LinearLayout(this);
		audioQuestionLayout.setLayoutParams(audioCellParams);

		boolean hasError = matrixModel.hasValidationForAudioFollowupQuestion(rowIndex);

		if (SELECTION_CHESS_FIELD) {
			// Apply color to the background so each second cell of a row changes its color.
			if ((magicIndex % 2) == 0) {
				applyBackgroundColor(rowIndex, hasError, audioQuestionLayout);
			} else {
				applyRowLayoutBackgroundColor(rowIndex, audioQuestionLayout, hasError);
			}
		}

		LinearLayout.LayoutParams audioParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		audioParams.gravity = Gravity.CENTER;

		if (matrixModel.hasAudioFollowUpQuestionForRow(rowIndex)) {
			final ImageButton imageButton = new ImageButton(this);
			// Resource 0 removes the default button background so only the microphone icon shows
			// over the cell color.
			imageButton.setBackgroundResource(0);
			imageButton.setLayoutParams(audioParams);
			audioQuestionLayout.addView(imageButton);
			imageButton.setOnClickListener(new View.OnClickListener() {
				// Whenever a button is clicked.
				public void onClick(View arg0) {
					handleMatrixAudioCellClickEvent(rowIndex);
				}
			});

			// The icon and content description show whether the row's audio question already has a
			// response; they are set once, when the cell is built.
			if (matrixModel.hasAudioQuestionResponse(rowIndex)) {
				imageButton.setImageResource(R.drawable.microphone_checked);
				imageButton.setContentDescription(AUDIO_BUTTON_CHECKED_CONTENT_DESCRIPTION);
			} else {
				imageButton.setImageResource(R.drawable.glyphish_microphone);
				imageButton.setContentDescription(AUDIO_BUTTON_CONTENT_DESCRIPTION);
			}
		} else {
			View dummy = new View(this);
			dummy.setLayoutParams(audioParams);
			audioQuestionLayout.addView(dummy);
		}

		rowLayout.addView(audioQuestionLayout);
	}

	/**
	 * Adds a header cell only when audio follow-ups exist, and advances the cell index only then.
	 * This keeps the header and row indexes in step with checkForAudioQuestionsAndStartInitCell.
	 */
	protected int setUpAudioHeaderRowLabel(LinearLayout headerLayout, int magicIndex) {
		if (matrixModel.hasAudioFollowUpQuestions()) {
			LinearLayout headerLabelLayout = new LinearLayout(this);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			linearLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			linearLayoutParams.width = AUDIO_COL_WIDTH;
			headerLabelLayout.setLayoutParams(linearLayoutParams);

			headerLabelLayout.setBackgroundColor(this.HEADER_EMPTY_CELL_COLOR);
			headerLayout.addView(headerLabelLayout);
			applyColorForHeaderLabel(magicIndex, headerLabelLayout);
			magicIndex++;
		}
		return magicIndex;
	}

	protected int checkForAudioQuestionsAndStartInitCell(int rowQuestionIndex, final LinearLayout rowLayout, int magicIndex) {
		if (matrixModel.hasAudioFollowUpQuestions()) {
			initializeAudioCellUI(rowLayout, rowQuestionIndex, magicIndex);
			magicIndex++;
		}
		return magicIndex;
	}

	protected void handleMatrixAudioCellClickEvent(final int rowIndex) {
		MatrixModel.MatrixAudioQuestionModel audioQuestionUiModel = matrixModel.getAudioQuestionUiModel(rowIndex);
		// Rows without an audio question model ignore the click.
		if (audioQuestionUiModel != null) {
			super.showInlineQuestion(audioQuestionUiModel.getAudioQuestion());
		}
	}

	/**
	 * Returns null when the row has no audio question; prepareResponseWithAudio then adds nothing
	 * for that row.
	 */
	protected ISurveyElementResponse getPreparedMatrixRowAudioResponse(int rowIndex) {
		ISurveyElementResponse resonseAudio = null;

		MatrixModel.MatrixAudioQuestionModel audioQuestionUiModel = matrixModel.getAudioQuestionUiModel(rowIndex);
		if (audioQuestionUiModel != null) {
			resonseAudio = audioQuestionUiModel.getAudioQuestion().getResponse();
		}

		return resonseAudio;
	}
}
