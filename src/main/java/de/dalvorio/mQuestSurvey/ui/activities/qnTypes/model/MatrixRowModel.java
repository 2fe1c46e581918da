package de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model;

import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Row UI component
 */
public class MatrixRowModel {

	/** ID of this row (variable name of the row question) */
	private String rowId;

	/** Description of this row (first column) */
	private String rowLabel;

	/** AD-STAR polarity label for left and right side of a row */
	private String rowLabelPolarity;

	/** Potential hint for the row label or the answers */
	private String rowTooltip = null;

	/** Selected value of this row */
	private String selectedItem;

	/** First message of the row question, if any */
	private String message = null;

	/** Question backing this row */
	private IQuestion rowQuestion;

	/** Choice element of this row (all other values) */
	private IChoiceAnswer[] rowValues;

	/**
	 * The question text must not be null, because the label is split for a polarity part before
	 * the tooltip, message and choices are read.
	 */
	public MatrixRowModel(IQuestion rowQuestion) {
		// set the row question
		this.rowQuestion = rowQuestion;

		// the row id is the variable name of the row question
		this.rowId = rowQuestion.getVarname();

		// determine the row label
		this.rowLabel = rowQuestion.getText();

		// parse the row label in case of polarity label
		parsePolarityLabel();
				
		// determine the row tooltip
		if (rowQuestion.getHint() != null && !rowQuestion.getHint().equals("")) {
			setRowTooltip(rowQuestion.getHint());
		}

		// take over messages
		if (rowQuestion.getMessages() != null && rowQuestion.getMessages().size() > 0) {
			// Only the first message is kept.
			setMessage(((IMessage) rowQuestion.getMessages().get(0)).getMessage());
		}

		// take over any tooltip for a row label
		if (rowQuestion.getHint() != null && rowQuestion.getHint().length() > 0) {
			this.rowTooltip = rowQuestion.getHint();
		}

		// take over the answer choices
		if (rowQuestion.getChoices() != null) {
			List<IChoiceAnswer> choices = new ArrayList<IChoiceAnswer>();
			for (IChoice choice : rowQuestion.getChoices()) {
				// Choices with a negative id are left out, so rowValues can be shorter than the
				// question's choice array. With null choices rowValues stays null.
				if (choice.getChoiceId() > -1) {
					choices.add((IChoiceAnswer) choice);
				}
			}
			rowValues = new IChoiceAnswer[choices.size()];
			rowValues = choices.toArray(rowValues);
		}
	}

	/**
	 * Check if a special AD-STAR polarity label is given with the pattern "left@@@right" to then adjust the row label
	 */
	private void parsePolarityLabel() {
		// "good@@@bad" gives label "good" and polarity "bad", and "a@@@b@@@c" keeps only "a" and
		// "b". Since split drops trailing empty strings, "left@@@" yields a single part, so the
		// label stays "left@@@" and the polarity is empty.
		String[] bothPolarizedLabels = rowLabel.split("@@@");
		if(bothPolarizedLabels.length > 1) {
			rowLabel = bothPolarizedLabels[0];
			rowLabelPolarity = bothPolarizedLabels[1];
		} else {
			rowLabelPolarity = "";
		}
	}

	/**
	 * @return the rowId
	 */
	public String getRowId() {
		return rowId;
	}

	/**
	 * @return the rowLabel
	 */
	public String getRowLabel() {
		return rowLabel;
	}

	public String getRowLabelPolarity() {
		return rowLabelPolarity;
	}
	
	/**
	 * @return the rowValues
	 */
	public IChoiceAnswer[] getRowChoiceAnswers() {
		return rowValues;
	}

	/**
	 * Sets the selected item, <code>null</code> is ignored
	 * 
	 * @param selectedItem
	 *            the selectedItem to set
	 */
	public void setSelectedItem(String selectedItem) {
		// Because null is ignored, a selection cannot be cleared through this setter.
		if (selectedItem != null) {
			this.selectedItem = selectedItem;
		}
	}

	/**
	 * Getter for selected item
	 * 
	 * @return selected item
	 */
	public String getSelectedItem() {
		return this.selectedItem;
	}

	/**
	 * Setter for rowTooltip
	 * 
	 * @param rowTooltip
	 *            the rowTooltip to set
	 */
	public void setRowTooltip(String rowTooltip) {
		this.rowTooltip = rowTooltip;
	}

	/**
	 * Getter for rowTooltip
	 * 
	 * @return tooltip for this row
	 */
	public String getRowTooltip() {
		return this.rowTooltip;
	}

	/**
	 * Setter for message
	 * 
	 * @param message
	 *            message of this row to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Getter for the message of this row
	 * 
	 * @return the first message of the row question, if any
	 */
	public String getMessage() {
		return this.message;
	}

    public IQuestion getRowQuestion() {
        return rowQuestion;
    }

}
