/*
 * Holds the priorities element, which the base parser is given as 0x90, as a raw 16-byte array
 * that is copied in and out unchanged. Version 1 is the only version and pairs with a content
 * length of 16. toString lists each byte as a hexadecimal value.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.ApplicationDirectory;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser;

public class Priorities extends TLVParser 
{
	public static final String NAME = "Priorities";

	public byte[] sysSpecPointerOnPriorities;
	
   public Priorities()
   {
	  super(true, (byte) 0x90);
   
	  // The length is set before allocation so the buffer size matches the version 1 content
	  // length.
	  length = 16;
   	  sysSpecPointerOnPriorities = new byte[length];
   }
   
   @Override
   public String toString()
   {
	   	String s = NAME +" mit " + sysSpecPointerOnPriorities.length + " Priorities:\n"; 
	   
	   if (sysSpecPointerOnPriorities != null)
	   {
		    int count;

		    for (count = 0; count < sysSpecPointerOnPriorities.length; count++)
		    {
		    	// Masking with 0xFF turns a negative byte into its unsigned value, so a byte of -6
		    	// prints as "fa" instead of "fffffffa".
		    	s = s + count + ": " + (Integer.toHexString((sysSpecPointerOnPriorities[count] & 0xFF))) + "\n";
		    }
	   }
	   
	   return s;
   }

   protected boolean setLengthFromVersion() 
   {
	   // Version 1 maps to 16 content bytes, the same size as the priorities array.
	   if (version == 1)
	   {
		   length = 16;
		   return true;
	   }
	   else
	   {
		   length = 0;
		   version = -1;
		   return false;
	   }
   }
   
   protected boolean setVersionFromLength() 
   {
	   switch (length)
	   {
	   		case 16:
	   			version = 1;
	   			return true;
	   			
	   		default: // ungueltig		
				version = -1;
				return false;
	   }   
   }
   
   protected int parseInternalFields(byte[] byteArray, int fromPos) 
   {
	   int nextFreePos = fromPos;

	   // Copies exactly 16 bytes starting at nextFreePos, and the returned source position becomes
	   // the next read position.
	   nextFreePos = Converters.copyByteArray(byteArray, nextFreePos, sysSpecPointerOnPriorities, 0, 16);

	   return nextFreePos;
   }
   
   protected int internalFieldsIntoByteArray(byte[] byteArray, int fromPos) 
   {
	   int nextFreePos = fromPos;
	   
	   // copyByteArray returns the next source position; the next free destination position is behind the 16 bytes
	   Converters.copyByteArray(sysSpecPointerOnPriorities, 0, byteArray, nextFreePos, 16);

	   return nextFreePos + 16;
   }
}
