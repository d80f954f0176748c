/*
 * Renders integer values in table cells through the shared formatter with the environment's
 * locale. getTextValue uses the environment passed in, while getVisualComponent uses the stored
 * one and fills a reused right-aligned text field. Hidden fields show "*****", and loading
 * connectors get the shared loading placeholder.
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

/**
 * Integer field for table model
 */
public class IntField extends PlaantTableFieldRenderer {
   
   public IntField(Environment environment) {
      this.environment = environment;
   }
   
   public static String getTextValue(DbField dbfield, FieldConnector fc, EnvironmentI env) {
      return getTextValueH(dbfield, fc, env);
   }

   public static String getTextValue(DbFieldComponent comp, FieldConnector fc, EnvironmentI env) {
      return getTextValueH(comp, fc, env);
   }
   
   /**
    * A null connector or value returns null before the hidden check. A DbFieldComponent selects
    * the component overload of the formatter, and any other comp is cast to DbField.
    */
   private static String getTextValueH(Object comp, FieldConnector fc, EnvironmentI env) {
      Object value = fc != null ? fc.getValue() : null;
 	  if (value == null)
 	     return null;
      if (SecurityApplication.isStateDependentHidden(fc)) {
         return "*****";  
      }
      String retVal = null;
 	  if (comp instanceof DbFieldComponent) {
 	     retVal = getFormatter(env).format(value, (DbFieldComponent)comp, env.getLocale(), false);
 	  } else {
 	     retVal = getFormatter(env).format(value, (DbField)comp, env.getLocale(), false);
 	  }
      return retVal;
   }
   
   /**
    * One text field is shared by every getVisualComponent call, and each call overwrites its text.
    */
   private JTextField tf = new JTextField();
   
   public JComponent getVisualComponent(DbField dbfield, FieldConnector fc) 
   {
      if (fc instanceof LoadingFieldConnector)
         return LayerRecordTableModelImpl.LOADING_COMPONENT;
      
      Object value = fc != null ? fc.getValue() : null;
      if (value != null) {
         tf.setText(getFormatter(environment).format(value, dbfield, environment.getLocale(), false));
      } else {
         tf.setText("");
      }
      // Overrides the formatted or empty text, so a hidden field shows "*****" even when its value
      // is null.
      if (SecurityApplication.isStateDependentHidden(fc)) {
      	 tf.setText("*****");
      }
      // alignment(center, right or left) of cell values
      tf.setHorizontalAlignment(JTextField.RIGHT);
      return tf;
   }
   
}
