/*
 * Business view of a questionnaire on top of the UI one. It gives lookups for commands, codings,
 * quotas, questions and chapters, the start question, upload host and media port, the
 * questionnaire and chapter trees, a persist id, a checksum and a description setter.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;

import java.util.Hashtable;

public interface IBQuestionnaire extends IQuestionnaire{
    public String getCommand(int commandId);

    public Hashtable getCommands();

    public Hashtable getCodings();

    public Hashtable getQuotas();

    /**
     * Returns the concrete Chapter class rather than an interface.
     */
    public Chapter getChapter(int chapterId);

    public Hashtable getQuestions();


    public String getCoding(int codingId);

    public int getStartQuestionId();

    public String getProvidingCode();

    public String getUploadHost();

    public int getUploadMediaPort();

    public SortedHashtable getQuestionnaireTree();

    public SortedHashtable getChapters();

    public boolean hasCommands();

    public int getPersistId();

    public void setPersistId(int persistId);

    public String getMore();

    public int getChecksum();

    public void setQuestionnairedesc(String description);
}
