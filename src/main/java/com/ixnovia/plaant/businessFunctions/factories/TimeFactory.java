/*
 * Produces java.util.Date values that hold only a time of day: either the current time or a parsed
 * "HH:mm:ss" string, both placed on 1 January 1970. The class-array create throws.
 */
package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFactory extends GenericFactory {

   public TimeFactory() {}

   public Object create() throws FactoryException {
      // Create New Date
      Date date = new Date();
      // Set To Calendar
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      // Set Calendar to 1/1/1970
      calendar.set(Calendar.DATE, 1);
      calendar.set(Calendar.MONTH, Calendar.JANUARY);
      calendar.set(Calendar.YEAR, 1970);
      return calendar.getTime();
   }

   public Object create(Object object) throws FactoryException {
      if (object instanceof String) {
         try {
            String dateString = (String)object;
            // The pattern has no date fields, so parsing also lands on 1 January 1970, matching
            // create(). "9:05:00" parses, while "09:05" fails and becomes a FactoryException.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            return simpleDateFormat.parse((String)object);            
         } catch (ParseException e) {
            throw new FactoryException(e);
         }
      }
      // Reached by null and by any non-String input.
      throw new FactoryException("Accepts string only");
   }
         
   public Object create(Class[] classesOfParams, Object[] parmas) throws FactoryException {
      throw new UnsupportedOperationException();
   }
}
