/*
 * Converts a PlaantUniqueKey's primary key into the numeric type of the connected database. The
 * database product name comes from a DbBrowser obtained through JNDI. The other overloads throw.
 */
package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.math.BigDecimal;

import javax.naming.InitialContext;

public class PrimaryKeyFactory extends GenericFactory {

	public Object create() throws FactoryException {
		throw new UnsupportedOperationException();
	}

	public Object create(Object object) throws FactoryException {
		// This cast sits outside the try, so a non-PlaantUniqueKey fails with ClassCastException.
		// The value is parsed from its string form: "42" becomes BigDecimal 42 on Oracle or
		// Integer 42 on Adaptive Server Anywhere.
		String str = ((PlaantUniqueKey) object).getPrimaryKey().toString();

		try {
			InitialContext ctx = new InitialContext();
			DbBrowserHome home = (DbBrowserHome) ctx.lookup("DbBrowserBean");
			DbBrowser browser = home.create();
		
			String productName = browser.getDatabaseProduct();
		
			if (productName.equals("Oracle")) {
				return new BigDecimal(str);
			} else if (productName.equals("Adaptive Server Anywhere")) {
				return new Integer(str);
			} else {
				throw new UnsupportedOperationException("Unsupported database: " + productName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new FactoryException("!!");
		}
	}

	public Object create(Class[] classesOfParams, Object[] parmas) throws FactoryException {
		throw new UnsupportedOperationException();
	}
	
}
