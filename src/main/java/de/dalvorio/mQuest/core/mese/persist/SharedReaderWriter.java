/*
 * Static helpers that write arrays and hashtables to a DataOutput and read them back in the same
 * byte layout. Every structure starts with an int count. Array elements follow the count directly.
 * Each hashtable entry is a key type tag byte, a value type tag byte, the key, then the value. A
 * SortedHashtable value recurses into the same table format. The array readers return null when
 * the count is zero or less. An end of stream inside the loop of any reader shown here, including
 * readHashtable, becomes an IllegalStateException. serializeObject and deserializeHashtable wrap
 * the table format in byte arrays, so data must be read back with the method matching the one that
 * wrote it.
 */
package de.dalvorio.mQuest.core.mese.persist;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.core.mese.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 ** Serialization and deserialization methods for arrays and {@link Hashtable} instances on byte level.<br><br>
 ** Supported key and value types of the hashtables are Boolean, Integer, Long, String and {@link SortedHashtable}.
 **/
public abstract class SharedReaderWriter {

    /**
     * Defines the possible type-constants of cached cell values.<br>Type-constants from 1 to 4 identify the values of the correspondent j2se-types boolean, int, long,<br>String
     * The type-constant 5 is used for nested {@link SortedHashtable} values.
     */
    private static final byte BOOLEAN = 1;
    /**
     * Each tag is stored as a single byte in front of its key or value, so these numbers are part
     * of the stored format and must stay distinct and unchanged.
     */
    private static final byte INTEGER = 2;
    private static final byte LONG = 3;
    private static final byte STRING = 4;

    private static final byte SORTED_HASHTABLE = 5;

    /**
     * Reads the <code>DataInput in</code> and returns the values as <code>Hashtable commands</code> with entries of key Integer and value String.
     */
    public static Hashtable readCommands(DataInput in, I18NReader i18nReader) throws IOException {

        if (in == null)
            throw new IllegalArgumentException("in stream cannot be null");
        if (i18nReader == null)
            throw new IllegalArgumentException("i18nReader stream cannot be null");

        Hashtable commands = null;

        // The leading int is the entry count. Zero or a negative count returns null rather than an
        // empty table. An end of stream on this read propagates as EOFException, because the catch
        // only covers the loop.
        int length = in.readInt();
        if (length > 0) {
            int i;
            commands = new Hashtable();
            try {
                for (i = 0; i < length; i++) {
                    int commandId = in.readInt();
                    String commandString = "";
                    // A flag follows each id. True means no text follows and the id maps to the
                    // empty string. False means the text is read through i18nReader.getText, which
                    // must consume exactly that entry's bytes.
                    if (!in.readBoolean())
                        commandString = i18nReader.getText(in);
                    commands.put(new Integer(commandId), commandString);
                }
            } catch (EOFException e) {
                // An end of stream partway through the entries discards the partly filled table
                // and is reported as IllegalStateException.
                throw new IllegalStateException("corrupt stream content");
            }
        }

        return commands;
    }

    /**
     * Reads the <code>DataInput in</code> and returns the int-values as <code>int[]</code>
     */
    public static int[] readIntArray(DataInput in) throws IOException {

        if (in == null)
            throw new IllegalArgumentException("in stream cannot be null");

        int[] ints = null;

        int length = in.readInt();
        // As in the other array readers, a count of zero or less yields null, so an empty or null
        // array written by writeIntArray reads back as null.
        if (length > 0) {
            int i;
            ints = new int[length];
            try {
                for (i = 0; i < length; i++) {
                    ints[i] = in.readInt();
                }
            } catch (EOFException e) {
                throw new IllegalStateException("corrupt stream content");
            }
        }

        return ints;
    }

    /**
     * Writes the <code>int[] ints</code> as int values into <code>DataOutput out</code>
     */
    public static void writeIntArray(int[] ints, DataOutput out) throws IOException {

        if (out == null)
            throw new IllegalArgumentException("out stream cannot be null");

        int i = 0, length = 0;
        if (ints != null) {
            length = ints.length;
        }

        // A null array is written as count 0, the same as an empty one. For example, new int[]{7,
        // 9} becomes 12 bytes: count 2, then 7 and 9 at 4 bytes each.
        out.writeInt(length);
        for (i = 0; i < length; i++) {
            out.writeInt(ints[i]);
        }
    }

    /**
     * Reads the <code>DataInput in</code> and returns the long-values as <code>long[]</code>
     */
    public static long[] readLongArray(DataInput in) throws IOException {

        if (in == null)
            throw new IllegalArgumentException("in stream cannot be null");

        long[] longs = null;

        int length = in.readInt();
        if (length > 0) {
            int i;
            longs = new long[length];
            try {
                for (i = 0; i < length; i++) {
                    longs[i] = in.readLong();
                }
            } catch (EOFException e) {
                throw new IllegalStateException("corrupt stream content");
            }
        }

        return longs;
    }

