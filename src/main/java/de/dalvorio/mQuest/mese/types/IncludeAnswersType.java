/*
 * Maps "selected", "unselected" and "all" to 1, 2 and 3 and back, with -1 for unknown strings and
 * null for unknown codes; INCLUDEANSWERSARRAY holds the three keywords in that order.
 */
package de.dalvorio.mQuest.mese.types;

public class IncludeAnswersType

  {
  public static int matchType(String typeString)
    {
    // equals is called on typeString, so a null string throws NullPointerException.
    if(typeString.equals("selected"))
      return SELECTED;
    else if(typeString.equals("unselected"))
      return UNSELECTED;
    else if(typeString.equals("all"))
      return ALL;
    else
      return UNASSIGNED;
    }

  public static String matchType(int type)
    {
    switch(type)
      {
        case SELECTED:
          return "selected";
        case UNSELECTED:
          return "unselected";
        case ALL:
          return "all";
        default:
          return null;
      }
    }

  public final static int UNASSIGNED = -1;

  public final static int SELECTED = 1;

  public final static int UNSELECTED = 2;

  public final static int ALL = 3;

  public final static String INCLUDEANSWERSARRAY[] =
    {
        matchType(SELECTED), matchType(UNSELECTED), matchType(ALL)
    };
  }
