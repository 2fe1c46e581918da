package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.category.IPreStartScreenCategory;

import java.util.Map;

/**
 * Interface of the DAO layer for questionnaire
 * data providing methods to load, store and
 * purge questionnaires and linked data from
 * the persistency.
 */
public interface IQuestionnaireDAO
{

    /**
     * Categories arrive as one string here, whereas ITaskDAO.loadTasksForQuestionnairesOfCategory
     * takes them as an array.
     */
    String[] getQuestionnairesByCategory(String categoriesString);

    /**
     * Returns the names of all stored questionnaires.
     * @return the names
     */
    String[] getQuestionnaireList();

    /**
     * Store the given questionnaire in the persistency 
     * and creates a new image in filesystem.
     * If an old questionnaire with the same
     * name exists, it will be deleted.
     * @param qnnaireName the questionaires name
     * @param questionnaire passed questionnaire
     * @param lang language
     * @throws Exception if storing fails
     */
    void storeQuestionnaire(String qnnaireName, Object questionnaire, String lang) throws Exception;

    /**
     * Stores the given attachment in the database.
     * @param qnnaireName the name of the questionnaire
     * @param attachment the attachment to store
     */
    void storeQuestionnaireAttachment(String qnnaireName, Object attachment);

    /**
     * Load data of a questionnaire and all supported translations.
     * Question texts of the given language will be set.
     * @param qnnaireName name of the questionnaire to load
     * @param lang language to load
     * @return the loaded questionnaire - question texts will have the
     *         text of the given language
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion
     */
    IBQuestionnaire getQuestionnaireData(String qnnaireName, String lang);

    /**
     * Gets a transport object for the questionnaireInfos dialog.
     * @param qnnaireName the name of the questionnaire
     * @param taskId identifier of the task or null
     * @return the transport object
     */
    QuestionnaireInfosTO getQuestionnaireInfosTO(String qnnaireName, String taskId);

    /**
     * Loads all questionnaires and their completions,
     * excluding their questions.
     * @param qnnaireName name of the questionnaire to load
     * @param lang language to load
     * @return the loaded questionnaires - question
     *          texts will have the right language
     * @see de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion
     */
    IBQuestionnaire getQuestionnaire(String qnnaireName, String lang);


    /**
     * Gets all chapters. If a chapter will be modified in mQuest
     * chapter 0 will be returned at first.
     * @param questionnaireName name of the qnnaire to load
     * @param qnnaireID id <== this is the persist id
     * @param lang language
     * @return ibChapter chapter
     */
    IBChapter getChapter(String questionnaireName, int qnnaireID, String lang);

    /**
     * Store the given chapter in the qnnaire.
     * @param qName the questionnaires name
     * @param chapter the chapter
     */
    void storeChapterOfQuestionnaire(String qName, Object chapter);

    /**
     * Remove the questionnaire with the given name
     * from the persistency. 
     * @param qName name of questionnaire
     */
    void deleteQuestionnaire(String qName);

    /**
     * Remove the attachment metadata with the given name and questionnaire id.
     * @param qnnaireName the name of the questionnaire
     * @param attachmentName the name of the attachment
     */
    void deleteQuestionnaireAttachmentMetaData(String qnnaireName, String attachmentName);

    /**
     * Gets the image of the given questionnaire with
     * the given id.
     * @param qlID image id
     * @return image
     */
    byte[] getQnnaireImage(long qlID);

    /**
     * Gets the list of questions for the given questionnaire.
     * Loaded questions are without dynamic or static connector lists.
     * @param questionnaire the questionnaire
     * @return questions
     */
    IBQuestion[] getQuestions(IBQuestionnaire questionnaire);

    /**
     * Get the question with the given varname
     * from the given questionnaire. It's important
     * that the questionnaire is was loaded, because
     * there must be a list of all questions in the
     * qnnaire. 
     * @param varname name of the variable
     * @param questionnaire the questionnaire
     * @return question
     */
    IBQuestion getQuestionByVarname(String varname, IBQuestionnaire questionnaire);

    /**
     * Get the property object of the question with the given varname
     * from the given questionnaire. It's important
     * that the questionnaire is was loaded without questions from persistence
     * @param varname name of the variable
     * @param questionnaireName the questionnaire
     * @param qnnaireId the persist id of the questionnaire
     * @return the question properties
     */
    public String getQuestionPropertiesByVarname(String varname,
                                                 String questionnaireName,
                                                 int qnnaireId);


    /**
     * Get the questionnaire with the given persist-id.
     * The questionnaire will be loaded with Questions.
     * @param persistId persist id of the questionnaire
     * @param questionnaire the questionnaire name
     * @return questionnaire
     */
    IBQuestionnaire getQuestionnaireByPersistId(int persistId, String questionnaire);

    /**
     * Looks up by persist id together with the questionnaire name, like
     * getQuestionnaireByPersistId.
     */
    IBQuestion getQuestionByPersistId(int questionId, String questionnaire);

    /**
     * Retrieves a question of the given qnnaire.
     * @param reqQnnaireId the ID of a qnnaire
     * @param qnnaire a questionnaire object
     * @return a question object
     */
    IBQuestion getQuestion(int reqQnnaireId, IBQuestionnaire qnnaire);

    /**
     * Returns whether a question with persistId questionId is contained in the questionnaire questionnaireName.
     * @param questionnaireName name of the Questionnaire to check if it contains questionId.
     * @param questionId The Question you are looking for.
     * @return true if Question within the questionnaire, false otherwise
     */
    public boolean questionExistsForQuestionnaire(int questionId, String questionnaireName);

    /**
     * Retrieves the categories of the persistency.
     * @return categories which are fount by startscreen
     */
    IPreStartScreenCategory[] getAllCategories();

    /**
     * Determines if the specified questionnaire exists in the database.
     * @param questionnaireName the questionnaireName
     * @return {@code true} if a questionnaire exists qith the given name, otherwise {@code false}
     */
    public boolean existsQuestionnaire(String questionnaireName);

    /**
     * Returns all metadata of attachments that are related with the questionnaire in a hashtable
     * @param qnnaireName
     *            the name of the questionnaire
     * @return metadata of all attachments in a hashtable
     */
    public Map<String, AttachmentMetaData> getQuestionnaireAttachmentsMetaData(String qnnaireName);

    /**
     * If the cloning of a chapter will be needed it can be done with this
     * facility
     * @param ibCh
     * @return cloned IBChapter
     */
    IBChapter cloneChapter(IBChapter ibCh);

    /**
     * Loads a legacy image of the given questionnaire.
     * @param questionnaireName the name of the questionnaire
     * @param imageId the id of the image
     * @return the image data
     */
    byte[] loadLegacyImage(String questionnaireName, long imageId);

    /**
     * Loads the images of the given question.
     * @param questionnaireName the name of the questionnaire
     * @param question the question
     */
    void loadQuestionImages(String questionnaireName, IBQuestion question); 

    /**
     * Cleans up suspended connections.
     * This is intended to be invoked by the mQuestServiceManager.
     */
    void cleanUp();
}
