/*
 * Builds a plain matrix question screen: a header with an empty corner cell and the answer labels,
 * then one row per row model. Each row has a label cell, one compound button per choice and any
 * audio cell. The base class computes the widths, and getAnswerColumnWidth splits what the first
 * column leaves evenly. A configuration change recalculates the widths before the superclass
 * handles it.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.MatrixRowModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Matrix extends AbstractMatrixActivity
{
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		calculateAndAsignColumnWidth();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void initializeMatrixHeaderUI(LinearLayout parentLayout)
	{
		removeQuestionTextViewWithoutText();
		parentLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		setUpFirstHeaderEmptyCell(parentLayout);

		setUpHeaderRowLabels(parentLayout, 0);
	}

	@Override
	protected void initializeMatrixRowsUI(LinearLayout parentLayout)
	{
		// Cleared before rebuilding. One button list is appended per row, so indices match
		// rowIndex.
		selectionList.clear();
		int rowIndex = 0;

		for (MatrixRowModel matrixRow : matrixModel.getRowModelList())
		{
			selectionList.add(new ArrayList<CompoundButton>());

			LinearLayout row = setUpSingleRowLayout();
			parentLayout.addView(row);

			// setup first column (questions label column)
			row.addView(createLabelTextView(matrixRow.getRowLabel(), Gravity.LEFT, FIRST_COLUMN_WIDTH));

			// True only when the row question returns a non-empty message list.
			boolean messagesPresent = false;
			if (matrixRow.getRowQuestion().getMessages() != null && matrixRow.getRowQuestion().getMessages().size() > 0)
			{
				messagesPresent = true;
			}

			applyRowLayoutBackgroundColor(rowIndex, row, messagesPresent);

			int minChoiceHeight = super.getMinColWidth();
			int colIndex = 0;

			// setup question item answers/choices
			for (int columnIndex = 0; columnIndex < matrixRow.getRowChoiceAnswers().length; columnIndex++)
			{
				// setup one choice
				LinearLayout compoundButton = createCompoundButton(rowIndex, messagesPresent, colIndex, matrixRow.getRowChoiceAnswers()[columnIndex]);
				row.addView(compoundButton);
				// Each row is at least as tall as the base class's minimum column width.
				row.setMinimumHeight(minChoiceHeight);

				if (showSeparator(columnIndex, matrixRow.getRowChoiceAnswers().length))
				{
					applySeparator(compoundButton);
				}
				colIndex++;
			}

			checkForAudioQuestionsAndStartInitCell(rowIndex, row, colIndex);
			rowIndex++;
		}
	}

	/**
	 * This method has been overwritten. Does not take compare columns into account.
	 */
	@Override
	protected int getAnswerColumnWidth(int availWidth, int firstColumnWidth)
	{
		// At least 1, so a model without answer columns cannot divide by zero. Example: 1000 px
		// available, a 200 px first column and 4 answer columns give 200 px each.
		int MinWidht = Math.max((matrixModel.getAnswerColumnCount()), 1);
		return (int) Math.floor((double) (availWidth - firstColumnWidth) / MinWidht);
	}

	@Override
	protected void prepareQuestionDependingResponse()
	{
		Vector<ISurveyElementResponse> emptySelectionList = initCompositeResponseList();
		prepareResponseWithAudio(emptySelectionList);
	}
}
