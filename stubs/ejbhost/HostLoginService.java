/*
 * Part of the stand-in for the application server's web container (see WebHost): the realm of
 * the web application's container login. It hands the check of name and password to the project's
 * own UserTree bean through Host.login; every user it accepts has the role plaant-user, which
 * web.xml requires.
 */
package ejbhost;

import java.security.Principal;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletRequest;

import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.server.UserIdentity;

public class HostLoginService implements LoginService {

    public static final String REALM = "plaant";
    public static final String ROLE = "plaant-user";

    private final Host host;
    private IdentityService identityService = new DefaultIdentityService();

    public HostLoginService(Host host) {
        this.host = host;
    }

    public String getName() {
        return REALM;
    }

    public UserIdentity login(String username, Object credentials, ServletRequest request) {
        try {
            host.login(username, credentials == null ? "" : credentials.toString());
        } catch (NamingException e) {
            return null;
        }
        Principal principal = host.getPrincipal();
        Subject subject = new Subject();
        subject.getPrincipals().add(principal);
        subject.setReadOnly();
        return identityService.newUserIdentity(subject, principal, new String[] {ROLE});
    }

    /** A user logged in stays valid for the session's life. */
    public boolean validate(UserIdentity user) {
        return user != null;
    }

    public IdentityService getIdentityService() {
        return identityService;
    }

    public void setIdentityService(IdentityService service) {
        identityService = service;
    }

    public void logout(UserIdentity user) {
        // the host keeps no login state beyond the caller principal of each request
    }
}
