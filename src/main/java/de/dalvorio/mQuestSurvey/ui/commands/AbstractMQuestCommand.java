/*
 * Base for UI commands whose work runs off the UI thread and reports back through callbacks.
 * startCommand claims a single app-wide UI-event flag and hands the command to the BackendThread
 * queue, whose thread calls run and so execute. execute resets state, runs runCmd, turns any
 * throwable into an error, releases the flag, and then calls either onCommandFailed or
 * onPostExecute. Subclasses report output through postResult and abortWithError, and report
 * progress through publishProgress, which hops to the UI thread.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.util.Log;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.activities.IMQuestIntentCodes;
import de.dalvorio.mQuestSurvey.ui.commands.error.MQuestCommandException;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public abstract class AbstractMQuestCommand<Progress, Result> implements Runnable, IMQuestIntentCodes
{
   protected static final IMQuestLoggingAdaptor log =
      AbstractLoggingAdaptorFactory.getLoggingAdaptor(AbstractMQuestCommand.class.getSimpleName());
   protected Activity activity;
   protected Result result;
   protected MQuestCommandError error;
   protected MQuestCommandResult<Result> resultHolder;
   protected AbstractMQuestCommand confirmCommand;

   public AbstractMQuestCommand(Activity activity)
   {
      this.activity = activity;
   }

   public void startCommand()
   {
      // The flag is tested and set inside one synchronized block, so two calls on the same
      // activity cannot both see it clear. If the flag is already set, or activity is null, the
      // command is dropped without running and without any callback.
      boolean execute = false;
      if (this.activity != null)
      {
         synchronized (this.activity)
         {
            if (!AbstractMQuestBaseActivity.isUIEventHandled())
            {
               AbstractMQuestBaseActivity.setUIEventHandled(true);
               execute = true;
            }
         }
      }
      if (execute)
      {
         // This only queues the command. It runs later on the backend thread, so the callbacks
         // from execute do not run on the UI thread.
         BackendThread.setTodo(this);
      }
   }

   public String getCommandId()
   {
      // Returns null by default. Subclasses return an id such as "backupdata", which
      // AdminCommandProtection matches against its admin list.
      return null;
   }

   public void run()
   {
      execute();
   }

   private void resetCommandState()
   {
      this.result = null;
      this.error = null;
      this.resultHolder = null;
   }

   public void execute()
   {
      boolean handleError = false;

      // Clears result, error and holder from an earlier run so a reused command does not report
      // stale values.
      resetCommandState();

      try
      {
         runCmd();
      }
      catch(final Throwable t)
      {
         if (log != null)
         {
            log.error("Error during running command", t);
         }
         else
         {
            Log.e("AbstractMQuestCommand", "Error during running command", t);
         }

         handleError = true;

         // Only a thrown exception sets handleError. A runCmd that calls abortWithError itself and
         // returns normally still ends in onPostExecute, with the error in the holder.
         abortWithError(t);
      }
      finally
      {
         // Runs on success and failure alike, and also when execute was called directly rather
         // than through startCommand, so the flag is always cleared for the next UI event.
         if (this.activity != null)
         {
            synchronized (AbstractMQuestCommand.this.activity)
            {
               AbstractMQuestBaseActivity.setUIEventHandled(false);
            }
         }

         // Pairs whatever postResult and abortWithError stored; either may be null.
         this.resultHolder = new MQuestCommandResult<Result>(this.result, this.error);

         if (handleError)
         {
            onCommandFailed(this.resultHolder);
         }
         else
         {
            onPostExecute(this.resultHolder);
         }
      }
   }

   public void setConfirmCommand(AbstractMQuestCommand confirmCmd)
   {
      this.confirmCommand = confirmCmd;
   }

   // interface for command
   public abstract void runCmd();

   // Callback methods:
   protected void onProgressUpdate(Progress values)
   {}

   /**
    * @see AbstractMQuestCommand#onCommandFailed(MQuestCommandResult)
    * @param commandResult
    */
   protected void onPostExecute(MQuestCommandResult<Result> commandResult)
   {}

   /**
    * Posts the value to the activity's UI thread, since execute usually runs on the backend
    * thread. This needs a non-null activity.
    */
   protected void publishProgress(final Progress value)
   {
      this.activity.runOnUiThread(new Runnable() {
         public void run()
         {
            onProgressUpdate(value);
         }
      });
   }

   /**
    * Keeps the reason carried by an MQuestCommandException; any other throwable is recorded with
    * reason UNSPECIFIED.
    */
   protected void abortWithError(Throwable e)
   {
      if (e instanceof MQuestCommandException)
      {
         MQuestCommandException commandEx = (MQuestCommandException)e;
         this.error = new MQuestCommandError(commandEx, commandEx.getReason());
      }
      else
      {
         this.error = new MQuestCommandError(e, MQuestCommandError.Reason.UNSPECIFIED);
      }
   }

   protected void postResult(Result result)
   {
      this.result = result;
   }

   /**
    * @param commandResult
    * @see AbstractMQuestCommand#abortWithError(Throwable)
    */
   protected void onCommandFailed(MQuestCommandResult<Result> commandResult)
   {
      // Default failure handling shows a fatal-error dialog whose OK action runs a
      // ShowStartCommando.
      DialogFactory.displayOkDialog(this.activity, I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_TITLE"), I18NTexts
         .getI18NText("QUESTIONING_FATAL_ERROR_MES"), 1, new ShowStartCommando(
         this.activity));

   }


}
