/*
 * Maps the character-class keywords "alphanum" and "alpha" to 1 and 2 and back; unknown strings
 * give -1, unknown codes give null, and a null string throws NullPointerException.
 */
package de.dalvorio.mQuest.mese.types;

public class CharactersType
{
  public static int matchType(String typeString)
  {
    if (typeString.equals("alphanum"))
      return ALPHANUM;
    else if (typeString.equals("alpha"))
      return ALPHA;
    else
      return UNASSIGNED;
  }

  public static String matchType(int type)
  {
    switch (type)
    {
        case ALPHANUM:
          return "alphanum";
        case ALPHA:
          return "alpha";
    }

    return null;
  }

  public final static int UNASSIGNED = -1;

  public final static int ALPHANUM = 1;

  public final static int ALPHA = 2;

  public final static String CHARACTERARRAY[] =
  {
      matchType(ALPHANUM), matchType(ALPHA)
  };
}
