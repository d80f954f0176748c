/*
 * Supplies a single JNDI initial context factory, created from the class named in the
 * java.naming.factory.initial system property. get() lazily builds the one builder.
 * createInitialContextFactory returns that same factory for every call, whatever environment table
 * it is given.
 */
package com.ixnovia.plaant.env;

import com.ixnovia.util.Log;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;

public class PlaantInitialContextFactoryBuilder
  implements InitialContextFactoryBuilder
{
  private static PlaantInitialContextFactoryBuilder instance;
  private InitialContextFactory factory;

  private PlaantInitialContextFactoryBuilder() {
    try {
      String className = System.getProperty("java.naming.factory.initial");
      Log.deb("FACTORY CLASS:" + className);
      // Needs a no-argument constructor. Any failure, including an unset property, ends in
      // IllegalStateException.
      this.factory = ((InitialContextFactory)Class.forName(className).newInstance());
      Log.deb("FACTORY CLASS LOADED SUCCESSFULLY.");
    } catch (Throwable e) {
      Log.err("ERROR LOADING JNDI INITIAL CONTEXT FACTORY CLASS:" + e);
      throw new IllegalStateException("JNDI initial context not prepared. " + e);
    }
  }

  public static PlaantInitialContextFactoryBuilder get() {
    // If construction throws, instance stays null and the next call tries again.
    if (instance == null) {
      instance = new PlaantInitialContextFactoryBuilder();
    }
    return instance;
  }

  public InitialContextFactory createInitialContextFactory(Hashtable environment)
    throws NamingException
  {
    return this.factory;
  }
}