    /**
     * Writes the <code>long[] longs</code> as long values into <code>DataOutput out</code>
     */
    public static void writeLongArray(long[] longs, DataOutput out) throws IOException {

        if (out == null)
            throw new IllegalArgumentException("out stream cannot be null");

        int i = 0, length = 0;
        if (longs != null) {
            length = longs.length;
        }

        // Same layout as writeIntArray, but each element takes 8 bytes, so two longs make 4 + 16 =
        // 20 bytes.
        out.writeInt(length);
        for (i = 0; i < length; i++) {
            out.writeLong(longs[i]);
        }
    }

    /**
     * Reads the <code>DataInput in</code> and returns the String-values as <code>String[]</code>
     */
    public static String[] readStringArray(DataInput in) throws IOException {

        if (in == null)
            throw new IllegalArgumentException("in stream cannot be null");

        String[] strings = null;

        int length = in.readInt();
        if (length > 0) {
            int i;
            strings = new String[length];
            try {
                for (i = 0; i < length; i++) {
                    // readUTF expects the 2-byte length prefix that writeUTF puts before each
                    // string, so only data written by writeStringArray reads back correctly here.
                    strings[i] = in.readUTF();
                }
            } catch (EOFException e) {
                throw new IllegalStateException("corrupt stream content");
            }
        }
        return strings;
    }

    /**
     * Writes the <code>String[] strings</code> as Strings into <code>DataOutput out</code>
     */
    public static void writeStringArray(String[] strings, DataOutput out) throws IOException {

        if (out == null)
            throw new IllegalArgumentException("out stream cannot be null");

        int i = 0, length = 0;
        if (strings != null) {
            length = strings.length;
        }
        out.writeInt(length);
        for (i = 0; i < length; i++) {
            out.writeUTF(strings[i]);
        }
    }

    /**
     * Reads the <code>DataInput in</code> and inserts the values into the passed map.<br>The key- and value-objects must be of the types
     * supported by this class (see internal method <code>private static Object readValueFromStream(DataInput in, byte classType)</code>)
     */
    public static void readHashtable(DataInput in, Hashtable map) throws IOException {

        if (in == null)
            throw new IllegalArgumentException("in stream cannot be null");
        if (map == null)
            throw new IllegalArgumentException("map cannot be null");

        // The map is filled in place and not cleared first, so entries read here are added to, or
        // replace, those already in it.
        int length = in.readInt();
        if (length > 0) {
            int i;
            Object rowKey;
            Object cellValue;
            byte keyType;
            byte valueType;

            try {
                for (i = 0; i < length; i++) {
                    // Both tags come before the key and value, mirroring writeHashtable. The key
                    // is read in full before the value's bytes start.
                    keyType = in.readByte();
                    valueType = in.readByte();
                    rowKey = readValueFromStream(in, keyType);
                    // A SORTED_HASHTABLE tag makes readValueFromStream call readHashtable again,
                    // so nested tables are read depth-first from the same stream.
                    cellValue = readValueFromStream(in, valueType);
                    map.put(rowKey, cellValue);
                }
            } catch (EOFException e) {
                throw new IllegalStateException("corrupt stream content");
            }
        }
    }

    /**
     * Reads the passed <code>dataKey</code> and returns the deserialized values as <code>Hashtable</code> convenient to {@link #readHashtable(DataInput in,Hashtable map)}.
     */
    public static Hashtable deserializeHashtable(byte[] dataKey, Hashtable map) throws IOException {

        DataInputStream dIn = null;
        // A null byte array returns a new empty Hashtable and ignores the map argument. Otherwise
        // entries go into the passed map, which must then be non-null or readHashtable throws
        // IllegalArgumentException.
        if (dataKey != null) {
            try {
                dIn = new DataInputStream(new ByteArrayInputStream(dataKey));
                readHashtable(dIn, map);
            } finally {
                // Runs whether reading succeeds or throws.
                IOUtils.closeQuietly(dIn);
            }
        } else {
            map = new Hashtable();
        }
        return map;
    }

    /**
     * Same as deserializeHashtable but for a SortedHashtable, which readHashtable accepts as a
     * Hashtable. A null array yields a new empty SortedHashtable.
     */
    public static SortedHashtable deserializeSortedHashtable(byte[] dataKey, SortedHashtable map) throws IOException {

        DataInputStream dIn = null;
        if (dataKey != null) {
            try {
                dIn = new DataInputStream(new ByteArrayInputStream(dataKey));
                readHashtable(dIn, map);
            } finally {
                IOUtils.closeQuietly(dIn);
            }
        } else {
            map = new SortedHashtable();
        }
        return map;
    }

