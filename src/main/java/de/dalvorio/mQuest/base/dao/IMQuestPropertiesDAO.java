package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;

import java.util.Hashtable;

/**
 * getBoolean, getLong and getInt return wrapper types, so a caller must check for null before
 * unboxing. Their setters take primitives, so no null can be stored through them. By its own
 * contract, getLocalCount returns a plain int and yields 0 when no counter exists. Most accessors
 * pair a key with an isGlobalProperty flag, so the same key can hold separate global and local
 * values. The service gateway getters for host, password, user and URL may throw
 * MQuestServiceException, but getServiceGatewayPort does not.
 */
public interface IMQuestPropertiesDAO extends I18nAccess
{
    /**
     * Two-letter language code used as the default application language.
     */
    public static final String DEFAULT_APP_LANGUAGE = "en";

    /**
     * Tells whether this properties store contains a property with the
     * given name.
     * @param name name of property to check
     * @param isGlobalProperty specifies if global or local property is to check
     */
    boolean hasProperty(String name, boolean isGlobalProperty);

    /**
     * This method returns the global variable value of the
     * identified variable declarated in a questionnaire.
     * @param varname name of variable
     * @return value from database called by variablename, null if not set
     */
    String getGlobalVarValue(String varname);

    /**
     * Set the global variable value of the identified variable.
     * @param varname name of variable
     * @param value value of the variable
     */
    void setGlobalVarValue(String varname, String value);

    /**
     * setValueUTF
     * Set the value of a property String identified by the given
     * key. Property String must be of type UTF-8.
     * @param key identifies the value
     * @param value value which is identified with the given key
     * @param isGlobalProperty
     */
    void setUTF(String key, String value, boolean isGlobalProperty);

    /**
     * getValue
     * Get the value of a property Object identified by the given
     * <br>key. Property object must be of type byte array.
     * @param key identifies the Object
     * @param isGlobalProperty
     * @return value objekt which is identified with the given key
     */
    byte[] getByteArray(String key, boolean warn, boolean isGlobalProperty);

    /**
     * getValueUTF
     * Get the value of a property String identified by the given
     * key. Property String must be of type UTF-8.
     *
     * @param key identifies the value
     * @param warn example interviewer data manager should warn.
     * @param isGlobalProperty
     * @return value objekt which is identified with the given key
     */
    String getUTF(String key, boolean warn, boolean isGlobalProperty);

    /**
     * setValue
     * Set the value of a property Object identified by the given
     * <br>key. Property object must be of type byte array.
     *
     * @param key identifies the Object
     * @param value object which is identified with the given key
     * @param isGlobalProperty
     */
    void setByteArray(String key, byte[] value, boolean isGlobalProperty);

    /**
     * Get the value of a Boolean property identified by the given
     * key.
     * @param name the property's name
     * @param warn example interviewer data manager should warn.
     * @param isGlobalProperty
     * @return the value
     */
    Boolean getBoolean(String name, boolean warn, boolean isGlobalProperty);

    /**
     * Set the value of a Boolean property identified by the given
     * key.
     * @param name the property's name
     * @param value the value
     */
    public void setBoolean(String name, boolean value, boolean isGlobalProperty);

    /**
     * Get the value of a Long property identified by the given
     * key.
     * @param name the property's name
     * @param warn the warnings
     * @param isGlobalProperty
     * @return the value
     */
    Long getLong(String key, boolean warn, boolean isGlobalProperty);

    /**
     * Set the value of a Long property identified by the given
     * key.
     * @param name the property's name
     * @param value the value
     * @param isGlobalProperty
     */
    void setLong(String key, long value, boolean isGlobalProperty);


    /**
     * set mandator in application.properties
     * Note: mandator and interviewerId contain same values
     * @param mandator mandator which is do the survey
     */
    void setMandator(String mandator);


    /**
     * Remove the value of global and non global properties identified by the given
     * key.
     * @param key the property's key that represents the value.
     * @param isGlobalProperty is it a global property ?
     */
    public void removeProperty(String key, boolean isGlobalProperty);

    /**
     * This method return the actual interviewername.
     * @return String the actual interviewername.
     */
    public String getInterviewer();


    /**
     * @return currently selected quallifier
     */
    String getQnnaireLanguage();

    /**
     * 
     * @return currently selected mandator
     */
    String getMandator();

    /**
     * Get the value of a int property identified by the given
     * key.
     * @param key the property's name
     * @param warn the warnings
     * @param isGlobalProperty
     * @return the value
     */
    Integer getInt(String key, boolean warn, boolean isGlobalProperty);

