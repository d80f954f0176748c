/*
 * Creates the text field for a database field type. Dates and times always get a formatted field
 * with a date or time mask formatter. Strings and numbers get a formatted field only when patterns
 * are given. Passwords get a password field, and every other type gets a plain text field. In
 * formatted fields, a plain DefaultFormatter handles the default and display slots, while the mask
 * formatter handles editing and null values.
 */
package com.ixnovia.plaant.swing.forms;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.ui.formatter.DateMaskFormatter;
import com.ixnovia.plaant.ui.formatter.NumberMaskFormatter;
import com.ixnovia.plaant.ui.formatter.PlaantMaskFormatter;
import com.ixnovia.plaant.ui.formatter.StringMaskFormatter;
import com.ixnovia.plaant.ui.formatter.TimeMaskFormatter;

import javax.swing.JFormattedTextField;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class TextFieldFactory {

    public static JTextField create(Environment env, DbFieldType type, String formatPattern, String formatPatternForInput) {
        // One DefaultFormatter instance is shared by the default and display slots of every
        // formatted field built in this call.
        JFormattedTextField.AbstractFormatter dff = new DefaultFormatter();
        
        // The type is compared with equals, so a null type throws a NullPointerException here.
        if (type.equals(DbFieldType.DATE_TYPE)) {
        	PlaantMaskFormatter editFormatter = new DateMaskFormatter(env,formatPattern,formatPatternForInput);
            JFormattedTextField jtf = new JFormattedTextField(new DefaultFormatterFactory(dff, dff, editFormatter,editFormatter));
            // The font is copied from a fresh JTextField so that formatted fields look the same as
            // plain ones.
            jtf.setFont((new JTextField()).getFont());
            return jtf;
        } else if (type.equals(DbFieldType.TIME_TYPE)) {
        	PlaantMaskFormatter editFormatter = new TimeMaskFormatter(env,formatPattern,formatPatternForInput);
            JFormattedTextField jtf = new JFormattedTextField(new DefaultFormatterFactory(dff, dff, editFormatter,editFormatter));
            jtf.setFont((new JTextField()).getFont());
            return jtf;
        } else if (type.equals(DbFieldType.STRING_TYPE)) {
        	// With no pattern at all, a plain field is returned. With only a display pattern, the
        	// field is formatted but every slot uses the plain formatter, so formatPattern is not
        	// used.
        	if(formatPattern == null && formatPatternForInput == null){
                return new JTextField();
        	}
        	else{
            	JFormattedTextField.AbstractFormatter editFormatter;
        		if(formatPatternForInput != null)
            		editFormatter = new StringMaskFormatter(env,formatPattern,formatPatternForInput);
            	else
            		editFormatter = dff;
            	
                JFormattedTextField jtf = new JFormattedTextField(new DefaultFormatterFactory(dff, dff, editFormatter,editFormatter));
                jtf.setFont((new JTextField()).getFont());
                return jtf;
        	}
        } else if (type.equals(DbFieldType.PASSWORD_TYPE)) {
            return new JPasswordField();
        } else if (type.equals(DbFieldType.NUMERIC_TYPE) || type.equals(DbFieldType.INTEGER_TYPE)) {
        	// Numeric and integer types depend only on the input pattern: without it, a plain
        	// field is returned even when formatPattern is set.
        	if(formatPatternForInput == null){
                return new JTextField();
        	}
        	else{
            	JFormattedTextField.AbstractFormatter editFormatter = new NumberMaskFormatter(env,formatPattern,formatPatternForInput);
                JFormattedTextField jtf = new JFormattedTextField(new DefaultFormatterFactory(dff, dff, editFormatter,editFormatter));
                jtf.setFont((new JTextField()).getFont());
                return jtf;
        	}
            
        } else {
            return new JTextField();
            
        }
    }
}
