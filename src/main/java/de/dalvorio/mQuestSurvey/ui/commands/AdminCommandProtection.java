/*
 * Gates a command behind the admin password when its id appears in the semicolon-separated
 * MQuestConfiguration.admCmds setting. startPwProtected looks the id up; if it is listed and a
 * stored admin password exists, it decrypts that password and hands it with the command to a
 * password-check dialog. Otherwise the command runs at once, either queued or directly as the
 * caller chooses.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.util.Log;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.security.GeneralSecurityException;
import java.util.Vector;

/**
 * default command check if command is admin pw protected and handle password
 * dialog and so on....
 */
public class AdminCommandProtection
{
   public static void startPwProtected(final AbstractMQuestCommand cmd, boolean startCommand, Activity source)
   {
      if (commandIsPasswordProtected(cmd.getCommandId()))
      {
         AbstractQuestioningBaseFactory baseFactory = MQuest.getInstance(source).getBaseFactory();
         String adminPW = baseFactory.getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.ADMIN_PASSWORD, true, true);
         // A listed command with no stored admin password is not blocked; it runs as if
         // unprotected.
         if(!StringUtil.isNullOrEmptyString(adminPW))
         {
            // If decryption fails, the error is only logged and the dialog still opens with a null
            // password.
            String decrypedPw = null;
            try
            {
               decrypedPw = baseFactory.getCxStringEncoder().decrypt(adminPW);
            }
            catch (GeneralSecurityException e)
            {
               Log.e("mQuest", "error on decrypting password", e);
            }
            // The startCommand flag is not passed on here, so how cmd runs after a correct
            // password is left to the dialog.
            DialogFactory.displayOkOrCancelPwCheckDialog(source, 
               I18NTexts.getI18NText("ADMIN_CHECK_SCREEN_TITLE"), 5,
               I18NTexts.getI18NText("ADMIN_CHECK_DESCRIPTION_TEXT"),
               I18NTexts.getI18NText("ADMIN_CHECK_INCORRECT_LOGIN_MSG"), decrypedPw, cmd, null);
         }
         else if(cmd != null)
         {
            runCommand(cmd, startCommand);
         }
      }
      else if(cmd != null)
      {
         runCommand(cmd, startCommand);
      }
   }

   private static void runCommand(AbstractMQuestCommand cmd, boolean startCommand)
   {
      // startCommand goes through the one-event guard and the backend queue. execute runs runCmd
      // and its callbacks at once on the calling thread.
      if(startCommand)
      {
         cmd.startCommand();
      }
      else
      {
         cmd.execute();
      }
   }

   private static boolean commandIsPasswordProtected(String cmdId)
   {
      Vector adminCmds = getAdminCommands();
      return adminCmds != null && adminCmds.contains(cmdId);
   }

   /**
    * returns null or list of protected admin commands
    */
   private static Vector getAdminCommands()
   {
      // A setting such as "backupdata;cancel_task" is split on ';' into its ids. An empty or null
      // setting yields null, which commandIsPasswordProtected treats as nothing protected.
      return !StringUtil.isNullOrEmptyString(MQuestConfiguration.admCmds) ? StringUtil.string2Vector(
         MQuestConfiguration.admCmds, ';') : null;
   }
}
