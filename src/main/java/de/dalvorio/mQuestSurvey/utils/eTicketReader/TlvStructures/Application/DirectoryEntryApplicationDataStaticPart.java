/*
 * Reads and writes the static application data element, which the base parser is given as 0x81: an
 * application instance id, a one-byte version number and two compact date-times for the validity
 * begin and end. The instance id is a nested element parsed through its own parser, while the
 * other three are plain fixed-width values with no tag or length, read back to back. Version 1
 * pairs with a content length of 15 bytes; the version byte and the two 4-byte date-times take 9
 * of them.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Application;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.BaseObjectModel.DateTimeCompact;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.BaseObjectModel.VersionNumber;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.NmApplicationInstanceID;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

/*
 * Application Directory - DirectoryEntryApplicationData - StaticPart
 *  > Klasse für das Parsen der statischen Applikationsdaten
 * 
 */
public class DirectoryEntryApplicationDataStaticPart extends TLVParser
{
	public static final String NAME ="DirectoryEntry - ApplicationData -Static Part";
	
    public NmApplicationInstanceID appInstanceId;
    public VersionNumber  appVersion;
    public DateTimeCompact appValidityDateBegin;
    public DateTimeCompact appValidityDateEnd;
	
	public DirectoryEntryApplicationDataStaticPart()
	{
	  super(true, (byte) 0x81);     
      appInstanceId        = new NmApplicationInstanceID();
      appVersion           = new VersionNumber();
      appValidityDateBegin = new DateTimeCompact(); 
	  appValidityDateEnd   = new DateTimeCompact(); 
	}
	
	/**
	 * Dates and times with a stored value of 0 print as "kA", which comes from the compact date
	 * and time formatters.
	 */
	public String toString()
	{
		String s = NAME + "\n";
	       s = s + appInstanceId.toString();
	       s = s + "Application Version: " + appVersion.getString() + "\n";
	       s = s + "ValidateDateBegin: " + appValidityDateBegin.getString() + "\n";
	       s = s + "ValidateDateEnd: " + appValidityDateEnd.getString() + "\n";
	       
         return s;
	}

	protected boolean  setLengthFromVersion() 
	{
		// Version 1 is the only version and maps to 15 content bytes; any other version clears the
		// length and sets version to -1.
		if (version == 1)
		{
			length = 15;
			return true;	
		}
		else
		{
			length  = 0;
			version = -1;
			return false;
		}
	}
	
	protected boolean setVersionFromLength() 
	{
		// Only 15 is a valid content length; anything else leaves version at -1 and reports
		// failure.
		switch (length)
		{
			case 15: 
				version = 1;
				return true;
				
			default: // ungueltig		
				version = -1;
				return false;
		}
	}

	protected int parseInternalFields(byte [] byteArray, int fromPos) 
	{
		int nextFreePos;
		
		// The plain value readers throw IllegalArgumentException when the array has too few bytes
		// left, rather than returning a short position.
		nextFreePos = appInstanceId.parseField(byteArray, fromPos);		
		nextFreePos = appVersion.fromByteArray(byteArray,  nextFreePos);
		nextFreePos = appValidityDateBegin.fromByteArray(byteArray, nextFreePos);
		nextFreePos = appValidityDateEnd.fromByteArray(byteArray,  nextFreePos);
		
		return nextFreePos;
	}
	
	protected int internalFieldsIntoByteArray(byte[] byteArray, int fromPos) 
	{
		int nextFreePos = fromPos;
		
		// Write order mirrors parse order: instance id, version byte, begin, end.
		nextFreePos = appInstanceId.fieldIntoByteArray(byteArray,  nextFreePos);
		nextFreePos = appVersion.toByteArray(byteArray,  nextFreePos);
		
		nextFreePos = appValidityDateBegin.toByteArray(byteArray, nextFreePos);
		nextFreePos = appValidityDateEnd.toByteArray(byteArray, nextFreePos);
		return nextFreePos;	
	}

}
