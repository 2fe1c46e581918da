/*
 * Reads and writes the application-data entry of a directory, which the base parser is given as
 * 0xE2, made of two nested elements in a fixed order: a system-specific directory part, then the
 * static application data part. Version 1 is the only accepted version, and it pairs with a
 * content length of 24 bytes in both directions. Parsing and writing pass each child's returned
 * next-free position to the next child, so both methods must keep the same child order.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Application;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.SysSpecificDirectoryPart;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

/* 
 * Application Directory - DirectoryEntry - ApplicationData 
 * Klasse für das Parsen der Directory Application Data
 *    > also der Infos die Anwendungsspezifisch aber nicht in der Applikation direkt gespeichert sind
 * 
 */
public class DirectoryEntryApplicationData extends TLVParser 
{
	public static final String NAME ="DirectoryEntry - ApplicationData";
	
    public SysSpecificDirectoryPart            sysSpeDirPart;
    public DirectoryEntryApplicationDataStaticPart dirEn_AppDatStaPart;
    
    public DirectoryEntryApplicationData()
    {
    	  super(true, (byte) 0xE2);
          sysSpeDirPart      = new  SysSpecificDirectoryPart();
          dirEn_AppDatStaPart = new  DirectoryEntryApplicationDataStaticPart();
    }
    
    @Override
	public String toString()
    {
    	String s = NAME + "\n";
    	// Each child's text follows the name line directly, so the children supply their own line
    	// breaks.
    	s = s + sysSpeDirPart.toString();
    	s = s + dirEn_AppDatStaPart.toString();
    	
    	return s;
    }

	@Override
	protected boolean setLengthFromVersion() 
	{
		// Only version 1 is known; its content length is fixed at 24 bytes, the exact inverse of
		// setVersionFromLength.
		if (version == 1)
		{
			length = 24;
			return true;	
		}
		else
		{
			// An unknown version clears the length and marks the version invalid with -1 so
			// callers can see the failure.
			length  = 0;
			version = -1;
			return false;
		}
	}

	@Override
	protected boolean  setVersionFromLength() 
	{
		switch (length)
		{
			case 24: 
				version = 1;
				return true;
			default: // ungueltig		
				version = -1;
				return false;
		}
	}
	

	@Override
	protected int parseInternalFields(byte[] byteArray, int fromPos)
	{
		int nextFreePos;
		
		// The second child starts where the first one ended, so swapping these calls would read
		// its bytes from the wrong offset.
		nextFreePos = sysSpeDirPart.parseField(byteArray, fromPos);	
		nextFreePos = dirEn_AppDatStaPart.parseField(byteArray,  nextFreePos);
		
		return nextFreePos;
	}

	@Override
	protected int internalFieldsIntoByteArray(byte[] byteArray, int fromPos)
	{
		int nextFreePos = fromPos;

		// Written in the same order as parsed so a written entry can be read back.
		nextFreePos = sysSpeDirPart.fieldIntoByteArray(byteArray, nextFreePos);
		nextFreePos = dirEn_AppDatStaPart.fieldIntoByteArray(byteArray, nextFreePos);

		return nextFreePos;	
	}
}
