/*
 * Server-side business function context whose record container is set from outside through
 * setContainer; the inherited record and query operations all work on that container.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.businessFunctions.ServerSideContext;
import com.ixnovia.plaant.sync.Container;

/**
 * {@link ServerSideContext} implementation that allows setting the container.
 */
public class AbstractServerContext extends BusinessFunctionContextImpl implements ServerSideContext {

    public void setContainer(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return this.container;
    }


}
