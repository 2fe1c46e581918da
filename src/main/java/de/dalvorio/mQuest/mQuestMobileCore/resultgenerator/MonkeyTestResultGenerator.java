/*
 * Generates results for monkey test runs. Media responses are filled with dummy content from the
 * environment adaptor. Syncing pushes the monkey test results, deletes the synced media and then
 * clears the questionnaire, result and auto-completion DAOs. Both methods override ResultGenerator
 * and read or reset its fields questionCounter, qningCounter, qnnaireName and progressCallback.
 */
package de.dalvorio.mQuest.mQuestMobileCore.resultgenerator;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.core.io.FileUtils;
import de.dalvorio.mQuest.core.mese.util.IOUtils;
import de.dalvorio.mQuest.resultgenerator.ResultGenerator;
import de.dalvorio.mQuest.services.sync.MQuestClientSyncBL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MonkeyTestResultGenerator extends ResultGenerator {

	public MonkeyTestResultGenerator(IProgressCallbackClient progressCallback, boolean anonymousTan) {
		super(progressCallback, anonymousTan);
	}

	public MonkeyTestResultGenerator(IProgressCallbackClient progressCallback, boolean anonymousTan, IQuestioningBD questioningBDparam) {
		super(progressCallback, anonymousTan, questioningBDparam);
	}
	
	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.resultgenerator.ResultGenerator#copyMediaFile(java.lang.String, java.lang.String)
	 */
	@Override
	public void copyMediaFile(String mediaFileSourceName, String mediaFileTempName) {
		// The dummy is looked up under "media/" plus the source name; when none exists, the method
		// writes nothing and returns without error.
		InputStream mediaDummy = AbstractEnvAdaptorFactory.getInstance().getMediaDummy("media/" + mediaFileSourceName);
		if (mediaDummy != null) {
			String mediaStorage = AbstractEnvAdaptorFactory.getMediaAdapter().getMediaStorage();
			String directoryOfMediafile = mediaStorage;
			File directory = new File(directoryOfMediafile); 
			if (!directory.exists()) {
				directory.mkdirs();
			}
			File targetFile = new File(directory, mediaFileTempName);
			// An existing file of the same name is removed first so the copy replaces it.
			if (targetFile.exists()) {
				targetFile.delete();
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(targetFile);
				FileUtils.copy(mediaDummy, fos);
			} catch (IOException e) {
				// Any IOException from opening or copying is rethrown as an unchecked
				// IllegalArgumentException that names the target path.
				throw new IllegalArgumentException(
						"temporary directory for mediafiles not found: " + targetFile);
			} finally {
				// Runs whether or not the copy succeeded.
				IOUtils.closeQuietly(fos);
			}
		}
	}

	@Override
	public void syncResults() throws Exception{
		// Syncs only when questions were counted since the last pass; resetting the counter first
		// makes repeated calls without new questions do nothing.
		if ( questionCounter > 0 ) {
			questionCounter = 0;

			if (progressCallback != null) {
				progressCallback.setWaitLabel(I18NTexts
						.getI18NText("GENERATE_RESULTS_SYNCHRONIZE"));
			}
			// Results are pushed before synced media is deleted and the DAOs are cleaned up, so an
			// exception from the sync calls leaves local data in place.
			MQuestClientSyncBL syncBL = new MQuestClientSyncBL();
			syncBL.syncMonkeyTestResults(qnnaireName);
			syncBL.getSyncdQnnairesResults();
			
			MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().deleteSyncedMediaData();

			// Marks every questioning counted so far as synchronized.
			alreadySynchronizedResults = qningCounter;

			AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().cleanUp(); 
			AbstractQuestioningBaseFactory.getInstance().getResultsDAO().cleanUp(); 
			AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO().cleanUp();
		}		
	}

}
