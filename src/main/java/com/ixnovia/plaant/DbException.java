/*
 * Checked exception carrying a numeric code, BEAN_NOT_FOUND or FIELD_NOT_FOUND, plus the bean and
 * field names involved.
 */
package com.ixnovia.plaant;

public class DbException extends Exception {

  public final static int BEAN_NOT_FOUND = 1;
  public final static int FIELD_NOT_FOUND = 2;

  public int error;
  public String beanName;
  public String fieldName;

  public DbException(int errorCode, String beanClassName, String fieldName) {
    // Null names become empty text, so code 2 with bean Order and a null field gives "DbException
    // #2 (Order, )".
    super( "DbException #" + errorCode + " (" + (beanClassName != null ? beanClassName : "") +
                                                ", " + (fieldName != null ? fieldName : "") + ")");
    error = errorCode;
    beanName = beanClassName;
    this.fieldName = fieldName;
  }

  public int getErrorCode() {
    return error;
  }

}
