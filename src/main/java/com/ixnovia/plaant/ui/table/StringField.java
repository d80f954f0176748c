/*
 * Renders a field's value for a table cell through the environment's formatter and locale, in one
 * reused text field. State-dependent hidden fields show "*****", and the shared loading component
 * is returned while the connector is loading. The static getTextValue overloads produce the same
 * formatted text without a component, choosing the formatter overload by whether they were given a
 * DbFieldComponent or a DbField.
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

public class StringField extends PlaantTableFieldRenderer {

	public StringField(Environment environment) {
		super();
		this.environment = environment;
	}

	private JTextField tf = new JTextField();
	
    public JComponent getVisualComponent(DbField dbf, FieldConnector fc) {

    	if (fc instanceof LoadingFieldConnector)
    		return LayerRecordTableModelImpl.LOADING_COMPONENT;

    	// The mask check returns before the value is read, so hidden values are never passed to
    	// the formatter.
    	if (SecurityApplication.isStateDependentHidden(fc)) {
            tf.setText("*****");
            return tf;
        }

        Object value = fc != null ? fc.getValue() : null;

        if (value != null){
        	tf.setText(getFormatter(environment).format(value, dbf, environment.getLocale(), false));
        } else {
        	tf.setText("");
        }
        return tf;
    }

    
    public static String getTextValue(DbFieldComponent comp, FieldConnector fc, EnvironmentI env)
    {
    	return getTextValueH(comp, fc, env);
    }
    
    public static String getTextValue(DbField dbField, FieldConnector fc, EnvironmentI env)
    {
    	return getTextValueH(dbField, fc, env);
    }
    
    /**
     * A null value returns null before the mask check, so it stays null even when hidden.
     * Otherwise comp must be a DbFieldComponent or a DbField, which the two public overloads
     * ensure, or the cast fails.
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
}
