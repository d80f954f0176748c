/*
 * Part of the stand-in for the EJB 2.x application server (see Host): a naming context over the
 * host's flat table of names.
 */
package ejbhost;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

public class HostContext implements Context {

    private final Host host;
    private final Hashtable environment;

    HostContext(Host host, Hashtable environment) {
        this.host = host;
        this.environment = environment == null ? new Hashtable() : (Hashtable) environment.clone();
    }

    public Object lookup(String name) throws NamingException {
        return host.lookup(name);
    }

    public Object lookup(Name name) throws NamingException {
        return lookup(name.toString());
    }

    public void bind(String name, Object obj) throws NamingException {
        try {
            host.lookup(name);
        } catch (javax.naming.NameNotFoundException e) {
            host.bind(name, obj);
            return;
        }
        throw new NameAlreadyBoundException(name);
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(name.toString(), obj);
    }

    public void rebind(String name, Object obj) {
        host.bind(name, obj);
    }

    public void rebind(Name name, Object obj) {
        rebind(name.toString(), obj);
    }

    public void unbind(String name) {
        host.unbind(name);
    }

    public void unbind(Name name) {
        unbind(name.toString());
    }

    public void rename(String oldName, String newName) throws NamingException {
        Object o = host.lookup(oldName);
        bind(newName, o);
        host.unbind(oldName);
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(oldName.toString(), newName.toString());
    }

    public NamingEnumeration list(String name) throws NamingException {
        // Listing always fails here, where a JNDI Context enumerates the names bound under the
        // given context.
        throw new OperationNotSupportedException("The host's names are flat: nothing to list under " + name);
    }

    public NamingEnumeration list(Name name) throws NamingException {
        return list(name.toString());
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        throw new OperationNotSupportedException("The host's names are flat: nothing to list under " + name);
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        return listBindings(name.toString());
    }

    public void destroySubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException("The host's names are flat: no subcontext " + name);
    }

    public void destroySubcontext(Name name) throws NamingException {
        destroySubcontext(name.toString());
    }

    public Context createSubcontext(String name) throws NamingException {
        // No subcontext is ever created; a JNDI Context would create and bind one.
        throw new OperationNotSupportedException("The host's names are flat: no subcontext " + name);
    }

    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(name.toString());
    }

    public Object lookupLink(String name) throws NamingException {
        // Any link is followed like a plain lookup, whereas the Context contract leaves the name's
        // terminal link unfollowed.
        return lookup(name);
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookup(name);
    }

    public NameParser getNameParser(String name) {
        return new NameParser() {
            public Name parse(String n) throws NamingException {
                return new CompositeName(n);
            }
        };
    }

    public NameParser getNameParser(Name name) {
        return getNameParser(name.toString());
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        return ((Name) prefix.clone()).addAll(name);
    }

    public String composeName(String name, String prefix) {
        return prefix.length() == 0 ? name : prefix + "/" + name;
    }

    public Object addToEnvironment(String propName, Object propVal) {
        return environment.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) {
        return environment.remove(propName);
    }

    public Hashtable getEnvironment() {
        return (Hashtable) environment.clone();
    }

    public void close() {
        // the host's names stay for the other contexts
    }

    public String getNameInNamespace() {
        // Always an empty name, whatever the context, where a server gives the context's full
        // name.
        return "";
    }
}
