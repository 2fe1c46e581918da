/*
 * Implements IMQuestClientSyncProxy by passing every call, with the same arguments, to one
 * delegate held in proxyDelegate. It returns the delegate's result or lets its
 * MQuestServiceException pass through unchanged. Either initSync overload creates the delegate as
 * a new MQuestClientSyncProxyRestImpl and then initializes it, so one of them must run before any
 * other method. Until then proxyDelegate is null and any other call fails with a
 * NullPointerException. A later initSync call discards the previous delegate and whatever state it
 * held.
 */
package de.dalvorio.mQuestSurvey.sync;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.mese.persist.MediaData;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.core.model.QuotaBaseValueTO;
import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuest.services.push.to.PushRegistration;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy;
import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SyncMethodProxyDelegator implements IMQuestClientSyncProxy {

	/**
	 * This is the only state. Only initSync sets it and every other method reads it, so all calls
	 * on one instance go to the delegate created by the latest initSync.
	 */
	private IMQuestClientSyncProxy proxyDelegate;

	@Override
	public void initSync(IMQuestPropertiesDAO mQuestPropertiesDAO, String authToken)
			throws MQuestServiceException {
		// A new delegate is built on each call rather than reused, so calling initSync again with
		// other properties or a new auth token starts from a fresh REST proxy.
		proxyDelegate = new MQuestClientSyncProxyRestImpl();
		// The field is assigned before initialization, so if this call throws, proxyDelegate still
		// holds the new, uninitialized instance.
		proxyDelegate.initSync(mQuestPropertiesDAO, authToken);		
	}

	@Override
	public void initSync(IMQuestPropertiesDAO mQuestPropertiesDAO,
			String authToken, int retries) throws MQuestServiceException {
		proxyDelegate = new MQuestClientSyncProxyRestImpl();
		// Works like the two-argument overload, except that the retry count is handed on to the
		// delegate, which decides what it means.
		proxyDelegate.initSync(mQuestPropertiesDAO, authToken, retries);		
	}

	@Override
	public String getServerSyncApi() {
		// Unlike most methods here, this one declares no checked exception, but it still depends
		// on initSync having run.
		return proxyDelegate.getServerSyncApi();
	}

	@Override
	public long getServerSideGeneratedResultIdOffset(String qnnaire,
			int numberOfIds, int defaultOffsetWhenNotSupported)
			throws MQuestServiceException {
		// defaultOffsetWhenNotSupported is passed through untouched, so any fallback to it happens
		// inside the delegate.
		return proxyDelegate.getServerSideGeneratedResultIdOffset(qnnaire, numberOfIds, defaultOffsetWhenNotSupported);
	}

	@Override
	public long[] getServerSideGeneratedResultIdList(String qnnaire,
			int numberOfIds, int defaultOffsetWhenNotSupported)
			throws MQuestServiceException {
		// Receives the same three arguments as the offset variant but returns the delegate's array
		// of ids, not a single offset.
		return proxyDelegate.getServerSideGeneratedResultIdList(qnnaire, numberOfIds, defaultOffsetWhenNotSupported);
	}

	@Override
	public Long syncResult(IBResults result, IBResult root, boolean finalSync)
			throws MQuestServiceException {
		// The delegate's Long is returned as is, with no unboxing or null check here.
		return proxyDelegate.syncResult(result, root, finalSync);
	}

	@Override
	public QuestionnaireTransferObject getQuestionnaireHeadTO(
			String qnnaireName) throws MQuestServiceException {
		return proxyDelegate.getQuestionnaireHeadTO(qnnaireName);
	}

	@Override
	public QuestionnaireTransferObject[] getQuestionnaireList()
			throws MQuestServiceException {
		return proxyDelegate.getQuestionnaireList();
	}

	@Override
	public void loadQuestionnaireHead(String qnnaireId, IProgressCallbackClient progress)
			throws MQuestServiceException {
		proxyDelegate.loadQuestionnaireHead(qnnaireId, progress);		
	}

	@Override
	public void syncDone() throws MQuestServiceException {
		proxyDelegate.syncDone();
		
	}

	@Override
	public void syncLog(String code, String text, String subsystem,
			String source, Hashtable messageParams)
			throws MQuestServiceException {
		// The raw Hashtable of message parameters is handed over by reference, without conversion.
		proxyDelegate.syncLog(code, text, subsystem, source, messageParams);		
	}

	@Override
	public boolean isTimeSyncEnabled() throws MQuestServiceException {
		return proxyDelegate.isTimeSyncEnabled();
	}

	@Override
	public long getServerUTCTime() throws MQuestServiceException {
		return proxyDelegate.getServerUTCTime();
	}

	@Override
	public void syncMedia(String qnnaireName, MediaData[] media,
			Vector possibleObsoleteMediaIDs, boolean performanceTransfer, 
			IProgressCallbackClient progressCallback) throws MQuestServiceException {
		// The media array and the Vector of possibly obsolete ids are passed by reference, and no
		// copy is made here.
		proxyDelegate.syncMedia(qnnaireName, media, possibleObsoleteMediaIDs, performanceTransfer, progressCallback);
	}

	@Override
	public boolean isSyncAllMandatorQnnairesEnabled()
			throws MQuestServiceException {
		return proxyDelegate.isSyncAllMandatorQnnairesEnabled();
	}

	@Override
	public QuotaBaseValueTO[] getQuotaBaseValueUpdates(String qnnaireName)
			throws MQuestServiceException {
		return proxyDelegate.getQuotaBaseValueUpdates(qnnaireName);
	}

	@Override
	public void syncTrafficRideData(String qnnaireName, IRide ride,
			ICount[] counts) throws MQuestServiceException {
		proxyDelegate.syncTrafficRideData(qnnaireName, ride, counts);		
	}

	@Override
	public void syncTest() throws MQuestServiceException {
		proxyDelegate.syncTest();		
	}

	@Override
	public int[] syncReviewData(ReviewTO[] reviewData)
			throws MQuestServiceException {
		// The delegate's int array is returned directly, without inspection.
		return proxyDelegate.syncReviewData(reviewData);
	}

	@Override
	public TaskTransferObject[] syncTasks() throws MQuestServiceException {
		return proxyDelegate.syncTasks();
	}

	@Override
	public TaskMetaTO[] syncTasksMeta() throws MQuestServiceException {
		return proxyDelegate.syncTasksMeta();
	}

	@Override
	public TaskTransferObject syncTask(String qName, String taskKey)
			throws MQuestServiceException {
		return proxyDelegate.syncTask(qName, taskKey);
	}

	@Override
	public void syncRejectedTasks(String[] taskIds)
			throws MQuestServiceException {
		proxyDelegate.syncRejectedTasks(taskIds);		
	}

	@Override
	public void syncCanceledTasks(String[] taskIds)
			throws MQuestServiceException {
		proxyDelegate.syncCanceledTasks(taskIds);	
	}

	@Override
	public int loadTaskAttachments(
			List<AttachmentInfoContainer> attachmentsToLoad,
			String questionnaireName, String pkName, IProgressCallbackClient progressCallback)
			throws MQuestServiceException {
		// Returns the delegate's int result unchanged, and the attachment list goes over by
		// reference.
		return proxyDelegate.loadTaskAttachments(attachmentsToLoad, questionnaireName, pkName, progressCallback);
	}

	@Override
	public String getServerMessage() {
		return proxyDelegate.getServerMessage();
	}

	@Override
	public void registerPush(PushRegistration registration)
			throws MQuestServiceException {
		proxyDelegate.registerPush(registration);
	}

	@Override
	public void syncAttachmentUpdates(String qnnaireName,
			List<AttachmentInfoContainer> attachmentUpdates)
			throws MQuestServiceException {
		proxyDelegate.syncAttachmentUpdates(qnnaireName, attachmentUpdates);		
	}
	
	@Override
	public void syncExpiredTasks(String[] taskIds)
			throws MQuestServiceException {
		// Rejected, canceled and expired task ids each use their own delegate method. No id
		// conversion such as SyncProxyControl.getServerSideTaskId happens in this class.
		proxyDelegate.syncExpiredTasks(taskIds);
	}

}
