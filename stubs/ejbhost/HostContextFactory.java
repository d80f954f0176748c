/*
 * Part of the stand-in for the EJB 2.x application server (see Host): the InitialContextFactory
 * that java.naming.factory.initial names. A context opened with a principal and credentials logs
 * that user in through the project's UserTree bean; a wrong password raises
 * AuthenticationException.
 */
package ejbhost;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class HostContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable environment) throws NamingException {
        Host host = Host.get();
        Object principal = environment == null ? null : environment.get(Context.SECURITY_PRINCIPAL);
        if (principal != null) {
            Object credentials = environment.get(Context.SECURITY_CREDENTIALS);
            host.login(principal.toString(), credentials == null ? "" : credentials.toString());
        }
        return new HostContext(host, environment);
    }
}
