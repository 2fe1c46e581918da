/*
 * Represents a 6-byte application instance identifier: a 4-byte unsigned instance number followed
 * by a 2-byte organisation number. Through the TLVParser hooks it checks that version 1 and length
 * 6 match, reads the two numbers from a byte array and writes them back in the same order. It can
 * also compare two instances field by field.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

public class NmApplicationInstanceID extends TLVParser {
    
    public static final String NAME = "NM-Application - InstanceID";
    public long nmAppInstanceNumber = 0;
    public int organisationsNumber = 0;
    public String organisationsName = "";
    
    public NmApplicationInstanceID()
    {
        super(false, (byte)0); 
    }

    public String toString()
    {
        String tmp = "";
        tmp += NAME + "\n";
        // The mask keeps only the low 32 bits, so the printed number stays in 0..4294967295 even
        // if the long was set outside that range.
        tmp += "NM-ApplicationInstanceNr: " + (nmAppInstanceNumber & 0xFFFFFFFFL) + "\n";
        tmp += "organisationsNumber: " + organisationsNumber + "\n";
        return tmp;
    }
    
    /*
     * Parst die Felder von / nach byteArray
     */
    
    @Override
    protected boolean setLengthFromVersion() {
        int versionToLength[] = {6};
        // Falls noch keine Version vorliegt
        if(version != 1) {
            length   = 0;
            version  = -1;
            return false;
        }
        
        length = versionToLength[version-1];
        return true;
    }

    @Override
    protected boolean setVersionFromLength() {
        if (length != 6) {
            version    = -1;
            return false;
        }
        
        version     = 1;
        return true;
    }

    @Override
    protected int parseInternalFields(byte[] byteArray, int offset) {
        // A long holds the unsigned 4-byte value, so values above 2147483647 stay positive. The
        // organisation number then follows at offset+4.
        nmAppInstanceNumber = Converters.getUnsignedLongFromByte4(byteArray, offset);
        offset += 4;
        organisationsNumber = Converters.getUnsignedIntFromByte2(byteArray, offset);
        offset += 2;
        return offset;
    }

    @Override
    protected int internalFieldsIntoByteArray(byte[] byteArray, int offset) {
        // Only 4 bytes of the long are written, matching the 4 bytes read in parseInternalFields.
        offset = Converters.getLongIntoByteArray(nmAppInstanceNumber, byteArray, offset, 4);
        offset = Converters.getIntIntoByteArray(organisationsNumber, byteArray, offset, 2);
        return offset;
    }
    
    /**
     * Compares only the two numeric fields and ignores organisationsName. Because the name is
     * capitalised it does not override Object.equals, so hash-based collections and List.contains
     * do not use it. A null argument throws NullPointerException.
     */
    public boolean Equals(NmApplicationInstanceID nmTLV)
    {
        return nmAppInstanceNumber == nmTLV.nmAppInstanceNumber && organisationsNumber == nmTLV.organisationsNumber; 
    }
}
