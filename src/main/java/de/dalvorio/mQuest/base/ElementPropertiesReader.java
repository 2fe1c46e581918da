/*
 * Reads typed values from a serialized element-properties string whose parsing is delegated to the
 * environment adaptor. Instance getters trim string values and convert them to boolean, int or
 * float, falling back to the caller's default when a key is absent. For int and float, the default
 * is also used when the value does not parse. The static helpers guard against a null element or
 * string and build a fresh reader for each call, so the properties string is parsed again every
 * time. Feature checks combine a flag with a condition on element type, chapter kind, environment
 * or questioning state.
 */
package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Simple reader for element properties
 * 
 * 
 */
public class ElementPropertiesReader {
	
	static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ElementPropertiesReader.class.getName());

	// properties
	String propsString;
	IElementProperties props;

	public ElementPropertiesReader(String propertiesFromElement) {
		// Parsing is done by the platform's IQuestioningEnvAdaptor.getProperties, and the result
		// is kept in props.
		props = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getProperties(propertiesFromElement);
	}

	public String getElementProperty(String key, String defaultValue) {
		String ret = props.getProperty(key, defaultValue);
		// The value is trimmed, so " x " returns "x". A null result, possible only with a null
		// default, is returned as is.
		return ret != null? ret.trim() : ret;
	}

	public boolean getElementProperty(String key, boolean defaultValue) {
		String ret = props.getProperty(key);
		if (ret != null) {
			// Only "true" in any case, after trimming, gives true. A present value such as "yes"
			// or "1" gives false, not the default.
			return ret.trim().equalsIgnoreCase("true");
		} 
		else {
			return defaultValue;
		}
	}
	
	public Boolean getBooleanProperty(String key, Boolean defaultValue) {
		String ret = props.getProperty(key);
		if (ret != null) {
			return ret.trim().equalsIgnoreCase("true");
		} 
		else {
			// Unlike the primitive overload, this can return null when the key is absent and the
			// default is null.
			return defaultValue;
		}
	}

	public int getElementProperty(String key, int defaultValue) {
		int ret = defaultValue;
		try {
			// The default is passed as a string, so an absent key parses back to the default.
			// Because the string getter trims, " 12 " parses to 12. A value such as "12a" falls
			// back to defaultValue through the catch.
			ret = Integer.parseInt(getElementProperty(key, String.valueOf(defaultValue)));
		} 
		catch (NumberFormatException e) {
			// could be configured wrong, default back
		}
		return ret;
	}

	public float getElementProperty(String key, float defaultValue) {
		float ret = defaultValue;
		try {
			// This works like the int overload: an absent key yields String.valueOf(defaultValue),
			// which parses back to the default, and an unparsable value leaves ret at the default.
			ret = Float.parseFloat(getElementProperty(key, String.valueOf(defaultValue)));
		} 
		catch (NumberFormatException e) {
			// could be configured wrong, default back
		}
		return ret;
	}

	public Set getElementProperties() {
		return props.getEntries();
	}
	
	public static Map<String,String> getPropertiesMap(ISurveyElement forElement) {
		if (forElement == null) {
			return Collections.emptyMap();
		}
		return getPropertiesMap(forElement.getElementProperties());
	}

	public static Map<String,String> getPropertiesMap(String forProperties) {
		// Each Map.Entry from the parsed properties is copied, so changing the returned HashMap
		// does not touch the reader's properties.
		Set entries = new ElementPropertiesReader(forProperties).getElementProperties();
		Map props = new HashMap<String,String>();
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			props.put(entry.getKey(), entry.getValue());
		}
		return props;
	}
	
	public static Map<String,String> getEntriesForKeysStartingWith(String forProperties, String withKey) {
		Map<String,String> result = new HashMap<String,String>();
		Map<String,String> all = getPropertiesMap(forProperties);
		for (String key : all.keySet()) {
			// The prefix match is case-sensitive, and an empty withKey matches every key.
			if (key.startsWith(withKey)) {
				result.put(key, all.get(key));
			}
		}
		return result;
	}
	
	public static boolean getBoolValue(ISurveyElement forSurveyElement, String qid, boolean dv) {
		if (forSurveyElement != null) {
			return getBoolValue(forSurveyElement.getElementProperties(), qid, dv);
		}
		return dv;
	}
	
	public static boolean getBoolValue(String forPropertiesString, String qid, boolean dv) {
		if (forPropertiesString != null) {
			return new ElementPropertiesReader(forPropertiesString).getElementProperty(qid, dv);
		}
		return dv;
	}
	
	public static Boolean getBoolObjValue(ISurveyElement forSurveyElement, String qid, Boolean dv) {
		if (forSurveyElement != null) {
			return getBoolObjValue(forSurveyElement.getElementProperties(), qid, dv);
		}
		return dv;
	}
	
	public static Boolean getBoolObjValue(String forPropertiesString, String qid, Boolean dv) {
		if (forPropertiesString != null) {
			return new ElementPropertiesReader(forPropertiesString).getBooleanProperty(qid, dv);
		}
		return dv;
	}
	
	public static int getIntValue(ISurveyElement forSurveyElement, String qid, int dv) {
		if (forSurveyElement != null) {
			return getIntValue(forSurveyElement.getElementProperties(), qid, dv);
		}
		return dv;
	}
	
	public static int getIntValue(String forPropertiesString, String qid, int dv) {
		if (forPropertiesString != null) {
			return new ElementPropertiesReader(forPropertiesString).getElementProperty(qid, dv);
		}
		return dv;
	}
	
	public static float getFloatValue(ISurveyElement forSurveyElement, String qid, float dv) {
		if (forSurveyElement != null) {
			// A null element returns dv without parsing anything.
			return new ElementPropertiesReader(forSurveyElement.getElementProperties()).getElementProperty(qid, dv);
		}
		return dv;
	}
	
	public static String getStringValue(ISurveyElement forSurveyElement, String qid, String dv) {
		if (forSurveyElement != null) {
			return new ElementPropertiesReader(forSurveyElement.getElementProperties()).getElementProperty(qid, dv);
		}
		return dv;
	}
	
	public static boolean isReadETicketEnable(ISurveyElement forSurveyElement){
		final String EROP_QK = "questioning_question_nfc_reader";
		// only text entry questions (type 3) can read e-tickets
		if (forSurveyElement != null && forSurveyElement.getType() == 3){
			return new ElementPropertiesReader(forSurveyElement.getElementProperties()).getElementProperty(EROP_QK, false);
		}
		return false;
	}
	
	public static boolean isHiddenUiQuestion(ISurveyElement forSurveyElement) {
		final String EROP_QK = "questioning_questionHidden";
		// Hidden status is read only for UI question types; any other type is never hidden.
		if (forSurveyElement != null && QuestionType.isTypeUI(forSurveyElement.getType())) {
			return new ElementPropertiesReader(forSurveyElement.getElementProperties()).getElementProperty(EROP_QK, false);
		}
		return false;
	}
	
	public static boolean isRefreshDefaultValueOnNextEnabled(ISurveyElement forSurveyElement, int action) {
		final String EROP_QK = "questioning_question_refresh_default_value_on_next";
		// action 1 is the "next" navigation action
		if (action == 1
		&& forSurveyElement != null && QuestionType.isTypeUI(forSurveyElement.getType())) {
			return new ElementPropertiesReader(forSurveyElement.getElementProperties()).getElementProperty(EROP_QK, false);
		}
		return false;
	}

	public static boolean isFastChapterNavigationEnabled(IBChapter forChapter) {
		final String EROP_QK = "questioning_chapter_fast_navigation";
		// The flag is honoured only on chapter-overview chapters.
		if (forChapter != null && forChapter.isChapteroverview()) {
			return new ElementPropertiesReader(forChapter.getElementProperties()).getElementProperty(EROP_QK, false);
		}
		return false;
	}
	
	public static boolean isSkipFirstDynChapterViewAndStartFirstIterationEnabled(IBChapter forChapter) {
		final String EROP_QK = "questioning_chapter_skip_first_dyn_chapter_view_and_start_iteration";
		// The flag is honoured only on dynamic chapters.
		if (forChapter != null && forChapter.isDynamicChapter()) {
			return new ElementPropertiesReader(forChapter.getElementProperties()).getElementProperty(EROP_QK, false);
		}
		return false;
	}
	
	public static boolean isResultReviewEnabled(IBQuestionnaire forBQuestionnaire){
		final String EROP_QK = "questioning_result_review_enabled";
		// result review is only available in environment type 7
		if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID) {
			return new ElementPropertiesReader(forBQuestionnaire.getElementproperties()).getElementProperty(EROP_QK, false);
		}
		return false;
	}

	public static boolean isResultStarttimeAfterFirstQn(IQuestioningState aState) {
		final String EROP_QK = "questioning_result_time_stamp_after_first_qn";
		ElementPropertiesReader reader = new ElementPropertiesReader(aState.getBQuestionnaire().getElementproperties());
		// This returns true only while the flag is set and the first question has not yet been
		// asked. Once it has been asked, the result is false.
		if (reader.getElementProperty(EROP_QK, false) && !aState.isFirstQuestionAlreadyAsked()) {
			return true;
		}
		
		return false;
	}
	
	public static String getStringValue(String forPropertiesString, String qid, String dv) {
		// A null qid also returns dv here, which the element-based getStringValue does not check.
		if (forPropertiesString != null && qid != null) {
			return new ElementPropertiesReader(forPropertiesString).getElementProperty(qid, dv);
		}
		return dv;
	}
}
