package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Context;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuestSurvey._mq.auth.AuthRequest;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.IMQuestIntentCodes;
import de.dalvorio.mQuestSurvey.ui.activities.logins.AbstractMQuestLogin;
import de.dalvorio.mQuestSurvey.ui.activities.logins.MQuestUserLogin;
import de.dalvorio.mQuestSurvey.ui.activities.logins.OpenIdConnectLogin;
import de.dalvorio.mQuestSurvey.ui.commands.error.MQuestCommandException;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary;

/**
 * Abstract connection command - provides addtional methods for checking current connection state
 */
public abstract class AbstractMQuestConnectionCommand<Progress, Result> extends
        AbstractMQuestCommand<Progress, Result> implements AuthRequest.GetTokenCallback, AuthRequest.RefreshTokenCallback,
        IMQuestIntentCodes
{
   /**
    * Used in place of confirmCommand when the result message has type 1.
    */
   protected AbstractMQuestCommand confirmErrorCommand;

   public AbstractMQuestConnectionCommand(Activity activity)
   {
      super(activity);
   }

    @Override
    public void runCmd()
    {
        // Defaults the follow-up to the start screen so result dialogs always have one. The stored
        // credentials are then expired and invalidated.
        if(this.confirmCommand == null)
        {
            this.confirmCommand = new ShowStartCommando(this.activity);
        }
        ManagementControl control = ManagementControl.instance();
        control.expireCredentials(activity);
        control.invalidateCredential(activity);
    }

    // refreshes the auth token when the OIDC profile is configured, otherwise returns false
   protected boolean refreshAuthToken(Context context) {
      final String profileConfig = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false);
      if(!"oidc".equals(profileConfig))
      {
          return false;
      }

      return Authenticathor.doRefreshToken(context, this);
   }

   @Override
   public void didGetToken(int type, int meta, String message)
   {
      // Only stores the token; the command is not restarted here.
      Authenticathor.storeToken(activity, message);
   }

   @Override
   public void didGetTokenFailed(int code, String message)
   {
      // The incoming message is discarded and replaced by the text for the error code.
      message = SyncResponse.Error.messageForCode(code);
      DialogFactory.displayOkDialog(activity, I18NTexts.getI18NText("SYNC_AUTHENTICATION_TITLE"), message, 1, null);
   }

   @Override
   public void didRefreshToken(int type, int meta, String message)
   {
      Authenticathor.storeToken(activity, message);
      // Reruns through startCommand, so the rerun is skipped while another UI event holds the
      // guard.
      startCommand();
   }

   @Override
   public void didRefreshTokenFailed(int code, String message)
   {
      // The token is cleared before the failure is reported.
      Authenticathor.instance().clearToken(activity);
      message = SyncResponse.Error.messageForCode(code);
      DialogFactory.displayOkDialog(activity, I18NTexts.getI18NText("SYNC_AUTHENTICATION_TITLE"), message, 1, null);
   }


   public void setConfirmErrorCommand(AbstractMQuestCommand confirmErrorCommand)
   {
      this.confirmErrorCommand = confirmErrorCommand;
   }

	 /**
    * Returns the summary of currently reachable network connections.
    * 
    * @return the {@link MQuestAppSummary} containing the optional error message to present to the user.
    */
   protected MQuestAppSummary getConnectionSummary()
   {
      // Runs synchronously on the calling thread.
      SummaryCreateRunnable summaryCreator = new SummaryCreateRunnable(this.activity);
      summaryCreator.run();
      return summaryCreator.getSummary();
   }

   /**
    * Checks if there is currently a viable connection to the server available and throws an
    * {@link MQuestCommandException} if not.
    * 
    * @throws MQuestCommandException if no connection is available.
    */
   protected void assertConnectionAvailable() throws MQuestCommandException
   {
      MQuestAppSummary summary = getConnectionSummary();
      // Connection type 0 means no connection; checkConnectionAndSummarizeWhenDisconnected uses
      // the same test.
      if (summary.getCurrentConnectionType() == 0)
      {
         throw new MQuestCommandException(MQuestCommandError.Reason.CONNECTION_UNAVAILABLE, summary
            .getErrorMessage());
      }
   }

   /**
    * Displays an error dialog containing the given summary message.
    * 
    * @param errorMessage
    *           the message to display.
    * @param okOrCancelAbstractMQuestCommands
    *           the callback to execute when clicking on the OK button, typically the start screen.
    */
   protected void displayConnectionSummary(String errorMessage, AbstractMQuestCommand okOrCancelAbstractMQuestCommands)
   {
      String title = I18NTexts.getI18NText("SUMMARY_MSG_NO_CONNECTION");
      DialogFactory.displayOkDialog(this.activity, title, errorMessage, 1, 
         okOrCancelAbstractMQuestCommands);
   }

   /**
    * Checks if any connection is available and if not displays it to the user by calling
    * {@link #displayConnectionSummary(String, AbstractMQuestCommand)} and returns <code>false</code> in order to tell the
    * caller that no connection is available. Otherwise simply returns <code>true</code>.
    * 
    * @param okOrCancelAbstractMQuestCommands
    *           the callback to execute when clicking on the OK button, typically the start screen.
    * @return <code>true</code> if a viable connection is available, <code>false</code> otherwise.
    */
   protected boolean checkConnectionAndSummarizeWhenDisconnected(
      AbstractMQuestCommand okOrCancelAbstractMQuestCommands)
   {
      MQuestAppSummary summary = getConnectionSummary();
      if (summary.getCurrentConnectionType() == 0)
      {
         /* display error message and return false */
         displayConnectionSummary(summary.getErrorMessage(), okOrCancelAbstractMQuestCommands);
         return false;
      }
      /* else there is a connection available so return true */
      return true;
   }

   /**
    * Chooses the login flow by profile. In the dialog flow, cmd's error confirmation reopens the
    * login dialog, so a failed attempt returns to it. Cancelling in either flow returns to the
    * start screen.
    */
   protected void displayLogin(final AbstractMQuestConnectionCommand cmd, final int intentCode)
   {
      AbstractMQuestLogin loginProc;
      final String profileConfig = MQuest.getInstance(this.activity).getBaseFactory().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false);

      if("oidc".equals(profileConfig)) {
          loginProc = new OpenIdConnectLogin(this.activity, null, null);
      }
      else
      {
          loginProc = new MQuestUserLogin(this.activity, null, null);
      }

      loginProc.setWaitScreenText(I18NTexts.getI18NText("WAIT_FOR_SERVER_PROJECT_LIST"));

      if (loginProc.useLoginDialog())
      {
         cmd.setConfirmErrorCommand(loginProc.getShowLoginDialogCmd());
         // This command runs again as the login action once the dialog is confirmed.
         loginProc.setLoginCmd(this);
         loginProc.setCancelCmd(getCancelLoginDialogCmd());
         loginProc.showLogin();
      }
      else
      {
         loginProc.setCancelCmd(getCancelLoginDialogCmd());
         loginProc.showLoginActivity(intentCode);
      }
   }

   /**
    * Resets any running questioning before returning to the start screen.
    */
   protected AbstractMQuestCommand getCancelLoginDialogCmd()
   {
      return new AbstractMQuestCommand(this.activity) {
         @Override
         public void runCmd()
         {
            if (QuestioningController.getInstance() != null)
            {
               QuestioningController.cleanQuestioningController();
            }
            // execute rather than startCommand: runs inline on this thread and bypasses the
            // UI-event guard.
            new ShowStartCommando(activity).execute();
         }
      };
   }

   /**
    * The OIDC profile delegates the decision to Authenticathor. Other profiles need both gateway
    * user and password; for example, a set user with an empty password returns true. The profile
    * is read through ManagementControl here, unlike the other methods.
    */
   public boolean isUserLoginRequired() {
      final String profileConfig = ManagementControl.instance().getProfileConfig(activity);

      if("oidc".equals(profileConfig)) {
         return Authenticathor.displayUserAuth(activity);
      }

      IMQuestPropertiesDAO propsDao = MQuest.getInstance(this.activity).getBaseFactory().getMQuestPropertiesDAO();
      String user = propsDao.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, false);
      String pw = propsDao.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, false);

      return StringUtil.isNullOrEmptyString(user) || StringUtil.isNullOrEmptyString(pw);
   }


   protected void showResultMessage(IMessage msg)
   {
      // A null message shows no dialog and runs no follow-up command.
      if(msg == null)
      {
         return;
      }

      final AbstractMQuestCommand confirmCmd = getConfirmDialogCommand(msg);

      if (msg.isDetailsPossible())
      {
         // Both buttons of the details dialog run the same follow-up command.
         DialogFactory.displayOkOrDetailsDialog(this.activity, msg.getTitle(), msg.getMessage(), msg.getMessageType(),
            confirmCmd, confirmCmd);
      }
      else
      {
         DialogFactory.displayOkDialog(this.activity, msg.getTitle(), msg.getMessage(), msg.getMessageType(),
            confirmCmd);
      }
   }

   protected AbstractMQuestCommand getConfirmDialogCommand(IMessage msg)
   {
      AbstractMQuestCommand confirmCmd = this.confirmCommand;

      // Type 1 uses the error command if one is set, otherwise confirmCommand. The result may be
      // null.
      if (msg.getMessageType() == 1)
      {
         if (this.confirmErrorCommand != null) confirmCmd = this.confirmErrorCommand;
      }

      return confirmCmd;
   }

    public static void handleUnauthorizedError(Context context) {
        final String profileConfig = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false);

        // Only the OIDC profile keeps a token to clear; other profiles do nothing.
        if("oidc".equals(profileConfig)) {
            Authenticathor.instance().clearToken(context);
        }

    }

 }
