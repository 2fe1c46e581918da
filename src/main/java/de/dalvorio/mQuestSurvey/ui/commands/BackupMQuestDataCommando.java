/*
 * Two-step backup flow: runCmd only shows a confirm dialog, and its OK action is a nested command
 * that opens a wait screen and then calls backupData. backupData asks the environment adaptor to
 * back up the data. It shows an error dialog with the returned text, or, when nothing is returned,
 * a success dialog whose OK action runs ShowStartCommando. The id "backupdata" lets
 * AdminCommandProtection require the admin password.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Command that lets a user start a backup of the mQuest data after confirming a dialog.
 */
public class BackupMQuestDataCommando extends AbstractMQuestCommand
{
	//**************************************************************************
   // Constructor

	public BackupMQuestDataCommando(Activity activity)
   {
		super(activity);
	}

	//**************************************************************************
   // Methods

	public void runCmd()
	{
		// No command is attached to cancel, so declining starts no backup.
		DialogFactory.displayOkOrCancelDialog(this.activity,
                                            I18NTexts.getI18NText("BACKUP_DATA_CONFIRM_DIALOG_TITLE"),
                                            I18NTexts.getI18NText("BACKUP_DATA_CONFIRM_DIALOG_MES"),
                                            3,
                                            createMoveResultCommand(),
                                            null
		);
	}

	private AbstractMQuestCommand createMoveResultCommand()
   {
		return new AbstractMQuestCommand(this.activity)
      {
			@Override
			public void runCmd()
         {
            LocalBroadcastUtils.startWaitScreen(this.activity, I18NTexts.getI18NText("BACKUP_DATA_WAITSCREEN_LABEL"));
            // backupData belongs to the outer command and uses its activity, which is the same one
            // passed to this nested command.
            backupData();
			}
		};
	}

   /**
    * Backs up the mQuest data and shows an error or success dialog.
    */
   private void backupData()
   {

      String backupError = AbstractEnvAdaptorFactory.getInstance().backupMQuestData("Backup");
      // A non-null return is the error text and null means success. The error dialog text is the
      // localized alert, then a newline, then that error.
      if (backupError != null)
      {
         StringBuffer msg = new StringBuffer();
         msg.append(I18NTexts.getI18NText("BACKUP_DATA_ALERT_DIALOG"));
         msg.append('\n');
         msg.append(backupError);
         DialogFactory.displayOkDialog(this.activity, I18NTexts.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
            msg.toString(), 1, null);
      }
      else
      {
         DialogFactory.displayOkDialog(this.activity, I18NTexts.getI18NText("BACKUP_DATA_SUCCESS_DIALOG_TITLE"),
            I18NTexts.getI18NText("BACKUP_DATA_SUCCESS_DIALOG_MES"), 4,
            new ShowStartCommando(this.activity));
      }
   }

	@Override
	public String getCommandId()
   {
		return "backupdata";
	}
}