    /**
     * Set the value of a int property identified by the given
     * key.
     * @param name the property's name
     * @param degree the value
     * @param isGlobalProperty
     */
    void setInt(String key, int degree, boolean isGlobalProperty);

    /**
     * Get the value of a boolean array property identified by the given
     * key.
     * @param name the property's name
     * @param warn the warnings
     * @param isGlobalProperty
     * @return the value
     */
    boolean[] getBooleanArray(String name, boolean warn, boolean isGlobalProperty);

    /**
     * Set the value of a boolean array property identified by the given
     * key.
     * @param name the property's name
     * @param values the value
     * @param isGlobalProperty
     */
    public void setBooleanArray(String name, boolean[] values, boolean isGlobalProperty);


    /**
     * setGlobalVarConfig
     * Sets the global variable configurations in the db. <br>
     * The mQuest-client can write a configuration of a global
     * <br>variable into a hashtable, which will be stored
     * <br>in DB.
     *
     * @param htable The configurationtable
     */
    void setGlobalVarConfig(Hashtable htable);

    /**
     * Return the global variables for this application.
     *
     * @return Hashtable The configurationtable
     */
    public Hashtable getGlobalVarValueConfig();

    /**
     * Deletes respective variable from token store.
     * The token store contains variables received from the login token.
     * @param name Name of the variable
     */
    public void removeGlobalVar(String name);

    /**
     * This method return the dns host name of the persistent mQuest server.
     * @return String the dns host name of the persistent mQuest server.
     */
    public String getServiceGatewayHost() throws MQuestServiceException;

    /**
     * This method return the port of the persistent mQuest server.
     * @return int the port of the persistent mQuest server.
     */
    public int getServiceGatewayPort();

    /**
     * This method return the password of application for connecting with a
     *  DataServer
     * @return String the password
     */
    public String getServiceGatewayPassword() throws MQuestServiceException;

    /**
     * This method return the user of application for connecting with a
     *  DataServer
     * @return String the user
     */
    public String getServiceGatewayUser() throws MQuestServiceException;

    /**
     * Returns the generated URL.
     * @return the URL
     */
    public String getServiceGatewayURL() throws MQuestServiceException;

    /**
     * Returns whether SSL is enabled.
     * @return {@code true} if SSL is enabled
     */
    public boolean isSSLEnabled();


    /**
     * Returns whether the application runs in training mode.
     * @return {@code true} in training mode
     */
    public boolean isTrainingMode();

    /**
     * This method deletes the local counter and its value 
     * identified by the parameter
     * @param identifier - the name of the counter to delete
     */
    public void removeLocalCount(String identifier);

    /**
     * This method checks if a local counter is present which is
     * identified by the given argument
     * @param identifier - name of the Countervariable
     * @return int - the value of the local Counter, if not present return 0
     */
    public int getLocalCount(String identifier);

    /**
     * This method stores a new local Counter value
     * identified by parameter identifier
     * @param identifier - the name of the counter to store to
     * @param i the counter's value
     */
    public void setLocalCount(String identifier, int i);

    /**
     * This method returns the amount of members of a target
     * in the local quota table.
     * 
     * @param quotaIdentifier the quota to find the target
     * @param quotaTargetIdentifier the quota target
     */
    public Integer getQuotaVarValue(
        String quotaIdentifier,
        String quotaTargetIdentifier);

    /**
     * This method updates an entry in the local quotatable
     * identified bei quotaIdentifier and its member.
     *
     * @param quotaIdentifier the quota to find the target
     * @param quotaTargetIdentifier the quota target to set
     * @param amountofMember the new amount of quota members
     */
    public void setQuotaVar(
        String quotaIdentifier,
        String quotaTargetIdentifier,
        int amountofMember);

    /**
     * This method return the value of a claim contained in the login token.
     * @param claimName the name of the claim whose value should be returned
     * @return the value or null if there is none available
     */
    public String getTokenClaim(String claimName);

    /**
     * Deletes all comapnion surveys of this companion configuration.
     *  
     */
    public void deleteCompanionSurveyRelations(int qnrPersistId);

    /**
     * Returns application language.
     * @return language
     */
    public String getApplicationLanguage();

    /**
     * Returns the id.
     * @return ID
     */
    public String getFullApplicationId();

    /**
     * @param questionnaireName The name of the questionnaire.
     * @return Returns if the password was already asked in the log for this questionnaire.
     */
    public boolean isQuestionnairePasswordAsked(String questionnaireName);

    /**
     * @param questionnaireName Sets for a questionnaire password check in log entry.
     */
    public void setQuestionnairePasswordAsked(String questionnaireName);

    /**
     * Takes no scope flag, unlike removeProperty and the typed accessors.
     */
    public void clear();
}
