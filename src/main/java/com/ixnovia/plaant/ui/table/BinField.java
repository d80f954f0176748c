/*
 * Renders binary or file values in table cells. A BinaryData value shows its name and any other
 * value shows its toString, in one reused text field. When SecurityApplication reports the field
 * as state-dependent hidden, "*****" is shown instead. The static getTextValue overloads produce
 * the same text without a component and ignore their field and environment arguments.
 */
package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.EnvironmentI;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.ui.table.impl.LayerRecordTableModelImpl;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * BinField um Dateien oder BinData Objekte anzuzeigen
 * 
 * @see com.ixnovia.plaant.desk.BinaryData
 */
public class BinField extends PlaantTableFieldRenderer
{

   /**
    * The environment argument is not stored by this constructor.
    */
   public BinField(EnvironmentI environment) {
	}

   public static String getTextValue(DbField dbField, FieldConnector fc, EnvironmentI env) {
      return getTextValueH(fc);
   }
   
   public static String getTextValue(DbFieldComponent comp, FieldConnector fc,
         EnvironmentI env) 
   {
      return getTextValueH(fc);
   }

   /**
    * A null connector or value returns null before the hidden check, so an empty hidden field
    * still yields null rather than "*****".
    */
   private static String getTextValueH(FieldConnector fc) {
      Object value = fc != null ? fc.getValue() : null;
      if (value == null)
         return null;
      if (SecurityApplication.isStateDependentHidden(fc)) {
         return "*****";  
      }
      String retVal = null;
      if (value instanceof BinaryData)
         retVal = ((BinaryData) value).getName();
      else
         retVal = value.toString();
      return retVal;
   }
   
   /**
    * One text field is shared by every getVisualComponent call, and each call overwrites its text.
    */
   private JTextField lb = new JTextField();
   
   public JComponent getVisualComponent(DbField dbField, FieldConnector fc) 
   {
      // A connector that is still loading gets the table model's shared loading placeholder
      // instead of a value.
      if (fc instanceof LoadingFieldConnector)
         return LayerRecordTableModelImpl.LOADING_COMPONENT;
      Object value = fc != null ? fc.getValue() : null;
      String binInText = "";
	   if (value instanceof BinaryData)
	      binInText = ((BinaryData)value).getName();
	   else
	      binInText = (value == null) ? "" : value.toString();
	   if (SecurityApplication.isStateDependentHidden(fc))
	      lb.setText("*****");
	   else
         lb.setText(binInText);
      return lb;
   }

}
