/*
 * Opens a PlaantContainer over a JNDI context and takes the key of the first order from getSort.
 * It then removes every order of that domain and expects exists to report that key as gone.
 */
package com.ixnovia.plaant.sync.impl.plaant;

import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PlaantContainerTest {

    /** An order whose key the container has handed out is gone once all orders are removed. */
    @Test
    public void removeAllForgetsTheKeysOfTheRemovedRows() throws Exception {
        String order = "com.ixnovia.erp.sales.Order";
        PlaantContainer orders = new PlaantContainer(new InitialContext(env()));
        // getKey(0) needs at least one stored order for the test to reach removeAll.
        UniqueKey key = orders.getSort(null, new DomainImpl(order)).getKey(0);
        orders.removeAll(order);
        assertEquals(false, orders.exists(key));
    }

    private static Hashtable env() {
        Hashtable env = new Hashtable();
        // The context factory is chosen by class name and must be on the test classpath.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        return env;
    }
}
