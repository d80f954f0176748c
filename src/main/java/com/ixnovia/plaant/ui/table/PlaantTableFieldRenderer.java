package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.EnvironmentI;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;

import javax.swing.JComponent;

/**
 * Definition of a table cell renderer in PLAANT.
 *
 */
public abstract class PlaantTableFieldRenderer {

    /**
     * Number of characters up to which the strings are displayed (in the table cell).
     */
    public final static int STRING_LENGTH = 50;

    /**
     * Three dots which appear in the cell when the string's length exceeds number of
     * characters specified in <code>STRING_LENGTH</code>.
     */
    public final static String STRING_TRAILER = "...";

    /**
     * Field formatter for representation of data in tables.
     */
    protected static Formatter formatter;

    /**
     * Environment to which the field belongs to.
     */
    public Environment environment;

    /**
     * Get cell visual component. The purpose of this method is to return visual
     * component corresponding to the <code>FieldConnector</code>. For example
     * component representing data of StringField will represent data as
     * <code>JTextField</code>. The component itself should be appropriate for
     * using it as cell renderer. The implementation in one subclass itself may
     * or may not reuse components, dependent on performance considerations and
     * code clarity.
     *
     * @param dbField Database field definition of the cell.
     * @param fc Field connector representing data in one cell where the component should be rendered.
     *
     * @return Component for rendering the data inside a table cell.
     */
    public abstract JComponent getVisualComponent(DbField dbField, FieldConnector fc);


    /**
     * Gets the appropriate formatter (when there is no formatter, a new <code>GenericFormatter</code>
     * is created for the current environment).
     *
     * @param env Environment for which a Formatter is needed.
     *
     * @see GenericFormatter
     */
    protected static Formatter getFormatter(EnvironmentI env) {
        // The formatter is static and shared by all renderers in all environments. It is built
        // from the browser of the first environment that asks, and later environments reuse it.
        if (formatter == null) {
            formatter = new GenericFormatter(env.getBrowser());
        }
        return formatter;
    }


    /**
     * Adjusts string field to be truncated to STRING_LENGTH characters (or before the first
     * line break) and appends ... (See STRING_TRAILER field) when it was truncated.
     */
    public static String adjustStringField(String value) {
        boolean cutted = false;
        // Null becomes an empty string, so this never returns null.
        if (value == null) {
            return "";
        }
        // The text is cut at 50 characters first, then at the first newline within what is kept.
        // Example: a 60-character line gives its first 50 characters plus "..." (53 in all), and
        // "ab\ncd" gives "ab...".
        if (value.length() > STRING_LENGTH) {
            value = value.substring(0, STRING_LENGTH);
            cutted = true;
        }
        int newLinePos = value.indexOf("\n");
        // A newline at index 0 is not cut, so "\nabc" is returned unchanged with no trailer.
        if (newLinePos > 0) {
            value = value.substring(0, newLinePos);
            cutted = true;
        }
        if (cutted) {
            value = value + STRING_TRAILER;
        }

        return value;
    }


    /**
     * Get the message text for a field value.
     *
     * @param dbfield Database field definition for which the text is retrived.
     * @param fc FieldConnector for the given field. This field connector is used to retrieve
     *            the value to be rendered as string.
     * @param environment Current environment in which the field is being displayed.
     * @param rc Record connector of the record the field belongs to.
     * @return Text of the message for the given field.
     * @see #getFormattedColumnValue(DbFieldComponent,FieldConnector,EnvironmentI)
     */
    public static String getFormattedColumnValue(DbField dbfield, FieldConnector fc, EnvironmentI environment, RecordConnector rc) {
        // A hidden record or hidden field returns the mask before any lookup, even when the value
        // is null.
        if (SecurityApplication.isStateDependentHidden(rc) || SecurityApplication.isStateDependentHidden(fc)) {
            return "*****";
        }

        // The renderer is chosen by comparing the fully qualified class name, not by instanceof. A
        // renderer class outside this package, or a subclass, matches no branch and yields null.
        Class cls = dbfield.getTableValueRendererClass();
        String packageName = "com.ixnovia.plaant.ui.table.";

        String retVal = null;
        String className = cls.getName();

        if (className.equals(packageName + "StringMultiListField")) {
            retVal = StringMultiListField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "StringListField")) {
            retVal = StringListField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "StringComboEditableField")) {
            retVal = StringComboEditableField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "StringField")) {
            retVal = StringField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "StringAreaField")) {
            retVal = StringAreaField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "IntField")) {
            retVal = IntField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "NumField")) {
            retVal = NumField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "BooleanField")) {
            retVal = BooleanField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "DateField")) {
            retVal = DateField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "TimeField")) {
            retVal = TimeField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "BinField")) {
            retVal = BinField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "UrlField")) {
            retVal = UrlField.getTextValue(dbfield, fc, environment);
        } else if (className.equals(packageName + "PasswordField")) {
            retVal = PasswordField.getTextValue(dbfield, fc, environment);
        }

        return retVal;
    }


    /**
     * Get the message text for a field value.
     *
     * @param comp Database field component of the form for which the text is retrieved.
     * @param fc FieldConnector for the given field. This field connector is used to retrieve
     *            the value to be rendered as string.
     * @param environment Current environment in which the field is being displayed.
     * @return Text of the message for the given field.
     * @see #getFormattedColumnValue(DbField,FieldConnector,EnvironmentI,RecordConnector)
     */
    public static String getFormattedColumnValue(DbFieldComponent comp, FieldConnector fc, EnvironmentI environment) {

        // This overload makes no record or field hidden check. Masking is left to the per-type
        // getTextValue methods.
        Class cls = comp.getTableValueRendererClass();
        String packageName = "com.ixnovia.plaant.ui.table.";

        String retVal = null;
        String className = cls.getName();
        if (className.equals(packageName + "StringMultiListField")) {
            retVal = StringMultiListField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "StringListField")) {
            retVal = StringListField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "StringComboEditableField")) {
            retVal = StringComboEditableField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "StringField")) {
            retVal = StringField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "StringAreaField")) {
            retVal = StringAreaField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "IntField")) {
            retVal = IntField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "NumField")) {
            retVal = NumField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "BooleanField")) {
            retVal = BooleanField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "DateField")) {
            retVal = DateField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "TimeField")) {
            retVal = TimeField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "BinField")) {
            retVal = BinField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "UrlField")) {
            retVal = UrlField.getTextValue(comp, fc, environment);
        } else if (className.equals(packageName + "PasswordField")) {
            retVal = PasswordField.getTextValue(comp, fc, environment);
        }

        // This is null when the renderer class matches none of the names above.
        return retVal;
    }

    /**
     * Array of all PLAANT field renderers.
     */
    public final static Class[] PLAANT_FIELD_RENDERER_CLASSES = {
            BinField.class, TimeField.class, DateField.class, BooleanField.class, NumField.class, IntField.class,
            StringAreaField.class, StringField.class, StringComboEditableField.class, StringListField.class, StringMultiListField.class
    };

}
