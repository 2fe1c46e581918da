/*
 * Reads and writes the application directory element, which the base parser is given as 0xE0:
 * directory application data, a priorities block, then zero to 16 permission entries of 31 bytes
 * each. The number of permissions is not stored as a field in the data; it follows from the
 * content length, 93 fixed bytes plus 31 per permission. setVersionFromLength derives
 * numberOfPermissions from a parsed length, and setLengthFromVersion recomputes the length from
 * it. The permission array always holds 16 preallocated entries, and only the first
 * numberOfPermissions of them are read or written.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.ApplicationDirectory;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Application.DirectoryEntryApplicationData;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Permission.DirectoryEntryPermission;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

/* 
 * Application Directory 
 * Klasse für das Parsen der Application Directory
 * 
 */
public class ApplicationDirectory extends TLVParser
{
	/**
	 * Upper bound for the permission count and the fixed size of the permission array.
	 */
	public static final int MAX_PERMISSIONS = 16;
	
	public DirectoryEntryApplicationData dirEnAppDat;
	public Priorities                    priorities;
    public DirectoryEntryPermission[]                dirEnPerDat_Array;
    
    /**
     * Count of used permission slots, set by Init or by setVersionFromLength when a length is
     * parsed.
     */
    public int numberOfPermissions; 
    	
 	public ApplicationDirectory()
    {
	   super(true, (byte) 0xE0);
	   // -1 is outside 0..16, so Init starts the object with zero permissions.
	   Init(-1);   
    }

	/**
	 * Replaces every child object with a fresh instance; a count below 0 or above MAX_PERMISSIONS
	 * becomes 0 so the array index stays in range.
	 */
	private void Init(int newNumberOfPermissions)
	{
		dirEnAppDat       = new DirectoryEntryApplicationData();
		priorities        = new Priorities();
		
		// kein Init in SubKlassen ... inits werden jedes Mal neu gesetzt
		if (newNumberOfPermissions >= 0 && newNumberOfPermissions <= MAX_PERMISSIONS)
		{
			numberOfPermissions = newNumberOfPermissions;
		}
		else
		{
			numberOfPermissions = 0;
		}

		dirEnPerDat_Array = new DirectoryEntryPermission[MAX_PERMISSIONS];
		for (int iCount = 0; iCount < dirEnPerDat_Array.length; iCount++)
		{
			dirEnPerDat_Array[iCount] = new DirectoryEntryPermission();
		}

		// Recomputes the length from the version held by the base class; if that version is not 1,
		// length becomes 0 and version -1.
		setLengthFromVersion();
	}
		
	/**
	 * Example: with 2 permissions, length = 2 * 31 + 93 = 155 = 0x9B, which setVersionFromLength
	 * maps back to 2.
	 */
	protected boolean setLengthFromVersion() 
	{
		if (version == 1)
		{
			// 93 Bytes fester Anteil, 31 Bytes je Permission
			length = numberOfPermissions * 31 + 93;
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
		// Each case is 93 + 31 * n for n from 0 (0x5D = 93) to 16 (0x24D = 589); a length off this
		// grid, such as 100, is rejected.
		switch (length)
		{
			case 0x5D: 
				version = 1;
				numberOfPermissions = 0;
				return true;
				
			case 0x7C:
				version = 1;
				numberOfPermissions = 1;
				return true;

			case 0x9B: 
				version = 1;
				numberOfPermissions = 2;
				return true;
				
			case 0xBA:
				version = 1;
				numberOfPermissions = 3;
				return true;
				
			case 0xD9:
				version = 1;
				numberOfPermissions = 4;
				return true;
	
			case 0xF8:
				version = 1;
				numberOfPermissions = 5;
				return true;
				
			case 0x117:
				version = 1;
				numberOfPermissions = 6;
				return true;
				
			case 0x136:
				version = 1;
				numberOfPermissions = 7;
				return true;

			case 0x155:
				version = 1;
				numberOfPermissions = 8;
				return true;
				
			case 0x174:
				version = 1;
				numberOfPermissions = 9;
				return true;
				
			case 0x193:
				version = 1;
				numberOfPermissions = 10;
				return true;
				
			case 0x1B2:
				version = 1;
				numberOfPermissions = 11;
				return true;
			
			case 0x1D1:
				version = 1;
				numberOfPermissions = 12;
				return true;
			
			case 0x1F0:
				version = 1;
				numberOfPermissions = 13;
				return true;
				

			case 0x20F:
				version = 1;
				numberOfPermissions = 14;
				return true;
				

			case 0x22E:
				version = 1;
				numberOfPermissions = 15;
				return true;
				
			case 0x24D:
				version = 1;
				numberOfPermissions = 16;
				return true;
				
			// An invalid length leaves numberOfPermissions at its previous value.
			default: // ungueltig		
				version = -1;
				return false;
		}
	}
	
	protected int parseInternalFields(byte[] byteArray, int fromPos) 
	{
		int nextFreePos;
		
		// The fixed parts come first, and the permissions start right after the priorities.
		nextFreePos = dirEnAppDat.parseField(byteArray, fromPos);
		nextFreePos = priorities.parseField(byteArray,  nextFreePos);
		
		int counter = 0;
		// Stops early without error when fewer than 31 bytes remain in the whole array, so
		// truncated input yields fewer parsed permissions; the MAX_PERMISSIONS check keeps the
		// index inside the 16 slots.
		while (byteArray.length >= nextFreePos + 31 && counter < numberOfPermissions && counter < MAX_PERMISSIONS)
		{
			nextFreePos = dirEnPerDat_Array[counter].parseField(byteArray, nextFreePos);
			counter = counter + 1;
		}
		
		return nextFreePos;
	}
	
	protected int internalFieldsIntoByteArray(byte[] byteArray, int fromPos) 
	{
		int nextFreePos = fromPos;

		nextFreePos = dirEnAppDat.fieldIntoByteArray(byteArray, nextFreePos);
		nextFreePos = priorities.fieldIntoByteArray(byteArray,  nextFreePos);
		
		int counter = 0;
		// Stops without error once the buffer has no room for another 31-byte entry, so a short
		// buffer gets fewer permissions written.
		while (counter < numberOfPermissions && nextFreePos + 31 <= byteArray.length)
		{
			nextFreePos = dirEnPerDat_Array[counter].fieldIntoByteArray(byteArray, nextFreePos);
			counter = counter + 1;
		}

		return nextFreePos;	
	}
}
