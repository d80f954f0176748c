/*
 * Part of the stand-in for the EJB 2.x application server (see Host): one deployed session bean.
 * Its home and remote objects are dynamic proxies of the bean's home and remote interfaces; a
 * call on the remote object runs the bean's method of the same name. Stateless beans take an
 * instance from a pool for each call; a stateful bean keeps its own, made (and ejbCreate called)
 * when the first call reaches it. Each outside
 * call is a transaction: committed when it returns, rolled back after setRollbackOnly or an
 * unchecked exception; it runs without the repository sessions its caller's thread is attached to.
 */
package ejbhost;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.LinkedList;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;

import com.ixnovia.repository.RepositoryController;

public class BeanContainer {

    private static final ThreadLocal CALLS = new ThreadLocal();

    /**
     * RepositoryController's per-thread attachment (the thread's repository sessions). A call from
     * outside runs, as on a server, without its caller's: it is put aside for the call.
     */
    private static final ThreadLocal ATTACHMENT = repositoryAttachment();

    private static ThreadLocal repositoryAttachment() {
        try {
            Field f = RepositoryController.class.getDeclaredField("attachment");
            f.setAccessible(true);
            return (ThreadLocal) f.get(null);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot reach the repository attachment: " + e);
        }
    }

    private final Host host;
    private final String name;
    private final Class homeClass;
    private final Class remoteClass;
    private final Class beanClass;
    private final boolean stateful;
    private final Map env;
    private final Object home;
    private final LinkedList pool = new LinkedList();

    BeanContainer(Host host, String name, String home, String remote, String bean, boolean stateful, Map env)
            throws ClassNotFoundException {
        ClassLoader cl = Host.class.getClassLoader();
        this.host = host;
        this.name = name;
        this.homeClass = Class.forName(home, false, cl);
        this.remoteClass = Class.forName(remote, false, cl);
        this.beanClass = Class.forName(bean, false, cl);
        this.stateful = stateful;
        this.env = env;
        this.home = Proxy.newProxyInstance(cl, new Class[] {homeClass}, new HomeHandler());
    }

    /** A message-driven bean: it has no home, and each message runs onMessage on a pooled instance. */
    BeanContainer(Host host, String name, String bean, Map env) throws ClassNotFoundException {
        this.host = host;
        this.name = name;
        this.homeClass = null;
        this.remoteClass = null;
        this.beanClass = Class.forName(bean, false, Host.class.getClassLoader());
        this.stateful = false;
        this.env = env;
        this.home = null;
    }

