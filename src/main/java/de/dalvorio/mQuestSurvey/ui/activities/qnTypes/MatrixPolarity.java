package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.MatrixRowModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents a polarity matrix on the UI: each row has a label on the left and a polarity label on the right.
 * 
 * 
 */
public class MatrixPolarity extends AbstractMatrixActivity {

  /** The width of the last column, which holds the polarity labels. */
  private int LAST_COLUMN_WIDTH;
  /** The layout used to hold the header of the last column. This object is shown at the end of the header. */
  private LinearLayout lastHeaderLayout = null;
  /** The row label polarity layout list. This list is used to adapt the column width if the screen orientation has changed. */
  private List<LinearLayout> rowLabelPolarityLayoutList = new ArrayList<LinearLayout>();

  /*
   * (non-Javadoc)
   * 
   * @see de.dalvorio.mQuestSurvey.ui.activities.qnTypes.AbstractMatrixActivity#onConfigurationChanged(android.content. res.Configuration)
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // recalculate and asign the column widths
    this.calculateAndAsignColumnWidth();

    // Null until initializeMatrixHeaderUI has built the header, so a configuration change before
    // that only updates the stored widths.
    if (lastHeaderLayout != null) {
      lastHeaderLayout.getLayoutParams().width = LAST_COLUMN_WIDTH;
    }

    // Each layout registered in rowLabelPolarityLayoutList gets the recalculated polarity column
    // width, so it stays aligned with the header.
    for (LinearLayout singleAnswerPolarityLayout : rowLabelPolarityLayoutList) {
      singleAnswerPolarityLayout.getLayoutParams().width = LAST_COLUMN_WIDTH;
    }
    // The widths are applied before the base class handles the change, so it already sees the new
    // values.
    super.onConfigurationChanged(newConfig);
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.dalvorio.mQuestSurvey.ui.activities.qnTypes.AbstractMatrixActivity#calcColWidths()
   */
  @Override
  protected void calcColWidths() {
    // The base class sets FIRST_COLUMN_WIDTH and COLUMN_WIDTH first; this method then adjusts them
    // and splits the first column into the label and polarity columns.
    super.calcColWidths();
    int minimumColWidth = super.getMinColWidth();
    // User does not have enough space to display all elements each in one column
    if (FIRST_COLUMN_WIDTH < 2 * minimumColWidth) {
      // Each answer column gets availableWidth / (n + 2), and the first column keeps the rest,
      // about two column widths. Example: 705 px and 5 answers give COLUMN_WIDTH 100 and
      // FIRST_COLUMN_WIDTH 205.
      int availableWidth = getAvailableDisplayWidth();

      //calculate a new column width for the Answer columns, and adapt the first column
      COLUMN_WIDTH = availableWidth / (matrixModel.getAnswerColumnCount() + 2);
      FIRST_COLUMN_WIDTH = availableWidth - (COLUMN_WIDTH * matrixModel.getAnswerColumnCount());
    }

    // set new values of the first and the last column
    LAST_COLUMN_WIDTH = FIRST_COLUMN_WIDTH / 2;
    // With integer halving, the odd pixel goes to the label column. Example: 205 becomes 102 for
    // the polarity column and 103 for the label column.
    FIRST_COLUMN_WIDTH -= LAST_COLUMN_WIDTH;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.dalvorio.mQuestSurvey.ui.activities.qnTypes.AbstractMatrixActivity#getAnswerColumnWidth(int, int)
   */
  @Override
  protected int getAnswerColumnWidth(int width, int padding) {
    // The 4 px are taken off before dividing, and max(1, ...) avoids dividing by zero when there
    // are no answer columns. Example: width 400, padding 20, 5 columns gives floor(376 / 5) = 75.
    return (int) Math.floor((double) (width - padding - 4) / Math.max(1, matrixModel.getAnswerColumnCount()));
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.dalvorio.mQuestSurvey.ui.activities.qnTypes.AbstractMatrixActivity#getOptimalQuestionColumnWidth(int, int)
   */
  @Override
  protected int getOptimalQuestionColumnWidth(int leftPadding, int rightPadding) {
    // A non-positive padding means the width comes from the widest row question text segment, with
    // texts split at "@@@", plus 10 px.
    if (leftPadding <= 0) {
      List<String> texts = new ArrayList<String>();
      for (MatrixRowModel model : matrixModel.getRowModelList()) {
        texts.addAll(Arrays.asList(model.getRowQuestion().getText().split("@@@")));
      }
      leftPadding = getMaxTextWidth(texts) + 10;
    }

    // Doubled because calcColWidths later halves this width between the label and the polarity
    // column.
    return leftPadding * 2;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.dalvorio.mQuestSurvey.ui.activities.qnTypes.AbstractMatrixActivity#initializeMatrixHeaderUI(android.widget.LinearLayout)
   */
  @Override
  protected void initializeMatrixHeaderUI(LinearLayout matrixLayout) {
    removeQuestionTextViewWithoutText();

    final LinearLayout headerLayout = matrixLayout;
    headerLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    // The header order (empty cell, border, answer headers, border, polarity header) must match
    // the cell order built in initializeMatrixRowsUI.
    setUpFirstHeaderEmptyCell(headerLayout);
    
    headerLayout.addView(createVerticalBorder());

    int indexPosition = 0;
    for (String label : matrixModel.getAnswerColumnHeaderLabels()) {
      LinearLayout headerItemLayout = setUpHeaderAnswerColumns(indexPosition, label, COLUMN_WIDTH);
      headerLayout.addView(headerItemLayout);
      indexPosition++;
    }
    headerLayout.addView(createVerticalBorder());
    // Replaces lastHeaderLayout on every call. This is the instance that onConfigurationChanged
    // resizes.
    setUpLastHeaderLayout();
    headerLayout.addView(lastHeaderLayout);
  }

  /**
   * Sets the up last header layout.
   */
  private void setUpLastHeaderLayout() {
    lastHeaderLayout = new LinearLayout(this);

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    // Uses the width from calcColWidths. If that has not run yet, the field is still 0.
    params.width = LAST_COLUMN_WIDTH;

    lastHeaderLayout.setLayoutParams(params);
    lastHeaderLayout.setBackgroundColor(Color.WHITE);

  }

  /*
   * (non-Javadoc)
   * 
   * @see de.dalvorio.mQuestSurvey.ui.activities.qnTypes.AbstractMatrixActivity#initializeMatrixRowsUI(android.widget.LinearLayout)
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void initializeMatrixRowsUI(LinearLayout matrixLayout) {
    // Cleared so that the outer index always equals the row number when the rows are rebuilt.
    selectionList.clear();
    
    int rowCounter = 0;
    for (MatrixRowModel model : matrixModel.getRowModelList()) {
      // Add a new List to Selection-List. This contains all selected AnswerModels (unsorted), the position at the outer list means the rowNumber.
      selectionList.add(new ArrayList<>());

      final LinearLayout singleRow = setUpSingleRowLayout();
      matrixLayout.addView(singleRow);

      // First TextView (Question label)
      LinearLayout rowLabelView = createLabelTextView(model.getRowLabel(), 5, FIRST_COLUMN_WIDTH);
      singleRow.addView(rowLabelView);
      // draw vertical border
      singleRow.addView(createVerticalBorder());

      // check if messages exists. If yes, set a different background to all
      // elements of this row.
      final boolean hasMessage;
      // A null message list and an empty one are treated the same, as a row without messages.
      if(model.getRowQuestion().getMessages() != null && model.getRowQuestion().getMessages().size() > 0) {
        //it is a question with message
        hasMessage = true;
      } else {
        hasMessage = false;
      }
      applyRowLayoutBackgroundColor(rowCounter, singleRow, hasMessage);
      
      int minimumLayoutHeight = super.getMinColWidth();

      //create the Layout for the answers
      int answerCounter = 0;
      for (int i = 0; i < model.getRowChoiceAnswers().length; i++) {
        LinearLayout answerLayout = createCompoundButton(rowCounter, hasMessage, answerCounter, model.getRowChoiceAnswers()[i]);
        singleRow.addView(answerLayout);
        //set the minimum row height to the minimum height which is according to the column min width
        singleRow.setMinimumHeight(minimumLayoutHeight);

        // draw vertical border if needed
        if (showSeparator(i, model.getRowChoiceAnswers().length)) {
          applySeparator(answerLayout);
        }

        answerCounter++;
      }

      singleRow.addView(createVerticalBorder());

      // create the Label for the Polarity Field
      LinearLayout rowPolarityLabel = createLabelTextView(model.getRowLabelPolarity(), 3, LAST_COLUMN_WIDTH);
      singleRow.addView(rowPolarityLabel);

      rowCounter++;
    }
  }
}
