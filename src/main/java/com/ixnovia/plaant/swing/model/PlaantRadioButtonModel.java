package com.ixnovia.plaant.swing.model;

import java.util.HashMap;

import javax.swing.JToggleButton;

/**
 * A toggle button model that carries the list value its button stands for, plus free-form
 * properties.
 */
public class PlaantRadioButtonModel extends JToggleButton.ToggleButtonModel {

    Object value;
    private HashMap properties = new HashMap();

    public PlaantRadioButtonModel(Object value) {
        setListValue(value);
    }

    public Object getListValue(){
          return this.value;
    }

    /**
     * Sets a property of this model.
     *
     * @param key the name of the property
     * @param value the value of the property
     */
    public void putProperty(Object key, Object value){
        properties.put(key, value);
    }

    public void setListValue(Object value) {
        this.value = value;
    }

}
