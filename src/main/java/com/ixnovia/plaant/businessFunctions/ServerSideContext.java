package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.sync.Container;

/**
 * the context for business functionality that works only on the server side.
 */
public interface ServerSideContext extends BusinessFunctionContext
{

    /**
     * Sets the container this context works against.
     */
    void setContainer(Container container);

}
