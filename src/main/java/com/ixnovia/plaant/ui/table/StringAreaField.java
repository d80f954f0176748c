/*
 * Renders a field's value as grey text in one reused text field for a table cell, or returns the
 * shared loading component while the connector is loading. A state-dependent hidden field shows
 * "*****" instead of its value. The static getTextValue overloads give the same text without a
 * component: null when there is no value, the mask when hidden, otherwise the value's toString.
 */
package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.EnvironmentI;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.ui.table.impl.LayerRecordTableModelImpl;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class StringAreaField extends PlaantTableFieldRenderer {

	public StringAreaField(Environment environment) {
		super();
		this.environment = environment;
	}

	
	/**
	 * One text field per renderer, overwritten by each call, so a returned component only holds
	 * its text until the next call.
	 */
	private JTextField tf = new JTextField();
	
    public JComponent getVisualComponent(DbField dbField, FieldConnector fc) {
    	if (fc instanceof LoadingFieldConnector)
    		return LayerRecordTableModelImpl.LOADING_COMPONENT;

        if (SecurityApplication.isStateDependentHidden(fc)) {
            tf.setText("*****");
        }
        else {
            Object value = fc != null ? fc.getValue() : null;
            String sValue = "";
            if (value != null)
                sValue = value.toString();
            tf.setText(sValue);
        }
        tf.setForeground(Color.gray);
        return tf;
    }

     
    public static String getTextValue(DbField dbField, FieldConnector fc, EnvironmentI env)
    {
    	return getTextValueH(dbField, fc, env);
    }
    
    public static String getTextValue(DbFieldComponent comp, FieldConnector fc, EnvironmentI env)
    {
    	return getTextValueH(comp, fc, env);
    }
    
    /**
     * The null check runs before the mask check, so a hidden field with no value gives null rather
     * than "*****".
     */
    private static String getTextValueH(Object comp, FieldConnector fc, EnvironmentI env)
    {
        Object value = fc != null ? fc.getValue() : null;
        if (value == null)
        	return null;
        else {
            if (SecurityApplication.isStateDependentHidden(fc)) { 
            	return "*****";
            }
            return value.toString();
        }
    }
}
