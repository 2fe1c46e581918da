/*
 * Serializable bean holding one condition: a formula string, a condition type, a question to go
 * to, and validation texts in German and English, each with a plain getter and setter and no
 * checks.
 */
package de.dalvorio.mQuest.base.businesslogic.model.conditions;

import java.io.Serializable;

public class Condition implements Serializable{
    
    /**
     * Stored as given; nothing here parses or checks it.
     */
    private String formula;
    private String conditionType;
    /**
     * Stays 0 until setGotoQuest is called.
     */
    private int gotoQuest;
    private String validationTextDe;
    private String validationTextEn;
    
    public void setFormula(String formula) {
        this.formula = formula;
    }
    
    public String getFormula() {
        return formula;
    }
    
    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }
    
    public String getConditionType() {
        return conditionType;
    }
    
    public void setGotoQuest(int gotoQuest) {
        this.gotoQuest = gotoQuest;
    }
    
    public int getGotoQuest() {
        return gotoQuest;
    }
    
    public void setValidationTextDe(String validationTextDe) {
        this.validationTextDe = validationTextDe;
    }
    
    public String getValidationTextDe() {
        return validationTextDe;
    }
    
    public void setValidationTextEn(String validationTextEn) {
        this.validationTextEn = validationTextEn;
    }
    
    public String getValidationTextEn() {
        return validationTextEn;
    }
}
