/*
 * Serializable holder for an else-goto question and an array of Or objects, each carrying an array
 * of And entries; clone rebuilds that whole nesting.
 */
package de.dalvorio.mQuest.base.businesslogic.model.conditions;

import java.io.Serializable;

public class Precondition implements Serializable {
    
    /**
     * Starts at -1 until a value is set.
     */
    private int elsegotoquest = -1;
    private Or[] or = null;
    
    public void setElsegotoquest(int elsegotoquest) {
        this.elsegotoquest = elsegotoquest;
    }
    
    public int getElsegotoquest() {
        return elsegotoquest;
    }
    
    public void setOr(Or[] or) {
        this.or = or;
    }
    
    public Or[] getOr() {
        return or;
    }
    
    /**
     * Needs or, and the And array of each Or, to be non-null, since their lengths are read
     * directly. New arrays and new Or and And objects are made, so the copy's structure can change
     * without touching this one. Operator, questionId and value are passed across through the
     * setters.
     */
    public Object clone(){
        Precondition precondition = new Precondition();
        
        precondition.setElsegotoquest(elsegotoquest);
        
        precondition.setOr(new Or[getOr().length]);
        
        for(int i=0;i<getOr().length;i++){
            precondition.getOr()[i] = new Or();    
            precondition.getOr()[i].setAnd(new And[getOr()[i].getAnd().length]);
            
            for(int j=0;j<getOr()[i].getAnd().length;j++){
                precondition.getOr()[i].getAnd()[j] = new And();
                
                precondition.getOr()[i].getAnd()[j].setOperator(getOr()[i].getAnd()[j].getOperator());
                precondition.getOr()[i].getAnd()[j].setQuestionId(getOr()[i].getAnd()[j].getQuestionId());
                precondition.getOr()[i].getAnd()[j].setValue(getOr()[i].getAnd()[j].getValue());
            }    
        } 
        
        return precondition;
    }

}
