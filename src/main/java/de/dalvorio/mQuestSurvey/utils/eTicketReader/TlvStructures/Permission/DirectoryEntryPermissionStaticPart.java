/*
 * Holds the static part of a permission directory entry: a PermissionID, an EfmProductID, a 2-byte
 * organisation ID and two DateTimeCompact values named as begin and end. Parsing and writing walk
 * these members in that fixed order and pass the offset from one member to the next. The two ID
 * objects use their own parseField and fieldIntoByteArray, while the dates use fromByteArray and
 * toByteArray. Only version 1 with length 20 is accepted.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Permission;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.BaseObjectModel.DateTimeCompact;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.EfmProductID;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.PermissionID;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

public class DirectoryEntryPermissionStaticPart extends TLVParser {
    
    /**
     * Created up front so parseInternalFields can call them without null checks. A new parse
     * overwrites their fields.
     */
    public PermissionID permissionID = new PermissionID();
    public EfmProductID efmProdID = new EfmProductID();
    public int prodKeyOrganisationID = 0;
    public DateTimeCompact validateBegin = new DateTimeCompact();
    public DateTimeCompact validateEnd = new DateTimeCompact();
    
    public DirectoryEntryPermissionStaticPart()
    {
        super(true, (byte)0x83); 
    }

    @Override
    protected boolean setLengthFromVersion() {
        // 20 must equal what the members use: 6 payload bytes of PermissionID, 4 of EfmProductID,
        // 2 for the organisation ID, plus both DateTimeCompact values and any framing the nested
        // ID objects add.
        final int versionToLength[] = {20};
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
        if (length != 20) {
            version    = -1;
            return false;
        }
        
        version     = 1;
        return true;
    }

    @Override
    protected int parseInternalFields(byte[] byteArray, int offset) {
        offset = permissionID.parseField(byteArray, offset);
        offset = efmProdID.parseField(byteArray, offset);
        // This value is read inline rather than through a nested object, so the offset has to be
        // advanced by 2 here.
        prodKeyOrganisationID   = Converters.getUnsignedIntFromByte2(byteArray, offset);
        offset += 2;
        // DateTimeCompact uses fromByteArray instead of parseField and, like the others, returns
        // the offset after the bytes it read.
        offset = validateBegin.fromByteArray(byteArray, offset);
        offset = validateEnd.fromByteArray(byteArray, offset);
        return offset;
    }
    
    @Override
    protected int internalFieldsIntoByteArray(byte[] byteArray, int offset) {
        offset = permissionID.fieldIntoByteArray(byteArray, offset);
        offset = efmProdID.fieldIntoByteArray(byteArray, offset);
        // getIntIntoByteArray returns the advanced offset itself, so no manual increment is needed
        // here, unlike in parsing.
        offset = Converters.getIntIntoByteArray(prodKeyOrganisationID, byteArray, offset, 2);
        offset = validateBegin.toByteArray(byteArray, offset);
        offset = validateEnd.toByteArray(byteArray, offset);
        return offset;
    }
}
