package de.dalvorio.mQuestSurvey.survey;

import android.content.Context;
import android.graphics.Point;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

/**
 * The view type codes below must stay distinct from each other. The USER_ACTION codes reuse some
 * of the same numbers (99, 101, 102), so the two sets must never be compared with each other.
 */
public class SurveyUI {
	
	public static final int VIEW_TYPE_NONE = 99;      
	public static final int VIEW_TYPE_QUESTION_TEXT = 101;
	public static final int VIEW_TYPE_QUESTION_HTML_TEXT = 102;
	public static final int VIEW_TYPE_ADDITIONAL_TEXT_INPUT = 107;

	public static final int VIEW_TYPE_SINGLE_CHOICE = 401;
	public static final int VIEW_TYPE_MULTI_CHOICE = 501;
	public static final int VIEW_TYPE_RANK_CHOICE = 601;
	
	public static final int VIEW_TYPE_IMAGE_MAP = 402;
	
	public static final int VIEW_TYPE_MCMS_HEADER = 403;
	
	public static final int VIEW_TYPE_DRAG_AND_DROP = 801;
	public static final int VIEW_TYPE_RANK_INFO = 602;
	
	public static final int VIEW_TYPE_IMAGE = 9002;
	public static final int VIEW_TYPE_SEPARATOR = 9001;

	public static final int VIEW_TYPE_MEDIA_INFO = 701;
	public static final int VIEW_TYPE_MEDIA_AUDIO = 702;
	public static final int VIEW_TYPE_MEDIA_PHOTO_INPUT = 703;
	public static final int VIEW_TYPE_MEDIA_PHOTO_PREVIEW = 704;
	public static final int VIEW_TYPE_MEDIA_MARKING_PICTURE = 705;
	public static final int VIEW_TYPE_MEDIA_NOTE_INPUT = 706;
	public static final int VIEW_TYPE_MEDIA_NOTE_CLEAR = 707;	
	public static final int VIEW_TYPE_MEDIA_VIDEO_INPUT = 708;
	public static final int VIEW_TYPE_MEDIA_FILE_INPUT = 709;
	public static final int VIEW_TYPE_MEDIA_GPS_INPUT = 710;
	public static final int VIEW_TYPE_MEDIA_NFC_SCAN = 711;
	
	public static final int USER_ACTION_NONE = 99;
	public static final int USER_ACTION_QUICK_CLICK_VIA_KEYBOARD = 101;
	public static final int USER_ACTION_DELETE_INPUT = 102;
	
	public static final int VIEW_TYPE_SINGLE_TEXT_VIEW = 9003;
	public static final int VIEW_TYPE_SINGLE_BUTTON = 9004;


	public static final int VIEW_TYPE_DYNAMIC_CHAPTER_NAVIGATION = 106;
	public static final int VIEW_TYPE_COMPOSITE_VALIDATION = 104;
	public static final int VIEW_TYPE_CHAPTER_NAVIGATION = 105;
	public static final int VIEW_TYPE_CODED_ANSWER_CHOICE = 103;

	public static final int VIEW_TYPE_NUMBER_INPUT = 301;
	public static final int VIEW_TYPE_SEEK_BAR_INPUT = 302;
	public static final int VIEW_TYPE_DATE_PICKER_INPUT = 303;
	public static final int VIEW_TYPE_TIME_PICKER_INPUT = 304;
	public static final int VIEW_TYPE_TEXT_INPUT = 201;

	public static final int VIEW_TYPE_OPTICAL_CODE = 202;
	public static final int VIEW_TYPE_AZTEC_SCAN = 203;
	
	/**
	 * Delay time to grant the application finished positioning before 
	 * attempting to show the keyboard
	 */
	public static final int SHOW_KEYBOARD_DELAY = 150;
	/**
	 * Hiding waits twice as long as showing (300 versus 150).
	 */
	public static final int HIDE_KEYBOARD_DELAY = 300;
	
	
	/**
	 * Needs all three: a UI question type, no e-ticket reading, and a choice type outside the
	 * excluded set. If any one fails, the element uses no keyboard.
	 */
	public static boolean surveyElementUsesKeyboard(final ISurveyElement element) {
		boolean readETicketEnable = ElementPropertiesReader.isReadETicketEnable(element);
		// choice types 19, 25, 26 and 28 take no keyboard input
		return QuestionType.isTypeUI(element.getType()) 
				&& !readETicketEnable
				&& (element.getChoiceType() != 19) 
				&& (element.getChoiceType() != 25)
				&& (element.getChoiceType() != 26)
				&& (element.getChoiceType() != 28);
	}
	
	/**
	 * True for type 3, for type 4 unless the choice type is 19, and for MC types that allow added
	 * choices. The cast only runs after the MC check passes, so MC elements must implement
	 * IQuestion.
	 */
	public static boolean surveyElementUsesInputText(final ISurveyElement element) {
		return (element.getType() == 3)
				|| ((element.getType() == 4) && (element.getChoiceType() != 19))
				|| (QuestionType.isTypeMC(element.getType()) && ((IQuestion) element).isAddchoiceallowed());
	}
	
	/**
	 * Container to maintain the min display height
	 * (in pixel of screen's smaller side) to determine if the app
	 * uses a device with big display size.
	 * <p>
	 * 480 px has been chosen as limit
	 */
	public static int MIN_DISPLAY_HEIGHT = 480;
	
	/**
	 * Applies if on current device a no extract UI shall be set.
	 * <p>
	 * On devices whose shorter display edge exceeds
	 * MIN_DISPLAY_HEIGHT (tablets or other larger devices), the
	 * EditText extracting UI will not be used.
	 * <p>
	 * @param context
	 * @return true if currently a no extract UI shall be applied
	 */
	public static boolean applyNoExtractUI(final Context context){
		boolean result = false;
		Point size = Screen.getDisplaySize(context);
		// The shorter edge makes the result the same in portrait and landscape. For example, an
		// 800x1280 display gives 800, which is above 480.
		int displayShorterEdge = Math.min(size.x, size.y);
		// The check is strictly greater, so a shorter edge of exactly 480 keeps the extract UI.
		// MIN_DISPLAY_HEIGHT is not final, so its current value is read on every call.
		if(displayShorterEdge > MIN_DISPLAY_HEIGHT){
			result = true;
		}
		return result;
	}
	
	
	
	


}
