/*
 * Turns a media exception into a user-facing error dialog: handleMediaException gets the text from
 * getErrorTextForException and shows it in an OK dialog under the localized error title. The text
 * is chosen by comparing the exception type with literal codes and with the public constants
 * below. Known codes map to a localized string, and any other code gets a generic line that shows
 * the code.
 */
package de.dalvorio.mQuestSurvey.utils.exception;

import android.app.Activity;

import de.dalvorio.mQuest.adaptor.MediaException;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class MediaExceptionHandler {
	
	/**
	 * Type codes compared with MediaException.getType(). Each code that has a branch below, except
	 * DATA_EXPORT_ALERT_NO_CARD, selects the I18N text key of the same name.
	 */
	public static final int MEDIA_ERROR_COULD_NOT_CREATE_AUDIO_FILE 			= 
			102;
	public static final int MEDIA_ERROR_COULD_NOT_CREATE_VIDEO_FILE 			= 
			103;
	public static final int MEDIA_ERROR_STORAGE_FULL_OR_NOT_ACCESSABLE  	  	= 
			105;
	public static final int MEDIA_ERROR_COULD_NOT_PLAYBACK_LATER_AUDIO_FILE 	= 
			107;
	public static final int MEDIA_ERROR_COULD_NOT_LOAD_IMAGE_FILE  				= 
			108;
    public static final int MEDIA_ERROR_COULD_NOT_PLAYBACK_AUDIO_FILE           =
            201;
	public static final int DATA_EXPORT_ALERT_NO_CARD           		       = 4319;
	
	
	/**
	 * Always passes 1 as the dialog type and null as the last argument, whatever the exception
	 * type is.
	 */
	public static void handleMediaException(Activity activity, MediaException exception) {
		
		String exceptionMessage = getErrorTextForException(exception);		
		DialogFactory.displayOkDialog(  activity, 
										I18NTexts.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
				                        exceptionMessage, 
				                        1, 
				                        null);
	}
	
	private static String getErrorTextForException(MediaException exception) {
		
		// Fallback for any type without a branch: type 42 yields "Media Error", a newline, then
		// "code:42". Types 5, 6 and DATA_EXPORT_ALERT_NO_CARD build this same text in their own
		// branches.
		String exceptionMessage = "Media Error "+"\n"+"code:"+exception.getType();
		// Types 1, 2 and 3 are literal codes mapped to the MEDIA_DOES_NOT_EXIST,
		// MEDIA_CAPTURE_DEVICE_DOES_NOT_EXIST and MEDIA_COULD_NOT_DELETED keys.
		if (exception.getType() == 1) {
			
			exceptionMessage = I18NTexts.getI18NText("MEDIA_DOES_NOT_EXIST");
			
		} else if(exception.getType() == 2){
			
			exceptionMessage = I18NTexts.getI18NText("MEDIA_CAPTURE_DEVICE_DOES_NOT_EXIST");
			
		} else if(exception.getType() == 3){
			
			exceptionMessage = I18NTexts.getI18NText("MEDIA_COULD_NOT_DELETED");
			
		} else if(exception.getType() == MediaExceptionHandler.DATA_EXPORT_ALERT_NO_CARD){
			
			exceptionMessage = "Media Error "+"\n"+"code:"+exception.getType();
			
		} else if(exception.getType() == MediaExceptionHandler.MEDIA_ERROR_COULD_NOT_PLAYBACK_AUDIO_FILE){
			
			exceptionMessage = I18NTexts.getI18NText("MEDIA_ERROR_COULD_NOT_PLAYBACK_AUDIO_FILE");
		     
		} else if(exception.getType() == 5){
			
			exceptionMessage = "Media Error "+"\n"+"code:"+exception.getType();
		     
		} else if(exception.getType() == 6){
			
			exceptionMessage = "Media Error "+"\n"+"code:"+exception.getType();
		     
		}else if(exception.getType() == MediaExceptionHandler.MEDIA_ERROR_COULD_NOT_PLAYBACK_LATER_AUDIO_FILE){
			
			exceptionMessage = I18NTexts.getI18NText("MEDIA_ERROR_COULD_NOT_PLAYBACK_LATER_AUDIO_FILE");
		     
		} else if(exception.getType() == MediaExceptionHandler.MEDIA_ERROR_COULD_NOT_CREATE_VIDEO_FILE){
			
			exceptionMessage = I18NTexts.getI18NText("MEDIA_ERROR_COULD_NOT_CREATE_VIDEO_FILE");
		     
		} else if(exception.getType() == MediaExceptionHandler.MEDIA_ERROR_COULD_NOT_LOAD_IMAGE_FILE){
			
			exceptionMessage = I18NTexts.getI18NText("MEDIA_ERROR_COULD_NOT_LOAD_IMAGE_FILE");
		     
		} else if(exception.getType() == MediaExceptionHandler.MEDIA_ERROR_COULD_NOT_CREATE_AUDIO_FILE){
			
			exceptionMessage = I18NTexts.getI18NText("MEDIA_ERROR_COULD_NOT_CREATE_AUDIO_FILE");
		     
		} else if(exception.getType() == MediaExceptionHandler.MEDIA_ERROR_STORAGE_FULL_OR_NOT_ACCESSABLE){
			
			exceptionMessage = I18NTexts.getI18NText("MEDIA_ERROR_STORAGE_FULL_OR_NOT_ACCESSABLE");
		     
		}
		return exceptionMessage;
	}
}
