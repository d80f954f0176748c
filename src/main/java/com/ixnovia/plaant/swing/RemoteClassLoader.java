/*
 * Class loader that, for names its parent cannot resolve, fetches class bytes from the DbBrowser
 * repository and defines them locally.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;

public class RemoteClassLoader extends ClassLoader
{
    private DbBrowser browser;

    public RemoteClassLoader()
    {
        super();
    }

    public RemoteClassLoader(ClassLoader parent, DbBrowser browser)
    {
        super(parent);
        this.browser = browser;
    }

    /**
     * A RemoteException is only logged, and null bytes fall through to ClassLoader.findClass,
     * which throws ClassNotFoundException.
     */
    protected Class findClass(String name) throws ClassNotFoundException
    {
        byte[] bytes = null;
        try
        {
            bytes = browser.loadClassFromRepository(name);
        }
        catch (RemoteException e)
        {
            Log.err(e);
        }

        if (bytes == null)
            return super.findClass(name);

        Log.deb("Loading class "+name+" from remote repository");
        return defineClass(name, bytes, 0, bytes.length);
    }
}
