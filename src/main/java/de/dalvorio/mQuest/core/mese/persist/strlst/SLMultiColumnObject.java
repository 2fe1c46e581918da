/*
 * Holds one row of string columns for a multi column cache, using one column as the entry key and
 * another as its value. The base class writes the key first. externalizeObject then writes the
 * value index, a 16-bit column count and each column, and internalizeObject reads them back in
 * that same order. For example, columns {"A","B","C"} with key index 0 and value index 2 give key
 * "A" and value "C". "A" is then stored twice: once as the key and once as a column.
 */
package de.dalvorio.mQuest.core.mese.persist.strlst;

import de.dalvorio.mQuest.mese.persist.strlst.IAclMultiValueObject;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 ** This class acts as the {@link IAclMultiValueObject} implementing class type for multi column caches.<br><br>
 */

public class SLMultiColumnObject extends StrListRSObj implements IAclMultiValueObject {

    private String[] columns;
    private int valueIdxOfColumns;

    /**
     * Used by getNewObj. columns stays null until internalize runs, so getValue or any colN call
     * before then throws.
     */
    public SLMultiColumnObject() {
        super();
    }

    // the column at valueIdxOfColumns is returned as value
    public SLMultiColumnObject(String[] columns, int keyIdxOfColumns, int valueIdxOfColumns) {
        if (columns == null || columns.length < 1)
            throw new IllegalArgumentException(
                    "A multi column object must not be null and the size of the array must be greater than zero");

        if (keyIdxOfColumns < 0 || columns.length <= keyIdxOfColumns || valueIdxOfColumns < 0
                || columns.length <= valueIdxOfColumns)
            throw new IllegalArgumentException(
                    "A multi column object index must be between zero and (array.length - 1)");

        this.columns = columns;

        // The key is copied from the column once, so later setColumns calls do not change it.
        this.strKey = columns[keyIdxOfColumns];
        this.valueIdxOfColumns = valueIdxOfColumns;

    }

    @Override
    public StrListRSObj getNewObj() {
        return new SLMultiColumnObject();
    }

    @Override
    protected void externalizeObject(DataOutput out) throws IOException {

        // The field order here must match internalizeObject exactly, since no tags are written.
        out.writeInt(this.valueIdxOfColumns);

        out.writeShort(this.columns.length);
        for (int i = 0; i < this.columns.length; i++) {
            out.writeUTF(this.columns[i]);
        }
    }

    @Override
    protected void internalizeObject(DataInput in) throws IOException {

        this.valueIdxOfColumns = in.readInt();
        int len = in.readShort();

        this.columns = new String[len];
        for (int i = 0; i < len; i++) {
            this.columns[i] = in.readUTF();
        }
    }

    @Override
    public String[] getColumns() {
        return this.columns;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public int getValueIdxOfColumns() {
        return valueIdxOfColumns;
    }

    public void setValueIdxOfColumns(int valueIdxOfColumns) {
        this.valueIdxOfColumns = valueIdxOfColumns;
    }

    @Override
    public String getValue() {
        return this.columns[this.valueIdxOfColumns];
    }

    /**
     * col1 to col9 index the array directly and throw ArrayIndexOutOfBoundsException on rows with
     * fewer columns.
     */
    public String col1() {
        return this.columns[0];
    }

    public String col2() {
        return this.columns[1];
    }

    public String col3() {
        return this.columns[2];
    }

    public String col4() {
        return this.columns[3];
    }

    public String col5() {
        return this.columns[4];
    }

    public String col6() {
        return this.columns[5];
    }

    public String col7() {
        return this.columns[6];
    }

    public String col8() {
        return this.columns[7];
    }

    public String col9() {
        return this.columns[8];
    }

    @Override
    public int getType() {
        return 102;
    }

}
