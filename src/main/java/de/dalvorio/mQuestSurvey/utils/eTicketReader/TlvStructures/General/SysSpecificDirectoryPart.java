/*
 * Wraps one raw byte, the system-specific pointer, in a TLVParser field whose only valid version,
 * 1, has length 1. Parsing copies the byte at the offset, writing stores it back, and both advance
 * the offset by one.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

public class SysSpecificDirectoryPart extends TLVParser {
    
    public static final String NAME = "SystemSpecific DirectoryPart";
    public byte systemSpecificPointer = (byte)0b0;
    
    public SysSpecificDirectoryPart()
    {
        super(true, (byte)0xc0); 
    }

    public String toString()
    {
        String tmp = "";
        tmp += NAME + "\n";
        // Masking with 0xFF turns the signed byte into 0..255, so (byte)0xC0 prints as c0 rather
        // than ffffffc0.
        tmp += "System Specific Pointer: " + Integer.toHexString(systemSpecificPointer & 0xFF) + "\n";
        return tmp;
    }
    
    @Override
    protected boolean setLengthFromVersion() {
        final int versionToLength[] = {1};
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
        // Any other length, including 0, sets version to -1 and returns false.
        if (length != 1) {
            version    = -1;
            return false;
        }
        
        version     = 1;
        return true;
    }

    @Override
    protected int parseInternalFields(byte[] byteArray, int offset) {
        systemSpecificPointer = byteArray[offset];
        offset += 1;
        return offset;
    }

    @Override
    protected int internalFieldsIntoByteArray(byte[] byteArray, int offset) {
        byteArray[offset] = systemSpecificPointer;
        offset += 1;
        return offset;
    }
    
    
}
