/*
 * Every create overload returns a new MailMessageImpl and ignores its arguments, so nothing from
 * them reaches the message.
 */
package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.businessFunctions.services.mail.impl.MailMessageImpl;

public class MailMessageFactory extends GenericFactory {

   public Object create() throws FactoryException {
      return new MailMessageImpl();
   }

   public Object create(Object object) throws FactoryException {
      return new MailMessageImpl();
   }

   public Object create(Class[] classesOfParams, Object[] parmas) throws FactoryException {
      return new MailMessageImpl();
   }

}
