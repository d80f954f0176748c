package com.ixnovia.plaant.util;

import com.ixnovia.plaant.dbdef.DbFieldType;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Converts values between the form used by callers and the form stored in plaant.
 */
public class GenericPlaantValuesConvertor {

  /**
   * Converts Object to Boolean.
   *
   * @param bvalue is value which must be converted.
   * @return true if the value's string form is "1", false otherwise (also for null).
   */
  public static Boolean createBooleanFromObject(Object bvalue) {
    Boolean retval;
    if (bvalue == null) {
      retval = new Boolean(false);
    } else if (bvalue.toString().equals("1")) {
      retval = new Boolean(true);
    } else {
      retval = new Boolean(false);
    }
    return retval;
  }

  /**
   * Converts java.lang.Boolean to Number.
   * treats Boolean.FALSE as 0, treats Boolean.TRUE as 1.
   * @param bvalue value to convert, must not be null.
   * @return Number (always Integer).
   */
  public static Number createNumberFromBoolean(Boolean bvalue) {
    if (bvalue == null) {
      throw new IllegalArgumentException("Boolean value cannot be null");
    }
    Number retval;
    if (bvalue.booleanValue()) {
      retval = new Integer("1");
    } else {
      retval = new Integer("0");
    }
    return retval;
  }

  public static Object convertFromPlaant(Object object, DbFieldType type) {
    // Null returns null before type is read, so a null value passes even with a null or
    // unsupported type.
    if (object == null) {
      return null;
    }

    // numeric and integer values are rebuilt from their string form
    if (type.equals(DbFieldType.NUMERIC_TYPE)) {
      // Parsing the string keeps the printed decimal: a Double 0.1 becomes 0.1, not its binary
      // expansion.
      return new BigDecimal(object.toString());
    } else if (type.equals(DbFieldType.INTEGER_TYPE)) {
      // The value must be a plain int string; "5.0" or "3000000000" throws NumberFormatException.
      return Integer.valueOf(object.toString());
    }
    return object;
  }

  /**
   * Checks that the value fits the given field type before it is stored in plaant.
   * DATE and TIME values are normalized, other values are returned unchanged.
   */
  public static Object convertToPlaant(Object object, DbFieldType type) {
    if (object == null) {
      return null;
    }
    if (type.equals(DbFieldType.DATE_TYPE)) {
      // reset hours, minutes, seconds and milliseconds to 0
      if (object instanceof Date) {
        Date ndate = (Date) object;
        // Calendar.getInstance uses the JVM default time zone, so midnight here is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ndate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
      } else {
        throw new IllegalArgumentException("accepts only java.util.Date!");
      }
    } else if (type.equals(DbFieldType.TIME_TYPE)) {
      // reset date part as 1. 1. 1970
      if (object instanceof Date) {
        Date ndate = (Date) object;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ndate);
        // Only the date fields change; hour, minute, second and millisecond are kept. The stored
        // instant therefore depends on the default time zone.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.YEAR, 1970);
        return calendar.getTime();
      } else {
        throw new IllegalArgumentException("accepts only java.util.Date!");
      }
    } else if (type.equals(DbFieldType.BOOLEAN_TYPE)) {
      if (object instanceof Boolean) {
        return object;
      } else {
        throw new IllegalArgumentException("accepts only java.lang.Boolean!");
    }
    } else if (type.equals(DbFieldType.INTEGER_TYPE)) {
      if (object instanceof Integer) {
        return object;
      } else {
        throw new IllegalArgumentException("accepts only java.lang.Integer!");
    }
    } else if (type.equals(DbFieldType.NUMERIC_TYPE)) {
      if (object instanceof BigDecimal) {
        return object;
      } else {
        throw new IllegalArgumentException("accepts only "+BigDecimal.class.getName()+"!");
    }
    } else if (type.equals(DbFieldType.STRING_TYPE )) {
      if (object instanceof String) {
        return object;
      } else {
        throw new IllegalArgumentException("accepts only "+String.class.getName()+"!");
    }
    } else if (type.equals(DbFieldType.TEXT_TYPE )) {
      if (object instanceof String) {
        return object;
      } else {
        throw new IllegalArgumentException("accepts only "+ String.class.getName() +"!");
    }
    }
    // Any type not matched above ends here, even when the value itself is valid.
    throw new UnsupportedOperationException("type '"+type+"' is still unsupported");
  }

}
