/*
 * Holds the dynamic part of a permission directory entry as two raw bytes, a status and a sync
 * number, with version 1 fixed to length 2. Both bytes are copied unchanged from and to the array
 * in that order, so reading and writing each move the offset by two.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Permission;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

public class DirectoryEntryPermissionDynamicPart extends TLVParser {
    

    /**
     * Kept as signed Java bytes, so values 0x80 to 0xFF appear negative unless masked with 0xFF.
     */
    public byte perStatus = 0b0;
    public byte perSyncNumber = 0b0;
    
    public DirectoryEntryPermissionDynamicPart()
    {
        super(true, (byte)0x84); 
    }

    @Override
    protected boolean setLengthFromVersion() {
        final int versionToLength[] = {2};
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
        // Exactly 2 is the only accepted length; any other sets version to -1 and returns false.
        if (length != 2) {
            version    = -1;
            return false;
        }
        
        version     = 1;
        return true;
    }

    @Override
    protected int parseInternalFields(byte[] byteArray, int offset) {
        perStatus = byteArray[offset];
        offset += 1;
        perSyncNumber = byteArray[offset];
        offset += 1;
        return offset;
    }

    @Override
    protected int internalFieldsIntoByteArray(byte[] byteArray, int offset) {
        byteArray[offset] = perStatus;
        offset += 1;
        byteArray[offset] = perSyncNumber;
        offset += 1;
        return offset;
    }
    
    
}
