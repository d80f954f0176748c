package com.ixnovia.plaant.www.taglib;

/**
 * This class represents a template parameter: its value is either text printed directly
 * or the path of a page to include.
 */
public class TemplateParameter {
    private String name;
    private String value;
    private boolean direct;

    public TemplateParameter(String name, String value, boolean direct) {
        this.name = name;
        this.value = value;
        this.direct = direct;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isDirect() {
        return direct;
    }
}
