package de.dalvorio.mQuest.core.mese.persist.strlst;

import de.dalvorio.mQuest.mese.persist.strlst.IAclPrioValueObject;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 ** This class acts as the {@link IAclPrioValueObject} implementing class type for column caches with 2 columns and a priority.<br><br>
 */

public class StrListStringPrioRSObj extends StrListStringRSObj implements IAclPrioValueObject {

    private int priority;

    public StrListStringPrioRSObj() {
        super();
    }

    /**
     * Parses key;value;priority. Example: A;B;5 gives key A, value B, priority 5, and A;;5 gives
     * value A. A;B or A;B;x gives priority 1, and A alone gives key and value A with priority 1.
     */
    public StrListStringPrioRSObj(String strListItem) {
        super();
        if (strListItem != null) {
            // delim still holds ';' here, since setDELIM can only be called after construction.
            int delimIdx = strListItem.indexOf(delim);
            if (delimIdx > -1) {
                strKey = strListItem.substring(0, delimIdx);

                String tmp = strListItem.substring(delimIdx + 1, strListItem.length());
                delimIdx = tmp.indexOf(delim);
                if (delimIdx > -1) {
                    value = tmp.substring(0, delimIdx);
                    if ("".equals(value))
                        value = strKey;

                    try {
                        // Everything after the second delimiter is parsed, so A;B;5;6 or a
                        // priority with spaces falls back to 1.
                        priority = Integer.parseInt(tmp.substring(delimIdx + 1, tmp.length()));
                    } catch (NumberFormatException e) {// use the default priority, when priority is missing or
                                                       // does not contain an integer
                        priority = 1;
                    }
                } else {
                    value = tmp;
                    priority = 1;
                }

            } else {
                strKey = strListItem;
                value = strListItem;
                priority = 1;
            }
        } else {
            strKey = null;
            value = null;
            priority = 1;
        }
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public StrListRSObj getNewObj() {
        return new StrListStringPrioRSObj();
    }

    @Override
    protected void externalizeObject(DataOutput out) throws IOException {

        // writing value of type string
        out.writeUTF(value);

        // writing priority
        out.writeInt(priority);
    }

    /**
     * Reads value then priority, mirroring externalizeObject; the key was already read by the base
     * class.
     */
    @Override
    protected void internalizeObject(DataInput in) throws IOException {

        // reading value of field string value
        value = in.readUTF();

        // reading priority
        priority = in.readInt();
    }
}
