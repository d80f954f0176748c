/*
 * Builds MetadataImpl objects tied to a domain and, in the two-argument create, a Filter parsed
 * from a condition string. The domain comes from a name, a Domain or a DbObject. The two-argument
 * path first resolves a DbObject through the DbBrowser, which must be set with setDbBrowser
 * beforehand. It then parses the filter against that DbObject and reuses create(Object) to build
 * the metadata.
 */
package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.businessFunctions.factories.filter.FilterParser;
import com.ixnovia.plaant.businessFunctions.factories.filter.ParserFilterException;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.lexer.LexerException;

import java.rmi.RemoteException;

public class MetadataFactory extends GenericFactory implements NeedDbBrowser {

   /**
    * Injected through NeedDbBrowser and read only by the two-argument create, which throws
    * IllegalStateException while it is null.
    */
   protected DbBrowser browser;

   public void setDbBrowser(DbBrowser dbBrowser) {
      this.browser = dbBrowser;
   }

   /**
    * 
    * @see com.ixnovia.factory.GenericFactory#create()
    */
   public Object create() throws FactoryException {
      throw new UnsupportedOperationException("no argument create is not supported.\n"
            + " Please use MetadataFacotry.create('full.desk.name'); or Metadata.create(domain)");
   }

   public Object create(Object object) throws FactoryException {
      // A String is wrapped in a new DomainImpl, a Domain is used directly, and a DbObject
      // contributes its own domain. Null and other types fail every instanceof test and end in
      // FactoryException.
      if (object instanceof String) {
         String string = (String) object;
         MetadataImpl metadata = new MetadataImpl();
         metadata.setDomain(new DomainImpl(string));
         return metadata;
      } else if (object instanceof Domain) {
         Domain domain = (Domain)object;
         MetadataImpl metadata = new MetadataImpl();
         domain.getQName();
         metadata.setDomain(domain);
         return metadata;
      } else if (object instanceof DbObject) {
         DbObject dbobject = (DbObject) object;
         MetadataImpl metadata = new MetadataImpl();
         Domain domain = dbobject.getDomain();
         metadata.setDomain(domain);
         return metadata;
      } else {
         throw new FactoryException("illegal argument. Expect java.lang.String, " + Domain.class.getName()
               + " or " + DbObject.class.getName());
      }
   }

   /* (non-Javadoc)
    * I - java.lang.String, java.lang.String
    * II - com.ixnovia.plaant.dbdef.DbObject, java.lang.String
    * III - com.ixnovia.plaant.sync.Domain, java.lang.String
    * params : deskname, filter
    *  */
   public Object create(Class[] classesOfParams, Object[] parmas) throws FactoryException {
      try {
         if (classesOfParams.length != 2) {
            throw new IllegalArgumentException("expecting two argumetns 'create(DbObject.class, String.class)'");
         }
         // Checked before the parameters are read, so a missing browser is reported even when a
         // DbObject was passed directly.
         if (browser == null) { // check to see if there is a browser
            throw new IllegalStateException("no browser defined !");
         }
         DbObject dbObj = null;
         // If the first parameter is none of the three types, dbObj stays null and is passed to
         // FilterParser and create(Object); the latter throws FactoryException for null.
         if (parmas[0] instanceof DbObject) {
            dbObj = (DbObject) parmas[0];
         } else if (parmas[0] instanceof String) {
            dbObj = browser.findObject(parmas[0].toString());
         } else if (parmas[0] instanceof Domain) {
            // A Domain's qualified name is turned back into a desk name with getDeskOriginalName
            // and then looked up the same way as a String.
            String name = PlaantUtilities.getDeskOriginalName(((Domain)parmas[0]).getQName());
            dbObj = browser.findObject(name);
         }
         // The second parameter must be a String. Any other type gives a ClassCastException, which
         // none of the catches below wrap.
         String condition = (String) parmas[1];
         FilterParser parser = new FilterParser(condition, dbObj);
         Filter filter = parser.parse();
         // Goes through the DbObject branch of create(Object), so the metadata's domain is
         // dbObj.getDomain().
         Metadata metadata = (Metadata) this.create(dbObj);
         metadata.setFilter(filter);
         return metadata;
      } catch (LexerException e) {
         Log.err(e);
         throw new FactoryException(e);
      } catch (ParserFilterException e) {
         Log.err(e);
         throw new FactoryException(e);
      } catch (FactoryException e) {
         Log.err(e);
         throw new FactoryException(e);
      } catch (RemoteException e) {
         Log.err(e);
         throw new FactoryException(e);
      }
   }
}
