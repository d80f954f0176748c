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

public class PasswordField extends PlaantTableFieldRenderer {


    public PasswordField(Environment environment) {
        this.environment = environment;
    }

    /**
     * One text field is reused for every cell this renderer draws.
     */
    private JTextField tf = new JTextField();

    /**
     * @see PlaantTableFieldRenderer#getVisualComponent(DbField, FieldConnector)
     */
    public JComponent getVisualComponent(DbField dbf, FieldConnector fc) {
        // The placeholder check comes first, so a still-loading cell is never formatted.
        if (fc instanceof LoadingFieldConnector) {
            return LayerRecordTableModelImpl.LOADING_COMPONENT;
        }
        // The hidden check precedes reading the value, so the value of a hidden connector is never
        // read here.
        if (SecurityApplication.isStateDependentHidden(fc)) {
            tf.setText("*****");
            return tf;
        }
        Object value = fc == null ? null : fc.getValue();
        if (value != null) {
            tf.setText("*****");
        } else {
            tf.setText("");
        }
        return tf;
    }

    /**
     * Generates masked text representation of password field value from the provided
     * FieldConnector.
     *
     * @param fc
     * @param env Environment in which the field is formatted.
     */
    public static String getTextValue(DbFieldComponent comp, FieldConnector fc, EnvironmentI env) {
        return getTextValueH(comp, fc, env);
    }

    /**
     * Generates masked text representation of password field value from the provided
     * FieldConnector.
     *
     * @param fc
     * @param env Environment in which the field is formatted.
     */
    public static String getTextValue(DbField dbField, FieldConnector fc, EnvironmentI env) {
        return getTextValueH(dbField, fc, env);
    }

    /**
     * Every non-null value maps to the same fixed mask, so neither content nor length shows. A
     * null value stays null, so empty fields can still be told apart.
     */
    private static String getTextValueH(Object comp, FieldConnector fc, EnvironmentI env) {
        Object value = fc == null ? null : fc.getValue();
        if (value == null) {
            return null;
        }
        return "*****";
    }
}
