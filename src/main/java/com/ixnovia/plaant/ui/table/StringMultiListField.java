/*
 * Shows a multi-valued list field, stored as ";"-separated codes, as the ";"-joined display names
 * of the matching list items. decompressValue splits the stored string. Each piece is then looked
 * up among the list items and replaced by the item's name when found, or by the deprecated prefix
 * plus the piece when not. The static getTextValue does this against a freshly loaded list.
 * getVisualComponent uses a cached combo per list name, adds the joined text to it as one
 * temporary item, selects it to read its name, then removes it again.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class StringMultiListField extends PlaantTableFieldRenderer {

	/**
	 * Static cache of one combo box per list name, shared by all instances; the renderer's
	 * temporary item is the only thing it adds, and it removes that item again within the same
	 * call.
	 */
	private static HashMap lists = new HashMap();

	/**
	 * detach character ( ";" )
	 */
	public static final String DETACH_CHAR = ";";

	EnvironmentI environment;
	
	private static JComboBox getComboForList(String listName) {

		if (!lists.containsKey(listName)) {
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

	/**
	 * Splits a stored multi-value on ";" after trimming the whole string; each piece keeps its own
	 * spaces. Examples: "a;b;c" gives [a, b, c], "a;" gives [a, ""], "a;;b" gives [a, "", b],
	 * null gives an empty list.
	 */
	public static List decompressValue(Object theValue) {
		List theValues = new ArrayList();
		if (theValue == null)
			return theValues;
		
		// Only the ends of the whole string are trimmed, so " a ; b " splits into "a " and " b",
		// and those pieces are compared with list items as they are.
		String multiValue = theValue.toString().trim();

		while (multiValue.indexOf(DETACH_CHAR) >= 0) {
			String firstPart = multiValue.substring(0, multiValue.indexOf(DETACH_CHAR));
			theValues.add(firstPart);
			multiValue = multiValue.substring(multiValue.indexOf(DETACH_CHAR) + 1, multiValue.length());
		}
		// ajout du trailer
		theValues.add(multiValue);
		return theValues;
	}

	public StringMultiListField(EnvironmentI environment) {
		super();
		this.environment = environment;
	}
	
	
    /**
     * Example: with items equal to "A" and "B" and named Alpha and Beta, the stored value "A;X;B"
     * gives "Alpha;" plus the prefix plus "X;Beta", with the prefix taken from env.
     */
    public static String getTextValue(DbField dbField, FieldConnector fc, EnvironmentI env)
    {
        Object value = fc != null ? fc.getValue() : null;
        
        if (value == null)
        	return null;
        else {
            if (SecurityApplication.isStateDependentHidden(fc)) { 
            	return "*****";
            }
            
    		String listName = (String) fc.getProperty("list.name");
    		if (listName == null) 
    			listName = dbField.getListName();

            ListSource ls = new DbListSource(env);
            ListSourceItem[] items = ls.getList(listName);
            String retValue = "";
            
            
            List multiValues = decompressValue(value);

            // firstValue puts ";" before every piece but the first, so matched and unmatched
            // pieces keep their original order and count.
            boolean firstValue = true;
            String deprecatedPrefix = env.getDeprecatedListValuePrefix();
            // on stocke tout avec ses espace en trop pour comparer à la liste
            for (Iterator it = multiValues.iterator(); it.hasNext();) {
				String theValue = (String) it.next();
				boolean set = false;
	            // on construit une liste de valeur copmplète.
	            for (int i=0;i<items.length;i++) {
	            	if (items[i].equals(theValue)) {
	            		if (firstValue)
	            			firstValue = false;
	            		else
	            			retValue += DETACH_CHAR;
	            		
	            		String listValue = items[i].getName();
	            		retValue += listValue; 
	            		set = true;
	            		break;
	            	}
	            }

	            if (!set) {
	            	if (firstValue)
            			firstValue = false;
	            	else
	            		retValue += DETACH_CHAR;
	            	retValue += deprecatedPrefix + theValue;
	            }			
			}
            
            return retValue;
        }
    }	

    private JTextField returnComponent = new JTextField();
	public JComponent getVisualComponent(DbField dbField, FieldConnector fc) {
		if (fc instanceof LoadingFieldConnector)
			return LayerRecordTableModelImpl.LOADING_COMPONENT;
		
		Object value = fc != null ? fc.getValue() : null;
        
		String listName = fc != null ? (String) fc.getProperty("list.name") : null;
		if (listName == null) {
			listName = dbField.getListName();
		}
		JComboBox cf = getComboForList(listName);

		boolean set = false;
		DeprecatedListValue deprValue = null;
		
		// Null, "" and a single space count as empty, clear the selection and give empty text. Any
		// other blank string is split into one empty piece, which is shown as just the prefix
		// unless an item equals "".
		if ((value == null) || value.equals("") || value.equals(" ")) {
			cf.setSelectedIndex(-1);
		}
		else
		{
			// on remet en forme la valeur pour avoir la liste et sa présentation.
            String retValue = "";
            
            List multiValues = decompressValue(value);

            boolean firstValue = true;
            String deprecatedPrefix = environment.getDeprecatedListValuePrefix();
            // on stocke tout avec ses espace en trop pour comparer à la liste
            for (Iterator it = multiValues.iterator(); it.hasNext();) {
				String theValue = (String) it.next();
				set = false;
	            // on construit une liste de valeur copmplète.
	            for (int i=0;i<cf.getItemCount();i++) {
	            	if (((ListValue) cf.getItemAt(i)).equals(theValue)) {
	            		if (firstValue)
	            			firstValue = false;
	            		else
	            			retValue += DETACH_CHAR;
	            		
	            		String listValue = ((ListSourceItem)cf.getItemAt(i)).getName();
	            		retValue += listValue; 
	            		set = true;
	            		break;
	            	}
	            }

	            if (!set) {
	            	if (firstValue)
            			firstValue = false;
	            	else
	            		retValue += DETACH_CHAR;
	            	retValue += deprecatedPrefix + theValue;
	            }			
			}
            
            
            // il faut maintenant ajouter la ligne qui convient au combobox
            // et la préselectioner
            

			deprValue = new DeprecatedListValue(retValue, retValue);
			// Unlike the single-list renderer, the joined text is always added as a new item, even
			// when every piece matched, because no single list item stands for the combination.
			cf.addItem(deprValue);
			cf.setSelectedItem(deprValue);
		}

		String valueCF = null;
		int selIndex = cf.getSelectedIndex();
		valueCF = selIndex != -1 ?
							((ListValue) cf.getSelectedItem()).getName() :
							"";
		// addItem appended the temporary item at the end, so removing the last item restores the
		// shared combo to its list items before the next cell is rendered.
		if (deprValue != null)
			cf.removeItemAt(cf.getItemCount() - 1);

        // Masking happens after the combo work, so hidden values are still looked up, but only
        // "*****" is returned.
        if (SecurityApplication.isStateDependentHidden(fc)) { 
        	returnComponent.setText("*****");
        } else
        	returnComponent.setText(valueCF);
        
        return returnComponent;
	}
	
    /**
     * Always throws; only the DbField overload produces text.
     */
    public static String getTextValue(DbFieldComponent component, FieldConnector value, EnvironmentI environment){
        throw new UnsupportedOperationException("unsupported forever!");
    }
    
}
