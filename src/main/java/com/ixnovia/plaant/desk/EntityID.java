package com.ixnovia.plaant.desk;

/**
 * Desk holds information about sub-Entities using some local storage for it.
 * EntityID instance is an information element of local entities storage.
 */

public class EntityID {

  /**
   * No equals or hashCode is defined, so two instances with the same key and class name are
   * distinct map keys.
   */
  private Object primaryKey;
  private String className;

  /**
   * Constructor that we use to create current class instances for later use.
   * We can use this class as EJB-primaryKey in local environments.
   */
  public EntityID(Object newPrimaryKey, String newClassName) {
    primaryKey = newPrimaryKey;
    className = newClassName;
  }

  /**
   * @return entity's primary key's value.
   */
  public Object getPrimaryKey() {
    return primaryKey;
  }

  /**
   * @return name of the class that represents table to this Entity's
   * instance will be saved to.
   */
  public String getClassName() {
    return className;
  }
}