    /** Hands a message to the message-driven bean, as one call. */
    void deliver(javax.jms.Message msg) {
        Object bean = null;
        try {
            synchronized (pool) {
                if (!pool.isEmpty()) {
                    bean = pool.removeFirst();
                }
            }
            if (bean == null) {
                bean = beanClass.newInstance();
                Call call = enter();
                try {
                    ((javax.ejb.MessageDrivenBean) bean).setMessageDrivenContext(new HostSessionContext(host, this, null, null));
                } finally {
                    leave(call, null);
                }
                run(bean, beanClass.getMethod("ejbCreate", new Class[0]), new Object[0]);
            }
            run(bean, beanClass.getMethod("onMessage", new Class[] {javax.jms.Message.class}), new Object[] {msg});
        } catch (Throwable t) {
            java.util.logging.Logger.getLogger("ejbhost").log(java.util.logging.Level.SEVERE, name + " failed on a message", t);
        } finally {
            if (bean != null) {
                synchronized (pool) {
                    pool.addLast(bean);
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public Object getHome() {
        return home;
    }

    public Map getEnv() {
        return env;
    }

    /** The bean whose method this thread runs now, or null outside the beans. */
    static BeanContainer current() {
        Call call = (Call) CALLS.get();
        return call == null ? null : call.container;
    }

    static Call currentCall() {
        return (Call) CALLS.get();
    }

    /** One running bean method; the outermost one holds the transaction. */
    static class Call {
        final Call outer;
        final BeanContainer container;
        final Transaction tx;
        Object callerAttachment;

        Call(Call outer, BeanContainer container) {
            this.outer = outer;
            this.container = container;
            this.tx = outer == null ? new Transaction() : outer.tx;
        }
    }

    /** The outside call's transaction: the connection it uses and whether it must roll back. */
    static class Transaction {
        java.sql.Connection connection;
        boolean rollbackOnly;
    }

    private SessionBean newInstance(Object remote) throws Exception {
        SessionBean bean = (SessionBean) beanClass.newInstance();
        HostSessionContext ctx = new HostSessionContext(host, this, home, remote);
        Call call = enter();
        try {
            bean.setSessionContext(ctx);
        } finally {
            leave(call, null);
        }
        return bean;
    }

    private Call enter() {
        Call call = new Call((Call) CALLS.get(), this);
        if (call.outer == null) {
            call.callerAttachment = ATTACHMENT.get();
            ATTACHMENT.set(null);
        }
        CALLS.set(call);
        return call;
    }

    private void leave(Call call, Throwable failure) {
        CALLS.set(call.outer);
        if (call.outer == null) {
            ATTACHMENT.set(call.callerAttachment);
            boolean rollback = call.tx.rollbackOnly
                    || (failure != null && (failure instanceof RuntimeException || failure instanceof Error));
            host.getDataSource().end(call.tx, rollback);
        }
    }

    /** Runs a bean method as one call, unwrapping what it throws. */
    private Object run(Object bean, Method m, Object[] args) throws Throwable {
        Call call = enter();
        Throwable failure = null;
        try {
            return m.invoke(bean, args);
        } catch (InvocationTargetException e) {
            failure = e.getTargetException();
            throw failure;
        } finally {
            leave(call, failure);
        }
    }

    private static Method findMethod(Class c, String name, Class[] types) throws NoSuchMethodException {
        return c.getMethod(name, types);
    }

    /** Wraps what a bean throws the way a container hands it to a remote caller. */
    private static Throwable forClient(Throwable t, Method m) {
        if (t instanceof EJBException || t instanceof RuntimeException || t instanceof Error) {
            Class[] declared = m.getExceptionTypes();
            for (int i = 0; i < declared.length; i++) {
                if (declared[i].isInstance(t)) {
                    return t;
                }
            }
            return new RemoteException(t.toString(), t);
        }
        return t;
    }

    private class HomeHandler implements InvocationHandler {

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String n = m.getName();
            if (m.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, m, args, "home of " + name);
            }
            if (n.startsWith("create")) {
                RemoteHandler handler = new RemoteHandler();
                Object remote = Proxy.newProxyInstance(Host.class.getClassLoader(), new Class[] {remoteClass}, handler);
                if (stateful) {
                    // the instance is made when the first call reaches it: beans whose ejbCreate
                    // creates another bean of their kind (DeskEJB through its contexts) would
                    // otherwise never end creating
                    handler.createMethod = findMethod(beanClass, "ejbC" + n.substring(1), m.getParameterTypes());
                    handler.createArgs = args;
                    handler.remote = remote;
                }
                return remote;
            }
            if (n.equals("remove")) {
                Object target = args[0] instanceof Handle ? ((Handle) args[0]).getEJBObject() : args[0];
                ((EJBObject) target).remove();
                return null;
            }
            if (n.equals("getHomeHandle")) {
                final Object h = home;
                return new HomeHandle() {
                    public EJBHome getEJBHome() {
                        return (EJBHome) h;
                    }
                };
            }
            if (n.equals("getEJBMetaData")) {
                return new EJBMetaData() {
                    public EJBHome getEJBHome() {
                        return (EJBHome) home;
                    }

                    public Class getHomeInterfaceClass() {
                        return homeClass;
                    }

                    public Class getRemoteInterfaceClass() {
                        return remoteClass;
                    }

                    public Class getPrimaryKeyClass() {
                        throw new EJBException("A session bean has no primary key");
                    }

                    public boolean isSession() {
                        return true;
                    }

                    public boolean isStatelessSession() {
                        return !stateful;
                    }
                };
            }
            // a home business method runs on a pooled instance
            return new RemoteHandler().invoke(null, m, args);
        }
    }

    private class RemoteHandler implements InvocationHandler {
        SessionBean bean;
        boolean removed;
        Method createMethod;
        Object[] createArgs;
        Object remote;

        /** The stateful instance, made and created on the first call. */
        private SessionBean instance() throws Throwable {
            if (bean == null) {
                SessionBean b = newInstance(remote);
                try {
                    run(b, createMethod, createArgs);
                } catch (CreateException e) {
                    throw new RemoteException("Cannot create " + name, e);
                }
                bean = b;
            }
            return bean;
        }

        public Object invoke(final Object proxy, Method m, Object[] args) throws Throwable {
            String n = m.getName();
            if (m.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, m, args, name);
            }
            if (m.getDeclaringClass() == EJBObject.class) {
                if (n.equals("getEJBHome")) {
                    return home;
                }
                if (n.equals("getHandle")) {
                    return new Handle() {
                        public EJBObject getEJBObject() {
                            return (EJBObject) proxy;
                        }
                    };
                }
                if (n.equals("isIdentical")) {
                    return Boolean.valueOf(proxy == args[0]);
                }
                if (n.equals("getPrimaryKey")) {
                    throw new RemoteException("A session bean has no primary key");
                }
                if (n.equals("remove")) {
                    if (stateful && !removed) {
                        removed = true;
                        if (bean == null) {
                            return null;
                        }
                        try {
                            run(bean, beanClass.getMethod("ejbRemove", new Class[0]), new Object[0]);
                        } catch (Throwable t) {
                            throw forClient(t, m);
                        }
                    } else if (stateful) {
                        throw new RemoveException("Bean " + name + " was removed already");
                    }
                    return null;
                }
            }
            if (removed) {
                throw new java.rmi.NoSuchObjectException("Bean " + name + " was removed");
            }
            Method target = findMethod(beanClass, m.getName(), m.getParameterTypes());
            if (stateful) {
                synchronized (this) {
                    try {
                        return run(instance(), target, args);
                    } catch (Throwable t) {
                        throw forClient(t, m);
                    }
                }
            }
            SessionBean pooled = take(proxy);
            try {
                return run(pooled, target, args);
            } catch (Throwable t) {
                throw forClient(t, m);
            } finally {
                synchronized (pool) {
                    pool.addLast(pooled);
                }
            }
        }
    }

    /** An idle stateless instance, or a new one made and created as the spec says. */
    private SessionBean take(Object remote) throws Throwable {
        synchronized (pool) {
            if (!pool.isEmpty()) {
                return (SessionBean) pool.removeFirst();
            }
        }
        SessionBean bean = newInstance(remote);
        run(bean, beanClass.getMethod("ejbCreate", new Class[0]), new Object[0]);
        return bean;
    }

    private static Object objectMethod(Object proxy, Method m, Object[] args, String label) {
        if (m.getName().equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
        }
        if (m.getName().equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(proxy));
        }
        return label;
    }
}
