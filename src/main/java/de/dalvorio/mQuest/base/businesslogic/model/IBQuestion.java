/*
 * Extends the UI question with the business-side view of a question: its answer arrays, texts,
 * help and hint, required flags, precondition and conditions, codings, commands, access-control
 * and update flags, and persistence and image ids. Setters let a loader fill these values and
 * attach a response.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IQuestion;

import java.util.Hashtable;

public interface IBQuestion extends IQuestion{

    /**
     * Included answers come as IBChoiceAnswer arrays, while setAllChoiceAnswers below takes the
     * UI-level IChoiceAnswer type.
     */
    public IBChoiceAnswer[] getIncludedAnswers();

    public void setIncludedAnswers(IBChoiceAnswer[] includedAnswers);

    public IBChoiceAnswer[] getDirectAnswers();

    public void setText(String text);

    public void setHeader(String header);

    public boolean isUsedForIdent();

    public String getHelp();

    public void setHelp(String help);

    public int getAnswersIncludeAnswersType();

    public int getAnswersIncludeAnswersQuest();

    public int getChapterId();

    public boolean isRequired();

    public boolean isRequiredMOutOfN();

    public int getCharacters();

    public Precondition getPrecondition();

    public String getDefaultvalue();

    public int getPersistId();

    /**
     * A raw Hashtable with no key or value types declared; setCommands also takes an untyped
     * Hashtable.
     */
    public Hashtable getDisabledCommands();

    public int[] getAnswerCodings();

    public void setAnswerCodings(int[] answerCodings);

    /**
     * Takes the business-level IBResponse rather than the UI IResponse it extends.
     */
    public void setResponse(IBResponse response);

    public void setCodedAnswers(IBChoiceAnswer[] codedAnswers);

    public boolean isAclEntryRequired();

    public boolean isUpdateallowed();

    public void setAclEntryRequired(boolean aclEntryRequired);

    public String getAutoCompletionFilter();

    public void setAutoCompletionFilter(String autoCompletionFilter);

    public void setAllChoiceAnswers(IChoiceAnswer[] answers);

    public void setCommands(Hashtable o);

    public Condition[] getConditions();

    public void setAttachment(String txtAttachment);

    public boolean isTextContainsLink();

    public long getImageId();

    public long getHelpImageId();

    public String getHint();
    
    public void setHint(String hint);

    public int getDynchoiceorder();

    public String getAttachment();

    public String getMore();

}
