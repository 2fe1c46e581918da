/*
 * Holds a one-byte version number and prints it as major.revision, taken from the high and low
 * nibbles. Reading and writing copy the single raw byte at fromPos and return the position after
 * it.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.BaseObjectModel;

public class VersionNumber 
{
	private byte   version;
	
    public VersionNumber()
    {
     version = 0;	
    }
    
	/** Liest die Versionsnummer aus einem Byte ab fromPos.
	 */
	public int fromByteArray(byte[] byteArray, int fromPos)
		throws IllegalArgumentException
	{
		// Parameterprüfungen
		if (byteArray == null)
		{
			throw new  IllegalArgumentException();
		}
		// At least one byte must remain at fromPos.
		if (byteArray.length - fromPos <= 0)
		{
			throw new IllegalArgumentException();
		}
		
		version = byteArray[fromPos];
		return fromPos + 1;
	}
		
	public int toByteArray(byte[] byteArray, int fromPos)
		throws IllegalArgumentException
	{
		// Parameterprüfungen
		if (byteArray == null)
		{
			throw new  IllegalArgumentException();
		}
		if (byteArray.length - fromPos <= 0)
		{
			throw new IllegalArgumentException();
		}
		
		byteArray[fromPos] = version;
		
		return fromPos + 1;
	}
	
	public String getString()
	{
	   // Example: a stored byte 0xA3 is negative in Java, but masking after the shift drops the
	   // sign bits, so it prints "10.3".
	   int v1;
	   int v2; 
	   v1 = (version >> 4) & 0xF;  // High Nibble -> Versionsnummer
	   v2 = version & 0xF;         // Lo Nibble -> Revision
	   
	   return (Integer.toString(v1) + "." + Integer.toString(v2));
	}

}
