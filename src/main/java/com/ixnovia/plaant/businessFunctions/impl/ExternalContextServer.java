/*
 * Standalone business-function context that sets up through a JNDI InitialContext and uses an
 * in-memory container as a unit of work. Construction runs the superclass constructor, then
 * initialize to build the record navigator, then begin to create and link the first container.
 * commit sends the container to desk.genericUpdate and swaps in a fresh linked container. rollback
 * does the swap without sending anything. The class also holds a caller-supplied data object and
 * user credentials.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.ExternalContext;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.dbdef.DbBrowserCache;
import com.ixnovia.plaant.desk.UpdateResult;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Navigatable;
import com.ixnovia.security.UserCredentials;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ExternalContextServer extends BusinessFunctionContextImpl implements ExternalContext {

    protected Object data;
    protected UserCredentials uc;


    public ExternalContextServer() throws RemoteException, NamingException, CreateException {
        this(new Properties());
    }

    public ExternalContextServer(Properties properties) throws RemoteException, NamingException, CreateException {
        this(new InitialContext(properties));

    }

    public ExternalContextServer(InitialContext initialContext) throws RemoteException, NamingException, CreateException {
        // A null context is replaced by a default InitialContext.
        super(initialContext == null ? new InitialContext() : initialContext);
        // initialize must come first, because begin links the new container to recordNavigator.
        initialize();
        begin();
    }

    private void initialize() throws NamingException, RemoteException, CreateException {
         // The desk and browser used here come from the superclass; the browser is wrapped in a
         // DbBrowserCache for the navigator.
         this.recordNavigator = new RecordNavigatorImpl(desk, new DbBrowserCache(browser));
    }

    public void close() {
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    private void begin() {
           // If a container is already set at this point, for example by the superclass
           // constructor, construction fails with IllegalStateException.
           if (this.container == null) {
            this.container = new PlaantMemoryContainer();
            associateContainer(container);
           } else {
            throw new IllegalStateException("commit transaction first !");
           }
    }

    public UpdateResult commit() {
        try {
            // If the update throws, the old container is kept and the failure is wrapped in a
            // RuntimeException. The caller can then roll back.
            UpdateResult ur=startSynchronization();
            this.container = new PlaantMemoryContainer();
            associateContainer(container);
            return ur;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void rollback() {
        // The old container's changes are dropped and never reach the desk.
        this.container = new PlaantMemoryContainer();
        associateContainer(container);
    }


    private void associateContainer(Container container) {
        // Only a Navigatable container is linked both ways, container to navigator and navigator
        // to container; other containers are left unlinked.
        if (container instanceof Navigatable) {
            Navigatable navig = (Navigatable) container;
            navig.setNavigator(recordNavigator);
            recordNavigator.setContainer(container);
        }
    }

    private Container disassociateContainer(Container container) {
        // Clears both links and returns the same container so it can be passed on.
        if (container instanceof Navigatable) {
            Navigatable navig = (Navigatable) container;
            navig.setNavigator(null);
            recordNavigator.setContainer(null);
        }
        return container;
    }

    private UpdateResult startSynchronization()
            throws RemoteException,
            PlaantContainerException,
            ContainerConcurrentModificationException,
            UpdateException,
            ApplicationErrorException {
        UpdateResult ur = null;
            ur = desk.genericUpdate(this.container, null, null, null, null, null);

        return ur;
    }

    public UserCredentials getUserCredentials() {
        return uc;
    }

    public void setUserCredentials(UserCredentials uc) {
        this.uc = uc;
    }

}
