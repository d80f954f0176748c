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

public class UrlField extends PlaantTableFieldRenderer {

	public UrlField(Environment environment) {
		super();
		this.environment = environment;
	}

	private JTextField tf = new JTextField();
	
    /**
     * The hidden check comes first, so a hidden value is never formatted. The cell shows plain
     * formatted text, not the link.
     */
    public JComponent getVisualComponent(DbField dbf, FieldConnector fc) {

    	if (fc instanceof LoadingFieldConnector)
    		return LayerRecordTableModelImpl.LOADING_COMPONENT;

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
     * Builds an HTML link that opens in a new window, with href and text both set to the escaped
     * value. A null value returns null, not the mask. Example: a"b gives <a target=_blank
     * href="a&quot;b">a&quot;b</a>.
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
            // Escaping once and reusing the result keeps href and link text identical.
            String escaped = escapeHtml(value.toString());
            String retVal = "<a target=_blank href=" + "\"";
            retVal += escaped;
            retVal += "\">";
            retVal += escaped;
            retVal += "</a>";
            return retVal;
        }
    }

    // Escapes markup characters so the value cannot break out of the link.
    private static String escapeHtml(String text)
    {
        // One pass replaces each character at most once, so an existing "&amp;" becomes
        // "&amp;amp;".
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
