/*
 * Maps "prebranching", "postbranching" and "postvalidation" to 1, 3 and 2 and back; a null string
 * throws NullPointerException.
 */
package de.dalvorio.mQuest.mese.types;

public class ConditionsType

  {
  public static int matchType(String typeString)
    {
    if(typeString.equals("prebranching"))
      return PRE_BRANCHING;
    else if(typeString.equals("postbranching"))
      return POST_BRANCHING;
    else if(typeString.equals("postvalidation"))
      return POST_VALIDATION;
    else
      return UNASSIGNED;

    }

  public static String matchType(int type)
    {
    switch(type)
      {
        case PRE_BRANCHING:
          return "prebranching";
        case POST_BRANCHING:
          return "postbranching";
        case POST_VALIDATION:
          return "postvalidation";
        // UNASSIGNED has its own keyword, "unassigned", and matchType("unassigned") returns -1
        // through the final else, so the round trip holds.
        case UNASSIGNED:
          return "unassigned";
        default:
          return null;
      }
    }

  public final static int UNASSIGNED = -1;

  public final static int PRE_BRANCHING = 1;

  public final static int POST_VALIDATION = 2;

  public final static int POST_BRANCHING = 3;

  }
