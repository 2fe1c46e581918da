/*
 * Combines a compact date and a compact time into a four-byte value, date bytes first and time
 * bytes second, in both reading and writing. getString joins both halves with "; ", and
 * getDateString shows the date alone.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.BaseObjectModel;

public class DateTimeCompact 
{	
	private DateCompact date;
	private TimeCompact time;

    public   DateTimeCompact()
    {
    	date = new DateCompact();
    	time = new TimeCompact();
    }
    
	/** Liest zuerst das Datum, danach die Uhrzeit.
	 */
	public int fromByteArray(byte[] byteArray, int fromPos)
		throws IllegalArgumentException
	{
		int  nextFreePos;
	
		// If the date read throws, neither half changes; if the time read throws, the date has
		// already been replaced.
		nextFreePos = date.fromByteArray(byteArray, fromPos);
		nextFreePos = time.fromByteArray(byteArray, nextFreePos);
				
	  return nextFreePos;
	}
			
	public int toByteArray(byte[] byteArray, int fromPos)
		throws IllegalArgumentException
	{
		int nextFreePos;

		nextFreePos = date.toByteArray(byteArray, fromPos);
		nextFreePos = time.toByteArray(byteArray, nextFreePos);
		
		return nextFreePos;
	}
	
	public String getString()
	{
		String s;
		s = date.getString() + "; " + time.getString();
		
		return s;
 	}
	
	public String getDateString()
	{
		String s;
		s = date.getString();
		
		return s;
		
	}

}
