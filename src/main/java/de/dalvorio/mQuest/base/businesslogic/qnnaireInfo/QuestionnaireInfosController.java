/*
 * Gives access to per-questionnaire summary figures by passing a project id and a questionnaire
 * name to the questionnaire DAO that the base factory supplies.
 */
package de.dalvorio.mQuest.base.businesslogic.qnnaireInfo;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;

/**
 * Controller-Class for retrieving and providing all Informations about one or all Questionnaires, no persistence handling.
 * 
 */
public class QuestionnaireInfosController {

	private static QuestionnaireInfosController instance;

	/**
	 * Created on first use without any locking.
	 */
	public static QuestionnaireInfosController getInstance() {
		if (instance == null) {
			instance = new QuestionnaireInfosController();
		}
		return instance;
	}

	/**
	 * The DAO takes the name first and the project id second, the reverse of this method's
	 * parameters. Fails with IllegalStateException if the base factory has not been set.
	 */
	public QuestionnaireInfosTO getProjectInfos(String projectID, String questionnaireName) {
		IQuestionnaireDAO qnnaireDAOImpl = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
		return qnnaireDAOImpl.getQuestionnaireInfosTO(questionnaireName, projectID);
	}

}
