/*
 * Reads and writes a date packed into two bytes and formats it as DD.MM.YYYY, with a stored 0
 * meaning no date. The field widths allow day 0 to 31 and month 0 to 15, and neither is checked,
 * so out-of-range values print as they are.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.BaseObjectModel;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;

public class DateCompact 
{
	    // Tag         : 5 Bit    Bit 0..4
	    // Monat       : 4 Bit    Bit 5..8
	    // Jahr        : 7 Bit    Bit 9..15 (ab 1990)
		private int date=0;
	
		public  DateCompact()
		{}
		
		/** Liest das Datum aus zwei Bytes ab fromPos.
		 */
		public int fromByteArray(byte[] byteArray, int fromPos)
			throws IllegalArgumentException
		{
			// Parameterprüfungen
			if (byteArray == null)
			{
				throw new  IllegalArgumentException();
			}
			// Throws when fewer than two bytes remain after fromPos.
			if (byteArray.length - fromPos < 2)
			{
				throw new IllegalArgumentException();
			}
			
			date = Converters.getUnsignedIntFromByte2(byteArray, fromPos);

			return fromPos + 2;
		}
			
		public int toByteArray(byte[] byteArray, int fromPos)
			throws IllegalArgumentException
		{
			// Parameterprüfungen
			if (byteArray == null)
			{
				throw new  IllegalArgumentException();
			}
			if (byteArray.length - fromPos < 2)
			{
				throw new IllegalArgumentException();
			}
			
			// Writes back the raw packed value as read, in the same two-byte form that
			// getUnsignedIntFromByte2 decodes.
			Converters.getIntIntoByteArray(date, byteArray, fromPos, 2);
			
			return fromPos + 2;
		}
		
	public String getString()
	{
		// A packed value of 0 is taken as "no date" and prints as "kA".
		if (date == 0)
		{
			return "kA";
		}
		else
		{
		    int month;
		    int day;
		    int year;
		    String s;
		    
		    // Example: packed value 101 gives day 101 & 31 = 5, month (101 >> 5) & 15 = 3 and year
		    // offset 0, that is, year 1990.
		    month = (date >> 5) & 0xF;
		    day = date & 0x1f;
		    year = ((date >> 9) & 0x7f) + 1990;
		    
		    s = Integer.toString(year);
		    // Day and month are zero-padded to two digits, and the year is appended as is.
		    s = (month < 10 ? "0" : "") + Integer.toString(month) + "." + s;  
		    s = (day < 10 ? "0" : "") + Integer.toString(day) + "." + s;  
		    
		  return s;  
		}
	   
	}
}
