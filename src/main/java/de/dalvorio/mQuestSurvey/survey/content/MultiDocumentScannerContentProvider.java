/*
 * Replaces the multi-photo capture step with an external document scanner and adds the scanned
 * files as photos of the inherited multi-photo response. startPhotoModule launches the scanner
 * intent and points its output at the media directory. onActivityResult routes this provider's
 * request code to saveDocuments and passes every other code to the multi-photo base handling.
 * saveDocuments checks that each returned file lies inside the media directory, copies it to a new
 * timestamped photo path, recompresses it to the configured width and quality, and registers it
 * through onPhotoAdded.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.core.io.FileUtils;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.modules.doc_scan.DocScanIntegration;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.IOException;

/**
 * adds "document scan" option to the multi-photo input
 */
public class MultiDocumentScannerContentProvider extends MultiPhotoContentProvider {

	/**
	 * Request code that separates scanner results from the base class's own requests; it is a byte
	 * to match the byte requestCode of onActivityResult.
	 */
	private static final byte ACTIVITY_RESULT_SCAN_DOCUMENT = 3;

	public MultiDocumentScannerContentProvider(ISurveyElement pElement) {
		super(pElement);
	}

	@Override
	protected void startPhotoModule() {
		Activity activity = getContext();
		// A null intent means no scanner could be resolved, so the user only sees a toast and
		// nothing is started.
		Intent i = DocScanIntegration.getScannerIntent(activity);
		if(i==null){
			toast("Scanner not available!");
			return;
		}
		String mediaDir = FilePersistence.getMediaDirectory(activity);
		// The scanner is asked to write into the media directory, the same directory that
		// saveDocuments later requires every returned file to be inside.
		i.putExtra("filesink", mediaDir);
		startActivityForResult(i, ACTIVITY_RESULT_SCAN_DOCUMENT);
	}

	@Override
	public void onActivityResult(byte requestCode, int resultCode,Intent pData) {
		if(requestCode!=ACTIVITY_RESULT_SCAN_DOCUMENT) {
			super.onActivityResult(requestCode, resultCode, pData);
			return;
		}
		if(resultCode != Activity.RESULT_OK){
			// Only a cancellation carrying an "error" extra other than 0 is reported; a plain
			// cancel, missing data or any other non-OK code ends silently.
			if (resultCode == Activity.RESULT_CANCELED && pData!=null) {
				int error = pData.getIntExtra("error", 0);
				if(error!=0){
					showError("error-code: "+ error);
				}
			}
			return;
		}
		saveDocuments(pData);
	}

	/**
	 * copies result files to the correct location (media directory) and resizes images if required
	 */
	private void saveDocuments(Intent pData){
		// Without data or paths, the method returns before triggerReaction and
		// notifyPhotoInputChanged, so nothing is refreshed.
		if(pData==null)
			return;

		String[] paths = pData.getStringArrayExtra("filepaths");
		if(paths==null ||paths.length==0)
			return;

		// Width and quality are read once and applied to every scanned file.
		IMQuestPropertiesDAO menu = MQuest.getInstance(getContext()).getBaseFactory().getMQuestPropertiesDAO();
		int width = menu.getInt(MQuestConfigurationKeys.WIDTH_OF_STORED_PICTURE, true, true);
		int quality = menu.getInt(MQuestConfigurationKeys.QUALITY_OF_STORED_PICTURE, true, true);
		File mediaDir = new File(FilePersistence.getMediaDirectory(getContext()));

		// save results
		for(String path : paths){
			try {
				File source = new File(path);
				// Canonical paths resolve ".." and links, so a path like mediaDir/../x fails; the
				// IOException is shown and the loop goes on with the next path.
				if (!isInsideDirectory(source, mediaDir)) {
					throw new IOException("Document file is not located in media directory: " + path);
				}
				// Each file gets its own new path, and the scanner's file stays where it was.
				pendingPhotoPath = getNextPhotoPath();
				File target = new File(pendingPhotoPath);
				FileUtils.copyFile(source, target, true, true);
				BitmapUtils.changeQualityOfPicture(pendingPhotoPath, width, quality);
				onPhotoAdded(pendingPhotoPath);
			} catch (IOException | MQuestBusinessException pE) {
				showError(pE.getLocalizedMessage());
			}
		}
		// These run once after the loop, even when every file failed.
		triggerReaction();
		notifyPhotoInputChanged();
	}

	private static boolean isInsideDirectory(File pFile, File pDir) throws IOException {
		String dir = pDir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/media2/a.jpg" from matching
		// "/data/media"; that directory gives the prefix "/data/media/".
		String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
		return pFile.getCanonicalPath().startsWith(prefix);
	}

	private void showError(String pMessage){
		DialogFactory.displayOkDialog(getContext(),
				i18n("GENERIC_CAUTION"),
				"Something went wrong!\n\nDetails:\n" + pMessage,
				3, null);
	}


}
