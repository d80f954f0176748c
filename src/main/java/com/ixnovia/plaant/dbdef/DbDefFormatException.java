package com.ixnovia.plaant.dbdef;

/**
 * <p>This exception indicates that the database project structure file
 * does not conform to the Plaant DbDef format.</p>
 */

public class DbDefFormatException extends Exception {

  /**
   * The valid codes run from 1 to 7. The constructor accepts any int, and getErrorCode returns it
   * unchanged.
   */
  public final static int MISSING_BEAN_LIST = 1;
  public final static int MISSING_BEAN_DEF = 2;
  public final static int WRONG_DEF_FORMAT = 3;
  public final static int MISSING_LISTS_LIST = 4;
  public final static int IO_ERROR = 5;
  public final static int MISSING_REPORTS = 6;
  public final static int MISSING_REPORTDATA = 7;

  /**
   * Public and non-final, so error and source can be reassigned after construction, and the
   * getters return the current values.
   */
  public int error;
  public String source;

  /**
   * Create a new <code>DbDefFormatException</code>.
   * @param errCode The error code.
   * @param src The 'source' of the exception (filename, XML element...)
   */
  public DbDefFormatException(int errCode,String src) {
    // For example, code 3 with source "beans.xml" gives the message "DbDefFormatException #3
    // (beans.xml)".
    super ("DbDefFormatException #"+errCode+" ("+src+")");
    source = src;
    error = errCode;
  }

  /**
   * Return the error code.
   * @return The error code.
   * @see #MISSING_BEAN_LIST
   * @see #WRONG_DEF_FORMAT
   * @see #MISSING_BEAN_DEF
   * @see #MISSING_LISTS_LIST
   * @see #IO_ERROR
   * @see #MISSING_REPORTS
   * @see #MISSING_REPORTDATA
   */
  public int getErrorCode() {
    return error;
  }

  /**
   * Return the source of the error.
   * @return Source string (filename, element name...)
   */
  public String getSource() {
    return source;
  }

}
