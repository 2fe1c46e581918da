/*
 * Keeps questioning sessions in a state DAO under random unused positive ids. createNewQningState
 * opens a session, storeQningState saves changes, and finishQningState removes it, after which
 * getQningState throws. In the thin-client environment, getQningState also reloads a missing
 * questionnaire and result from their persist ids.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestioningStateDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

import java.security.SecureRandom;
import java.util.Random;

public class QuestioningStateBL {

    /**
     * One SecureRandom is shared by all instances to draw questioning ids.
     */
    private static Random random = new SecureRandom();

    public IMQuestLoggingAdaptor logger =  AbstractLoggingAdaptorFactory.getLoggingAdaptor((QuestioningStateBL.class.getName()));
    
    private IQuestioningStateDAO qningStateDAO;
    private IQuestionnaireDAO qnnaireDAO;
    private IResultsDAO resultsDAO;
    

    public QuestioningStateBL(IQuestioningStateDAO qningStateDAO, IQuestionnaireDAO qnnaireDAO, IResultsDAO resultsDAO) {
        this.qningStateDAO = qningStateDAO;
        this.qnnaireDAO = qnnaireDAO;
        this.resultsDAO = resultsDAO;
    }

    private long getUniqueQuestioningId() {
        // Redraws recursively until the DAO reports that the id is not in use.
        long id = Math.abs(random.nextLong());
        if (qningStateDAO.isQningStateExisting(id)) return getUniqueQuestioningId();
        else                                        return id;
    }

    public IQuestioningState createNewQningState(String presetQuestionnaireId) {
        return qningStateDAO.createNewQningState(getUniqueQuestioningId(), presetQuestionnaireId);
    }

    public IQuestioningState getQningState(long id) throws MQuestBusinessException {
        IQuestioningState qninState = qningStateDAO.getQningState(id);
        if (qninState == null) {
            logger.error("requested no valid questioning state. Requested id: "+id);
            throw new MQuestBusinessException("Error", "Not valid questioning id!");
        }

        // The questionnaire is reloaded by persist id and language only when it is missing and the
        // environment is the thin client; other environments get the state as stored.
        if (qninState.getBQuestionnaire()==null && AbstractQuestioningBaseFactory.getInstance().getEnvironment()==AbstractQuestioningBaseFactory.THIN_CLIENT) {
            IBQuestionnaire qnnaire = qnnaireDAO.getQuestionnaireByPersistId(qninState.getQnnairePersistId(), qninState.getLanguage());
            if (qnnaire == null) {
                logger.error("Requested questionnaire does not exist anymore. Requested id: "+id+" Requested Quesdtionnaire: "+qninState.getQuestionnaireId());
                throw new MQuestBusinessException("Requested questionnaire does not exist", "The requested questionnaire "+qninState.getQuestionnaireId()+" does not exist.");
            }
            qninState.setBQuestionnaire(qnnaire);
        }

        // The result is reloaded under the same condition, but a null returned by the DAO is set
        // without an error.
        if (qninState.getBResult()==null && AbstractQuestioningBaseFactory.getInstance().getEnvironment()==AbstractQuestioningBaseFactory.THIN_CLIENT) {
            qninState.setBResult(resultsDAO.getResult(qninState.getResultPersistId()));
        }

        return qninState;
    }

    /**
     * Once removed, the id no longer resolves, and getQningState throws for it.
     */
    public void finishQningState(long id) {
        qningStateDAO.removeQningState(id);
    }

    public void storeQningState(IQuestioningState qningState) {
        qningStateDAO.storeQningState(qningState);
    }
}
