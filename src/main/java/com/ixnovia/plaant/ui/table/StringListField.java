/*
 * Shows a list-coded field value as the display name of its matching list item, using a cached
 * combo box per list name to find the match. When the value matches no item, a DeprecatedListValue
 * holding the prefixed value is added to the shared combo only long enough to select it and read
 * its name, then removed. The static getTextValue builds the same text from a freshly loaded list
 * and always applies the environment's prefix, while an instance can switch the prefix off.
 */
package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.EnvironmentI;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DeprecatedListValue;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.swing.forms.DbListSource;
import com.ixnovia.plaant.ui.table.impl.LayerRecordTableModelImpl;

import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class StringListField extends PlaantTableFieldRenderer {

	/**
	 * Maps each list name to a combo box filled once from that list; it is static, so every
	 * instance shares and temporarily changes the same combos.
	 */
	private static HashMap lists = new HashMap();

	private boolean useDeprecatedValuesPrefix = true;

	EnvironmentI environment;
	
	public void setUseDeprecatedValuesPrefix(boolean use) {
		useDeprecatedValuesPrefix = use;
	}
	
	private static JComboBox getComboForList(String listName) {

		if (!lists.containsKey(listName)) {
			// Loaded through Environment.get(), not the instance's environment, and only on the
			// first request for a name; later calls reuse the stored combo.
			ListSource ls = new DbListSource(Environment.get());
			ListSourceItem[] items = ls.getList(listName);

			JComboBox cf = new JComboBox();

			for (int j = 0; j < items.length; j++) {
				cf.addItem(items[j]);
			}
			lists.put(listName, cf);
		}

		return (JComboBox) lists.get(listName);
	}

	public StringListField(EnvironmentI environment) {
		super();
		this.environment = environment;
	}
	
    public static String getTextValue(DbField dbfield, FieldConnector fc, EnvironmentI env)
    {
        Object value = fc != null ? fc.getValue() : null;
        
        if (value == null)
        	return null;
        else {
            if (SecurityApplication.isStateDependentHidden(fc)) { 
            	return "*****";
            }
            
            boolean set = false;
            // The connector's "list.name" property, when set, overrides the list name defined on
            // the field.
            String listName = (String) fc.getProperty("list.name");
    		if (listName == null) 
    			listName = dbfield.getListName();

            ListSource ls = new DbListSource(env);
            ListSourceItem[] items = ls.getList(listName);
            String retVal = "";
            for (int i=0;i<items.length;i++) {
            	if (items[i].equals(value)) {
            		retVal = items[i].getName();
            		set = true;
            		break;
            	}
            }

            // No item equals the value, so it is shown as the prefix plus the raw value; for
            // example, prefix P and value 42 give "P42".
            if (!set) {
            	String deprecatedPrefix = env.getDeprecatedListValuePrefix();
            	retVal = deprecatedPrefix+value.toString();
            }
            return retVal;
        }
    }	
    
    private JTextField returnComponent = new JTextField();
	public JComponent getVisualComponent(DbField dbfield, FieldConnector fc) {
		if (fc instanceof LoadingFieldConnector)
			return LayerRecordTableModelImpl.LOADING_COMPONENT;
		
		Object value = fc != null ? fc.getValue() : null;
        
		// A null connector leaves the list name to the field, and its value is then null, so the
		// combo selection is simply cleared.
		String listName = fc != null ? (String) fc.getProperty("list.name") : null;
		if (listName == null) {
			listName = dbfield.getListName();
		}
		JComboBox cf = getComboForList(listName);

		boolean set = false;
		if (value != null) {
			for (int i = 0; i < cf.getItemCount(); i++) {
				if (((ListValue) cf.getItemAt(i)).equals(value)) {
					cf.setSelectedIndex(i);
					set = true;
					break;
				}
			}

			if (!set) {
				// on va tout simplement rajouter l'ancienne valeur
				// Il ne faut pas l'enregistrer.
				String deprecatedPrefix = "";
				if (useDeprecatedValuesPrefix) {
					deprecatedPrefix = environment.getDeprecatedListValuePrefix();
				}
				String sValue = value.toString();
				// The display name carries the prefix while the item's value stays the raw text,
				// so only the shown text changes.
				DeprecatedListValue deprValue = 
					new DeprecatedListValue(deprecatedPrefix+sValue, sValue);
				cf.addItem(deprValue);
				
				cf.setSelectedItem(deprValue);
			}
		} else {
			cf.setSelectedIndex(-1);
		}

		String valueCF = null;
		int selIndex = cf.getSelectedIndex();
		valueCF = selIndex != -1 
		             ? ((ListValue) cf.getSelectedItem()).getName() 
		             : "";
		// The temporary item is removed at the index where it was selected, leaving the shared
		// combo with only list items for the next cell; without this, every unmatched render would
		// add another entry.
		if (value != null && !set) {
			cf.removeItemAt(selIndex);
		}

        // The mask is applied after the lookup, so the combo is still used for hidden fields, but
        // only "*****" is shown.
        if (SecurityApplication.isStateDependentHidden(fc)) { 
        	returnComponent.setText("*****");
        } else
        	returnComponent.setText(valueCF);
        
        return returnComponent;
	}

    /**
     * The component-based overload always throws, so callers must use the DbField overload.
     */
    public static String getTextValue(DbFieldComponent component, FieldConnector value, EnvironmentI environment){
        throw new UnsupportedOperationException("unsupported forever!");
    }
}
