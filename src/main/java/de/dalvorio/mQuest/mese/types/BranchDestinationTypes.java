package de.dalvorio.mQuest.mese.types;

public class BranchDestinationTypes
{
  /**
   * @param typeString
   * @return argument converted to integer if possible, else UNASSIGNED (Integer.MIN_VALUE)
   */
  public static int matchType(String typeString)
  {
    // Any parsable integer is returned as is, so "-1" yields SKIP. Null and text such as "abc"
    // yield UNASSIGNED.
    try
    {
      if (typeString == null)
        return UNASSIGNED;
      else
        return Integer.parseInt(typeString);
    }
    catch (NumberFormatException e)
    {
      return UNASSIGNED;
    }

  }

  /**
   * @param type
   * @return type coerced to number string
   */
  public static String matchType(int type)
  {
    // The inverse of the parser. UNASSIGNED becomes "-2147483648", which parses back to
    // UNASSIGNED.
    return String.valueOf(type);
  }

  public final static int UNASSIGNED = Integer.MIN_VALUE;

  public final static int SKIP = -1;

  public final static int CHAPTEROVERVIEW_OR_END_OF_QNING = -2;

  public final static int END_OF_CURRENT_CHAPTER = -3;

}
