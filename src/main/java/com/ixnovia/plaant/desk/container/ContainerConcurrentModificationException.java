package com.ixnovia.plaant.desk.container;

/**
 * A value of this exception means that someone (a user, process or a remote
 * procedure), has modified in the background the contents of the specified
 * record, while the current user has been editing this record. It has nothing to
 * do with the locking mechanism. It just means someone had updated the newer
 * version of the record in the database, and the current user/process has tried
 * to commit his/hers own version.
 */
public class ContainerConcurrentModificationException extends Exception {

  public ContainerConcurrentModificationException(String msg) {
    super(msg);
  }

  /**
   * Returns only the message, without the class name that Throwable.toString would put in front of
   * it.
   */
  public String toString() {
    return getMessage();
  }
}
