/*
 * Part of the stand-in for the EJB 2.x application server (see Host): the delegate behind
 * javax.rmi.PortableRemoteObject. Homes and remote objects live in the caller's JVM, so narrow
 * checks the type and hands the object back.
 */
package ejbhost;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

public class HostPortableRemoteObject implements PortableRemoteObjectDelegate {

    public Object narrow(Object narrowFrom, Class narrowTo) {
        if (narrowFrom == null) {
            return null;
        }
        if (!narrowTo.isInstance(narrowFrom)) {
            throw new ClassCastException(narrowFrom.getClass().getName() + " is no " + narrowTo.getName());
        }
        return narrowFrom;
    }

    public void exportObject(Remote obj) throws RemoteException {
        // objects are called in this JVM: there is nothing to export
    }

    public void unexportObject(Remote obj) throws NoSuchObjectException {
        // nothing was exported
    }

    public Remote toStub(Remote obj) throws NoSuchObjectException {
        return obj;
    }

    public void connect(Remote target, Remote source) throws RemoteException {
        // both sides are in this JVM already
    }
}
