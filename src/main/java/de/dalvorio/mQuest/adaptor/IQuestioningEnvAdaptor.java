package de.dalvorio.mQuest.adaptor;

import de.dalvorio.mQuest.base.IElementProperties;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * Environment Interface. Put your environment dependet calls here. 
 * 
 *
 */
public interface IQuestioningEnvAdaptor {

	String getDeviceId();
	
	String getBuildDate();
	
	String getAppVersion();
	
	int getAppVersionCode();
	
	String getDeviceModel();
	
	byte getDeviceBatteryStatus();
	
	/**
	 * taskId is a long here, while the media adaptor takes task ids as Strings.
	 */
	String processTemplate(String template, Map<String, String> parameters, long taskId);
	
	String formatDateTime(String pattern, Date date);

	/**
	 * Return your date and time consistant to SimpleDateFormat class.
	 * 
	 * @param pattern
	 * @param date
	 * @return
	 */
	String formatDateTimeLocalized(String pattern, Date date);

    String formatNumber(Double number, boolean isPercentage, int precision);
	
	/**
	 * Raw Hashtable: the signature fixes no key or value types, so callers must cast.
	 */
	String parseTaskDetailParameters(String name, Hashtable params); 
	
	/**
	 * Field and month codes for the returned calendar come from ICalendarAdaptor, whose months
	 * count from 0.
	 */
	ICalendarAdaptor getCalendarInstance();

	boolean isDateValid(int year, int month, int day);

	/**
	 * @return true if we are on wm5 otherwise false
	 */
	boolean isWM5Device();
	
	/**
	 * Raw Hashtable: callers must cast keys and values.
	 */
	Hashtable getSupportedQuestioningCommands();
	
	/**
	 * Converts a string to it's base 64 encoded representation.
	 * 
	 * @param original
	 * @return base64 string
	 */
	public String toBase64(String original);
	
	/**
	 * Converts a base 64 string into ascii string.
	 * 
	 * @param encoded
	 * @return
	 */
	public String fromBase64(String encoded);
	
	/**
	 * Loads {@link IElementProperties} from a properties string.
	 * 
	 * @param propsString The serialized properties.
	 * @return The parsed properties.
	 */
	IElementProperties getProperties(String propsString);
	
	/**
	 * The property getter below returns null for keys that are absent.
	 */
	boolean existsExternConfiguration();
	
	void deleteExternConfiguration();
	
	/**
	 * @param qid config key
	 * @return config value if exists or null otherwise
	 */
	String getExternConfigProperty(String qid);
	
	<T> T jsonFromAttachment(String attachment, Class<T> type, String key, String config);
		
	SurveyLanguage.Locale parseLanguage (String aLang);

	/**
	 * Executes a regular expression matching of the given input against the
	 * regular expression described by the given regExString.
	 * @param regExString The regular expression.
	 * @param input The input to match with.
	 * @return True if matched, false otherwise.
	 */
	public boolean matchRegEx(String regExString, String input);

	
	/**
	 * Return the question header set by the system
	 * @return question header
	 */
	public String getDefaultQuestionHeader(IMQuestPropertiesDAO dao);
	/**
	 * The name is spelled getSytemProperty, and implementations and callers must use that exact
	 * spelling to match.
	 */
	public String getSytemProperty(String key);
}
