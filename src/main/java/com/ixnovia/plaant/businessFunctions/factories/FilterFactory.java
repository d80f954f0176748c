/*
 * Turns a filter expression string into a Filter by running FilterParser against a DbObject. The
 * DbObject comes either from setDbObject, which must be called before the one-argument create, or
 * from one entry of the two-entry class-array create. Lexer and parser errors are wrapped in
 * FactoryException.
 */
package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.businessFunctions.factories.filter.FilterParser;
import com.ixnovia.plaant.businessFunctions.factories.filter.ParserFilterException;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.util.lexer.LexerException;

import java.util.Arrays;

/**
 * Filter Factory, uses the filter parser to create a <code>Filter</code> based on a string. 
 */
public class FilterFactory extends GenericFactory implements NeedDBObject {

   /**
    * Set through NeedDBObject. While it is null, create(Object) refuses to parse.
    */
   protected DbObject dbObject;
   
   public Object create() throws FactoryException {
      throw new FactoryException("no argument create doesn't supported");
   }

   public Object create(Object object) throws FactoryException {
      try {
         if (dbObject == null) {
            throw new FactoryException("dbObject is not set, please use method 'create(DbObject.class, String.class)'");
         }
         FilterParser parser = new FilterParser(object.toString(), dbObject);
         return parser.parse();
      } catch (FactoryException e) {
         throw e;
      } catch (LexerException e) {
         throw new FactoryException(e);
      } catch (ParserFilterException e) {
         throw new FactoryException(e);
      }
   }

   public void setDbObject(DbObject dbObject) {
      this.dbObject = dbObject;
   }

   public Object create(Class[] classesOfParams, Object[] parmas) throws FactoryException {
      try {
          if (classesOfParams.length != 2) {
              throw new IllegalArgumentException("only two arguments constructor accept (DbObject.class, String.class)");
          } else {
              // Positions are found by class, so (String.class, DbObject.class) works as well as
              // the reverse order. If both entries are the same class, one index is -1 and the
              // call is rejected.
              int dbObjectIndex = Arrays.asList(classesOfParams).lastIndexOf(DbObject.class);
              int stringIndex = Arrays.asList(classesOfParams).lastIndexOf(String.class);
              if (dbObjectIndex == -1 || stringIndex == -1) {
                  throw new IllegalArgumentException("accepts only (DbObject.class, String.class)");
              }
              // The DbObject here comes only from the parameters; the dbObject field is neither
              // read nor changed.
              FilterParser parser = new FilterParser(parmas[stringIndex].toString(), (DbObject) parmas[dbObjectIndex]);
              return parser.parse();
          }
      } catch (ParserFilterException e) {
         throw new FactoryException(e);
      } catch (LexerException e) {
         throw new FactoryException(e);
      }
   }
   
}
