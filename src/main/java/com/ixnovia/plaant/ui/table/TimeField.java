/*
 * Renders a time field's value right-aligned in one reused text field, formatted through the
 * environment's formatter with its locale. State-dependent hidden fields show "*****", and the
 * shared loading component is returned while loading. The static getTextValue overloads give the
 * same formatted text without a component, picking the formatter overload by the runtime type of
 * the field description they receive.
 */
package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.EnvironmentI;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.ui.table.impl.LayerRecordTableModelImpl;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TimeField extends PlaantTableFieldRenderer {

    public TimeField(Environment environment) {
		super();
		this.environment = environment;
	}

	
    public static String getTextValue(DbField dbfield, FieldConnector fc, EnvironmentI env)
    {
    	return getTextValueH(dbfield, fc, env);
    }
    
    public static String getTextValue(DbFieldComponent comp, FieldConnector fc, EnvironmentI env)
    {
    	return getTextValueH(comp, fc, env);
    }
    
    /**
     * A null value gives null even for a hidden field, since the mask is checked only after the
     * null check.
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
            String retVal;
            if (comp instanceof DbFieldComponent) 
            	retVal = getFormatter(env).format(value, (DbFieldComponent)comp, env.getLocale(), false);
            else
            	retVal = getFormatter(env).format(value, (DbField)comp, env.getLocale(), false);
            return retVal;
        }
    }
    
	/**
	 * One text field per renderer, overwritten on each call, so a returned component keeps its
	 * text only until the next call.
	 */
	private JTextField tf = new JTextField();
	
    public JComponent getVisualComponent(DbField dbField, FieldConnector fc) {
    	if (fc instanceof LoadingFieldConnector)
    		return LayerRecordTableModelImpl.LOADING_COMPONENT;

        Object value = fc != null ? fc.getValue() : null;
        
        if (value != null) {
            tf.setText(getFormatter(environment).format(value, dbField, environment.getLocale(), false));
        }
        else {
        	tf.setText("");
        }

        // The mask overwrites text that was already formatted, so the formatter still runs for
        // hidden values.
        if (SecurityApplication.isStateDependentHidden(fc)) { 
            tf.setText("*****");
        }
        // The reused text field gets its right alignment on each call, just before it is returned.
        tf.setHorizontalAlignment(JTextField.RIGHT);
        return tf;
    }
}
