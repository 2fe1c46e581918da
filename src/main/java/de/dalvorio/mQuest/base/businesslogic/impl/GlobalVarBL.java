/*
 * Keeps global variables in the property DAO reached through di.dao().propertyDao(). It copies a
 * question's response into a named global variable, and it lists, adds, updates, removes and reads
 * the other variables. It refuses any key found in MQuestTypes.CONSTANT_GV_KEYS. At the start of
 * questioning it fills a result's global variable values. Most methods fetch the DAO's config
 * Hashtable again on each call, so this class holds no state besides di. initializeGlobalVarValues
 * writes the extended config back before it checks for values, and it throws only after it has
 * stored the values on the result.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.mese.types.MQuestTypes;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is the business Logic for all global Vars 
 * inside mQuest. All the others classes should use this instead 
 * of using {@link de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO}, {@link MQuestTypes} 
 * directly. 
 * 
 */
public class GlobalVarBL implements IGlobalVarBL {

    /**
     * Static logger, used only for the note written when the gateway user cannot be read.
     */
    private static final IMQuestLoggingAdaptor LOG = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor(GlobalVarBL.class.getName());

    private final DependencyInjection di;

    public GlobalVarBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * For the given question set the question data to the global vars.
     *
     * @param responseValueModel
     * @param questionnaire
     * @param question
     * @param result
     */
    public void setResponseToGlobalVar(ResponseValueBL responseValueModel, IBQuestionnaire questionnaire,
            IBQuestion question, IBResult result) {

        // validate if the question is the correct type.
        if (isValidQuestionTypeForGlobalVar(question)) {
            // The target variable name defaults to question.getMore(). The element property read
            // next replaces it, but only when that property is non-empty.
            String globalVar = question.getMore();
            String tempGlobalVar = new ElementPropertiesReader(question.getElementProperties())
                    .getElementProperty("question_set_response_to_global_var", null);
            if (!StringUtil.isNullOrEmptyString(tempGlobalVar)) {
                globalVar = tempGlobalVar;
            }

            // With no name from either source, nothing is written.
            if (!StringUtil.isNullOrEmptyString(globalVar)) {
                String quesValue;
                try {
                    QuestionVariable var = new QuestionVariable();
                    var.setQuestionId(question.getQuestionId());
                    // Only the question id is set, so the lookup is for the whole question and not
                    // for one answer or variant. An IllegalStateException from it falls back to a
                    // fixed default in the catch block.
                    quesValue = responseValueModel.getValue4QuestVar(questionnaire, result, var, false);
                } catch (IllegalStateException e) {
                    // in case of numeric question set to 0 if no value is set...
                    if (question.getType() == 4) {
                        quesValue = "0";
                    } else {
                        quesValue = "";
                    }
                }
                // Overwrites any value already stored under the key, and stores empty strings too.
                // Unlike updateGlobalVariable, it does not check the key against the system
                // variables.
                di.dao().propertyDao().setGlobalVarValue(globalVar, quesValue);
            }
        }

    }

    /**
     * Check if the question is of a type whose value can be given to a global var.
     *
     * @param question
     * @return True if the question is allowed or false otherwise.
     */
    private boolean isValidQuestionTypeForGlobalVar(IBQuestion question) {
        // Question types 8, 5 and 2 are excluded, and every other type is accepted.
        return (question.getType() != 8
                && question.getType() != 5 && question
                .getType() != 2);
    }

    /**
     * @see de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL#getSystemVariableKeys()
     */
    public String[] getSystemVariableKeys() {
        // The same constant array that isKeyASystemVariable searches.
        return MQuestTypes.CONSTANT_GV_KEYS;
    }

    /**
     * @see de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL#getGlobalVariableKeys()
     */
    public String[] getGlobalVariableKeys() {
        // Takes all keys from the DAO config, drops the system variables, then returns the rest
        // sorted.
        Hashtable globalVariables = di.dao().propertyDao().getGlobalVarValueConfig();
        ArrayList globalVariableList = new ArrayList(globalVariables.keySet());
        // Removing by index shifts later entries left, so i-- makes the loop look at the same
        // index again. For [a, s1, s2, b] with s1 and s2 as system keys: at i=1 s1 is removed, s2
        // moves to index 1, and after i-- then i++ index 1 is checked again, so s2 is removed too.
        // Result [a, b].
        for (int i = 0; i < globalVariableList.size(); i++)
            if (isKeyASystemVariable((String) globalVariableList.get(i))) {
                globalVariableList.remove(i);
                i--;
            }
        String[] globalVarKeys = (String[]) globalVariableList.toArray(new String[globalVariableList
                .size()]);
        return StringUtil.sortStrings((String[]) globalVarKeys, true, true);
    }

