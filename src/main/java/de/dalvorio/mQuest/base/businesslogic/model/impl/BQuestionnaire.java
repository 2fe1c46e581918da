package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;

import java.util.Hashtable;

/**
 * Holds a questionnaire's definition. Getters return the stored tables and arrays directly, not
 * copies. The lookup helpers return null when their table was never set.
 */
public class BQuestionnaire implements IBQuestionnaire {
	/**
	 * Has no initializer, so it starts at 0 rather than -1 like version and checksum.
	 */
	private int persistId;

	private int version = -1;

	private int checksum = -1;

	private String uuid = null;

	/**
	 * created and lastSaved stay 0 until set.
	 */
	private long created = 0L;

	private long lastSaved = 0L;

	private String providingCode = null;

	private String password = null;

	private int type = -1;
	
	private boolean keepCanceledResult = false;

	private int startquest = -1;

	private String uploadurl = null;

	private String uploadHost = null;

	/**
	 * -1 means no media port was given.
	 */
	private int uploadMediaPort = -1;

	private String questionnaireId = null;

	private String questionDefaultHeader = null;

	private String questionnairedesc = null;

	private String rawQuestionnairedesc = null;

	private String more = null;

	private String[] languages = null;

	private Hashtable commands = null;

	private Hashtable codings = null;

	private Hashtable textproperties = null;

	private Hashtable properties = null;
	
	private Hashtable quotas = null;

	/**
	 * Keyed by Integer chapter index. Its values must be Chapter objects, otherwise getChapter
	 * throws ClassCastException.
	 */
	private SortedHashtable chapters = null;

	private String[] globalvars = null;

	private int[] questionIdList = null;

	private Hashtable images = null;

	private Hashtable questions = null;

	private SortedHashtable qnnaireTree = null;

	private String elementProperties = null;
	

	private String currentLanguage = null;

	// ********************************************************
	// Implementation of IBQuestionnaire
	// ********************************************************

	public Chapter getChapter(int index) {
		if (this.chapters != null) {
			// Boxes the index so the lookup matches Integer keys. An index with no entry returns
			// null.
			return (Chapter)this.chapters.get(new Integer(index));
		} 

		return null;
	}

	public String getMore() {
		return this.more;
	}

	public int getChecksum() {
		return this.checksum;
	}

	public boolean hasCommands() {
		// A null table and an empty table both count as having no commands.
		return this.commands != null && this.commands.size() > 0;
	}

	public Hashtable getCommands() {
		return this.commands;
	}

	public String getCommand(int key) {
		if (this.commands != null) {
			// Keys are Integer command ids and values must be Strings, otherwise the cast throws
			// ClassCastException.
			return (String)this.commands.get(new Integer(key));
		} 

		return null;
	}

	public Hashtable getProperties() {
		return this.properties;
	}

	public int getStartQuestionId() {
		return this.startquest;
	}

	public int getVersion() {
		return this.version;
	}

	/**
	 * 
	 * @return the password
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * Gives the "type number" of this qnnaire.
	 * 
	 * @return the type
	 */
	public int getType() {
		return this.type;
	}

	public boolean isKeepCanceledResult() {
		return keepCanceledResult;
	}
	
	/**
	 * 
	 * @return the uploadurl
	 */
	public String getUploadurl() {
		return this.uploadurl;
	}
	
	public String getUploadHost() {	
		return uploadHost;		
	}

	public int getUploadMediaPort() {	
		return uploadMediaPort;		
	}	

	public String[] getLanguages() {
		return this.languages;
	}

	public String getQuestionnairedesc() {
		return this.questionnairedesc;
	}

	public String[] getGlobalvars() {
		return this.globalvars;
	}

	/**
	 * Gets the property with the given name (a "custom property")
	 * @param aName
	 * @return the property value, or null if unknown property
	 */
	public String getProperty(String aName) {
		String result = null;
		if (this.properties != null) {
			// Keyed by property name, and values are cast to String. The result is null both when
			// the table is missing and when the name is unknown.
			result = (String)this.properties.get(aName);
		}
		return result;
	}

	/**
	 * returns the language currently selected by the user.
	 * @return the current language
	 */
	public String getCurrentLanguage() {
		// Stays null until setCurrentLanguage is called. The value is not checked against
		// getLanguages.
		return this.currentLanguage;
	}

	/**
	 * Sets the current language.
	 * @param aCurrentLanguage
	 */
	public void setCurrentLanguage(String aCurrentLanguage) {
		this.currentLanguage = aCurrentLanguage;
	}
	
	/**
	 * Sets the the (main) chapters of this survey.
	 * @param aChapters
	 */
	public void setChapters(SortedHashtable aChapters) {
		this.chapters = aChapters;
	}

	/**
	 * Sets the checksum of this questionnaire.
	 */
	public void setChecksum(int i) {
		this.checksum = i;
	}

	/**
	 * Set the table mapping identifiers to codings.
	 * 
	 * @param codings
	 *            some coding
	 */
	public void setCodings(Hashtable codings) {
		this.codings = codings;
	}

	/**
	 * Sets the valid commands for this questionnaire.
	 * 
	 * @param aTable
	 *            The {@link Hashtable} containing the commands.
	 */
	public void setCommands(Hashtable aTable) {
		this.commands = aTable;
	}

	/**
	 * Set the names of the global variables.
	 */
	public void setGlobalvars(String[] p) {
		this.globalvars = p;
	}

