/*
 * Renders Boolean values in table cells. As text, it uses the localized "True" and "False" entries
 * of the client resource bundle. As a component, it uses a reused centered checkbox. Hidden fields
 * show "*****" as text and an empty label as a component.
 */
package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.EnvironmentI;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.ui.table.impl.LayerRecordTableModelImpl;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Boolean field for table model
 */
public class BooleanField extends PlaantTableFieldRenderer
{

   /**
    * for resource bundle
    */
   private ResourceBundle bundle;
   
   /**
    * Loads the client resource bundle for the environment's locale once, when the field is
    * created.
    */
   public BooleanField(Environment environment) {
      this.environment = environment;
      bundle = ResourceBundle.getBundle(environment.getClientBundleName(), environment.getLocale());
   }

   public static String getTextValue(DbField dbField, FieldConnector fc, EnvironmentI env) {
      return getTextValueH(dbField, fc, env);
   }
   
   public static String getTextValue(DbFieldComponent comp, FieldConnector fc, EnvironmentI env) {
      return getTextValueH(comp, fc, env);
   }
   
   /**
    * The connector value is cast to Boolean. A null connector or value returns null before the
    * hidden check. The bundle is looked up again on every call using the environment passed in.
    */
   private static String getTextValueH(Object comp, FieldConnector fc, EnvironmentI env) {
      Boolean value = fc != null ? (Boolean)fc.getValue() : null;
 	  if (value == null)
 	     return null;
      if (SecurityApplication.isStateDependentHidden(fc)) {
         return "*****";  
      }
 	  ResourceBundle bundle = ResourceBundle.getBundle(env.getClientBundleName(), env.getLocale());
      String retVal = null;
 	  if (value.booleanValue()) {
 	     retVal = ResourceBundleHelper.getString(bundle, "True");
 	  } else {
 	     retVal = ResourceBundleHelper.getString(bundle, "False");
 	  }
      return retVal;
   }
   
   /**
    * One checkbox is reused for every cell this renderer draws.
    */
   private JCheckBox cb = new JCheckBox();
   
   public JComponent getVisualComponent(DbField dbField, FieldConnector fc) {
      if (fc instanceof LoadingFieldConnector)
         return LayerRecordTableModelImpl.LOADING_COMPONENT;
      
      Boolean value = fc != null ? (Boolean)fc.getValue() : null;
      
      // Cleared first because the checkbox is reused; a null value therefore shows as unchecked.
      cb.setSelected(false);
      if (value != null && value.booleanValue()) {
         cb.setSelected(true);
      }
      cb.setHorizontalAlignment(SwingConstants.CENTER);
      // A hidden field gets a new empty label, so no checked state is shown at all.
      if (SecurityApplication.isStateDependentHidden(fc))
         return new JLabel();
      return cb;
   }
   
   
}
