/*
 * Serializable pair of a rotation id and an int sequence, with key names for a JSON form of these
 * two fields.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import java.io.Serializable;

public class BRotationItem implements Serializable {

    private static final long serialVersionUID = 4945306980990191229L;

    private int id;
    private int [] sequence ;

    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_SEQUENCE = "sequence";

    public BRotationItem(){

    }

    /**
     * Returns the value stored by setId.
     */
    public int getRotationId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int[] getSequence() {
        return sequence;
    }

    public void setSequence(int [] sequence){
        this.sequence = sequence;
    }


}
