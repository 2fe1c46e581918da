/*
 * Implements the client side of server synchronisation over REST. initSync builds the OkHttp-based
 * service client from stored settings and fetches a server metadata map. Later calls consult that
 * map to pick API level strings and to skip features the server cannot handle. Uploads cover
 * results, logs, media, traffic rides, review data and task state changes. Downloads cover
 * questionnaires, task lists, quota values, ACLs and attachments, which are stored through DAOs
 * from AbstractQuestioningBaseFactory, often inside a transaction. Replies go through getResponse,
 * which turns failed statuses, unparsable JSON and envelopes without code 1001 into
 * MQuestClientRestProxyException; failures are logged and passed to SyncProxyControl.handleError,
 * and if that returns, most methods fall back to null, zero or a partly filled result. initSync
 * must run first, because proxy and serverMetaData are set there, and syncDone closes the client.
 */
package de.dalvorio.mQuestSurvey.sync;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleAbstractTypeResolver;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.acl.SubstitutionRule;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.businesslogic.exception.MQuestServiceExceptionHandler;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.core.mese.persist.MediaData;
import de.dalvorio.mQuest.core.mese.security.CxStringEncoder;
import de.dalvorio.mQuest.core.mese.util.IOUtils;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.core.model.QuotaBaseValueTO;
import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuest.services.push.to.PushRegistration;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy;
import de.dalvorio.mQuest.services.sync.to.AclInfoContainer;
import de.dalvorio.mQuest.services.sync.to.QuestionnaireInfoContainer;
import de.dalvorio.mQuest.services.sync.to.ResultSyncTO;
import de.dalvorio.mQuest.services.sync.to.SimpleStringListContainer;
import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.CountWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.RideWrapper;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuestSurvey.sync.to.MQuestClientResponse;
import de.dalvorio.mQuestSurvey.sync.to.QuestionnaireContainerResponse;
import de.dalvorio.mQuestSurvey.sync.to.QuestionnaireInfoListResponse;
import de.dalvorio.mQuestSurvey.sync.to.QuestionnaireInfoResponse;
import de.dalvorio.mQuestSurvey.sync.to.QuotaBaseValueResponseTO;
import de.dalvorio.mQuestSurvey.sync.to.ResultIdResponse;
import de.dalvorio.mQuestSurvey.sync.to.ServerMetaDataTO;
import de.dalvorio.mQuestSurvey.sync.to.SyncReviewDataResponse;
import de.dalvorio.mQuestSurvey.sync.to.TaskMetaResponseTo;
import de.dalvorio.mQuestSurvey.sync.to.TaskResponseTO;
import de.dalvorio.mQuestSurvey.sync.to.TasksResponseTO;
import de.dalvorio.mQuestSurvey.utils.Device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class MQuestClientSyncProxyRestImpl implements IMQuestClientSyncProxy {

	/**
	 * One logger shared by all instances; every catch block logs here before delegating to
	 * SyncProxyControl.handleError.
	 */
	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MQuestClientSyncProxyRestImpl.class.getName());
	
	/**
	 * Settings source kept from initSync; syncMedia reads localized labels from it and syncTasks
	 * reads the gateway user from it.
	 */
	private IMQuestPropertiesDAO propDAO;
	/**
	 * HTTP client created in initSync; every request method dereferences it, so none of them work
	 * before initSync has succeeded.
	 */
	private MQuestClientSyncServiceClientSideOkHttpImpl proxy;
	/**
	 * Raw map from the server metadata endpoint; API level checks, the server message and the
	 * sync-all flag are all read from it, and it stays null if initServerMetaData fails.
	 */
	private Map serverMetaData;

	/**
	 * Default timeout that the two-argument initSync passes on to the OkHttp client.
	 */
	protected static final int SOCKET_TIMEOUT = 30000;

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#initSync(de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO, java.lang.String)
	 */
	public void initSync(IMQuestPropertiesDAO propDAO, String migGravatarHash) throws MQuestServiceException {
		initSync(propDAO, migGravatarHash, SOCKET_TIMEOUT);
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#initSync(de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO, java.lang.String, int)
	 */
	public void initSync(IMQuestPropertiesDAO propDAO, String migGravatarHash, int socketTimeout) throws MQuestServiceException {
		// Stores propDAO before anything can fail, so later calls see the settings source even if
		// building the client throws.
		try {
			this.propDAO = propDAO;

			String usrName = null;
			String usrPass = null;
			String hostName = SyncProxyControl.getServerAddress(propDAO);
			String profile = propDAO.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, true);
			String mandatorName = propDAO.getMandator();
			
			// Comparing with the literal first makes a null profile count as non-oidc, so user
			// name and password are then read and decrypted.
			if(!"oidc".equals(profile)){
				usrName = propDAO.getServiceGatewayUser();
				CxStringEncoder enc = new CxStringEncoder();
				usrPass = enc.decrypt(propDAO.getServiceGatewayPassword());
			}
			
			// Stays empty for the non-oidc profile; the client receives credentials or a token
			// depending on the profile, never both from this code.
			String bearerToken = "";
			if("oidc".equals(profile)){
				bearerToken = AbstractEnvAdaptorFactory.getInstance().getOpenIDConnectAuthToken();
				// the value is sent unchanged as Authorization header: "Bearer <access token>"
				if (bearerToken == null) {
					bearerToken = "";
				} else if (!bearerToken.isEmpty() && !bearerToken.regionMatches(true, 0, "Bearer ", 0, 7)) {
					bearerToken = "Bearer " + bearerToken;
				}
			}
			// The client must exist before initServerMetaData, because that call sends its request
			// through proxy.
			this.proxy = new MQuestClientSyncServiceClientSideOkHttpImpl(socketTimeout, hostName, usrName, mandatorName, usrPass, profile, bearerToken);
			initServerMetaData();
		} catch (GeneralSecurityException e){
			throw MQuestServiceExceptionHandler.handleCxNetException(9004, 2018, null, -1);
		}catch (Throwable t) {
			logger.error("could not init sync", t);
			SyncProxyControl.handleError(t);
		} 
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#getServerSyncApi()
	 */
	public String getServerSyncApi(){
		// Reads the "currentApiLevel" entry and casts it to String; before metadata is loaded this
		// throws a NullPointerException.
		return (String) serverMetaData.get("currentApiLevel");
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#getServerSideGeneratedResultIdOffset(java.lang.String, int, int)
	 */
	public long getServerSideGeneratedResultIdOffset(String groupId, int resultIndex, int offset) throws MQuestServiceException {
		Long rId = null;
		try {
			// Asks the server for one id at API v900; the envelope's Long content becomes the
			// result, and a failure that handleError does not rethrow yields 0.
			Response resp = proxy.getResultId("v900");
			ResultIdResponse response = (ResultIdResponse)getResponse(resp, ResultIdResponse.class);
			rId = response.getContent();
		} catch (Throwable t) {
			logger.error("could not get serverside generated result id offset", t);
			SyncProxyControl.handleError(t);
		} 
		return rId == null ? 0 : rId.longValue();
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#getServerSideGeneratedResultIdList(java.lang.String, int, int)
	 */
	public long[] getServerSideGeneratedResultIdList(String groupId, int index, int resultIdCount) throws MQuestServiceException {
		// Builds the list with one single-id request per slot, so three ids cost three round
		// trips; if a request fails, the remaining slots keep their default 0.
		long[] ids = new long[resultIdCount];
		try {
			for(int i=0; i<resultIdCount; i++){
				ids[i] = getServerSideGeneratedResultIdOffset(groupId, index, 1);
			}
		} catch (Throwable t) {
			logger.error("could not get server side generated result id list", t);
			SyncProxyControl.handleError(t);
		} 
		return ids;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#syncResult(de.dalvorio.mQuest.base.businesslogic.model.IBResults, de.dalvorio.mQuest.base.businesslogic.model.IBResult, boolean)
	 */
	public Long syncResult(IBResults results, IBResult result, boolean currentGroup) throws MQuestServiceException {
		// Gathers every stored response of the result, wraps them with the result and its results
		// set in a ResultSyncTO tagged with the device id, and posts it; the returned id comes
		// from the local result, not from the server reply.
		try {
		
			IResultsDAO rDAO= AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
			IQuestionnaireDAO qDAO=AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
			List<IBResponse> responses = new ArrayList<IBResponse>();
			int[] responseIds = new ResultInformationBL(rDAO, result).getResponseIds();
			if (responseIds!=null){
				// Computed once before the loop; the questionnaire is loaded only for servers
				// older than v1135, since only the compatibility rewrite of response texts needs
				// it.
				boolean serverApiLevelOlderThan = SyncProxyControl.isServerApiLevelOlderThan("v1135", this.serverMetaData);
				IBQuestionnaire questionnaireObject = null;
				if(serverApiLevelOlderThan) {
					questionnaireObject = qDAO.getQuestionnaire(results.getQuestionnaireId(), null);
				}
				for (int i = 0; i < responseIds.length; i++) {
					IBResponse nextResponse = rDAO.getResponse(responseIds[i]);
					if(serverApiLevelOlderThan) {
						SyncCompatibility.prepareResponseTextCompatibility(qDAO, questionnaireObject, nextResponse);
					}
					responses.add(nextResponse);
				}
			}
			
			ResultSyncTO resultSyncObject = new ResultSyncTO(results, result, responses);
			resultSyncObject.setClientId(AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId());
			Response response = proxy.syncResult("v900", resultSyncObject);
			// The reply body is parsed only so that getResponse can check the HTTP status and
			// envelope code.
			getResponse(response, MQuestClientResponse.class);
			return result.getServersideGeneratedId();
		} catch (Throwable t) {
			logger.error("could not sync result", t);
			SyncProxyControl.handleError(t);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#getQuestionnaireHeadTO(java.lang.String)
	 */
	public QuestionnaireTransferObject getQuestionnaireHeadTO(final String name)throws MQuestServiceException  {
		try {
			// SyncProxyControl chooses the API level for this endpoint from the server metadata.
			Response resp = proxy.getQuestionnaireInfoForQuestionnaire(SyncProxyControl.getApiForGetQuestionnaireInfo(this.serverMetaData), name);
			QuestionnaireInfoResponse response = (QuestionnaireInfoResponse)getResponse(resp, QuestionnaireInfoResponse.class);
			QuestionnaireTransferObject qSyncObj = null;
			// A missing body or content yields null; otherwise a transfer object with id 0 carries
			// name, version and attachment metadata.
			if(response != null && response.getContent() != null){
				qSyncObj = new QuestionnaireTransferObject(0, response.getContent().getName(), response.getContent().getVersion(), null);
				qSyncObj.setAttachmentMetaData(response.getContent().getAttachmentMetaData());
			}
			return qSyncObj;
		} catch (Throwable t) {
			logger.error("could not get questionnaire head", t);
			SyncProxyControl.handleError(t);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#getQuestionnaireList()
	 */
	public QuestionnaireTransferObject[] getQuestionnaireList() throws MQuestServiceException {
		try {
			QuestionnaireTransferObject[] qList = null;
			Response resp = proxy.getQuestionnaireInfos("v900");
			QuestionnaireInfoListResponse response = (QuestionnaireInfoListResponse)getResponse(resp, QuestionnaireInfoListResponse.class);
			
			// Null content leaves qList null rather than empty; list entries carry only name and
			// version with id 0.
			if(response.getContent() != null){
				qList = new QuestionnaireTransferObject[response.getContent().size()];
				for(int i=0; i<response.getContent().size(); i++){
					QuestionnaireInfoContainer currQnnaireCont = (QuestionnaireInfoContainer)response.getContent().get(i);
					QuestionnaireTransferObject qSyncObj = new QuestionnaireTransferObject(0, currQnnaireCont.getName(), currQnnaireCont.getVersion(), null);
					qList[i] = qSyncObj;
				}
			}
			
			return qList;
		} catch (Throwable t) {
			logger.error("could not get questionnaire list", t);
			SyncProxyControl.handleError(t);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#loadQuestionnaireHead(java.lang.String, de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient)
	 */
	public void loadQuestionnaireHead(String qName, IProgressCallbackClient progressCallback) throws MQuestServiceException {
		// One transaction spans storing the questionnaire, chapters, legacy ACLs and attachments;
		// it is marked successful only after all of them, and the finally block ends it in every
		// case once started.
		IMQuestTransactionManager txMgr = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
		txMgr.startTansaction();
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			String[] preferredLocales = AppConfig.preferredFormLanguages();
			Response resp = proxy.getQuestionnaireByName(SyncProxyControl.getApiForGetQuestionnaireByName(this.serverMetaData), qName, preferredLocales);
			// Uses the resolver-based path so abstract types inside the questionnaire container
			// can be mapped to concrete classes.
			QuestionnaireContainerResponse response = (QuestionnaireContainerResponse)getResponse(resp, QuestionnaireContainerResponse.class,
					new MQuestDeserializerProvider());
			
			SyncProxyControl.updateProgress(progressCallback, I18NTexts.getI18NText("SYNC_WAIT_STORE_QNNAIRE") + ": " + qName);

			// The questionnaire is serialized into memory; storeQuestionnaire gets its own fresh
			// stream over the same bytes, while dis and dos are closed in the finally block.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			MQuestObjectSerializer.serializeQuestionnaire(response.getContent(), dos);
			dis = new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));

			IQuestionnaireDAO qDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();

			//store questionnaire blob and chapters
			String elementProperties = response.getContent().getQuestionnaire().getElementproperties();
			ElementPropertiesReader elementPropHelper = new ElementPropertiesReader(elementProperties);
			// The category comes from the "category_id" element property and defaults to "none"
			// when it is absent.
			String category = elementPropHelper.getElementProperty("category_id", "none");
			qDAO.storeQuestionnaire(qName, new DataInputStream(new ByteArrayInputStream(baos.toByteArray())), category);

			BQuestionnaireWrapper qNaireHead = (BQuestionnaireWrapper)response.getContent().getQuestionnaire();
			qDAO.storeChapterOfQuestionnaire(qName, qNaireHead.getChapterEntities());

			
			// Servers older than v1010 still deliver ACLs with the questionnaire, so they are
			// downloaded separately here.
			if(SyncProxyControl.isServerApiLevelOlderThan("v1010", this.serverMetaData)){
				loadAndStoreLegacyAcls(qName, response.getContent().getAcls());
			}

			List<AttachmentInfoContainer> qnnaireAttachments = response.getContent().getAttachments();
			Map<String, AttachmentMetaData> currentQnnaireAttachments = qDAO.getQuestionnaireAttachmentsMetaData(qName);
			// The local metadata map and the server list are handed to
			// SyncProxyControl.deleteAttachments before the download loop.
			SyncProxyControl.deleteAttachments(qName,currentQnnaireAttachments, qnnaireAttachments);
			int counter = 0;
			for(AttachmentInfoContainer currAttachmentInfo : qnnaireAttachments){
				SyncProxyControl.updateLoadQuestionnaireProgress(progressCallback, 103, counter, qnnaireAttachments.size());
				String currAttachmentName = currAttachmentInfo.getName();
				// Entries with a null or empty name are skipped but still advance the progress
				// counter.
				if(currAttachmentName != null && !currAttachmentName.equals("")){
					AttachmentMetaData currentMetaData = currentQnnaireAttachments.get(currAttachmentName);
					boolean loadAttachment = true;
					// Downloads when nothing is stored locally, when the hashes differ, or when
					// the type is "image" whatever the hash: local 42 and server 42 skips a
					// "mediaAttachment" but still reloads an "image".
					if(currentMetaData != null){
						long currentHash = currentMetaData.getHash();
						long newHash = currAttachmentInfo.getHash().longValue();
						if(currentHash != newHash || currAttachmentInfo.getType().equals("image")){
							loadAttachment = true;
						}else{
							loadAttachment = false;
						}
					}else{
						loadAttachment = true;
					}

					if(loadAttachment){
						syncAttachment(currAttachmentInfo, qName, qDAO, elementProperties);
					}
				}
				counter++;
			}

			SyncProxyControl.updateProgress(progressCallback, I18NTexts.getI18NText("SYNC_WAIT_DONE_LABEL"));

			txMgr.setTransactionSuccessful();
		} catch (Throwable t) {
			logger.error("could not load questionnaire head", t);
			SyncProxyControl.handleError(t);
		}
		finally{
			txMgr.endTransaction();
			IOUtils.closeQuietly(dis);
			IOUtils.closeQuietly(dos);
		}
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#loadTaskAttachments(java.util.List, java.lang.String, java.lang.String, de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient)
	 */
	public int loadTaskAttachments(List<AttachmentInfoContainer> attachments, String qName, String taskId,
			IProgressCallbackClient progressCallback) throws MQuestServiceException {
		int updatedAttachments = 0;
		// Servers below v923 get no task attachment handling at all, and the method reports 0
		// changes.
		if(!SyncProxyControl.isApiLevelCompatibleWithServer("v923", this.serverMetaData)){
			return updatedAttachments;
		}
		IMQuestTransactionManager txMgr = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
		try {
		
		IQuestionnaireDAO qDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
		ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
		Map<String, AttachmentMetaData> currentTaskAttachments = taskDAO.getTaskAttachmentsMetaDataForTask(taskId);
		// Starts as a copy of all local entries; every name seen in the server list is removed, so
		// only stale entries remain for the delete loop below.
		Map<String, AttachmentMetaData> attachmentMetaDataToDelete = new HashMap<String, AttachmentMetaData>(currentTaskAttachments);
		InputStream mediaAttachmentStream = null;
		if(attachments != null){
			for(int i=0; i<attachments.size(); i++){
				// Each attachment gets its own transaction, so attachments handled before a
				// failure stay committed; an exception leaves the loop and reaches the outer
				// catch.
				boolean transactionStarted = false;
				try {
					SyncProxyControl.updateLoadQuestionnaireProgress(progressCallback,
							103, i, attachments.size());
					AttachmentInfoContainer attachmentInfo = attachments.get(i);
					String attachmentType = attachmentInfo.getType();
					String name = attachmentInfo.getName();
					if(name != null && !name.equals("")){
						attachmentMetaDataToDelete.remove(name);
						AttachmentMetaData currentAttachmentMetaData = currentTaskAttachments.get(name);
						boolean newAttachment = (currentAttachmentMetaData == null);
						//compare hash
						boolean attachmentChanged = (newAttachment) ? false : 
							(currentAttachmentMetaData.getHash() != attachmentInfo.getHash().longValue());
						
						txMgr.startTansaction();
						transactionStarted = true;
						// Old metadata is removed before storing the new hash, so a changed
						// attachment ends up with a single metadata entry.
						if(attachmentChanged){
							taskDAO.deleteTaskAttachmentMetaData(taskId, name);
						}

						if(newAttachment || attachmentChanged){
							taskDAO.storeTaskAttachmentMetaData(taskId, name, attachmentType, attachmentInfo.getHash());
							//need to load
							String serverSideTaskId = SyncProxyControl.getServerSideTaskId(taskId);
							Response resp = proxy.getQuestionnaireAttachment("v900", serverSideTaskId, "taskAttachment", name);
							// Media content goes to a file and "acl" or "macl" content into the
							// autocompletion store; any other type only has its metadata stored,
							// yet all of them are counted.
							if("mediaAttachment".equals(attachmentType)){
								mediaAttachmentStream = (InputStream) this.getResponse(resp, InputStream.class);
								AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().writeTaskAttachment(taskId, qName, name, mediaAttachmentStream);
							}else{
								if("acl".equals(attachmentType) || "macl".equals(attachmentType)){
									IBQuestionnaire qHead = qDAO.getQuestionnaire(qName, null);
									// When the questionnaire is not stored locally, null element
									// properties are passed on to the ACL mapping.
									String elementProperties = (qHead != null) ? qHead.getElementproperties() : null;
									storeAcl(taskId, qName, elementProperties, name, resp); 
								}
							}
							updatedAttachments++;
						}
						txMgr.setTransactionSuccessful();
					}
				} finally{
					if (transactionStarted) {
						txMgr.endTransaction();
					}
					IOUtils.closeQuietly(mediaAttachmentStream);
					mediaAttachmentStream = null;
				}
				
			}
		}
			
		// Removes each stale attachment in its own transaction: ACL types from the autocompletion
		// store, others through the file adaptor. Deletions add to the returned count, so with
		// server entries A (changed) and B (unchanged) and local entries A, B, C the result is 2.
		for(String attachmentName : attachmentMetaDataToDelete.keySet()){
			AttachmentMetaData deletedAttachment = attachmentMetaDataToDelete.get(attachmentName);
			try {
				txMgr.startTansaction();
				taskDAO.deleteTaskAttachmentMetaData(taskId, attachmentName);
				if("acl".equals(deletedAttachment.getType()) || "macl".equals(deletedAttachment.getType())){
					IAutoCompletionDAO aclDAO = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();
					aclDAO.deleteAcl(taskId, qName, attachmentName);
				}else{
					AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().deleteTaskAttachment(taskId, qName, attachmentName);
				}
				txMgr.setTransactionSuccessful();
			} finally{
				txMgr.endTransaction();
			}
			updatedAttachments++;
		}
			
		} catch (Throwable t) {
			logger.error("could not load task attachments", t);
			SyncProxyControl.handleError(t);
		}
		return updatedAttachments;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#syncDone()
	 */
	public void syncDone() throws MQuestServiceException {
		try {
			// Releases the HTTP client; after this the instance needs a new initSync before
			// further requests.
			this.proxy.close();
		} catch (Throwable e) {
			logger.error("error while closing http-connection", e);
			SyncProxyControl.handleError(e);
		}
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#syncTest()
	 */
	public void syncTest() throws MQuestServiceException {
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#syncLog(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Hashtable)
	 */
	public void syncLog(String deviceId, String uuid, String header, String interviewer, Hashtable globalVars) throws MQuestServiceException {
		// Assembles a plain text report of header, device id, time zone, interviewer, user id and
		// global variables, appends the environment's log, and uploads it as one multipart form
		// part.
		try {
			StringBuffer buffer=new StringBuffer();
			buffer.append(header+"\n");
			buffer.append("Native DeviceId: "+deviceId+"\n");
			buffer.append("Timezone: "+Device.getTimeZoneString()+"\n");
			buffer.append("Interviewer: "+interviewer+"\n");
			String uid = prepareUserId(uuid);
			buffer.append("User ID: "+uid+"\n");
			if (globalVars!=null){
				buffer.append("Global variables:\n");
				Enumeration e = globalVars.keys();
				while(e.hasMoreElements()){
					String cKey = (String)e.nextElement();
					// The "gvUser" entry is left out of the report.
					if("gvUser".equals(cKey)){
						continue;
					}
					String cValue = (String) globalVars.get(cKey);
					buffer.append(cKey+"="+cValue+"\n");
				}
			}
			AbstractEnvAdaptorFactory.getInstance().writeLogToStringBuffer(buffer);
			// Encoded with the platform default charset.
			byte[] sourceBytes = buffer.toString().getBytes();

			// The single part is named "filename" and carries the fixed file name
			// "mQuestClient.log".
			MultipartBody.Builder builder = new MultipartBody.Builder()
					.setType(MultipartBody.FORM)
					.addFormDataPart("filename", "mQuestClient.log",
									RequestBody.create(RestSyncClient.MEDIA_TYPE_TEXT_PLAIN, sourceBytes));

			MultipartBody requestBody = builder.build();

			Response resp = proxy.syncClientLog(requestBody, "v900", deviceId);
			getResponse(resp, MQuestClientResponse.class);
		}catch(Throwable e){
			logger.error("could not synchronize log", e);
			SyncProxyControl.handleError(e);
		}
	}

	private String prepareUserId(String userId) {
		// TextUtils.isEmpty treats null and "" alike, so both print as "n/a".
		return (!TextUtils.isEmpty(userId))?userId:"n/a";
	}
	
	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#syncMedia(java.lang.String, de.dalvorio.mQuest.core.mese.persist.MediaData[], java.util.Vector, boolean, de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient)
	 */
	public void syncMedia(String deviceId, MediaData[] mediaToSync, Vector filesToDelete, boolean emptyPool, IProgressCallbackClient progressCallback) throws MQuestServiceException {
		// For each media file: stream it up, update the stored media response status, then hand
		// the file to the caller through filesToDelete.
		FileInputStream fis = null;
		try {
			if(mediaToSync != null){
				// The original label is captured once, so each iteration rebuilds it instead of
				// stacking counters: "Sync" becomes "Sync", a newline, the media label and "(2/5)"
				// for the second of five files.
				String currWaitLabel = (progressCallback != null) ? progressCallback.getWaitLabel(): null;
				for(int i=0; i<mediaToSync.length; i++){
					if(progressCallback != null){
						progressCallback.setWaitLabel(currWaitLabel + "\n" + propDAO.getI18NText("SYNC_WAIT_MEDIA_LABEL")+ " (" + (i+1) +"/"+mediaToSync.length+")");
					}
					MediaData media = mediaToSync[i];
					String filename = media.fileName;
					File f = new File(filename);
					fis = new FileInputStream(f);
					// The length is narrowed to int and passed separately, because
					// RequestBodyStream does not report its own content length.
					int len = Long.valueOf(f.length()).intValue();
					// The body reads fis while the request is being sent, so the stream must stay
					// open until syncMediaResponse returns.
					RequestBodyStream requestBody = new RequestBodyStream(RestSyncClient.MEDIA_TYPE_OCTET_STREAM, fis);

					MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("filename", "mediaData", requestBody);

					MultipartBody multiPartBody = multiPartBuilder.build();

					Response resp = proxy.syncMediaResponse(len, multiPartBody, "v910", f.getName(), deviceId);
					getResponse(resp, MQuestClientResponse.class);
					// the file has been sent: close its stream before the next file
					IOUtils.closeQuietly(fis);
					fis = null;

					// update status of the media response
					ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
					// The response id is the file name without its extension, for example
					// "1234.jpg" gives "1234".
					String responseId = de.dalvorio.mQuest.mese.types.MediaType.getFileNameWithoutExtension(f.getName());
					// Status 204 is stored when emptyPool is set, otherwise 203.
					taskDAO.updateMediaResponseStatus(responseId, emptyPool ? 204 : 203);
					// A file is queued for deletion only after its upload and status update have
					// succeeded.
					filesToDelete.addElement(f);
				}
			}
		}catch(Throwable e){
			try {
				logger.error("could not synchronize media reponses for: " + deviceId, e);
				SyncProxyControl.handleError(e);
			}finally{
				// Closes the open stream even if handleError throws.
				IOUtils.closeQuietly(fis);
			}
		}
		IOUtils.closeQuietly(fis);
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy#syncTrafficRideData(java.lang.String, de.dalvorio.mQuest.traffic.model.IRide, de.dalvorio.mQuest.traffic.model.ICount[])
	 */
	public void syncTrafficRideData(String questionnaireName, IRide ride, ICount[] counts) throws MQuestServiceException {
		try {
			// A null counts array results in a ride with an empty count list.
			RideWrapper rideSync = new RideWrapper(ride);
			List<CountWrapper> rideSyncList = new ArrayList<CountWrapper>();
			if(counts != null){
				for(ICount cCount : counts){
					rideSyncList.add(new CountWrapper(cCount));
				}
			}
			rideSync.setCounts(rideSyncList);
			Response resp = proxy.syncTrafficData("v1000", questionnaireName, rideSync);
			getResponse(resp, MQuestClientResponse.class);
		} catch (Throwable t) {
			logger.error("could not synchronize traffic data for questionnaire [" + questionnaireName + "]", t);
			SyncProxyControl.handleError(t);
		}
	}

	public boolean isSyncAllMandatorQnnairesEnabled() throws MQuestServiceException {
		// The flag is read from the server metadata loaded in initSync.
		return SyncProxyControl.isSyncAllMandatorQnnairesEnabled(this.serverMetaData);
	}

	public QuotaBaseValueTO[] getQuotaBaseValueUpdates(String clientId) throws MQuestServiceException {
		try {
			Response resp = proxy.getQuotaBaseValues("v910", clientId);
			QuotaBaseValueResponseTO response = (QuotaBaseValueResponseTO)getResponse(resp, QuotaBaseValueResponseTO.class);
			return response.getContent();
		} catch (Throwable t) {
			logger.error("could not get quota base value updates", t);
			SyncProxyControl.handleError(t);
			return null;
		}
	}

	public int[] syncReviewData(ReviewTO[] reviews) throws MQuestServiceException {
		try {
			Response resp = proxy.syncReviewData("v920", reviews);
			SyncReviewDataResponse response = (SyncReviewDataResponse) getResponse(resp, SyncReviewDataResponse.class);
			return response.getContent();
		} catch (Throwable t) {
			logger.error("could not synchronize review data", t);
			SyncProxyControl.handleError(t);
			return null;
		}
	}


	public TaskTransferObject[] syncTasks() throws MQuestServiceException {
		try {
			// The switch maps the chosen level to an endpoint: v1190 and v1100 identify the user
			// from the session, while older levels pass the configured gateway user explicitly.
			String apiLevel = getSyncTasksRequestsApi();
			Response resp;
			switch(apiLevel){
			case "v1190":
			case "v1100":
				resp = proxy.synchronizeTasks(apiLevel);
				break;
			case "v923":
			case "v900":
			default:
				String gatewayUser = propDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, false);
				resp = proxy.synchronizeTasksOfUser(apiLevel, gatewayUser);
				break;
			}
			TasksResponseTO response = (TasksResponseTO) getResponse(resp, TasksResponseTO.class);
			return response.getContent();
		} catch (Throwable t) {
			logger.error("could not synchronize tasks", t);
			SyncProxyControl.handleError(t);
			return null;
		}
	}

	/**
	 * Checks from newest to oldest and returns the first level the server accepts; a server
	 * compatible with v1100 but not v1190 gets "v1100", and one matching none of them gets "v900".
	 */
	private String getSyncTasksRequestsApi(){
		String apiLevel;
		if(SyncProxyControl.isApiLevelCompatibleWithServer("v1190", this.serverMetaData)){
			apiLevel = "v1190";
		}else if(SyncProxyControl.isApiLevelCompatibleWithServer("v1100", this.serverMetaData)){
			apiLevel = "v1100";
		}else if(SyncProxyControl.isApiLevelCompatibleWithServer("v923", this.serverMetaData)){
			apiLevel = "v923";
		}else{
			apiLevel = "v900";
		}
		return apiLevel;
	}

	public TaskMetaTO[] syncTasksMeta() throws MQuestServiceException {
		TaskMetaTO[] metaResponses = null;
		try {
			// Servers below v1191 make this return null without a request, the same as a failure
			// that handleError does not rethrow.
			if(SyncProxyControl.isApiLevelCompatibleWithServer("v1191", this.serverMetaData)){
				Response resp = proxy.synchronizeTasksMeta("v1191");
				TaskMetaResponseTo response = (TaskMetaResponseTo) getResponse(resp, TaskMetaResponseTo.class);
				metaResponses = response.getContent();
			}
		} catch (Throwable t) {
			logger.error("could not synchronize tasks meta data", t);
			SyncProxyControl.handleError(t);
		}
		return metaResponses;
	}

	public TaskTransferObject syncTask(String taskId, String etag) throws MQuestServiceException {
		TaskTransferObject taskResponse = null;
		try {
			if(SyncProxyControl.isApiLevelCompatibleWithServer("v1191", this.serverMetaData)){
				// The etag is forwarded with the task id; the result is null for servers below
				// v1191 or on a handled failure.
				Response resp = proxy.synchronizeTask("v1191", taskId, etag);
				TaskResponseTO taskTO = (TaskResponseTO) getResponse(resp, TaskResponseTO.class);
				taskResponse = taskTO.getContent();
			}
		} catch (Throwable t) {
			logger.error("could not synchronize task " + taskId, t);
			SyncProxyControl.handleError(t);
		}
		return taskResponse;
	}

	public void syncRejectedTasks(String[] rejectedTaskIds) throws MQuestServiceException {
		try {
			// A null array already fails in Arrays.asList and is handled like a failed request.
			SimpleStringListContainer rejectedTasksContainer = new SimpleStringListContainer(Arrays.asList(rejectedTaskIds));
			Response resp = proxy.synchronizeRejectedTasks("v900", rejectedTasksContainer);
			getResponse(resp, MQuestClientResponse.class);
		}catch(Throwable t){
			logger.error("could not synchronize rejected tasks", t);
			SyncProxyControl.handleError(t);
		}
	}

	public void syncCanceledTasks(String[] canceledTaskIds) throws MQuestServiceException {
		try {
			SimpleStringListContainer canceledTasksContainer = new SimpleStringListContainer(Arrays.asList(canceledTaskIds));
			Response resp = proxy.synchronizeCanceledTasks("v900", canceledTasksContainer);
			getResponse(resp, MQuestClientResponse.class);
		}catch(Throwable t){
			logger.error("could not synchronize canceled tasks", t);
			SyncProxyControl.handleError(t);
		}
	}

	public void syncExpiredTasks(String[] expiredTaskIds) throws MQuestServiceException {
		try {
			SimpleStringListContainer listContainer = new SimpleStringListContainer(Arrays.asList(expiredTaskIds));
			// Unlike rejected and canceled tasks, expired tasks are sent at API v1100.
			Response resp = proxy.synchronizeExpiredTasks("v1100", listContainer);
			getResponse(resp, MQuestClientResponse.class);
		}catch(Throwable t){
			logger.error("could not synchronize expired tasks", t);
			SyncProxyControl.handleError(t);
		}
	}

	public String getServerMessage(){
		return SyncProxyControl.getServerMessage(this.serverMetaData);
	}

	public long getServerUTCTime() throws MQuestServiceException {
		return 0;
	}

	public boolean isTimeSyncEnabled() throws MQuestServiceException {
		return false;
	}

	/**
	 * Loads the local questionnaire once for its element properties, then syncs each attachment in
	 * its own transaction; if handleError returns, the loop goes on with the next attachment.
	 */
	public void syncAttachmentUpdates(String qName, List<AttachmentInfoContainer> updatedAttachments) throws MQuestServiceException {
		IMQuestTransactionManager txMgr = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
		IQuestionnaireDAO qnnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
		IBQuestionnaire questionnaireHead = qnnaireDAO.getQuestionnaire(qName, null);
		for(AttachmentInfoContainer cAttchmnt : updatedAttachments){
			try {
				txMgr.startTansaction();
				// If the questionnaire is not stored locally, the property lookup fails here
				// inside the try and is handled like any other attachment error.
				this.syncAttachment(cAttchmnt, qName, qnnaireDAO, questionnaireHead.getElementproperties());
				txMgr.setTransactionSuccessful();
			} catch (Throwable t) {
				logger.error("Error while synchronizing attachment updates!", t);
				SyncProxyControl.handleError(t);
			}finally{
				txMgr.endTransaction();
			}
		}
	}

	public void registerPush(PushRegistration pushRegistrationTO) throws MQuestServiceException {
		try {
			// Push registration uses API v1910.
			Response resp = proxy.registerPush("v1910", pushRegistrationTO);
			getResponse(resp, MQuestClientResponse.class);
		} catch (Throwable t) {
			logger.error("could not register the device for push messages", t);
			SyncProxyControl.handleError(t);
		}
	}

	/**
	 * Replaces one questionnaire attachment: its metadata is deleted, the content fetched and
	 * stored by type, and the container recorded again. Callers provide the surrounding
	 * transaction.
	 */
	private void syncAttachment(AttachmentInfoContainer currAttachmentInfo, String qName, IQuestionnaireDAO qDAO, String elementProperties) throws Exception {
		String name = currAttachmentInfo.getName();
		qDAO.deleteQuestionnaireAttachmentMetaData(qName, name);

		Response resp = proxy.getQuestionnaireAttachment("v900", qName, currAttachmentInfo.getType(), name);
		if("acl".equals(currAttachmentInfo.getType())){
			// Questionnaire-level ACLs are stored under the fixed owner id "- none -", which sets
			// them apart from task-owned lists keyed by task id.
			storeAcl("- none -", qName, elementProperties, name ,resp);
		}else if("mediaAttachment".equals(currAttachmentInfo.getType())){
			InputStream mediaAttachmentStream = null;
			try {
				mediaAttachmentStream = (InputStream) this.getResponse(resp, InputStream.class);
				AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().writeQuestionnaireAttachment(qName, name, mediaAttachmentStream);
			}finally{
				IOUtils.closeQuietly(mediaAttachmentStream);
			}
		}else if("image".equals(currAttachmentInfo.getType())){
			// Image bytes are kept in the container itself rather than in a file.
			byte[] data = (byte[])this.getResponse(resp, byte[].class);
			currAttachmentInfo.setData(data);
			// The image is stored under its attachment id as name, so id 17 is saved as "17".
			currAttachmentInfo.setName(String.valueOf(currAttachmentInfo.getAttachmentId()));
		}
		qDAO.storeQuestionnaireAttachment(qName, currAttachmentInfo);
	}

	private void storeAcl(String ownerId, String qName, String elementProperties, String attachmentName, Response response) throws Exception {
		// Substitution rules are read from the element properties before the stream is consumed.
		List<SubstitutionRule> customSubstitutionMapping = AclBL.getCustomSubstitutionMapping(elementProperties, attachmentName);

		//acl loaded from the server
		InputStream is = (InputStream) getResponse(response, InputStream.class);

		IAutoCompletionDAO aclDAO = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();
		// Deleting first makes the download replace any list of the same owner, questionnaire and
		// name.
		aclDAO.deleteAcl(ownerId, qName, attachmentName);
		aclDAO.storeAutoCompletionList(ownerId, qName, attachmentName, is, customSubstitutionMapping);
	}

	/**
	 * Downloads each named legacy ACL as bytes into a map keyed by name, then stores all of them
	 * in one call after the loop.
	 */
	private void loadAndStoreLegacyAcls(String qName, List aclnames) throws IOException, Exception {
		Map aclMap = new HashMap(); // contains Pairs (String name,byte[] data)

		for(int i=0; i < aclnames.size(); i++) {
			AclInfoContainer currAcl = (AclInfoContainer)aclnames.get(i);
			String aclName = currAcl.getAclName();
			if(aclName != null && !currAcl.getAclName().equals("")){
				byte[] acl = null;
				//acl loaded from the server
				Response resp = proxy.getQuestionnaireAcl("v910", qName, currAcl.getAclName());
				acl = (byte[])this.getResponse(resp, byte[].class);
				aclMap.put(currAcl.getAclName(), acl);
			}
			IAutoCompletionDAO aclDAO = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();
			// The old list for the entry is removed in the same iteration in which its new data is
			// fetched.
			aclDAO.deleteAcl(qName, aclName);
		}

		IAutoCompletionDAO aclDAO = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();
		aclDAO.storeAutoCompletionLists(qName, aclMap);
	}

	private void initServerMetaData() throws IOException{
		// First request after building the client; its content map becomes serverMetaData.
		Response resp = proxy.getServerMetaData();
		ServerMetaDataTO serverMetaDataResponse = (ServerMetaDataTO) getResponse(resp, ServerMetaDataTO.class);
		this.serverMetaData = serverMetaDataResponse.getContent();
	}

	/**
	 * Binary return types bypass JSON and the envelope check: a non-2xx reply throws with status
	 * and message, otherwise the raw stream or bytes are returned. Any other type is parsed from
	 * JSON, directly or through the given resolvers, and must be an MQuestClientResponse for the
	 * final check to cast it.
	 */
	private Object getResponse(Response response, Class returnType, SimpleAbstractTypeResolver jsonResolvers) throws IOException {
		Object o;
		if(jsonResolvers == null){
			// In OkHttp, isSuccessful means a status from 200 to 299.
			if((InputStream.class.equals(returnType) || byte[].class.equals(returnType)) && !response.isSuccessful()){
				MQuestClientResponse errorResponse = new MQuestClientResponse();
				errorResponse.setCode(response.code());
				errorResponse.setDetails("Cannot load content: " + response.message());
				response.close();
				throw new MQuestClientRestProxyException(errorResponse, response.code());
			}
			if(InputStream.class.equals(returnType)){
				// The caller owns the returned stream and must close it.
				return response.body().byteStream();
			}
			if(byte[].class.equals(returnType)){
				// OkHttp reads the whole body into memory and closes it.
				return response.body().bytes();
			}
			ObjectMapper mapper = new ObjectMapper();
			//unknown properties in server responses are ignored
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			InputStream inputStream = response.body().byteStream();
			try {
				o = mapper.readValue(inputStream, returnType);
			} catch (JsonProcessingException jpe){
				MQuestClientResponse errorResponse = new MQuestClientResponse();
				errorResponse.setCode(response.code());
				errorResponse.setDetails("Cannot parse response: " + response.message());
				throw new MQuestClientRestProxyException((MQuestClientResponse) errorResponse, response.code());
			}
		}else{
			o = mapJsonResponse(response, returnType, jsonResolvers);
		}
		// Both checks must pass: status 201 with code 1001 still throws, and status 200 with any
		// other code throws with the parsed envelope attached.
		if(response.code() == 200 && ((MQuestClientResponse) o).getCode() == 1001){
			return o;
		}else{
			throw new MQuestClientRestProxyException((MQuestClientResponse) o, response.code());
		}
	}

	/**
	 * Registers the resolver as a Jackson module so abstract property types map to concrete
	 * classes. Parse errors propagate here as IOException instead of being wrapped, and the body
	 * stream is closed in every case.
	 */
	private Object mapJsonResponse(Response response, Class returnType, SimpleAbstractTypeResolver jsonResolvers)
			throws IOException {
		InputStream input = null;

		try {
			input = response.body().byteStream();

			ObjectMapper mapper = new ObjectMapper();
			//unknown properties in server responses are ignored
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			SimpleModule mod = new SimpleModule();
			mod.setAbstractTypes(jsonResolvers);
			mapper.registerModule(mod);

			return mapper.readValue(input, returnType);

		}
		finally {
			IOUtils.closeQuietly(input);
		}
	}

	private Object getResponse(Response response, Class returnType) throws IOException {
		// Shorthand for the path without resolvers.
		return getResponse(response, returnType, null);
	}

	/**
	 * Request body that copies an already opened stream in 4096-byte chunks. It does not close the
	 * stream, and since the stream is consumed, the body can be written only once.
	 */
	private static class RequestBodyStream extends RequestBody {

		private final MediaType contentType;
		private final InputStream inputStream;

		RequestBodyStream(MediaType contentType, InputStream inputStream) {
			this.contentType = contentType;
			this.inputStream = inputStream;
		}

		@Override
		public MediaType contentType() {
			return contentType;
		}

		@Override
		public void writeTo(BufferedSink bufferedSink) throws IOException {
			byte[] buffer = new byte[4096];
			int read;
			// Copies until read returns -1 at end of stream; each write covers only the bytes
			// actually read.
			while (( read = inputStream.read(buffer)) != -1) {
				bufferedSink.write(buffer, 0, read);
			}
		}
	};

	/**
	 * Parsed once when the class loads.
	 */
	public static final MediaType MEDIA_TYPE_MARKDOWN
			= MediaType.parse("text/x-markdown; charset=utf-8");
}
