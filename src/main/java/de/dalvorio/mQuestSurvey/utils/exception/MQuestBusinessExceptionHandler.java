/*
 * Shows a business exception to the user as a single OK dialog, passing the exception's title,
 * message and type straight to DialogFactory with null as the last argument.
 */
package de.dalvorio.mQuestSurvey.utils.exception;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class MQuestBusinessExceptionHandler {
	
	public static void handle(Activity activity, MQuestBusinessException exception) {
		
		DialogFactory.displayOkDialog(   activity, 
				                         exception.getTitle(),  
				                         exception.getMessage(), 
				                         exception.getType(), 
				                         null );
	}

}
