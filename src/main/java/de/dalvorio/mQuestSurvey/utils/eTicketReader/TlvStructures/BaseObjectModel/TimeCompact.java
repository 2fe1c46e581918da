/*
 * Reads and writes a time packed into two bytes and formats it as HH:MM:SS. Seconds are stored
 * halved, so only even seconds can be shown. A stored 0 prints as "kA", so midnight cannot be told
 * apart from a missing time.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.BaseObjectModel;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters;

public class TimeCompact 
{
	    // Sekunden/2  : 5 Bit  ( 0 ..  4)
	    // Minute      : 6 Bit  ( 5 .. 10)
	    // Stunde      : 5 Bit  (11 .. 15)
		private int time=0;
	
		public  TimeCompact()
		{}
			
		/** Liest die Uhrzeit aus zwei Bytes ab fromPos.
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
			
			time = Converters.getUnsignedIntFromByte2(byteArray, fromPos);
			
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
			
			Converters.getIntIntoByteArray(time, byteArray, fromPos, 2);
			
			return fromPos + 2;
		}
		
		public String getString()
		{
			if (time == 0)
			{
				return "kA";
			}
			else
			{
			    int hour;
			    int min;
			    int sec;
			    String s;
			    
			    // Example: 0x6213 = 25107 gives hour 25107 >> 11 = 12, minute (25107 >> 5) & 63 =
			    // 16 and stored seconds 19, which prints as 12:16:38.
			    hour = (time >> 11) & 0x1F;
			    min  = (time >> 5 ) & 0x3F;
			    sec  = time & 0x1f;
			    // A stored value of 0 to 31 yields 0 to 62 seconds.
			    sec = sec * 2;  // im TicketFormat sind die Sekunden als halbe Werte gespeichert
			    
			    s = (sec < 10 ? "0" : "") + Integer.toString(sec);
			    s = (min < 10 ? "0" : "") + Integer.toString(min) + ":" + s;  
			    s = (hour < 10 ? "0" : "") + Integer.toString(hour) + ":" + s;  
			    
			  return s;
			}
		   
		}
}
