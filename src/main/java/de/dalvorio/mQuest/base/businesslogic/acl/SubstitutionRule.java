package de.dalvorio.mQuest.base.businesslogic.acl;

/**
 * There is no setter for the replacement. setKey changes the pattern used by later apply calls.
 */
public class SubstitutionRule {
  private String key;
  private String replacement;
  
  public SubstitutionRule(String key, String replacement) {
    this.key = key;
    this.replacement = replacement;
  }
    
  // Replaces every match of the key (a regular expression) with the replacement.
  public String apply(String s){
    // replaceAll treats $ and backslash in the replacement as group references and escapes.
    return s.replaceAll(key, replacement);
  }
  
  public String getKey() {
    return key;
  }
  public void setKey(String key) {
    this.key = key;
  }

}