	/**
	 * sets the languages of this qnnire.
	 * @param aLanguages
	 */
	public void setLanguages(String[] aLanguages) {
		this.languages = aLanguages;
	}

	/**
	 * Sets the 'more' element of this questionnaire.
	 * 
	 * @param more
	 */
	public void setMore(String more) {
		this.more = more;
	}

	/**
	 * Sets the password for this questionnaire.
	 * 
	 * @param aPassword
	 */
	public void setPassword(String aPassword) {
		this.password = aPassword;
	}

	/**
	 * Set the custom key value pairs for this questionnaire.
	 */
	public void setProperties(Hashtable props) {
		this.properties = props;
	}

	/**
	 * Set the providing code.
	 */
	public void setProvidingCode(String providingCode) {
		this.providingCode = providingCode;
	}

	/**
	 * Set the description of this questionnaire.
	 */
	public void setQuestionnairedesc(String description) {
		this.questionnairedesc = description;
	}

	/**
	 * Sets the name of this questionnaire.
	 * 
	 * @param aName
	 */
	public void setQuestionnaireId(String aName) {
		this.questionnaireId = aName;
	}

	/**
	 * Sets the start question of this {@link IBQuestionnaire}.
	 * 
	 * @param startquest
	 */
	public void setStartquest(int startquest) {
		this.startquest = startquest;
	}

	/**
	 * Sets the type of this questionnaire.
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setKeepCanceledResult(boolean aKeepCanceledResult) {
		this.keepCanceledResult = aKeepCanceledResult;
	}
	
	/**
	 * sets the url for uploading results back home. 
	 */
	public void setUploadurl(String uploadurl) {
		this.uploadurl = uploadurl;
	}
	
	public void setUploadHost(String aUploadHost) {
		// A whitespace-only host is stored as null, so getUploadHost returns either null or text
		// with a visible character. Example: "  " becomes null, while " h " is kept untrimmed.
		if (aUploadHost != null && aUploadHost.trim().length() == 0) {			
			this.uploadHost = null;
		}
		else {
			this.uploadHost = aUploadHost;
		}
	}

	public void setUploadMediaPort(int aUploadMediaPort) {
		this.uploadMediaPort = aUploadMediaPort;
	}
	
	/**
	 * Set the version of this questionnaire.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * The ids of the questions of this qnnaire.
	 * @return all questionIDs in this qnnaire.
	 */
	public int[] getQuestionIdList() {
		return this.questionIdList;
	}

	/**
	 * Sets the QuestionId list.
	 * @param idList
	 */
	public void setQuestionIdList(int[] idList) {
		this.questionIdList = idList;
	}

	public String getCoding(int codingId) {
		String result = null;
		// Integer-keyed like commands. Returns null when no coding table was set or the id is
		// absent.
		if (null == this.codings) {
			result = null;
		} else {
			result = (String)this.codings.get(new Integer(codingId));
		}
		return result;
	}

	public Hashtable getCodings() {
		return this.codings;
	}

	/**
	 * Gets the name of this questionnaire.
	 * @return 
	 */
	public String getQuestionnaireId() {
		return this.questionnaireId;
	}

	public Hashtable getQuestions() {
		return this.questions;
	}

	public void setQuestions(Hashtable questions) {
		this.questions = questions;
	}

	public Hashtable getImages() {
		return this.images;
	}

	public void setImages(Hashtable images) {
		this.images = images;
	}

	public String getQuestionDefaultHeader() {
		return this.questionDefaultHeader;
	}

	/**
	 * Set an optional default question header.
	 */
	public void setQuestionDefaultHeader(String questionDefaultHeader) {
		this.questionDefaultHeader = questionDefaultHeader;
	}

	public String getProvidingCode() {
		return this.providingCode;
	}
	
	public SortedHashtable getQuestionnaireTree() {
		return qnnaireTree;
	}

	/**
	 * The setter name differs from its getter, getQuestionnaireTree.
	 */
	public void setQnnaireTree(SortedHashtable aQnnaireTree) {
		this.qnnaireTree = aQnnaireTree;
	}

	public SortedHashtable getChapters() {
		return chapters;
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setCreated(long aTimestamp) {
		this.created = aTimestamp;
	}

	public long getCreated() {
		return created;
	}

	public void setLastSaved(long aTimestamp) {
		this.lastSaved = aTimestamp;
	}

	public long getLastSaved() {
		return lastSaved;
	}

	public void setRawQuestionnairedesc(String aRawQuestionnairedesc) {
		this.rawQuestionnairedesc = aRawQuestionnairedesc;
	}

	public String getRawQuestionnairedesc() {
		return rawQuestionnairedesc;
	}

	public void setTextproperties(Hashtable aTextproperties) {
		this.textproperties = aTextproperties;
	}

	public Hashtable getTextproperties() {
		return textproperties;
	}
	
	public int getPersistId() {
		return persistId;
	}

	public void setPersistId(int aPersistId) {
		this.persistId = aPersistId;
	}

	public void setQuotas(Hashtable aQuotas) {
		this.quotas = aQuotas;		
	}

	public Hashtable getQuotas() {
		return this.quotas;		
	}

	public void setElementproperties(String elProperties) {
		// This is separate from the elementProperties held by each question.
		this.elementProperties = elProperties;
	}

	public String getElementproperties() {
		return this.elementProperties;
	}
}
