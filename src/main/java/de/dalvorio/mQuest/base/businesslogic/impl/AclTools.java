/*
 * Static helpers for naming and addressing autocompletion lists, where type 101 is a single-value
 * acl and 102 a multi-value macl. They parse "colN" references, read one column from a hit,
 * rewrite colN references in a select condition into list field names, and split a list file name
 * into its base name and type.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclMultiValueObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclValueObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AclTools
{
  /**
   * Group 1 is a name made of ASCII letters and digits; group 2 is the optional .acl or .macl
   * extension.
   */
  public final static String ACL_FILENAME_REFERENCE_REGEX = "([a-zA-Z0-9]+)(\\.macl|\\.acl)?";

  public final static String COLUMN_REFERENCE_REGEX = "col(\\d+)";

  public final static Pattern column_reference_pattern = Pattern.compile(COLUMN_REFERENCE_REGEX);

  public static final String ACL_KEY = "key";

  public static final String ACL_VALUE_PREFIX = "value_";
  
  private final static Pattern ACL_FILENAME_PATTERN = Pattern.compile(ACL_FILENAME_REFERENCE_REGEX);

  /**
   * matches() needs the whole string, so "col3" gives 3 while "Col3", "col" and "col3x" give -1.
   * The number is returned as written, so "col0" gives 0.
   */
  public static int getColumnReferenceIndex(
    final String columnReference)
  {
    final Matcher matcher = column_reference_pattern.matcher(columnReference);

    if (matcher.matches())
    {
      // group 1 contains the index
      return StringUtil.intFromString(matcher.group(1), -1);
    }

    // undefined index
    return -1;

  }

  /**
   * For a macl hit, any in-range column is returned. For an acl hit, index 0 gives the key and
   * index 1 the string. A null hit, any other type or index, or an out-of-range index gives "".
   */
  public static String getColumnValueFromAclHit(
    final int columnIndexStartingWithZero,
    final IAclBaseObject baseObject)
  {
    String result = "";

    if (baseObject == null)
    {
      return result;
    }

    switch (baseObject.getType())
    {
      // macl
      case 102:

        final String[] multiValues = ((IAclMultiValueObject) baseObject).getColumns();

        if ((columnIndexStartingWithZero >= 0) && (columnIndexStartingWithZero < multiValues.length))
        {
          result = multiValues[columnIndexStartingWithZero];
        }
        break;

      // acl
      case 101:
        // we support only col1 and col2 for single value acls
        final IAclValueObject singleValueObject = (IAclValueObject) baseObject;

        if (columnIndexStartingWithZero == 0)
        {
          result = singleValueObject.getKey();
        }
        else if (columnIndexStartingWithZero == 1)
        {
          result = singleValueObject.getString();
        }

        break;

      default:
        break;
    }

    return result;
  }

  /**
   * Example for a macl: "col1 == 'x' and col3 = 'y'" becomes "value_0='x' and value_2='y'". For an
   * acl, col1 becomes key and every other column becomes value_0. The replacements never contain $
   * or \, so appendReplacement inserts them literally.
   */
  public static String mapSelectConditionToAclFilter(
    final String selectCondition,
    final int aclType)
  {
    final StringBuffer converted = new StringBuffer();

    // replace column reference by substituted values or keywords
    final Matcher matcher = column_reference_pattern.matcher(selectCondition);

    while (matcher.find())
    {
      // col0 and unparsable digits both fall back to column 1.
      final int value = Math.max(StringUtil.intFromString(matcher.group(1), 1), 1);

      String replacement;

      if (aclType == 101)
      {
        // acl
        if (value == 1)
        {
          replacement = ACL_KEY;
        }
        else
        {
          // no nested
          replacement = ACL_VALUE_PREFIX + 0;
        }
      }
      else
      {
        // macl
        replacement = ACL_VALUE_PREFIX + (value - 1);
      }

      matcher.appendReplacement(converted, replacement);
    }

    matcher.appendTail(converted);
    // The three replacements turn "value_0 == 'x'" into "value_0 = 'x'", then "value_0 ='x'", then
    // "value_0='x'". Only one space on each side of '=' is removed.
    final String convertedAclFilter = converted.toString().replaceAll("==", "=").replaceAll("= ", "=")
    .replaceAll(" =", "=");

    return convertedAclFilter;
  }
  
  
  /**
   * "stops.macl" gives ("stops", 102) and "towns" gives ("towns", 101). "my-list.acl" gives null,
   * because '-' is not allowed in the name.
   */
  public static AclMeta getAclMeta(
    final String aclName)
  {
    final Matcher matcher = ACL_FILENAME_PATTERN.matcher(aclName);
    
    if (!matcher.matches())
    {
      // error
      return null;
    }
    
    final String name = matcher.group(1);
    final String ext = matcher.group(2);
    
    // 101 = acl, 102 = macl
    int type = 101;
    if (ext != null && ext.endsWith("macl"))
    {
      type = 102;
    }
    
    return new AclMeta(name, type);
  }
  
  public static class AclMeta
  {
    public String name;
    public int type;

    public AclMeta(
      final String name,
      final int type)
    {
      this.name = name;
      this.type = type;
    }
    
  }  

}
