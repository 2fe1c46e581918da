/*
 * Deletes stored survey data inside transactions taken from AbstractQuestioningBaseFactory. It
 * handles result records for given ids, or a whole questionnaire with its attachments, and in both
 * cases also clears rides through RideBL when isTraffic classifies the questionnaire. Each delete
 * starts a transaction, marks it successful only after every step has returned normally, and ends
 * it in a finally block. The class keeps no state.
 */
package de.dalvorio.mQuest.core;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.exception.DeleteResultsException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.traffic.bl.RideBL;

public class MQuestClientBaseBL {
	
	public MQuestClientBaseBL() {		
	}	
	
	/**
	 * The transaction starts even when msidn_array is null or empty; in that case nothing is
	 * deleted, but the empty transaction is still marked successful and ended.
	 */
	public void deleteResults(String instrumentId, int[] msidn_array)
		throws DeleteResultsException {		
		AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();		
		IMQuestTransactionManager transManager = factory.getMQuestTransactionManager();
		try {
			transManager.startTansaction();			
			IResultsDAO resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
			if(msidn_array != null && msidn_array.length > 0) {
				resultsDAO.deleteResults(instrumentId, msidn_array, true);
				// The questionnaire is loaded after the results are deleted only to decide whether
				// rides must go too; a null result skips the ride cleanup.
				IBQuestionnaire qn = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestionnaire(instrumentId, "");
				AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().cleanUp();
				if(qn!=null && isTraffic(qn)){
					RideBL.getInstance().deleteAllRides(instrumentId, 9);
				}
					
			}
			transManager.setTransactionSuccessful();
		} finally {

			// Runs on every path, exceptions included, so the transaction opened above is closed.
			transManager.endTransaction();

		}
	}
	
	public void deleteQuestionnaire(String instrumentId) throws MQuestServiceException {

		IMQuestTransactionManager transManager = AbstractQuestioningBaseFactory
			.getInstance().getMQuestTransactionManager();

		try {
			
			transManager.startTansaction();

			// delete questionnaire
			IQuestionnaireDAO qdao = AbstractQuestioningBaseFactory
				.getInstance().getQnnaireDAO();
			
			// Classified before the delete because isTraffic reads this questionnaire's element
			// properties; a null qn yields false.
			IBQuestionnaire qn = qdao.getQuestionnaire(instrumentId, "");
			boolean isTraffic = isTraffic(qn);
			qdao.deleteQuestionnaire(instrumentId);
			if(isTraffic)
				
				RideBL.getInstance().deleteAllRides(instrumentId, -1);
				
			
			//Delete the attachments stored for this qn id
			if(AbstractEnvAdaptorFactory.getAttachmentFileAdaptor() != null){
				// Runs only when the environment supplies an attachment adaptor.
				AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().deleteExistingQuestionnaireAttachments(instrumentId);
			}
			

			transManager.setTransactionSuccessful();

		} catch (MQuestServiceException e) {

			throw e;

		} finally {

			transManager.endTransaction();

		}

	}
	
	/**
	 * Deletes the synchronized media data.
	 */
	public void deleteSyncedMediaData(){
	    AbstractEnvAdaptorFactory.getMediaAdapter().deleteRenamedSynchronizedMediaDatas();
	}
	
	/**
	 * Integration of the traffic solution into the standard core.
	 * Only applies in environment 7.
	 */
	public  boolean isTraffic(IBQuestionnaire qnaire){
		// True only on ANDROID with a non-null questionnaire whose product_name property equals
		// "traffic"; a missing property defaults to empty and gives false.
		if(AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID && qnaire!=null){
			ElementPropertiesReader reader = new ElementPropertiesReader(qnaire.getElementproperties());
			String productName = reader.getElementProperty("product_name","");
			if(productName.equals("traffic")){ 
				return true;
			} 
		} 
		return false;
 }
	
}
