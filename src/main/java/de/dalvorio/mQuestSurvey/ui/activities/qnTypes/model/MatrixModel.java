package de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.mese.types.CompositeCompareModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * {@link MatrixModel} serves as a dedicated UI model class for matrix UI elements
 */
public class MatrixModel {

	/**
	 * Matrix UI has a shared question column consisting of a heading and row questions
	 */
	private String matrixQuestionText = "";
	
    /**
     * The option list provided by the first matrix row question represents the column headers for the answers
     */
	private List<String> matrixOptions = new ArrayList<String>();
	
	/**
	 * Represents the rows of the MatrixUI
	 */
	private List<MatrixRowModel> rowModelList = new ArrayList<MatrixRowModel>();
	
	/**
	 * All columns are assigned a boolean flag which indicated whether each column is to provide single choice behavior
	 */
	private List<Boolean> exclusiveSelectionColumnIndicators = new ArrayList<Boolean>();
	
	/**
	 * Each item of a matrix question may have an audio sub question
	 */
	private HashMap<Integer, MatrixAudioQuestionModel> audioFollowUpQuestions = new HashMap<Integer, MatrixModel.MatrixAudioQuestionModel>();

	/**
	 * Super set of all answer codes applied to at least one row question
	 */
	private Set<String> answerCodes = new HashSet<String>();

	/**
	 * Optional model class to realize a matrix for compare data
	 */
	private CompositeCompareModel compareModel;

	/**
	 * UI type of real (!) row elements
	 */
	private int type;
	
	/**
	 * Portrait width of first column
	 */
	private int questionColumnPortraitWidth;
	
	/**
	 * Landscape width of first column
	 */
	private int questionColumnLandscapeWidth;

	/**
	 * @param compositeQuestion
	 *            represents a matrix
	 */
	public MatrixModel(ICompositeQuestion compositeQuestion) {
		// Without children only the column widths are read; type stays 0, the option, row and
		// audio collections stay empty, and compareModel stays null.
		Vector children = compositeQuestion.getCompositeQnList();
		if (children != null && children.size() > 0) {
		    this.compareModel = compositeQuestion.getCompositeCompareModel();
		    int firstRowIndex = 0;
			ISurveyElement topRow = (ISurveyElement) children.elementAt(0);
			// a leading description element provides the matrix heading
			if (topRow.getType() == 5) {
				this.matrixQuestionText = topRow.getText();
				
				// set the matrix question text to the parent composite question as well
				((IBQuestion) compositeQuestion).setText(matrixQuestionText);
				
				// Skips the heading so that the columns below come from the first real row
				// question.
				firstRowIndex = 1;
			}
			// A matrix holding only the heading gets no columns and keeps type 0.
			if (children.size() > firstRowIndex) {
				
			    // set the matrix UI type
			    ISurveyElement matrixQuestionElement = (ISurveyElement) children.get(firstRowIndex);
				this.type = matrixQuestionElement.getType();
				
				// parse the matrix options from the first matrix question
				IChoice[] choices = matrixQuestionElement.getChoices();
				for (IChoice choice : choices != null ? choices : new IChoice[0]) {
					IChoiceAnswer choiceAnswer = (IChoiceAnswer) choice;
    					// Choices with a negative id are not columns. Options and exclusive flags
    					// are added in the same step so that one index addresses both lists.
    					if (choiceAnswer.getChoiceId() > -1) {
    					    // add the choice to the template choices for the rows to come
    						this.matrixOptions.add(((IChoice) choice).getText());
    
    						// check if the choice is intended for exclusive selection
    						this.exclusiveSelectionColumnIndicators.add(Boolean.valueOf(choiceAnswer.isSingleAnswer()));
    					}
				}
			}
			// rowIndex counts every type 1 or 2 question, including rows skipped below, so audio
			// keys follow that count rather than positions in rowModelList. An audio question
			// before any row gets key -1, and a second audio question after the same row replaces
			// the first.
			int rowIndex = -1;
			for (int i = 0; i < children.size(); ++i) {
				IQuestion iQuestion = (IQuestion) children.elementAt(i);
				int iQuestionType = iQuestion.getType();

				if (iQuestionType == 1 || iQuestionType == 2) {
					rowIndex++;

					// add a new row model only if its choices match the matrix options
					if (iQuestion.getChoices() != null && iQuestion.getChoices().length == this.matrixOptions.size()) {
						this.rowModelList.add(new MatrixRowModel(iQuestion));
					}
					
					// add the row question's answer code
					IChoiceAnswer[] choices = iQuestion.getChoices();
					// Codes of skipped rows are collected as well; the set keeps each code once.
					for (IChoiceAnswer iChoiceAnswer : choices != null ? choices : new IChoiceAnswer[0]) {
						this.answerCodes.add(iChoiceAnswer.getCode());
					}

				} else if (iQuestionType == 8) {
					// audio follow-up question belonging to the preceding row
					if (iQuestion.getChoiceType() == 12) {
						MatrixAudioQuestionModel audioQnUiModel = new MatrixAudioQuestionModel();
						audioQnUiModel.setAudioQuestion(iQuestion);
						audioFollowUpQuestions.put(Integer.valueOf(rowIndex), audioQnUiModel);
					}
				}
			}
		}
		
		// set the column widths for portrait and landscape orientation
		ISurveyElement iSurveyElement = (ISurveyElement) compositeQuestion;
		// Runs even when the matrix has no children; -1 is passed as the default for both widths.
		this.questionColumnLandscapeWidth = ElementPropertiesReader.getIntValue(iSurveyElement,
		        "questioning_chapter_composite_matrix_question_column_width_landscape", -1);
		this.questionColumnPortraitWidth = ElementPropertiesReader.getIntValue(iSurveyElement,
		        "questioning_chapter_composite_matrix_question_column_width_portrait", -1);
	}