    /**
     * Writes the passed <code>Hashtable map</code> entries into the <code>Dataoutput out</code>.
     */
    public static void writeHashtable(Hashtable map, DataOutput out) throws IOException {

        if (out == null)
            throw new IllegalArgumentException("out stream cannot be null");

        int length = 0;
        if (map != null) {
            length = map.size();
        }
        // The count is written before the null check, so a null map is stored as count 0 and reads
        // back as no entries.
        out.writeInt(length);

        if (map == null)
            return;

        // Entries are written in the table's enumeration order. For example, an Integer 5 mapped
        // to "ab" takes 1 + 1 + 4 + (2 + 2) = 10 bytes after the 4-byte count.
        Enumeration e = map.keys();
        Object rowKey;
        Object cellValue;
        while (e.hasMoreElements()) {
            rowKey = e.nextElement();
            cellValue = map.get(rowKey);

            // getClassType throws IllegalArgumentException for an unsupported key or value,
            // possibly after earlier entries were already written to out.
            byte keyType = getClassType(rowKey);
            byte valueType = getClassType(cellValue);

            out.writeByte(keyType);
            out.writeByte(valueType);
            writeValue2Stream(out, rowKey, keyType);
            writeValue2Stream(out, cellValue, valueType);
        }
    }

    /**
     * Serializes a {@link Hashtable} into a byte array.
     */
    public static byte[] serializeObject(Hashtable data) throws IOException {

        ByteArrayOutputStream bOut = null;
        DataOutputStream dOut = null;
        byte[] keyData;

        try {

            bOut = new ByteArrayOutputStream();
            dOut = new DataOutputStream(bOut);

            writeHashtable(data, dOut);

            // The bytes are taken inside the try, before the streams are closed. DataOutputStream
            // passes each write straight to the ByteArrayOutputStream, so nothing is left pending.
            keyData = bOut.toByteArray();

        } finally {
            IOUtils.closeQuietly(bOut);
            IOUtils.closeQuietly(dOut);
        }

        return keyData;
    }

    /**
     * Turns one tag into the matching read call, and fills a nested SortedHashtable through
     * readHashtable. An unknown tag, such as one read from misaligned data, throws
     * IllegalArgumentException rather than IllegalStateException.
     */
    private static Object readValueFromStream(DataInput in, byte classType) throws IOException {
        Object cellValue = null;
        if (classType == BOOLEAN) {
            boolean boolValue = in.readBoolean();
            cellValue = new Boolean(boolValue);
        } else if (classType == INTEGER) {
            int intValue = in.readInt();
            cellValue = new Integer(intValue);
        } else if (classType == LONG) {
            long longValue = in.readLong();
            cellValue = new Long(longValue);
        } else if (classType == STRING) {
            cellValue = in.readUTF();
        } else if (classType == SORTED_HASHTABLE) {
            cellValue = new SortedHashtable();
            readHashtable(in, (SortedHashtable) cellValue);
        }

        else
            throw new IllegalArgumentException("class type is not supported");

        return cellValue;
    }

    /**
     * Writes value in the encoding chosen by classType. classType must be the tag getClassType
     * gave for the same object, or the cast throws ClassCastException. Nested tables recurse into
     * writeHashtable.
     */
    private static void writeValue2Stream(DataOutput out, Object value, byte classType) throws IOException {

        if (classType == BOOLEAN) {
            Boolean b = (Boolean) value;
            out.writeBoolean(b.booleanValue());
        } else if (classType == INTEGER) {
            Integer i = (Integer) value;
            out.writeInt(i.intValue());
        } else if (classType == LONG) {
            Long l = (Long) value;
            out.writeLong(l.longValue());
        } else if (classType == STRING) {
            out.writeUTF((String) value);
        } else if (classType == SORTED_HASHTABLE)
            writeHashtable((SortedHashtable) value, out);

        else
            throw new IllegalArgumentException("class type is not supported");
    }

    /**
     * Picks the tag by instanceof checks in a fixed order. Null or any other type, including a
     * plain Hashtable, throws IllegalArgumentException, so SortedHashtable is the only table type
     * that can be nested.
     */
    private static byte getClassType(Object value) {

        if (value instanceof Boolean)
            return BOOLEAN;
        else if (value instanceof Integer)
            return INTEGER;
        else if (value instanceof Long)
            return LONG;
        else if (value instanceof String)
            return STRING;
        else if (value instanceof SortedHashtable)
            return SORTED_HASHTABLE;
        else
            throw new IllegalArgumentException("class type is not supported");
    }

}
