/*
 * Extends text input with a lookup list: as the user types, matching entries are fetched and shown
 * as choice rows below the input, or as a single message row when there are too many matches or
 * none. Picking a row puts the entry key into the field and triggers the reaction. When the
 * response is prepared, the chosen entry, or the one matching the typed text exactly, supplies the
 * response ACL key and the response text. For choice types 15 and 16 the index of the chosen stop
 * is also saved under a property key unique to the current result. While typing narrows the list
 * to a valid set, the keyboard is hidden after a configurable delay.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.TrafficVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.traffic.bl.StopsAclSource;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChoiceInputViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleTextViewHolder;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.utils.Runner;

import java.util.List;

@SuppressWarnings("deprecation")
public class AclContentProvider extends TextInputContentProvider {

    /**
     * Hit limit used when the question's maxchoice is not positive.
     */
    private static final int MAX_MATCH_SIZE = 14;

    /**
     * Current matches; null when no list is loaded.
     */
    private IAclEntry[] aclEntries;
    private DefaultMutableACLSource aclList;
    private IAclEntry selectedAclEntry = null;
    /**
     * Length of the last processed text; inputChanged only refetches when the length differs, so
     * replacing one character with another skips the lookup.
     */
    private int oldInputTextLength = 0;
    /**
     * Posts and cancels the delayed keyboard hide on the thread that created the provider.
     */
    private final Handler keyboardHandler = new Handler();

    public AclContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }

    @Override
    protected final void initResponseSectionModel() {
        ISurveyElement question= data.getSurveyElement();
        IQuestionTypeController ctrl = getQuestionTypeController();
        // A failure is swallowed and aclList keeps its previous value, null on first init, which
        // leaves a plain text field with one row.
        try {
            aclList = ctrl.getACLList(question);

        } catch (MQuestBusinessException e) {
        }

        final String key= question.getResponse().getResponseText();

        final String aclKey= ((IResponse)question.getResponse()).getResponseAclKey();

        // The stored ACL key wins over the response text, e.g. text "x" and ACL key "y" give "y",
        // and both empty give "".
        String textToSet;
        if (! StringUtil.isNullOrEmptyString(key )) {
            textToSet= StringUtil.isNullOrEmptyString( aclKey ) ? key : aclKey;
        } else {
            textToSet= StringUtil.isNullOrEmptyString( aclKey ) ? "" : aclKey;
        }

        data.setResponse(textToSet);
        // Sets the baseline so the first length-changing keystroke triggers a lookup.
        oldInputTextLength= textToSet.length();

        if (aclList == null) {
            aclEntries = null;
        } else if ( this.getElementProperty("questioning_question_acl_display_all_entries_on_init", false)) {
            aclEntries = aclList.getItems("", getHitsLimit());
        } else {
            aclEntries = aclList.getItems( textToSet, getHitsLimit());
        }
    }
    
    @Override
    protected int getResponseSectionViewCount() {
    	if (aclEntries != null) {
     	   // Row 0 is the input, followed by one message row or one row per entry; with limit 14,
     	   // 3 entries give 4 rows, while 0 entries or 20 entries give 2.
     	   return toMuchEntriesFound() || noMatchFound()
     	   		? 2
     	   		: aclEntries.length + 1;
        } else {
     	   return 1;
        }
    }

    @Override
    protected int getResponseViewType(int indexInResponseSection) {
    	if (indexInResponseSection == 0) {
    		return super.getResponseViewType(indexInResponseSection);
    	} else if (toMuchEntriesFound() || noMatchFound()) {
    		// 9003 is the row bound as a SingleTextViewHolder message and 401 the row bound as a
    		// ChoiceInputViewHolder; these must stay in step with the casts in
    		// bindViewInResponseSectionAt.
    		return 9003;
    	} else {
    		return 401;
    	}
    }

    @Override
    protected void bindViewInResponseSectionAt(int indexInResponseSection, AbstractViewHolder holder) {
        if(indexInResponseSection == 0) {
        	super.bindViewInResponseSectionAt(indexInResponseSection, holder);
        } else if(toMuchEntriesFound()) {
        	((SingleTextViewHolder)holder).setText(I18NTexts.getI18NText("ACL_TOO_MANY_MATCHES_MSG") + " > " + getHitsLimit() );
        } else if(noMatchFound()) {
        	((SingleTextViewHolder)holder).setText(I18NTexts.getI18NText("ACL_NOMATCH_MSG"));
        } else {
        	ChoiceInputViewHolder choiceViewHolder= (ChoiceInputViewHolder)holder;
        	// Entry i is shown in row i+1, because row 0 is the input.
        	choiceViewHolder.setChoiceText(aclEntries[indexInResponseSection-1].getKey());
        	choiceViewHolder.setChecked(isChoiceSelected(indexInResponseSection));
        	choiceViewHolder.setEnabled(!super.disableResponseSection());
        }
    }

    private boolean isChoiceSelected(int indexInResponseSection) {
    	if(aclEntries != null) {
    		IAclEntry aclEntry= aclEntries[indexInResponseSection-1];
        	// A row is checked only when its key equals the current response text exactly.
        	return (data.getResponse() != null && aclEntry != null && aclEntry.getKey() != null)
        		? aclEntry.getKey().equals(data.getResponse())
        		: false;
    	}
    	return false;
    }

    @Override
    protected void onDidBindViewInResponseSection(
    		AbstractViewHolder viewHolder,
    		int indexInResponseSection,
    		List<Object> payloads) {
    	// The base post-bind step runs only while a message row is shown; choice rows skip it.
    	if ( toMuchEntriesFound() || noMatchFound() ) {
    		super.onDidBindViewInResponseSection(viewHolder, indexInResponseSection, payloads);
    	}
    }

    @Override
    protected void onResponseTextChanged(int indexInResponseSection, TextView textView, CharSequence s, int start, int before, int count) {
		CharSequence textViewText = textView.getText();
		inputChanged(textViewText == null ? null : textViewText.toString());
	}

	private void inputChanged(String newValue) {
		if (aclList != null && newValue != null
    		&& newValue.length() != oldInputTextLength) {
			aclListHandling(newValue);
		}
	}

    private void aclListHandling(String textInput) {
		// The row count before the refetch is kept to work out which rows to insert or remove.
		int sizeBeforeGettingItems = getResponseSectionViewCount();
		aclEntries = aclList.getItems(textInput, getHitsLimit());

		final int sizeAfterGettingItems= getResponseSectionViewCount();

		// Every row after the input is refreshed, then the surplus tail is removed or the new tail
		// inserted; e.g. 5 rows before and 3 after refreshes rows 1–2 and removes 2 rows starting
		// at 3.
		notifyResponseItemRangeChanged(1, sizeAfterGettingItems-1);

		if (sizeBeforeGettingItems>sizeAfterGettingItems) {
			int removedItemsCount= sizeBeforeGettingItems-sizeAfterGettingItems;
			int removedItemsStartIndex= sizeBeforeGettingItems-removedItemsCount;
			notifyResponseItemRangeRemoved(removedItemsStartIndex, removedItemsCount);
		} else if (sizeAfterGettingItems>sizeBeforeGettingItems) {
			int insertedItemsCount= sizeAfterGettingItems-sizeBeforeGettingItems;
			int insertedItemsStartIndex= sizeBeforeGettingItems;
			notifyResponseItemRangeInserted(insertedItemsStartIndex, insertedItemsCount);
		}

		data.setResponse(textInput);

		// This must run before oldInputTextLength is updated, because handleKeyboard compares the
		// new text with the old length.
		handleKeyboard(textInput, sizeBeforeGettingItems);
		oldInputTextLength = textInput.length();
	}

    @Override
    protected void onResponseItemClicked(int indexInResponseSection, View view) {

		if ( view.getId() == R.id.input_delete_button ) {
			data.setResponse(null);
			selectedAclEntry = null;
			// Refetching with "" only happens if the previous text was not empty; focus is
			// requested 200 ms later, after the rebind.
			inputChanged("");
			notifyResponseItemChanged(0);
			Runner.executeWithDelay(new Runnable() {
				@Override
				public void run() {
					notifyToGainFocus();
				}
			}, 200);
		} else {
			// A choice row selects its entry, puts the key in the field, deselects coded answers
			// and triggers the reaction.
			selectedAclEntry = aclEntries[indexInResponseSection-1];
			inputChanged(selectedAclEntry.getKey());
			data.setResponse( selectedAclEntry.getKey() );
			deselectCodedAnswers();
			setAddtionalTextInputEnabled(true);
            notifyResponseItemChanged(0);
            triggerReaction();
		}
	}

    @Override
    public boolean canQuickClick() {
        // Quick click is allowed only when the element is not part of a composite.
        return ! isPartOfComposite;
    }   

    @Override
    public void prepareSurveyElementResponse() {
    	int choiceType = data.getSurveyElement().getChoiceType();
    	if(aclList != null || choiceType == 15
    			|| choiceType == 16) {
    		if(selectedAclEntry == null && aclList != null) {
				// If no row was clicked, the entry matching the typed text is looked up.
				selectedAclEntry = aclList.getAccurateACLEntry(data.getResponse());
    		}
    		if(selectedAclEntry != null) {
    			 ((IResponse)data.getSurveyElement().getResponse()).setResponseAclKey(selectedAclEntry.getKey());
    			 // The entry key goes to the response ACL key and the entry value replaces the
    			 // text, which super then writes as the response text.
    			 data.setResponse(selectedAclEntry.getValue());
    		} else {
    			((IResponse)data.getSurveyElement().getResponse()).setResponseAclKey(null);
    		}
	
    		if (choiceType == 15 || choiceType == 16) {
    			// remember the index of the chosen stop for this result
				storeTrafficListIndices(choiceType);
    		}
    	}
    	super.prepareSurveyElementResponse();
    }

	private void storeTrafficListIndices(int choiceType) {
		final String key;
		String index = null;
		if (choiceType == 15) {
			key = MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_ENTERED_STOP_PREFIX;
		} else if (choiceType == 16) {
			key = MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_EXIT_STOP_PREFIX;
		} else {
			key = null;
		}
		try {
			final IQuestionTypeController ctrl = getQuestionTypeController();
			final String survey = ctrl.getQnnaireName();
			final int resultId = ctrl.getRecordResultID();
			// The suffix ties the property to the current questionnaire and result; if it cannot
			// be built, index stays null and nothing is stored or removed.
			index = TrafficVarResolver.getPropertyKeyPostFixWhichIsUniqueForResult(survey, resultId);
		} catch (MQuestBusinessException e) {
		}
		if (key != null & index != null) {
            final MQuest mQuest= MQuest.getInstance( getContext() );
			final IMQuestPropertiesDAO propDao= mQuest.getBaseFactory().getMQuestPropertiesDAO();
			if (selectedAclEntry != null) {
				// For these choice types the list is used as a StopsAclSource; a negative stop
				// index removes the stored property instead.
				int selectedStopIdx = ((StopsAclSource) aclList).getStopIndex(selectedAclEntry.getKey());
				if (selectedStopIdx > -1) {
					String configKey = key + index;
					propDao.setInt(configKey, selectedStopIdx, true);
				} else {
					String configKey = key + index;
					propDao.removeProperty(configKey, true);
				}
			} else {
				String configKey = key + index;
				propDao.removeProperty(configKey, true);
			}
		}
	}

    @Override
	protected void resetChoiceForCoding(boolean provideFullResetInfo) {
        // Unless the property keeps it, the typed text is cleared when a coded answer is chosen.
        if(!ElementPropertiesReader.getBoolValue(data.getSurveyElement(), "questioning_question_keep_user_input_on_coded_answer_selection", false)) {
	    	data.setResponse("");
	    }

	}

	@Override
	protected void prepareSurveyElementCodedAnswerResponse() {
		super.prepareSurveyElementCodedAnswerResponse();
		// The coded answer's code is also recorded as the ACL key.
		String key = data.getResponse(); // Code
		((IBResponse)data.getSurveyElement().getResponse()).setResponseAclKey(key);
	}

	/**
	 * ACL methods
	 */

	private int entriesCount() {
		return aclEntries != null ? aclEntries.length : 0;
	}

	private boolean toMuchEntriesFound() {
		int entriesCount= entriesCount();
		return entriesCount > 0 && entriesCount > getHitsLimit();
	}

	private boolean noMatchFound() {
		// Also true when no list is loaded, since entriesCount() is then 0.
		return entriesCount() <= 0;
	}

	@SuppressWarnings("null")
	private void handleKeyboard(String textInput, int sizeBeforeGettingItems) {
		// Hides the keyboard after the configured delay while typing narrows down a valid list.
		keyboardHandler.removeCallbacks(runner);
		// Any pending hide has just been cancelled; a new one is scheduled only when the list
		// holds 1 to limit entries and the text grew without ending in a space.
		if(!toMuchEntriesFound() && !noMatchFound()) {
			if(textInput.length() > oldInputTextLength
					&& !textInput.endsWith(" ")
					) {
														
				long hideKeyboardDelay = hideKeyboardDelay();
				if(hideKeyboardDelay > 0) {
					keyboardHandler.postDelayed(runner, hideKeyboardDelay);
				}
			}
		} 
	}

	/**
	 * Posted by handleKeyboard to hide the keyboard once the delay has passed.
	 */
	private final Runnable runner =	new Runnable() {
		@Override
		public void run() {
			hideKeyboard(null);
		}
	};

	private long hideKeyboardDelay() {
		final MQuest mQuest= MQuest.getInstance( activity );
		final IMQuestPropertiesDAO propDAO= mQuest.getBaseFactory().getMQuestPropertiesDAO();

		String hideKeyboardAfter = propDAO.getUTF(MQuestConfigurationKeys.ACL_HIDE_KEYBOARD_DELAY_IN_SECONDS, true, true);
		// 0.75 s is used when the property is missing or not a number; e.g. "1.5" gives 1500 ms,
		// "0" gives 0, which handleKeyboard does not schedule, and a negative value gives -1,
		// which disables hiding.
		float hideKeyboardSec = 0.75F;
		try {
			hideKeyboardSec = Float.parseFloat(hideKeyboardAfter);
		} catch(NumberFormatException | NullPointerException nfe) {
		}
		if(hideKeyboardSec < 0) {
			return -1;
		} else {
			return (long)(1000 * hideKeyboardSec);
		}
	}

	private int getHitsLimit() {
		int maxchoice = ((IQuestion)data.getSurveyElement()).getMaxchoice();
		// A positive maxchoice on the question overrides the default of 14.
		if(maxchoice > 0) return maxchoice;
		else return MAX_MATCH_SIZE;
	}

}
