/*
 * Copies media from the old shared external-storage location into the app's media directory in two
 * passes: first the response files matched to each questionnaire, then each questionnaire's
 * attachment folder. From API level R on, the need check always reports false. Below that level it
 * depends on a preference flag that storeMigrationPerformed sets. Copy failures are logged per
 * file or folder and never stop the run, so performDataMigration always reports success.
 */
package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.core.io.FileUtils;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class MediaStoragePathMigration extends AbstractMQuestMigration
{
	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(getClass().getName());

	public MediaStoragePathMigration(IMQuestMigrationListener listener)
	{
		super(listener);
	}

	@Override
	public boolean isMigrationNecessary(Context context)
	{
		// From API level R on, the method reports false whatever the flag holds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			return false;
		else
		{
			MQuestPreferences preferences = new MQuestPreferences();
			return !preferences.getPreferenceValue(context, "mediaResponseAndAttachmentMigrationPerformed", false);
		}
	}

	@Override
	public void storeMigrationPerformed(Context context)
	{
		MQuestPreferences preferences = new MQuestPreferences();
		preferences.setPreferenceValue(context, "mediaResponseAndAttachmentMigrationPerformed", true);
	}

	private File getOldMediaResponseDirectory()
	{
		// Old layout: <external storage root>/mQuest/media, with attachments in its mqAttach
		// subfolder, one folder per questionnaire id.
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mQuest";
		File mediaResponseDir = new File(rootPath, "media");

		return mediaResponseDir;
	}

	private File getOldQuestionnaireAttachmentRootDirectory()
	{
		return new File(getOldMediaResponseDirectory(), "mqAttach");
	}

	private File getNewMediaResponseDirectory(Context context)
	{
		// Response files go straight into the directory FilePersistence reports for this context,
		// and attachments go into mqAttach below it.
		return new File(FilePersistence.getMediaDirectory(context));
	}

	private File getNewQuestionnaireAttachmentRootDirectory(Context context)
	{
		File appDirectory = getNewMediaResponseDirectory(context);
		return new File(appDirectory, "mqAttach");
	}

	@Override
	public boolean performDataMigration(Context context)
	{
		moveMediaResponses(context);
		moveQuestionnaireAttachments(context);

		return true;
	}

	private void moveMediaResponses(Context context)
	{
		IQuestionnaireDAO questionnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();

		File oldMediaResponseDirectory = getOldMediaResponseDirectory();
		File newMediaResponseDirectory = getNewMediaResponseDirectory(context);

		String[] questionnaireIds = questionnaireDAO.getQuestionnaireList();
		// The old directory is listed again for each questionnaire. A file is copied once for each
		// questionnaire that MediaControl matches it to.
		for (int i = 0, q = questionnaireIds.length; i < q; i++)
		{
			String[] mediaFiles = getAllMediaForQuestionnaire(questionnaireIds[i], oldMediaResponseDirectory);

			for (String mediaFileName : mediaFiles)
			{
				File oldMediaFile = new File(oldMediaResponseDirectory, mediaFileName);

				// A failed copy is logged and the loop moves on to the next file, so one
				// unreadable file does not block the rest.
				try
				{
					File newMediaFile = new File(newMediaResponseDirectory, mediaFileName);
					FileUtils.copyFile(oldMediaFile, newMediaFile, true);
				}
				catch (IOException e)
				{
					log.error("Error while copying media-response file to app-directory!", e);
				}
			}
		}
	}

	private void moveQuestionnaireAttachments(Context context)
	{
		IQuestionnaireDAO questionnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();

		File oldMediaAttachmentDirectory = getOldQuestionnaireAttachmentRootDirectory();
		File newMediaAttachmentDirectory = getNewQuestionnaireAttachmentRootDirectory(context);

		String[] questionnaireIds = questionnaireDAO.getQuestionnaireList();
		for (String questionnaireId : questionnaireIds)
		{
			File sourceDirectory = new File(oldMediaAttachmentDirectory, questionnaireId);
			File targetDirectory = new File(newMediaAttachmentDirectory, questionnaireId);

			try
			{
				// Each questionnaire's attachment folder is copied as a whole. If one
				// questionnaire fails, the failure is logged and the next one is tried.
				FileUtils.copyDirectory(sourceDirectory, targetDirectory, null, true);
			}
			catch (IOException e)
			{
				log.error("Error while copying media-attachment directory to app-directory!", e);
			}
		}
	}

	private String[] getAllMediaForQuestionnaire(String questionnaireName, File mediaDirectory)
	{
		Vector<String> mediaIds = new Vector<String>();

		// If the old location is missing or is not a directory, the result is an empty array, so
		// the caller's loop does nothing.
		if (mediaDirectory.exists() && mediaDirectory.isDirectory())
		{
			String[] filenames = mediaDirectory.list();
			for (int i = 0; i < filenames.length; i++)
			{
				// MediaControl decides from the file name and the questionnaire name whether the
				// file belongs to this questionnaire.
				boolean isNewMediaFile = MediaControl.isMediaFileMemberOfQning(filenames[i], questionnaireName);

				if (isNewMediaFile)
					mediaIds.add(filenames[i]);
			}
		}

		String[] result = new String[mediaIds.size()];
		mediaIds.toArray(result);

		return result;
	}
}
