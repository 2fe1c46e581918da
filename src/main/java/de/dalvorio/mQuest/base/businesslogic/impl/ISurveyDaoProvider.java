package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

/**
 * Provides the DAOs needed by the survey logic.
 */
public interface ISurveyDaoProvider {

    /**
     * Needed by logic handlers with dependency to the DAO.
     * @return the questionnaire Dao impl for this registry.
     */
    public IQuestionnaireDAO questionnaireDao();

    /**
     * Needed by logic handlers with dependency to the DAO.
     * @return the result Dao impl for this registry.
     */
    public IResultsDAO resultDao();

    /**
     * Needed by logic handlers with dependency to the DAO.
     * @return the properties Dao impl for this registry.
     */
    public IMQuestPropertiesDAO propertyDao();
    
    /**
     * Needed by logic handlers with dependency to the DAO.
     * @return the task Dao impl for this registry.
     */
    public ITaskDAO taskDao();

}
