/*
 * Pairs a string key with one string value. Serialization adds the value with writeUTF after the
 * key that the base class writes.
 */
package de.dalvorio.mQuest.core.mese.persist.strlst;

import de.dalvorio.mQuest.mese.persist.strlst.IAclValueObject;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 ** This class acts as the {@link IAclValueObject} implementing class type for un-unique column caches with 2 columns.<br><br>
 */

public class StrListStringRSObj extends StrListRSObj implements IAclValueObject {

    /**
     * The priority subclass reads this when splitting its input. The one-string constructor here
     * splits on a literal ';' instead.
     */
    protected char delim = ';';
    protected String value;

    public StrListStringRSObj() {
        super();
    }

    public StrListStringRSObj(String strListItem) {
        super();
        if (strListItem != null) {
            // Splits at the first ';' only. For example, "a;b;c" gives key "a" and value "b;c",
            // and "abc" with no ';' gives "abc" for both.
            int delimIdx = strListItem.indexOf(';');
            if (delimIdx > -1) {
                strKey = strListItem.substring(0, delimIdx);
                value = strListItem.substring(delimIdx + 1, strListItem.length());
            } else {
                strKey = strListItem;
                value = strListItem;
            }
        } else {
            strKey = null;
            value = null;
        }
    }

    /**
     * Takes the key and value as given, with no splitting.
     */
    public StrListStringRSObj(String key, String value) {
        super();
        this.strKey = key;
        this.value = value;
    }

    @Override
    public String getString() {
        return value;
    }

    public void setString(String value) {
        this.value = value;
    }

    @Override
    public StrListRSObj getNewObj() {
        return new StrListStringRSObj();
    }

    @Override
    protected void externalizeObject(DataOutput out) throws IOException {

        // writing value of type string
        out.writeUTF(value);
    }

    @Override
    protected void internalizeObject(DataInput in) throws IOException {

        // reading value of field string value
        value = in.readUTF();
    }

    public char getDELIM() {
        return delim;
    }

    public void setDELIM(char delim) {
        this.delim = delim;
    }

    public String col1() {
        return this.strKey;
    }

    public String col2() {
        return this.value;
    }

    @Override
    public int getType() {
        return 101;
    }

}
