/*
 * Copies the responses of the questionnaire's last finished data set, whose id comes from the
 * LAST_FINISHED_RESULT_ID property. In duplicate mode they go into copyCount new data sets; in
 * preset mode they go into the data set of the running questioning. Each write path runs inside
 * one transaction from the base factory. An exception in it is logged, and the transaction then
 * ends without setTransactionSuccessful having been called. A missing Results object or a missing
 * last id is logged and ignored, while a last id whose data set cannot be loaded throws.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

/**
 * Can be used to create a copy or preset of the last
 * finished data set for the corresponding questionnaire.
 */
public class AdoptDataSetsBL
{
  /**
   * Adopt mode that duplicates the whole data set.
   */
  public static final int ADOPT_MODE_DUPLICATE = 0x01;
  
  /**
   * Adopt mode that only copy responses.
   * This is usually used to load some previous
   * responses.
   */
  public static final int ADOPT_MODE_PRESET = 0x02;
  
  private IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(AdoptDataSetsBL.class.getSimpleName());
  
  private final DependencyInjection di;
  private final IResultsDAO resultsDao;
  private final IMQuestPropertiesDAO propertiesDao;
  
	public AdoptDataSetsBL(final DependencyInjection di) 
	{
		this.di = di;
		resultsDao = di.dao().resultDao();
		propertiesDao  = di.dao().propertyDao();
	}
	
	/**
	 * Either adopt a data set (mode = duplicate) or preset the current
	 * one (mode = preset) with the responses of the latest finished 
	 * one of the corresponding questionnaire. 
	 * 
	 * @param currentQuestioningState
	 * @param adoptMode
	 * @param copyCount the number of copies to create if mode = duplicate is specified
	 * @throws MQuestBusinessException 
	 */
	public void adopt(final IQuestioningState currentQuestioningState, 
	    final int adoptMode,
	    final int copyCount) throws MQuestBusinessException
	{
		final String questionnaireId = currentQuestioningState.getQuestionnaireId();
		
    // Without a Results object for the questionnaire, nothing is written.
    if (resultsDao.getResults(questionnaireId) == null)
    {
      final String _msg = String.format("Error while adopting data sets for: %s - no Results object available!", questionnaireId);
      log.error(_msg);
      return;
    }		
	  
		final Integer lastResultId = propertiesDao.getInt(MQuestConfigurationKeys.LAST_FINISHED_RESULT_ID,
		    true,
		    true);
		if(null == lastResultId)
		{
			final String _msg = String.format("Error while adopting data sets for: %s - no 'last data set' to adopt from!", questionnaireId);
			log.error(_msg);
			return;			
		}
		
		final int lastResultIdInt = lastResultId.intValue();
    final IBResult lastResult = resultsDao.getResult(questionnaireId, lastResultIdInt);
		if (null == lastResult)
		{
      final String _msg = String.format("Error while adopting data sets for: %s - no 'last data set' to adopt from!", questionnaireId);
      log.error(_msg);
      // Unlike the two checks above, this case throws instead of returning quietly.
      throw new MQuestBusinessException("RESULT_NOT_PRESENT","");
		}

		final int[] responseIds = new ResultInformationBL(resultsDao, lastResult).getResponseIds();
		
		// Modes are compared by equality, so any other value, including the combined 0x03, does
		// nothing after the lookups above.
		if(adoptMode == ADOPT_MODE_DUPLICATE)
		{
			createDataSetCopies(copyCount, lastResult, responseIds, questionnaireId);
		}
		else if (adoptMode == ADOPT_MODE_PRESET)
		{
			// The global variable below is set even when the preset failed and was only logged
			// inside this call.
			presetDataSetWithResponses(currentQuestioningState.getBResult(), responseIds, lastResultId, questionnaireId);
			// put some global var
			propertiesDao.setGlobalVarValue("gvPresetCtx", "preset");
		}
	}
	
	/**
	 * All copies share one transaction, so a failure on any copy means none of them is marked
	 * successful. A count of 0 or less creates nothing but still marks the empty transaction
	 * successful.
	 */
	private void createDataSetCopies(
	  final int numberOfCopies,
	  final IBResult lastResult, 
	  final int[] responseIds,
	  final String questionnaireId)
	{

    final IMQuestTransactionManager tm = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
		try
		{
			tm.startTansaction();

			for (int i = 0; i < numberOfCopies; i++)
      {
        // create a new data set
        final IBResult newResult = resultsDao.createResult(questionnaireId);

        // link new responses
        createResponseCopies(responseIds, questionnaireId, newResult, ADOPT_MODE_DUPLICATE);

        // copy meta data of last data set
				copyDataSetMeta(lastResult, newResult);

				// The responses are already stored against newResult by this point, and the data
				// set itself is stored last.
				resultsDao.storeResult(newResult, questionnaireId);
      }
      
      tm.setTransactionSuccessful();
		}
		catch (final Exception ex)
		{				
			final String _message = String.format(
			    "Error while creating data set copies from last data set (%s) for questionnaire (%s).", 
			    String.valueOf(lastResult.getPersistId()), questionnaireId);
			log.error(_message, ex);
		}
		finally
		{
      tm.endTransaction();			
		}

	}

