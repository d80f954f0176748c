/*
 * Identifies a row lookup by desk name plus an unordered set of condition strings, so keys match
 * whatever order the conditions were added in, and a duplicate condition counts once.
 */
package com.ixnovia.plaant.dbdef;

import java.util.HashSet;

class FindRowKey
{
  private String deskName;
  private HashSet conditions = new HashSet();
  
  public FindRowKey(String deskName)
  {
    this.deskName = deskName;
  }
  
  public void addCondition(String condition)
  {
    conditions.add(condition);
  }
  
  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (!(o instanceof FindRowKey)) return false;                                    
    FindRowKey c = (FindRowKey) o;
    if (!deskName.equals(c.deskName)) return false;
    if (conditions.equals(c.conditions)) return true;
    return false;
  }
  
  public int hashCode()
  {
    // Consistent with equals; both methods dereference deskName, so it must be non-null.
    return 32 * deskName.hashCode() + conditions.hashCode();
  }
}
