/*
 * Creates a ValidationException for the DbObject given by setDbObject, passing the argument's
 * string form. The other two overloads return null.
 */
package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.DbObject;

public class ValidationExceptionFactory extends GenericFactory implements NeedDBObject {

   protected DbObject dbObject;

   public Object create(Object object) throws FactoryException {
      // setDbObject must be called first. After that, a null argument fails at toString() with
      // NullPointerException.
      if (dbObject == null) {
         throw new FactoryException("dbObject is not set");
      }
      return new ValidationException(dbObject, object.toString());
   }

   public Object create() throws FactoryException {
      return null;
   }

   public Object create(Class[] classesOfParams, Object[] parmas) throws FactoryException {
      return null;
   }

   public void setDbObject(DbObject dbObject) {
      this.dbObject = dbObject;
   }
}
