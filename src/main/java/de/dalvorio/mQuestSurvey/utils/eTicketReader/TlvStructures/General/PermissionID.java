/*
 * Holds a permission identifier made of a 4-byte permission number and a 2-byte organisation
 * number, 6 bytes in all. The TLVParser hooks accept only version 1 with length 6, parse the two
 * numbers in that order and write them back in the same order and widths.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

public class PermissionID extends TLVParser {
    
    public static final String NAME = "PermissionID";
    public long permissionsNumber = 0;
    public int organisationsNumber = 0;
    public String organisationsName = "";
    
    public PermissionID()
    {
        super(false, (byte)0); 
    }

    public String toString()
    {
        String tmp = "";
        tmp += NAME + "\n";
        tmp += "PermissionsNumber: " + permissionsNumber + "\n";
        tmp += "OrganisationsNumber: " + organisationsNumber + "\n";
        return tmp;
    }
    
    @Override
    protected boolean setLengthFromVersion() {
        // There is only one version, so the table has one entry and version 1 maps to length 6.
        final int versionToLength[] = {6};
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
        // The permission number takes the first 4 payload bytes and the organisation number the
        // next 2, so the returned offset is the input offset plus 6.
        permissionsNumber = Converters.getIntFromByte4(byteArray, offset);
        offset += 4;
        organisationsNumber = Converters.getUnsignedIntFromByte2(byteArray, offset);
        offset += 2;
        return offset;
    }

    @Override
    protected int internalFieldsIntoByteArray(byte[] byteArray, int offset) {
        // Writes 4 bytes and then 2 bytes, the same layout parseInternalFields reads.
        offset = Converters.getLongIntoByteArray(permissionsNumber, byteArray, offset, 4);
        offset = Converters.getIntIntoByteArray(organisationsNumber, byteArray, offset, 2);
        return offset;
    }
}
