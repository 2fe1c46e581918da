/*
 * Base for content providers that show chapter choices as navigation rows. Each row gets HTML text
 * and an action icon chosen from the choice's chapter choice type. The response is a single
 * Integer, the position of the selected row. Subclasses supply the view types and the coding
 * reset. This class shares the type-to-icon mappings and the dynamic-chapter test.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChapterNavigationViewHolder;

import java.util.List;

public abstract class AbstractChapterNavigationContentProvider extends AbstractChoiceInputContentProvider<Integer>  {

	protected static final int NO_ICON = 0;
	
	protected List<IChoice> choiceAnswers;

	public AbstractChapterNavigationContentProvider(ISurveyElement element) {
		super(element);

	}

	@Override
	protected void initChoiceModel() {
		// Keeps the direct choice list, so row positions match indexes in choiceAnswers.
		choiceAnswers = getDirectChoiceAnswers();
	}
	
	@Override
	protected boolean isChoiceSelected(int position) {
		// The null check keeps a null response from being unboxed; otherwise a response of 2 marks
		// only row 2 as selected.
		return (this.data.getResponse() != null && this.data.getResponse() == position) ;
	}

	@Override
	protected void bindChoiceAnswerAtPosition(int position, AbstractViewHolder surveyChoiceElement) {
		ChapterNavigationViewHolder viewHolder = (ChapterNavigationViewHolder) surveyChoiceElement;
		// Expects each direct choice to be a BChapterChoice and the holder to be a
		// ChapterNavigationViewHolder; any other type fails the cast.
		BChapterChoice choiceAnswer = (BChapterChoice) choiceAnswers.get(position);

		String text = choiceAnswer.getText();
		viewHolder.setText(getHtmlText(text));
		// show the chapter action icon
		viewHolder.setChapterNavigationImage(getChapterActionIconRes(choiceAnswer.getChapterChoiceType()));
	}
	
	/**
	 * Every listed type gets the edit icon, and any other type, such as 11, gets NO_ICON (0).
	 */
	protected int getChapterActionIconRes(int chapterChoiceType) {
		int result = 0;
		switch (chapterChoiceType) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
				result = R.drawable.chapter_edit;
				break;
			default:
				result = NO_ICON;
		}
		return result;
	}
	
	/**
	 * Maps the same set of types as the action icon to a status icon: 5 gives incomplete, 9 gives
	 * complete, 13 gives open, and 11 gives NO_ICON.
	 */
	protected int getChapterStatusIconRes(int chapterChoiceType) {
		int result = 0;
		switch (chapterChoiceType) {
		case 5:
		case 6:
		case 7:
		case 8:
		case 12:
			result = R.drawable.chapter_incomplete;
			break;
		case 4:
		case 9:
		case 10:
			result = R.drawable.chapter_complete;
			break;
		case 3:
		case 13:
			result = R.drawable.chapter_open;
			break;
		default:
			result = NO_ICON;
		}
		return result;
	}
	
	
	@Override
	protected abstract void resetChoiceForCoding(boolean isReport);

	/**
	 * @return true if the type value identifies a dynamic <em>(iteration)</em> chapter (also <em>(if existing)</em> iterations)
	 */
	protected boolean isDynamicIterationChoiceType(int value) {
		// True for exactly five types (8, 9, 10, 12, 13), and each of them also gets the edit
		// action icon.
		return value == 10 ||
		value == 12 ||
		value == 9 ||
		value == 8 ||
		value == 13;
	}
	
	/**
	 * @return (view) type for this data structure
	 */
	@Override
	protected abstract int getResponseViewType(int position);

}
