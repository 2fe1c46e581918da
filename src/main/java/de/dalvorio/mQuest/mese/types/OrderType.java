package de.dalvorio.mQuest.mese.types;

/**
 * Order of the elements of a chapter (chapter permutation): 1 fixed, 2 random, 3 rotation.
 */
public class OrderType
{
  /**
   * @param typeString
   *          the stored name of the order type
   * @return the order type code; {@link #FIXED} for null or an unknown name
   */
  public static int matchType(String typeString)
  {
    if ("random".equals(typeString))
      return RANDOM;
    else if ("rotation".equals(typeString))
      return ROTATION;
    else
      return FIXED;
  }

  /**
   * @param type
   *          the order type code
   * @return the name of the order type, null for an unknown code
   */
  public static String matchType(int type)
  {
    switch (type)
    {
        case FIXED:
          return "fixed";
        case RANDOM:
          return "random";
        case ROTATION:
          return "rotation";
        default:
          return null;
    }
  }

  public final static int FIXED = 1;

  public final static int RANDOM = 2;

  public final static int ROTATION = 3;
}
