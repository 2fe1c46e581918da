/*
 * Keeps application settings as key/value rows in an SQLite properties table, and quota counters
 * in a separate quotas table, behind the IMQuestPropertiesDAO interface. Nearly every accessor
 * funnels through getPropertyValue or setPropertyValue, which open a PropertiesDbAdapter per call.
 * Typed getters parse the stored text and turn missing or unparsable values into null or a
 * default. Key prefixes split the one table into namespaces: "GV-" for global variables and "LC-"
 * for local counts. Database errors are logged and handed to the base class's
 * handleSQLiteException rather than thrown to the caller.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl;
import de.dalvorio.mQuestSurvey.dao.adapter.PropertiesDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.QuotasDbAdapter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PropertiesSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements IMQuestPropertiesDAO{
    /**
     * Logger handed to the base class through getLogger, so base-class helpers log under this
     * class's name.
     */
    private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuestSurvey.dao.PropertiesSQLiteDaoImpl");

    @Override
    protected IMQuestLoggingAdaptor getLogger(){
        return this.log;
    }

    @Override
    public String getI18NText(String key){
        return I18NTexts.getI18NText(key);
    }

    /**
     * Returns the stored text for key, or null when fetchProperty gives no cursor or any exception
     * occurs. The value column is read at the cursor's current position without moving it first.
     * The finally block closes the cursor on every path, including when it is still null.
     */
    private String getPropertyValue(String key){
        String p = null;
        Cursor cursor = null;
        try{
            PropertiesDbAdapter pdb = new PropertiesDbAdapter();
            pdb.open();
            cursor = pdb.fetchProperty(key);
            if (cursor != null){
                p = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            }
        }
        catch (SQLException e){
            log.error("Error loading (db-fetch) property value for key: " + key, e);
            super.handleSQLiteException(e);
        }
        catch (Exception e){
            log.error("Unknown error while loading property for key: " + key, e);
        }
        finally{
            super.closeCursor(cursor);
        }
        return p;
    }

    /**
     * Upsert: an update is tried first and an insert follows only when the update reports no
     * change. As a result, an existing key is never duplicated by this method.
     */
    private void setPropertyValue(String key, String value){
        try{
            PropertiesDbAdapter pdb = new PropertiesDbAdapter();
            pdb.open();
            boolean isUpdated = pdb.updateProperty(key, value);
            if (!isUpdated){
                pdb.insertProperty(key, value);
            }
        }
        catch (SQLException e){
            log.error("Error updating/inserting property value for key: " + key, e);
            super.handleSQLiteException(e);
        }
        catch (Exception e){
            log.error("Unknown error while setting property for key: " + key, e);
        }
    }

    @Override
    public void removeProperty(String key, boolean doEncrypt){
        try{
            PropertiesDbAdapter pdb = new PropertiesDbAdapter();
            pdb.open();
            pdb.deleteProperty(key);
        }
        catch (SQLException e){
            log.error("Error removing property for key: " + key, e);
            super.handleSQLiteException(e);
        }
        catch (Exception e){
            log.error("Unknown error while removing property for key: " + key, e);
        }
    }

    @Override
    public boolean hasProperty(String key, boolean doEncrypt){
        return this.getPropertyValue(key) != null;
    }

    @Override
    public String getMandator(){
        String m = this.getPropertyValue(MQuestConfigurationKeys.MANDATOR_ID);
        // An unset or empty mandator id falls back to "default".
        String result = (m == null || "".equals(m)) ? "default" : m;
        return result;
    }

    @Override
    public void setMandator(String mandatorID){
        this.setPropertyValue(MQuestConfigurationKeys.MANDATOR_ID, mandatorID);
    }

    @Override
    public String getServiceGatewayHost() throws MQuestServiceException{
        String result = this.getPropertyValue(MQuestConfigurationKeys.GATEWAY_HOST);
        if (result == null || "".equals(result)){
            MQuestServiceException mqse = new MQuestServiceException(
                    I18NTexts.getI18NText("GENERIC_WARNING"),
                    I18NTexts.getI18NText("NO_URL_CONFIGURED_MSG"));
            mqse.setStopMultipleServiceCall(true);
            throw mqse;
        }
        return result;
    }

    @Override
    public String getServiceGatewayUser() throws MQuestServiceException{
        String u = this.getPropertyValue(MQuestConfigurationKeys.GATEWAY_USER);
        if (u == null || "".equals(u)){
            MQuestServiceException mqse = new MQuestServiceException(
                    I18NTexts.getI18NText("GENERIC_WARNING"),
                    I18NTexts.getI18NText("NO_USER_CONFIGURED_MSG"));
            mqse.setStopMultipleServiceCall(true);
            throw mqse;
        }
        return u;
    }

    @Override
    public String getServiceGatewayPassword() throws MQuestServiceException{
        String p = this.getPropertyValue(MQuestConfigurationKeys.GATEWAY_PASSWORD);
        if (p == null || "".equals(p)){
            MQuestServiceException mqse = new MQuestServiceException(
                    I18NTexts.getI18NText("GENERIC_WARNING"),
                    I18NTexts.getI18NText("NO_PASSWORD_CONFIGURED_MSG"));
            mqse.setStopMultipleServiceCall(true);
            throw mqse;
        }
        return p;
    }

    @Override
    public boolean isSSLEnabled(){
        String value = this.getPropertyValue(MQuestConfigurationKeys.GATEWAY_PROTOCOL);
        if (value == null || value.equals("")){
            return false;
        }
        return value.toLowerCase().equals("https");
    }

    @Override
    public int getServiceGatewayPort(){
        // getInt yields null for a missing or non-numeric port, such as "abc", and the configured
        // default port string is then parsed instead.
        Integer i = this.getInt(MQuestConfigurationKeys.GATEWAY_PORT, true, true);
        return (i != null) ? i.intValue() : Integer.parseInt(MQuestConfiguration.defaultServiceGatewayPort);
    }

    @Override
    public String getServiceGatewayURL() throws MQuestServiceException{
        String protocol = this.getPropertyValue(MQuestConfigurationKeys.GATEWAY_PROTOCOL);
        String host = this.getPropertyValue(MQuestConfigurationKeys.GATEWAY_HOST);
        String port = this.getPropertyValue(MQuestConfigurationKeys.GATEWAY_PORT);
        String path = this.getPropertyValue(MQuestConfigurationKeys.GATEWAY_SERVLET_PATH);
        if (StringUtil.isNullOrEmptyString(protocol)
                || StringUtil.isNullOrEmptyString(host)
                || StringUtil.isNullOrEmptyString(port)
                || StringUtil.isNullOrEmptyString(path)){
            MQuestServiceException mqse = new MQuestServiceException(
                    I18NTexts.getI18NText("GENERIC_WARNING"),
                    I18NTexts.getI18NText("NO_URL_CONFIGURED_MSG"));
            mqse.setStopMultipleServiceCall(true);
            throw mqse;
        }
        return protocol + "://"
                + host + ":"
                + port
                + path;
    }

    @Override
    public String getQnnaireLanguage(){
        String qnnLang = this.getPropertyValue(MQuestConfigurationKeys.QUESTIONING_LANGUAGE);
        return qnnLang;
    }

    @Override
    public String getApplicationLanguage(){
        String appLang = this.getPropertyValue(MQuestConfigurationKeys.APPLICATION_LANGUAGE);
        // An unset or empty application language falls back to "en".
        return (appLang == null || appLang.equals("")) ? "en" : appLang;
    }

    @Override
    public String getInterviewer(){
        return this.getPropertyValue(MQuestConfigurationKeys.USER_NAME);
    }

    @Override
    public boolean isTrainingMode(){
        // getBoolean never returns null here, because parseBoolean maps a missing value to false,
        // so unboxing is safe and an unset flag means not in training mode.
        Boolean b = this.getBoolean(MQuestConfigurationKeys.TRAINING_MODE, true, true);
        return b.booleanValue();
    }

    @Override
    public void setLocalCount(String countKey, int value){
        // Local counts share the properties table under an "LC-" prefix; countKey "x" is stored as
        // "LC-x".
        this.setPropertyValue("LC-" + countKey, String.valueOf(value));
    }

    @Override
    public int getLocalCount(String countKey){
        Integer c = this.getInt("LC-" + countKey, true, true);
        // -1 marks a count that is missing or not a valid integer.
        return (c != null) ? c.intValue() : -1;
    }

    @Override
    public void removeLocalCount(String countKey){
        this.removeProperty("LC-" + countKey, true);
    }

    @Override
    public void deleteCompanionSurveyRelations(int masterID){
        String key1 = CompanionSurveyBL.getMasterToCompanionRelationKey(masterID);
        String key2 = CompanionSurveyBL.getCompanionToMasterRelationKey(masterID);
        String key3 = CompanionSurveyBL.getCompanionToMasterQuestionnaireRelationKey(masterID);
        this.removeProperty(key1, true);
        this.removeProperty(key2, true);
        this.removeProperty(key3, true);
    }

    @Override
    public Hashtable getGlobalVarValueConfig(){
        Hashtable hash = null;
        Cursor cursor = null;
        try{
            PropertiesDbAdapter pdb = new PropertiesDbAdapter();
            pdb.open();
            cursor = pdb.fetchGlobalVariables();
            if (cursor != null){
                hash = new Hashtable();
                while (!cursor.isAfterLast()){
                    String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                    // strip the "GV-" prefix
                    hash.put(key.substring(3), cursor.getString(cursor.getColumnIndexOrThrow("value")));
                    cursor.moveToNext();
                }
            }

        }
        catch (SQLException e){
            log.error("Error loading global variable value config!", e);
            super.handleSQLiteException(e);
        }
        catch (Exception e){
            log.error("Unknown error while loading global variable value config!", e);
        }
        finally{
            super.closeCursor(cursor);
        }
        return hash;

    }

    @Override
    public String getGlobalVarValue(String key){
        return this.getPropertyValue("GV-" + key);
    }

    @Override
    public void setGlobalVarValue(String globalVarKey, String globalVarVal){
        this.setPropertyValue("GV-" + globalVarKey, globalVarVal);
    }

    @Override
    public void removeGlobalVar(String globalVar){
        this.removeProperty("GV-" + globalVar, true);
    }

    @Override
    public void setQuotaVar(String qnnID, String quotaKey, int value){
        try{
            QuotasDbAdapter qdb = new QuotasDbAdapter();
            qdb.open();
            boolean isUpdated = qdb.updateQuotaVariableValue(qnnID, quotaKey, value);
            if (!isUpdated){
                qdb.insertQuotaVariable(qnnID, quotaKey, value);
            }

        }
        catch (SQLException e){
            log.error("Error saving quota variable/value: " + quotaKey + "/" + value, e);
            super.handleSQLiteException(e);
        }
        catch (Exception e){
            log.error("Unknown error while saving quota variable!", e);
        }
    }

    @Override
    public Integer getQuotaVarValue(String qnnID, String quotaKey){
        Integer quotaValue = null;
        Cursor cursor = null;
        try{
            QuotasDbAdapter qdb = new QuotasDbAdapter();
            qdb.open();
            cursor = qdb.fetchQuotaVariable(qnnID, quotaKey);
            if (cursor != null){
                int index = cursor.getColumnIndexOrThrow("value");
                quotaValue = Integer.valueOf(cursor.getInt(index));
            }
        }
        catch (SQLException e){
            log.error("Error loading (db-fetch) quota variable: " + quotaKey, e);
            super.handleSQLiteException(e);
        }
        catch (Exception e){
            log.error("Unknown error while loading quota variable!", e);
        }
        finally{
            super.closeCursor(cursor);
        }
        return quotaValue;
    }

    @Override
    public String getTokenClaim(String claim){
        // The environment adaptor instance must be the Android implementation, because its
        // application context is needed to load the token that resolves the claim.
        return Authenticathor.getToken(((EnvAdaptorAndroidImpl)AbstractEnvAdaptorFactory.getInstance())
                .getApplicationContext()).resolve(claim);
    }

    @Override
    public String getFullApplicationId(){
        // Returns a fixed string rather than a stored property.
        return "21.5.2";
    }

    @Override
    public void setUTF(String key, String value, boolean doEncrypt){
        this.setPropertyValue(key, value);
    }

    @Override
    public String getUTF(String key, boolean doEncrypt, boolean doDecrypt){
        return this.getPropertyValue(key);
    }

    @Override
    public void setBoolean(String key, boolean b, boolean doEncrypt){
        this.setPropertyValue(key, String.valueOf(b));
    }

    @Override
    public Boolean getBoolean(String key, boolean doEncrypt, boolean doDecrypt){
        // Boolean.parseBoolean treats null and any text other than "true", ignoring case, as
        // false.
        return Boolean.parseBoolean(this.getPropertyValue(key));
    }

    @Override
    public void setInt(String key, int i, boolean doEncrypt){
        this.setPropertyValue(key, String.valueOf(i));
    }

    @Override
    public Integer getInt(String key, boolean doEncrypt, boolean doDecrypt){
        String iStr = this.getPropertyValue(key);
        Integer i = null;
        if (iStr != null && iStr.length() > 0){
            try{
                i = Integer.parseInt(iStr);
            }
            catch (NumberFormatException nfe){}
        }
        return i;
    }

    @Override
    public void setLong(String key, long l, boolean doEncrypt){
        this.setPropertyValue(key, String.valueOf(l));
    }

    @Override
    public Long getLong(String key, boolean doEncrypt, boolean doDecrypt){
        String lStr = this.getPropertyValue(key);
        Long l = null;
        if (lStr != null && lStr.length() > 0){
            try{
                l = Long.parseLong(lStr);
            }
            catch (NumberFormatException nfe){}
        }
        return l;
    }

    @Override
    public void setBooleanArray(String key, boolean[] array, boolean doEncrypt){
        StringBuffer buf = new StringBuffer();
        if (array != null && array.length > 0){
            for (int i = 0; i < array.length; i++){
                buf.append(String.valueOf(array[i])).append(' ');
            }
            buf.deleteCharAt(buf.length() - 1);
        }
        this.setPropertyValue(key, buf.toString());
    }

    @Override
    public boolean[] getBooleanArray(String key, boolean doEncrypt, boolean doDecrypt){
        // Splits the stored text on spaces and parses each token. Any token other than "true",
        // ignoring case, becomes false. An unset or empty value gives null rather than an empty
        // array.
        String dataStr = this.getPropertyValue(key);
        if (dataStr != null && dataStr.length() > 0){
            Vector vec = StringUtil.string2Vector(dataStr, ' ');
            if (vec != null && !vec.isEmpty()){
                int l = vec.size();
                boolean[] array = new boolean[l];
                for (int i = 0; i < l; i++){
                    array[i] = Boolean.parseBoolean((String)vec.get(i));
                }
                return array;
            }
        }
        return null;
    }

    @Override
    public void setByteArray(String key, byte[] array, boolean doEncrypt){
        throw new IllegalAccessError("This method has not been implemented yet for the SQLiteDao!");
    }

    @Override
    public byte[] getByteArray(String key, boolean doEncrypt, boolean doDecrypt){
        throw new IllegalAccessError("This method has not been implemented yet for the SQLiteDao!");
    }

    @Override
    public void clear(){
        // not implemented yet for SQLDao
    }

    /**
     * Copies each quota entry through setQuotaVar one row at a time. Every value must be a
     * non-null Integer or the cast and unboxing throw.
     */
    public void storeQuotasForDataMigration(String qnnID, SortedHashtable quotas){
        Enumeration enumVal = quotas.keys();
        while (enumVal.hasMoreElements()){
            String key = (String)enumVal.nextElement();
            setQuotaVar(qnnID, key, ((Integer)quotas.get(key)).intValue());
        }
    }

    /**
     * Writes each entry as a "GV-" property through setGlobalVarValue. Values are cast to String.
     */
    public void storeGlobalVarsForDataMigration(Hashtable globalVars){
        Enumeration enumVal = globalVars.keys();
        while (enumVal.hasMoreElements()){
            String key = (String)enumVal.nextElement();
            setGlobalVarValue(key, (String)globalVars.get(key));
        }
    }

    @Override
    public void setGlobalVarConfig(Hashtable globalVarConfig){
        Iterator iter = globalVarConfig.keySet().iterator();
        while (iter.hasNext()){
            String key = (String)iter.next();
            this.setGlobalVarValue(key, (String)globalVarConfig.get(key));
        }
    }

    @Override
    public boolean isQuestionnairePasswordAsked(String sampleID){
        // not implemented here
        return false;
    }

    @Override
    public void setQuestionnairePasswordAsked(String sampleID){
        // not implemented here
    }

    /**
     * True only when the questionnaire's quota cursor holds at least one row; a null cursor or any
     * exception gives false.
     */
    public boolean isQuotaVariablesAvailable(String qnnID){
        boolean isAvailable = false;
        Cursor cursor = null;
        try{
            QuotasDbAdapter qdb = new QuotasDbAdapter();
            qdb.open();
            cursor = qdb.fetchQuotaVariables(qnnID);
            if (cursor != null && cursor.getCount() > 0){
                isAvailable = true;
            }
        }
        catch (SQLException e){
            log.error("Error loading (db-fetch) quota variables for questionnaire: " + qnnID, e);
            super.handleSQLiteException(e);
        }
        catch (Exception e){
            log.error("Unknown error while loading quota variable!", e);
        }
        finally{
            super.closeCursor(cursor);
        }
        return isAvailable;
    }
}
