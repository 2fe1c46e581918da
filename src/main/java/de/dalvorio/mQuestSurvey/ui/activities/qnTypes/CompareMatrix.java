/*
 * Builds a matrix question screen whose rows end in read-only compare columns that show a response
 * per row beside the selectable choices. The base class computes the widths, and this class then
 * corrects them: calcColWidths shrinks the first column by the total compare width, and
 * getAnswerColumnWidth subtracts the compare width again when it splits the remaining space.
 * Header and row building append the compare cells after the choice and audio cells. Every compare
 * layout is kept in a list, so onConfigurationChanged can resize them in place after recalculating
 * the widths.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.MatrixRowModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class CompareMatrix extends AbstractMatrixActivity
{

	/**
	 * Width of each compare column in pixels. It is set in calcColWidths and read when compare
	 * cells are created or resized.
	 */
	private int COMPARE_COLUMN_WIDTH;

	/**
	 * Additional spacing between choices and any compare-column added to a
	 * matrix.
	 */
	private static final int COMPARE_COLUMN_INSET = 20;


	/**
	 * Compare header cells from initializeMatrixHeaderUI, kept so a configuration change can
	 * update their width without rebuilding the layout.
	 */
	private List<LinearLayout> compareColumnsHeaderLayouts = new ArrayList<LinearLayout>();

	private List<LinearLayout> compareColumnsItemLayouts = new ArrayList<LinearLayout>();

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The widths must be recomputed first so the loops below apply the new
		// COMPARE_COLUMN_WIDTH, and all of this happens before the superclass handles the change.
		calculateAndAsignColumnWidth();
		for (LinearLayout layout : compareColumnsHeaderLayouts)
		{
			layout.getLayoutParams().width = COMPARE_COLUMN_WIDTH;
		}
		for (LinearLayout layout : compareColumnsItemLayouts)
		{
			layout.getLayoutParams().width = COMPARE_COLUMN_WIDTH;
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void calcColWidths()
	{
		super.calcColWidths();

		// Set compare columns to size of longest text.
		COMPARE_COLUMN_WIDTH = getCompareColumnWidth();

		// Modify global first column width by taking compare columns into account.
		FIRST_COLUMN_WIDTH -= COMPARE_COLUMN_WIDTH * matrixModel.getNumberOfCompareColumns();
		// Check if supremum of minimum value has been reached and adjust values again.
		if (FIRST_COLUMN_WIDTH < super.getMinColWidth())
		{
			// Fallback when the first column would drop below the minimum: the available width is
			// split evenly over the first, answer and compare columns. Example: 1000 px with 4
			// answer and 2 compare columns gives 1000 / 7 = 142. A measured compare width of 100
			// stays at 100, and since 100 < 142 the first column becomes (1000 - 2 * 100) / 5 =
			// 160.
			int avail = getAvailableDisplayWidth();
			FIRST_COLUMN_WIDTH = avail / (matrixModel.getAnswerColumnCount() + 1 + matrixModel.getNumberOfCompareColumns());
			COMPARE_COLUMN_WIDTH = Math.min(COMPARE_COLUMN_WIDTH, FIRST_COLUMN_WIDTH);
			if (COMPARE_COLUMN_WIDTH < FIRST_COLUMN_WIDTH)
			{
				FIRST_COLUMN_WIDTH = (avail - COMPARE_COLUMN_WIDTH * matrixModel.getNumberOfCompareColumns()) / (matrixModel.getAnswerColumnCount() + 1);
			}

			COLUMN_WIDTH = FIRST_COLUMN_WIDTH;
		}
	}

	/**
	 * This method has been overwritten. Takes compare columns into account.
	 */
	@Override
	protected int getAnswerColumnWidth(int availWidth, int firstColumnWidth)
	{
		// Clamped to at least 1 so that a model without answer columns does not divide by zero.
		// The compare width is measured again here rather than read from the field. Example: 1000
		// px available, a 200 px first column and 2 compare columns of 110 give floor((1000 - 200
		// - 2 - 220) / 4) = 144 per answer column for 4 answer columns.
		int answerColumnCount = Math.max((matrixModel.getAnswerColumnCount()), 1);
		// Subtract 2px because of two dividers.
		int answeredColumnWidth = (int) Math.floor((double) (availWidth - firstColumnWidth - 2 - getCompareColumnWidth() * matrixModel.getNumberOfCompareColumns()) / answerColumnCount);
		return answeredColumnWidth;
	}

	/**
	 * Takes the widest text among the answer codes and the compare column names (names only when
	 * present), then adds the 10 px margin and COMPARE_COLUMN_INSET. Example: a widest text of 80
	 * px yields 80 + 10 + 20 = 110.
	 */
	private int getCompareColumnWidth()
	{
		List<String> names = new ArrayList<String>();
		names.addAll(matrixModel.getAnswerCodes());
		if (matrixModel.getNamesOfCompareColums() != null)
		{
			names.addAll(Arrays.asList(matrixModel.getNamesOfCompareColums()));
		}
		// Due to the bg pics on the left and right there is an additional margin on both sides.
		int margin = 10;
		// Additional margins/insets between choices and compare columns on both sides.
		int insets = COMPARE_COLUMN_INSET;
		int textWidth = getMaxTextWidth(names, true);
		int maxWidth = textWidth + margin + insets;
		return maxWidth;
	}

	@Override
	protected void initializeMatrixHeaderUI(LinearLayout parentLayout)
	{
		removeQuestionTextViewWithoutText();
		parentLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		setUpFirstHeaderEmptyCell(parentLayout);
		// The label setup calls return the next header index, so the compare header colors
		// continue after the answer and audio labels.
		int indexOffset = setUpHeaderRowLabels(parentLayout, 0);

		indexOffset = setUpAudioHeaderRowLabel(parentLayout, indexOffset);
		parentLayout.addView(createVerticalBorder());

		for (int i = 0; i < matrixModel.getNumberOfCompareColumns(); i++)
		{
			LinearLayout headerColumn = setUpHeaderAnswerColumns(i, matrixModel.getNamesOfCompareColums()[i], COMPARE_COLUMN_WIDTH);
			parentLayout.addView(headerColumn);
			compareColumnsHeaderLayouts.add(headerColumn);
			applyColorForHeaderLabel(i + indexOffset, headerColumn);
		}
	}

	@Override
	protected void initializeMatrixRowsUI(LinearLayout parentLayout)
	{
		// Cleared so a rebuild starts empty. One button list is then appended per row, so
		// selectionList indices match rowIndex.
		selectionList.clear();
		int rowIndex = 0;
		for (MatrixRowModel matrixRow : matrixModel.getRowModelList())
		{
			selectionList.add(new ArrayList<CompoundButton>());
			LinearLayout row = setUpSingleRowLayout();
			parentLayout.addView(row);

			// setup first column (questions label column)
			row.addView(createLabelTextView(matrixRow.getRowLabel(), Gravity.LEFT, FIRST_COLUMN_WIDTH));
			boolean messagesPresent = false;
			if (matrixRow.getRowQuestion().getMessages() != null && matrixRow.getRowQuestion().getMessages().size() > 0)
			{
				messagesPresent = true;
			}

			applyRowLayoutBackgroundColor(rowIndex, row, messagesPresent);

			int minChoiceHeight = super.getMinColWidth();
			int colIndex = 0;
			// setup question item answers/choices
			for (int i = 0; i < matrixRow.getRowChoiceAnswers().length; i++)
			{
				// setup one choice
				LinearLayout compoundButton = createCompoundButton(rowIndex, messagesPresent, colIndex, matrixRow.getRowChoiceAnswers()[i]);
				row.addView(compoundButton);

				row.setMinimumHeight(minChoiceHeight);

				if (showSeparator(i, matrixRow.getRowChoiceAnswers().length))
				{
					applySeparator(compoundButton);
				}
				colIndex++;
			}

			// The returned index is where the compare cells continue, so their styling lines up
			// after the choices and any audio cell.
			int colIndexBeforeAudioColum = checkForAudioQuestionsAndStartInitCell(rowIndex, row, colIndex);

			// add vertical border
			row.addView(createVerticalBorder());

			// setup all compare columns
			setUpCompareResponseColumns(rowIndex, row, messagesPresent, colIndexBeforeAudioColum);

			rowIndex++;
		}

	}

	/**
	 * Adds one centered cell per compare column showing getResponsesForRow(rowIndex)[i], so that
	 * array needs at least getNumberOfCompareColumns entries. Each cell is described as
	 * "ResponseLabel_<row>_<column>" and recorded for later resizing.
	 */
	private void setUpCompareResponseColumns(int rowIndex, LinearLayout parentLayoutRow, boolean messagesPresent, int colIndex)
	{
		for (int i = 0; i < matrixModel.getNumberOfCompareColumns(); i++)
		{
			LinearLayout labelTextView = createLabelTextView(matrixModel.getResponsesForRow(rowIndex)[i], Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, COMPARE_COLUMN_WIDTH);
			labelTextView.setContentDescription("ResponseLabel_" + rowIndex + "_" + i);
			LinearLayout labelLayout = createContainerForView(labelTextView, messagesPresent, rowIndex, colIndex + i, COMPARE_COLUMN_WIDTH);
			parentLayoutRow.addView(labelLayout);

			compareColumnsItemLayouts.add(labelLayout);
		}
	}

	@Override
	protected void prepareQuestionDependingResponse()
	{
		Vector<ISurveyElementResponse> emptySelectionList = initCompositeResponseList();
		prepareResponseWithAudio(emptySelectionList);
	}
}
