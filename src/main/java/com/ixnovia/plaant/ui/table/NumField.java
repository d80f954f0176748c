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

/**
 * Implementation of cell representation of the numeric field.
 */
public class NumField extends PlaantTableFieldRenderer {

    public NumField(Environment environment) {
        this.environment = environment;
    }

    /**
     * Generates text representation of numerical databasefield value from the
     * provided FieldConnector.
     *
     * @param dbfield Database field definition to which the FieldConnector belongs
     * @param fc
     * @param env Environment in which to format the field.
     *
     * @return String representing the given field.
     */
    public static String getTextValue(DbField dbfield, FieldConnector fc, EnvironmentI env) {
        return getTextValueH(dbfield, fc, env);
    }

    /**
     * Generates text representation of numerical databasefield value from the
     * provided FieldConnector.
     *
     * @param comp Database field component of a form field to which the FieldConnector belongs
     * @param fc
     * @param env Environment in which to format the field.
     *
     * @return String representing the given field.
     */
    public static String getTextValue(DbFieldComponent comp, FieldConnector fc, EnvironmentI env) {
        return getTextValueH(comp, fc, env);
    }

    /**
     * comp must be a DbFieldComponent or a DbField; anything else fails at the cast. A null value
     * returns null before the hidden check, so a hidden empty field gives null rather than the
     * mask.
     */
    private static String getTextValueH(Object comp, FieldConnector fc, EnvironmentI env) {

        Object value = fc == null ? null : fc.getValue();
        if (value == null) {
            return null;
        }
        if (SecurityApplication.isStateDependentHidden(fc)) {
            return "*****";
        }
        String retVal;
        if (comp instanceof DbFieldComponent) {
            retVal = getFormatter(env).format(value, (DbFieldComponent)comp, env.getLocale(), false);
        } else {
            retVal = getFormatter(env).format(value, (DbField)comp, env.getLocale(), false);
        }
        return retVal;
    }

    /**
     * One text field is reused for every cell this renderer draws, so each call overwrites the
     * component returned by the previous one.
     */
    private JTextField tf = new JTextField();

    /**
     * Return visual component representing data connected to the provided FieldConnector.
     *
     * @see PlaantTableFieldRenderer#getVisualComponent(DbField, FieldConnector)
     */
    public JComponent getVisualComponent(DbField dbField, FieldConnector fc) {
        // The placeholder check comes first, so a still-loading cell never has its value read or
        // formatted.
        if (fc instanceof LoadingFieldConnector) {
            return LayerRecordTableModelImpl.LOADING_COMPONENT;
        }

        Object value = fc == null ? null : fc.getValue();

        if (value != null) {
            tf.setText(getFormatter(environment).format(value, dbField, environment.getLocale(), false));
        } else {
            tf.setText("");
        }
        // The mask is applied after formatting and overrides it. This also happens when the value
        // is null, so a hidden empty cell still shows the mask.
        if (SecurityApplication.isStateDependentHidden(fc)) {
            tf.setText("*****");
        }
        // Numbers are right-aligned in the cell.
        tf.setHorizontalAlignment(JTextField.RIGHT);
        return tf;
    }
}
