package de.dalvorio.mQuest.mese.types;

/**
 * Operators of the simple (and) conditions: 1 =, 2 !=, 3 &gt;, 4 &gt;=, 5 &lt;, 6 &lt;=, 7 selected, 8 not selected.
 */
public class OperatorType
{
  /**
   * @param type
   *          the operator code
   * @return the operator symbol, null for an unknown code
   */
  public static String matchType(int type)
  {
    switch (type)
    {
        case 1:
          return "=";
        case 2:
          return "!=";
        case 3:
          return ">";
        case 4:
          return ">=";
        case 5:
          return "<";
        case 6:
          return "<=";
        case 7:
          return "selected";
        case 8:
          return "not selected";
        default:
          return null;
    }
  }
}
