/*
 * Models a permission directory entry built from three nested parts that are read and written in a
 * fixed order: the system-specific pointer, the static part and the dynamic part. Each part parses
 * or serializes itself through parseField or fieldIntoByteArray and returns the next offset, which
 * is passed on to the next part. The entry itself accepts only version 1 with length 29.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Permission;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.SysSpecificDirectoryPart;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

public class DirectoryEntryPermission extends TLVParser {
    
    public static final String NAME = "Directory Entry - Permissions";
    /**
     * The three nested parts are created eagerly so that parsing fills them in place. Later parses
     * reuse them rather than replacing them.
     */
    public SysSpecificDirectoryPart sysSpeDirPart = new SysSpecificDirectoryPart();
    public DirectoryEntryPermissionStaticPart verEinBerStaTeil = new DirectoryEntryPermissionStaticPart();
    public DirectoryEntryPermissionDynamicPart verEinBerDynTeil = new DirectoryEntryPermissionDynamicPart();
    
    public DirectoryEntryPermission()
    {
        super(true, (byte)0xE9); 
    }

    public String toString()
    {
        String tmp = "";
        tmp += NAME + "\n";
        // The output holds the name and the pointer part's text only.
        tmp += sysSpeDirPart.toString();
        return tmp;
    }
    

    @Override
    protected boolean setLengthFromVersion() {
        // 29 must equal the bytes used by the three nested parts, whose payloads are 1, 20 and 2
        // bytes, together with the framing each of them adds.
        final int versionToLength[] = {29};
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
        if (length != 29) {
            version    = -1;
            return false;
        }
        
        version     = 1;
        return true;
    }

    @Override
    protected int parseInternalFields(byte[] byteArray, int offset) {
        // Order matters: each call starts at the offset the previous one returned, so reordering
        // the calls would misread the buffer.
        offset = sysSpeDirPart.parseField(byteArray, offset);
        offset = verEinBerStaTeil.parseField(byteArray, offset);
        offset = verEinBerDynTeil.parseField(byteArray, offset);
        return offset;
    }

    @Override
    protected int internalFieldsIntoByteArray(byte[] byteArray, int offset) {
        offset = sysSpeDirPart.fieldIntoByteArray(byteArray, offset);
        offset = verEinBerStaTeil.fieldIntoByteArray(byteArray, offset);
        offset = verEinBerDynTeil.fieldIntoByteArray(byteArray, offset);
        return offset;
    }
}