  private void presetDataSetWithResponses(
    final IBResult destinationResult,
    final int[] sourceResponseIds,
    final int lastResultId,
    final String questionnaireId)
	{
	  
    final IMQuestTransactionManager tm = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();

		try
		{
			tm.startTansaction();

      createResponseCopies(sourceResponseIds, questionnaireId, destinationResult, ADOPT_MODE_PRESET);

			resultsDao.storeResult(destinationResult, questionnaireId);
			
			tm.setTransactionSuccessful();
		}
		catch (final Exception ex)
		{				
			final String _message = String.format(
			    "Error while initializing/presetting data set with responses from last data set (%s) for questionnaire (%s).", 
			        String.valueOf(lastResultId), questionnaireId);
			log.error(_message, ex);
		}
		finally
		{
      tm.endTransaction();			
		}
	}

  /**
   * A null id array copies nothing, and ids whose response cannot be loaded are skipped.
   */
  private void createResponseCopies(
    final int[] sourceResponseIds, 
    final String questionnaireId,
    final IBResult destinationResult, 
    final int mode)
  {
    // nothing to copy from
    if(sourceResponseIds == null) return;

    for (int i = 0; i < sourceResponseIds.length; i++)
    {
      final IBResponse _responseToCopy = resultsDao.getResponse(sourceResponseIds[i]);
      // no source to copy from
      if(_responseToCopy == null) continue;
      
      // create a copy of an existing response
      final IBResponse copiedResponse = copyResponse(_responseToCopy, questionnaireId, destinationResult, mode);

      resultsDao.storeResponse(destinationResult, copiedResponse, questionnaireId);
    }
  }  
	
	/**
	 * In preset mode the ACL key replaces the response text when one exists: a key "K1" with text
	 * "First" gives text "K1". Duplicate mode keeps the text and also copies start time, end time
	 * and comment, which preset leaves as createResponse set them.
	 */
	private IBResponse copyResponse(
	  final IBResponse responseToCopy,
	  final String questionnaireId,
	  final IBResult newResult,
	  final int adoptMode)
	{
    final IBResponse copiedResponse = resultsDao.createResponse(questionnaireId, newResult, responseToCopy.getDynamicChapterIterationId(), responseToCopy.getQuestionId());
	  copiedResponse.setSelectedChoices(responseToCopy.getSelectedChoices());
		copiedResponse.setResponseAclKey(responseToCopy.getResponseAclKey());
		
		// handle ACL data diff
		if (adoptMode == ADOPT_MODE_PRESET && responseToCopy.getResponseAclKey() != null)
		{
		  copiedResponse.setResponseText(responseToCopy.getResponseAclKey());
		}
		else
		{
		  copiedResponse.setResponseText(responseToCopy.getResponseText());
		}

    if (adoptMode == ADOPT_MODE_DUPLICATE)
    {
      copiedResponse.setEndtime(responseToCopy.getEndtime());
      copiedResponse.setStarttime(responseToCopy.getStarttime());
      copiedResponse.setResponseComment(responseToCopy.getResponseComment());
    }
		    
		return copiedResponse;
	}

	private void copyDataSetMeta(
	  final IBResult fromResult,
	  final IBResult newResult)
	{
		// The sequence is copied element by element, so the new data set gets its own array.
		newResult.setResultSequence(copyDataSetSequence(fromResult.getResultSequence()));		
		newResult.setStarttime(fromResult.getStarttime());
		newResult.setEndtime(fromResult.getEndtime());
		newResult.setInterviewer(fromResult.getInterviewer());
		newResult.setPausedQuestionID(fromResult.getPausedQuestionID());
		newResult.setGlobalvarValues(fromResult.getGlobalvarValues());
		newResult.setServersideGeneratedId(fromResult.getServersideGeneratedId());
		newResult.setCorrespondingTaskId(fromResult.getCorrespondingTaskId());
		// status 6 is kept, every other status becomes 7
		if (fromResult.getStatus() != 6)
		{			
			newResult.setStatus(7);
		}
		else
		{
			newResult.setStatus(6);
		}
	}	
	
	private int[] copyDataSetSequence(final int[] resultSequence)
	{
		if (null == resultSequence)
		{
			return null;
		}
		
		final int[] newSequence = new int[resultSequence.length];
		for (int i = 0; i < resultSequence.length; i++)
		{
			newSequence[i] = resultSequence[i];
		}
		
		return newSequence;
	}

}
