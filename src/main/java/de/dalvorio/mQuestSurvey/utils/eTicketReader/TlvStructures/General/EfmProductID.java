/*
 * Holds a product identifier made of two 16-bit numbers, a product number and an organisation
 * number, and converts it to and from a 4-byte payload through the TLVParser hooks. Version 1 is
 * the only known version and maps one-to-one to length 4, so both length/version methods reject
 * anything else by setting version to -1 and returning false.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

public class EfmProductID extends TLVParser {
    
    public static final String NAME = "EFM-ProduktID";
    public int productNumber = 0;
    public int organisationsNumber = 0;
    public String productName = "";
    public String organisationsName = "";
    
    public EfmProductID()
    {
        super(false, (byte)0); 
    }

    public String toString()
    {
        String tmp = "";
        tmp += NAME + "\n";
        tmp += "ProduktNummer: " + productNumber + "\n"; 
        tmp += "OrganisationsNummer: " + organisationsNumber + "\n"; 
        return tmp;
    }
    
    @Override
    protected boolean setLengthFromVersion() {
        // Indexed by version-1; the guard below ensures only index 0 is ever read.
        int versionToLength[] = {4};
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
        if (length != 4) {
            version    = -1;
            return false;
        }
        
        version     = 1;
        return true;
    }

    @Override
    protected int parseInternalFields(byte[] byteArray, int offset) {
        // Payload bytes 0-1 give the product number and bytes 2-3 the organisation number, so the
        // returned offset is 4 past the input offset.
        productNumber = Converters.getUnsignedIntFromByte2(byteArray, offset);
        offset += 2;
        organisationsNumber = Converters.getUnsignedIntFromByte2(byteArray, offset);
        offset += 2;
        return offset;
    }

    @Override
    protected int internalFieldsIntoByteArray(byte[] byteArray, int offset) {
        // Each number is written as 2 bytes in the same order parseInternalFields reads them, and
        // each call returns the advanced offset.
        offset = Converters.getIntIntoByteArray(productNumber, byteArray, offset, 2);
        offset = Converters.getIntIntoByteArray(organisationsNumber, byteArray, offset, 2);
        return offset;
    }
}