	/**
	 * 
	 * @return type of real (!) row elements
	 */
	public int getType() {
		return this.type;
	}
	
	/**
	 * 
	 * @return the heading of the matrix UI, i.e. the text of the top description element
	 */
	public String getMatrixQuestionText() {
		return this.matrixQuestionText;
	}

	/**
	 * @return the number of columns that the Matrix spans
	 */
	public int getAnswerColumnCount() {
		return this.matrixOptions.size();
	}
	
	/**
	 * Builds a list of headers for each answer column
	 * 
	 * @return list with one entry for each column containing only the answer texts
	 */
	public List<String> getAnswerColumnHeaderLabels() {
		// Returns the internal list, so changes made by the caller alter the model.
		return this.matrixOptions;
	}

	/**
	 * @return the row query elements
	 */
	public List<MatrixRowModel> getRowModelList() {
		return this.rowModelList;
	}

	/**
	 * 
	 * @param columnIndex
	 * @return indicator for exclusive selection within given column
	 */
	public boolean isExclusiveSelectionColumn(int columnIndex) {
		// Indices outside the column range report non-exclusive instead of throwing.
		if (columnIndex >= 0 && columnIndex < this.exclusiveSelectionColumnIndicators.size()) {
			return exclusiveSelectionColumnIndicators.get(columnIndex);
		}
		return false;
	}

	public boolean hasAudioFollowUpQuestions() {
		return audioFollowUpQuestions.size() > 0;
	}

	/**
	 * 
	 * @param rowNumber
	 * @return <code>true</code> if the row with the given index contains an audio UI
	 */
	public boolean hasAudioFollowUpQuestionForRow(int rowNumber) {
		// rowNumber is counted over all row questions, so it can differ from the index in
		// getRowModelList when rows were skipped.
		return getAudioQuestionUiModel(rowNumber) != null;
	}

	public boolean hasValidationForAudioFollowupQuestion(int rowNumber) {
		MatrixAudioQuestionModel audioQnUiModel = getAudioQuestionUiModel(rowNumber);
		if(audioQnUiModel != null) {
			Vector messages = audioQnUiModel.getAudioQuestion().getMessages();
			if(messages != null && messages.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param rowNumber
	 * @return <code>true</code> if the audio question of the row with the given index has a non-empty response
	 */
	public boolean hasAudioQuestionResponse(int rowNumber) {
		// Only call this for rows with an audio question; otherwise the model is null and the next
		// line throws a NullPointerException.
		MatrixAudioQuestionModel audioQnUiModel = getAudioQuestionUiModel(rowNumber);
		ISurveyElementResponse audioQuestionResponse = audioQnUiModel.getAudioQuestion().getResponse();
		
		// A null response, null text or empty text all count as no response.
		if(audioQuestionResponse != null && audioQuestionResponse.getResponseText() != null && audioQuestionResponse.getResponseText().length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param rowNumber
	 * @return the audio follow-up question model of the given row, or <code>null</code> if there is none
	 */
	public MatrixAudioQuestionModel getAudioQuestionUiModel(int rowNumber) {
		if (audioFollowUpQuestions.containsKey(Integer.valueOf(rowNumber))) {
			return audioFollowUpQuestions.get(Integer.valueOf(rowNumber));
		}
		return null;
	}

    public int getNumberOfCompareColumns() {
        // The compare accessors need compareModel; it is never assigned when the matrix has no
        // children, and these calls then throw.
        return this.compareModel.getCompareLoopNames().length;
    }

    /**
     * 
     * @return all compare loop names for which the responses are provided
     */
    public String[] getNamesOfCompareColums() {
        return this.compareModel.getCompareLoopNames();
    }
    
    /**
     * 
     * @param row
     * @return answer strings per loop name, one string for each compare column as obtained via {@link #getNamesOfCompareColums()}
     */
    public String[] getResponsesForRow(int row) {
        // Each entry must be a String[]; any other type fails the cast.
        return (String[]) this.compareModel.getCompareResponseRows().get(row);
    }

    public String getReferenceName() {
        return this.compareModel.getReferenceLoopName();
    }

    public int getQuestionColumnPortraitWidth() {
        return questionColumnPortraitWidth;
    }

    public int getQuestionColumnLandscapeWidth() {
        return questionColumnLandscapeWidth;
    }
    
    public Set<String> getAnswerCodes() {
        return answerCodes;
    }


    /**
     * Represents the widget column for an audio response to follow up on any selection in a MatrixRow
     */
    public class MatrixAudioQuestionModel {

        /**
         * audio row question
         */
        private IQuestion audioQuestion;

        public IQuestion getAudioQuestion() {
            return this.audioQuestion;
        }

        public void setAudioQuestion(IQuestion audioQuestion) {
            this.audioQuestion = audioQuestion;
        }

    }

}