    /**
     * @see de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL#getGlobalVariableConfig()
     */
    public Hashtable getGlobalVariableConfig() {
        // Returns the DAO's table as it comes, with system variables included, unlike
        // getGlobalVariableKeys.
        return di.dao().propertyDao().getGlobalVarValueConfig();
    }

    /**
     * @see de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL#setGlobalVariableConfig(java.util.Hashtable)
     */
    public void setGlobalVariableConfig(Hashtable config) {
        // Replaces the whole stored config with the given table.
        di.dao().propertyDao().setGlobalVarConfig(config);
    }

    /**
     * @see de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL#isKeyASystemVariable(java.lang.String)
     */
    public boolean isKeyASystemVariable(String key) {
        // A linear search with exact, case-sensitive equals. A null key matches nothing and gives
        // false.
        for (int i = 0; i < MQuestTypes.CONSTANT_GV_KEYS.length; i++) {
            if (MQuestTypes.CONSTANT_GV_KEYS[i].equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL#addGlobalVariable(java.lang.String, java.lang.String)
     */
    public void addGlobalVariable(String aKey, String aValue) throws IllegalArgumentException {
        if (StringUtil.isNullOrEmptyString(aKey)) {
            throw new IllegalArgumentException("Key cannot be empty or null");
        }
        // Adding is strict: the key must not exist yet and must not be a system variable. Use
        // updateGlobalVariable to change an existing value.
        Hashtable globalVariables = di.dao().propertyDao().getGlobalVarValueConfig();
        if (globalVariables.containsKey(aKey) || isKeyASystemVariable(aKey)) {
            throw new IllegalArgumentException("Key already exists or is a system variable");
        } else {
            di.dao().propertyDao().setGlobalVarValue(aKey, aValue);
        }
    }

    /**
     * @see de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL#updateGlobalVariable(java.lang.String, java.lang.String)
     */
    public void updateGlobalVariable(String aKey, String aValue) throws IllegalArgumentException {
        if (StringUtil.isNullOrEmptyString(aKey)) {
            throw new IllegalArgumentException("Key cannot be empty or null");
        }
        // Update does not require the key to exist, so it can also create a new variable. Only
        // empty keys and system keys are refused.
        if (isKeyASystemVariable(aKey)) {
            throw new IllegalArgumentException("Cannot override a system variable");
        }
        di.dao().propertyDao().setGlobalVarValue(aKey, aValue);
    }

    /**
     * @see de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL#removeGlobalVariable(java.lang.String)
     */
    public void removeGlobalVariable(String aKey) {
        // Empty keys and system keys are ignored silently, not refused with an exception. This
        // goes through the factory's properties DAO rather than through di.
        if (!StringUtil.isNullOrEmptyString(aKey) && !isKeyASystemVariable(aKey)) {
            AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO()
                    .removeGlobalVar(aKey);
        }
    }

    /**
     * @see de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL#getGlobalVariableValue(java.lang.String)
     */
    public String getGlobalVariableValue(String aKey) {
        Hashtable globalVariables = di.dao().propertyDao().getGlobalVarValueConfig();
        // Gives null for an unknown key. The cast expects every stored value to be a String.
        return (String) globalVariables.get(aKey);
    }
    
    /**
     * @see de.dalvorio.mQuest.base.businesslogic.IGlobalVarBL#existsGlobalVariable(java.lang.String)
     */
    public boolean existsGlobalVariable(String aKey) {
        Hashtable globalVariables = di.dao().propertyDao().getGlobalVarValueConfig();
        return globalVariables.containsKey(aKey);
    }

    /**
     * This method will set all the global variables inside the questionnaire. 
     * All the configurations of global vars that are inside the questionnaire
     *  will be setup inside the  {@link IBResult}. Throws an exception listing
     * the global vars of the questionnaire that have no configured value.
     *
     */
    public void initializeGlobalVarValues(IQuestioningState state, boolean restoreRotation)
            throws MQuestI18nMessageException {
        // If the questionnaire declares no global variables, the result is left untouched and
        // nothing is thrown.
        String[] globalvars = state.getBQuestionnaire().getGlobalvars();
        if (null == globalvars || globalvars.length <= 0) {
            return;
        }

        // A missing config is treated as empty, so the declared variables below are counted as
        // missing and not skipped.
        Hashtable globalVariableConfig = di.dao().propertyDao().getGlobalVarValueConfig();
        if (globalVariableConfig == null) {
            globalVariableConfig = new Hashtable();
        }

        // gvLang and, when it can be read, gvUser are put into the config each time. They
        // overwrite stored values and count as configured if the questionnaire declares them.
        globalVariableConfig.put("gvLang", state.getLanguage());
        try {
            String userName = di.dao().propertyDao().getServiceGatewayUser();
            if (userName != null) {
                globalVariableConfig.put("gvUser", userName);
            }
        } catch (MQuestServiceException ex) {
            // If the gateway user cannot be read, gvUser becomes empty instead of failing
            // initialization.
            globalVariableConfig.put("gvUser", "");
            LOG.info("Could not set global variable gvUser Gateway User not found.");
        }

        // Create the default array.
        String[] globalValues = new String[globalvars.length];
        // Every slot starts as "", so a variable with no configured value ends up as an empty
        // string in the result.
        for (int i = 0; i < globalValues.length; i++) {
            globalValues[i] = "";
        }

        // Check gvRotation
        if (restoreRotation) {
            // On restore, the previous result's gvRotation value is kept. It is taken from the
            // same index, and only when the old value array has exactly as many entries as the
            // declared names, because otherwise the indexes would not line up.
            for (int i = 0; i < globalvars.length; i++) {
                if (globalvars[i].equals("gvRotation")) {
                    if (state.getBResult() != null
                        && state.getBResult().getGlobalvarValues() != null
                        && state.getBResult().getGlobalvarValues().length == globalvars.length) {
                        globalVariableConfig.put("gvRotation", state.getBResult()
                                .getGlobalvarValues()[i]);
                        break;
                    }
                }
            }
        }

        // set previous config
        di.dao().propertyDao().setGlobalVarConfig(globalVariableConfig);

        // Check the global Variables
        String[] missingGV = null;
        // The config holds at least gvLang at this point, so this branch runs.
        if (globalVariableConfig != null && globalVariableConfig.size() > 0) {
            Vector missingGlobalVars = new Vector();
            for (int i = 0; i < globalvars.length; i++) {
                Object globValue = globalVariableConfig.get(globalvars[i]);
                if (globValue != null) {
                    // Values are copied by position. For declared [gvA, gvB] with only gvA="x"
                    // configured, globalValues becomes ["x", ""] and gvB is listed as missing.
                    globalValues[i] = (String) globValue;
                } else {
                    // remember global vars without a configured value
                    missingGlobalVars.addElement(globalvars[i]);
                }
            }

            if (missingGlobalVars.size() > 0) {
                missingGV = new String[missingGlobalVars.size()];
                missingGlobalVars.copyInto(missingGV);
            }
            // globalvars now holds only the missing names, or null when none are missing. The
            // exception below is thrown only in the first case, and the names are joined with ",
            // ".
            globalvars = missingGV;
        }

        // Set the values to the result.
        state.getBResult().setGlobalvarValues(globalValues);

        // If there are some global variables missing, report them.
        if (globalvars != null && globalvars.length > 0) {
            // Throw a new MQuestI18nMessageException to send this error in the desired language.
            throw new MQuestI18nMessageException(di.dao().propertyDao().getI18NText(
                "QUESTIONING_NOT_ALL_GLOBALVARS_CONFIGURED_TITLE"), di.dao().propertyDao()
                    .getI18NText("QUESTIONING_NOT_ALL_GLOBALVARS_CONFIGURED_MSG")
                            + StringUtil.array2String(globalvars, ", "), 3);
        }
    }

}
