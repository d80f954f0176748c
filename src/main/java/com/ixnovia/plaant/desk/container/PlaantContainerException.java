/*
 * Carries an errors map and, if set after construction, an update result. Its criticality and its
 * text both come from the errors map.
 */
package com.ixnovia.plaant.desk.container;

import com.ixnovia.plaant.desk.UpdateResult;

public class PlaantContainerException extends Exception {

  private ErrorsMap errorsMap = null;
  private UpdateResult updateResult;

  public PlaantContainerException(ErrorsMap errorsMap) {
    this.errorsMap = errorsMap;
  }

  public UpdateResult getUpdateResult() {
    return updateResult;
  }

  public void setUpdateResult(UpdateResult updateResult) {
    this.updateResult = updateResult;
  }

  public ErrorsMap getErrorsMap() {
    return errorsMap;
  }

  /**
   * Needs a non-null errors map, as does toString.
   */
  public boolean hasCriticalErrors() {
    return errorsMap.hasCriticalErrors();
  }

  /**
   * Puts one line per stored exception, in map order; an empty map gives an empty string.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    Exception[] exceptions = errorsMap.getErrors();
    for (int i = 0; i < exceptions.length; i++) {
      buffer.append(exceptions[i].toString() + "\n");
    }
    return buffer.toString();
  }

}
