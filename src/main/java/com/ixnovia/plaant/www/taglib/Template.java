package com.ixnovia.plaant.www.taglib;

import java.util.Hashtable;

/**
 * This class represents template
 */
public class Template {
    public Hashtable params = new Hashtable();

    /**
     * Add template parameter
     */
    public void setParam(TemplateParameter p) {
        params.put(p.getName(), p);
    }

    /**
     * Returns template parameter
     */
    public TemplateParameter getParam(String name) {
        return (TemplateParameter) params.get(name);
    }
}
