/*
 * Restarts a companion survey from its questionnaire and data set ids together with those of its
 * master survey, delegating to the QuestioningController singleton. A business failure is logged,
 * the controller is cleaned and the command is aborted with the exception. The failure hook then
 * shows that exception's title, message and type in an OK dialog.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class RestartCompanionSurveyCommando extends AbstractMQuestCommand<Void, Void> 
{
    
    private String companionSurveyQuestionnaire;
    private int companionSurveyDataSetId;
    private String masterSurveyQuestionnaire;
    private int masterSurveyDataSetId;
    
    public RestartCompanionSurveyCommando(Activity activity, String companionSurveyQuestionnaire, int companionSurveyDataSetId, String masterSurveyQuestionnaire, int masterSurveyDataSetId)
    {
        super(activity);
        this.companionSurveyQuestionnaire = companionSurveyQuestionnaire;
        this.companionSurveyDataSetId     = companionSurveyDataSetId;
        
        this.masterSurveyQuestionnaire    = masterSurveyQuestionnaire;
        this.masterSurveyDataSetId        = masterSurveyDataSetId;
    }   
    
    @Override
    public void runCmd()
    {            
        try
        {
            QuestioningController questioningController  = QuestioningController.getInstance();
            questioningController.restartCompanionSurvey(activity, companionSurveyQuestionnaire, companionSurveyDataSetId, masterSurveyQuestionnaire, masterSurveyDataSetId);
        }
        catch (MQuestBusinessException e)
        {
            log.error("Error while restarting companion survey", e);
            
            // Cleaned before abortWithError, so the failure handling runs after the controller has
            // been cleared.
            QuestioningController.cleanQuestioningController();
            
            abortWithError(e);
        }
    }
    
    @Override
    protected void onCommandFailed(MQuestCommandResult<Void> result)
    {
        // Expects the cause of the result's error to be the business exception passed to
        // abortWithError; a null cause shows no dialog.
        Throwable cause = result.getError().getCause();        
        MQuestBusinessException mquestException = (MQuestBusinessException) cause;
        
        if(mquestException != null)
        {
            DialogFactory.displayOkDialog(activity, mquestException.getTitle(), mquestException.getMessage(), mquestException.getType(), null);
        }                
    }
}
