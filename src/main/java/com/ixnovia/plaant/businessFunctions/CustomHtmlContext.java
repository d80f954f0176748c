package com.ixnovia.plaant.businessFunctions;

/**
 * Context handed to a CustomHtmlModel; adds a base path for server resources to the general
 * context.
 */
public interface CustomHtmlContext extends BusinessFunctionContext
{
    /**
     * This path can be used to retrieve resources from the server.
     */
    public String getResourcesBasePath();
}
