/*
 * Business-function context for custom HTML pages: it starts with an empty in-memory container and
 * obtains its resource base path from the model manager.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.businessFunctions.CustomHtmlContext;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.www.control.ModelManager;

public class CustomHtmlContextImpl extends BusinessFunctionContextImpl implements CustomHtmlContext {
    private ModelManager modelManager;

    public CustomHtmlContextImpl(ModelManager modelManager) {
        this.container = new PlaantMemoryContainer();
        this.modelManager = modelManager;
    }

    public String getResourcesBasePath() {
        // The path is whatever the model manager returns for a null argument.
        return modelManager.getResourcesUrl(null);
    }

}
