/*
 * A Swing text document that binds one text component to one field of the record that a
 * ScreenForm's record mediator currently shows. The component is read from the document property
 * "guiObject", so that property, the DbFieldComponent and the Formatter must all be set before
 * values are shown or typed. When the record is activated or modified, the RefreshListener sets
 * the component's editable state and loads the field value as formatted text. insertString rejects
 * typed text that the formatter cannot parse. When focus leaves an edited field, the Verify input
 * verifier parses the text, saves it into the field connector and notifies the form. Reference
 * fields keep their value as a ReferenceValue under the "ref" property of a master field connector
 * instead of writing their own connector.
 */
package com.ixnovia.plaant.swing.model;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.desk.ReferenceValue;
import com.ixnovia.plaant.swing.FieldConnectorModel;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.plaant.ui.formatter.FormattingException;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.util.Log;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Acts as the document model and also as the key and focus listener of the same text component, so
 * all of the edit state below belongs to that one component.
 */
public class DocumentImpl extends PlainDocument implements FieldConnectorModel, KeyListener, FocusListener {
   /**
    * The form supplies the record mediator used by every load, save and focus handler, so those
    * handlers need it to be set.
    */
   protected transient ScreenForm form;
   protected String               fieldId;
   /**
    * Set by keyTyped or by Delete and cleared by load. While it is false, Verify lets focus go
    * without parsing or saving.
    */
   protected boolean              updated;
   /**
    * When true, values are read from and written to a ReferenceValue on the master field connector
    * rather than this field's own connector.
    */
   protected boolean              isReference;
   protected Formatter formatter;
   protected DbFieldComponent component;

   /**
    * Added to the record mediator on plug and removed on unplug, so refreshes only arrive while a
    * mediator is plugged.
    */
   private transient RefreshListener ctrlListener;
   /**
    * Resolved once for each instance from the environment's client bundle name and locale. It
    * supplies parse messages such as Msg0004 and Msg0053.
    */
   private                  java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle(Environment.get().getClientBundleName(),Environment.get().getLocale());


   public DocumentImpl()
   {
      ctrlListener = new RefreshListener();
   }

   public DocumentImpl(AbstractDocument.Content content)
   {
      super(content);
      ctrlListener = new RefreshListener();
   }

   /**
    * A null form is rejected here, unlike setScreenForm, which accepts null.
    */
   public DocumentImpl(ScreenForm form)
   {
      this();
      if (form != null)
         setScreenForm(form);
      else
         throw new IllegalArgumentException("controller must be specified here");
   }

   public DocumentImpl(ScreenForm form, String fieldId)
   {
      this(form);
      setFieldId(fieldId);
   }

   public void setReferece(boolean isRef) {
      this.isReference = isRef;
   }

   /**
    * Registering as plug listener is what later triggers mediatorPlugged and mediatorUnplugged. A
    * null form is stored but never registered.
    */
   public void setScreenForm(ScreenForm frm)
   {

      if(frm != null) {
         frm.addPlugListener(this);
      }
      this.form = frm;
   }

   /**
    * Passes hasFocus so that a focused field gets the editing format and an unfocused one the
    * display format. The caret is reset to 0 so the start of the text shows.
    */
   public void setValue(Object value)
   {
      JTextComponent txf = (JTextComponent)getProperty("guiObject");
      String fieldText = formatter.format( value,component,Environment.get().getLocale(),hasFocus );
      if( txf instanceof JFormattedTextField)
      {
        JFormattedTextField ftf = (JFormattedTextField)txf;
        ftf.setValue(fieldText);
      }
      else setText(fieldText);
      txf.setCaretPosition(0);
   }

   /**
    * Installs the verifier that saves on focus loss, so the guiObject property must already hold
    * the component.
    */
   public void setFormatter(Formatter formatter){
      this.formatter=formatter;

      JComponent txf = (JComponent)getProperty("guiObject");

      txf.setInputVerifier( new Verify() );
   }

   /**
    * Validates by building the text that would result from the insertion. For example, inserting
    * "5" at offset 2 of "12" checks "125". A failed check throws BadLocationException, so the
    * document stays unchanged.
    */
   public void insertString(int offset, String text, AttributeSet attributes)
          throws BadLocationException
   {
      boolean ok = true;
      try
      {
         JComponent txf = (JComponent) getProperty("guiObject");
         // Formatted text fields skip every check here; their content is only checked through
         // commitEdit in getValue.
         if (txf instanceof javax.swing.JFormattedTextField)
         {
            // TODO see if any other parseing verification may be useful
         } else {
            // Field types other than string, numeric, double and integer are inserted without any
            // check.
            if( component.getFieldType().equals( DbFieldType.STRING_TYPE ) ){
                // Empty insertions are not parsed, so clearing the field through setText("") never
                // fails here.
                if(!text.equals("")){
                    formatter.parse(this.getText(0,offset) + text + this.getText(offset,this.getLength()-offset),component,Environment.get().getLocale(),bundle );
                }
            }
            else if( component.getFieldType().equals( DbFieldType.NUMERIC_TYPE ) ||
                    component.getFieldType().equals( DbFieldType.DOUBLE_TYPE ) ||
                    component.getFieldType().equals( DbFieldType.INTEGER_TYPE ) )  {
                // A lone "-" typed into an empty document is let through without parsing, because
                // "-" alone cannot be parsed as a number yet.
                if( !(this.getLength()==0 && text.equals("-") )) {
                    for(int i= 0; i<text.length(); i++){
                        char chr = text.charAt(i);
                        // Only digits, '.', ',' and a leading '-' pass. For example, "1a" fails on
                        // 'a' before parseNumber is called.
                        if(Character.isDigit(chr) || chr == '.' || chr==',' || (chr=='-' && offset==0 && i==0) ) ok = true;
                        else {
                            ok = false;
                            break;
                        }
                    }
                    // The whole candidate text is parsed with the input pattern, precision and
                    // scale. Any ParseException or FormattingException it throws rejects the
                    // insertion.
                    if(ok){
                        ((GenericFormatter)formatter).parseNumber(getText( 0,offset)+ text + getText(offset,getLength()-offset), component.getFormatPatternForInput() ,Environment.get().getLocale(),component.getPrecision(),component.getScale() );
                    }
                }
            }
         }
      } catch (FormattingException e)
      {
         ok = false;
      } catch (ParseException e){
         ok = false;
      }
      // At this point ok is false only if a character failed the filter or a parse threw.
      if (ok)
         super.insertString(offset, text, attributes);
      else
         throw new BadLocationException("Insertion exceeds max size of document", offset);
   }

   public ScreenForm getScreenForm()
   {
      return form;
   }

   public String getFieldId()
   {
      return fieldId;
   }

   /**
    * A JFormattedTextField is committed first so that its edited text becomes its value, which is
    * then cast to String. ParseException is turned into a FormattingException carrying the Msg0004
    * text.
    */
   public Object getValue() throws FormattingException
   {
      try
      {
         String fieldText;
         JTextComponent txf = (JTextComponent) getProperty("guiObject");
         if (txf instanceof javax.swing.JFormattedTextField)
         {
            JFormattedTextField ftf = (JFormattedTextField) txf;
            ftf.commitEdit();
            fieldText = (String)ftf.getValue();
         }
         else fieldText = this.getText(0,this.getLength());
         return formatter.parse( fieldText,component,Environment.get().getLocale(),bundle );
      } catch (FormattingException ex)
      {
         throw ex;
      } catch(ParseException ex){
        throw new FormattingException(bundle.getString("Msg0004"));
      }
      catch (BadLocationException ex)
      {
         Log.err(ex);
         throw new FormattingException(ex.toString());
      }
   }

   public Formatter getFormatter()
   {
      return formatter;
   }

   /**
    * verify always returns true, so shouldYieldFocus alone decides whether focus may leave and
    * whether the value is saved.
    */
   private class Verify extends InputVerifier {
        @Override
        public boolean shouldYieldFocus(JComponent input){
            if(updated==false) return true;
            try
            {
                // The connector is fetched before parsing because the reference branch below needs
                // it.
                RecordConnector rc = form.getRecordMediator().getRecordConnector();
                Object val = null;
                try
                {
                   val = getValue();
                } catch (FormattingException ex)
                {
                   LayerManagerController lmc = LayerManagerController.get();
                   // The verifier is removed while the modal dialog shows so focus changes caused
                   // by the dialog do not run it again. It is put back at the end of this block.
                   input.setInputVerifier(null);
                   // errorMode makes focusGained and focusLost skip reformatting, so the rejected
                   // text stays visible for correction.
                   errorMode = true;
                   MessageDialog dlog = new MessageDialog( ex.getMessage()+". "+bundle.getString("Msg0053"),MessageDialog.ERROR_MSG,MessageDialog.YES_NO,lmc.getMainFrame()  );
                   dlog.show();
                   // Only "yes" reloads the stored value and clears errorMode. Any other reply
                   // leaves the typed text and errorMode in place until a later save or reload.
                   if(dlog.reply().equals("yes")){
                     try
                     {
                       errorMode=false;
                       load(form.getRecordMediator().getRecordConnector().getFieldConnector(fieldId));
                     } catch (RecordNotFoundException e)
                     {
                       throw new RuntimeException(e);
                     }
                   }
                   // Returning false keeps focus in the field even after the stored value has been
                   // reloaded.
                   input.setInputVerifier(this);
                   return false;
                }
                // Reference fields store their parsed value on the master connector. save then
                // skips writing this field's own connector, and load and the focus handlers read
                // the value back from there.
                if(isReference){
                   // The master id is the part of fieldId before the first '.', for example
                   // "customer" from "customer.name". fieldId must contain a '.', or substring
                   // throws.
                   String firstPart = fieldId.substring(0, fieldId.indexOf("."));
                   ReferenceValue refVal = new ReferenceValue(fieldId, val);
                   FieldConnector fcMaster = rc.getFieldConnector(firstPart);
                   fcMaster.putProperty("ref", refVal);
                }
                // save reloads the field for non-reference fields, which also clears updated.
                save(val);
                errorMode = false;
                return true;
            }catch(RecordNotFoundException e){
              throw new RuntimeException(e);
            }
        }

        @Override
        public boolean verify(JComponent input){
            return true;
        }
   }

   /**
    * Called through the plug listener registered in setScreenForm.
    */
   public void mediatorPlugged()
   {
      form.getRecordMediator().addRecordMediatorListener(ctrlListener);
   }

   public void mediatorUnplugged()
   {
       form.getRecordMediator().removeRecordMediatorListener(ctrlListener);
   }

   /**
    * A null id is rejected because every lookup below uses fieldId as the connector key.
    */
   protected void setFieldId(String fieldId)
   {
      if (fieldId != null)
         this.fieldId = fieldId;
      else
         throw new IllegalArgumentException("field must be specified here");
   }

   /**
    * Without a form this does nothing. A null connector loads null, and the formatter decides how
    * null is shown.
    */
   protected void load(FieldConnector fc)
   {
      try
      {
         if (form == null){
            return;
         }
         RecordMediator md = form.getRecordMediator();
         Object o = null;
         if (fc != null) {
            o = fc.getValue ();
         }

         // The stored reference overrides the connector value only when its reference field name
         // equals this fieldId, so a ReferenceValue left by a sibling field is ignored.
         if(isReference) {
            String firstPart = fieldId.substring(0, fieldId.indexOf("."));
            FieldConnector fcMaster = md.getRecordConnector().getFieldConnector(firstPart);
            ReferenceValue refVal = (ReferenceValue)fcMaster.getProperty("ref");
            if(refVal!=null && refVal.getReferenceFieldName ().equals(fieldId)){
                  o = refVal.getValue();
            }
         }
         setValue(o);
         // Resetting both flags means a reload discards any pending edit and any error state.
         updated = false;
         errorMode = false;
      } catch (RecordNotFoundException e)
      {
         throw new RuntimeException(e);
      }
   }

   /**
    * For non-reference fields the value is written and then reloaded, so the field shows the
    * stored value in its formatted form. Reference fields only refresh the table model and notify
    * the form.
    */
   protected void save(Object value)
   {
      try
      {
         RecordMediator rm = form.getRecordMediator();
         RecordConnector rc = rm.getRecordConnector();

         Log.deb("Save(" + fieldId + "=" + value + ")");
         if(!isReference){
            rc.getFieldConnector(fieldId).setValue(value);
            load( rc.getFieldConnector(fieldId) );
         }
         rm.getRecordTableModel().update(rc);
         // save passes 1 to fieldChanged, while the key handlers pass 0 for an edit still in
         // progress.
         form.fieldChanged( fieldId,(byte) 1 );
      } catch (RecordNotFoundException e)
      {
         throw new RuntimeException(e);
      }
   }


   /**
    * Replaces the whole content through the overridden insertString, so the same input checks
    * apply. A rejection is logged and turned into InternalError.
    */
   private void setText(String text)
   {
      try
      {
         remove( 0,getLength());
         insertString( 0,text,null );
      } catch (BadLocationException ex)
      {
         Log.err(ex);
         throw new InternalError();
      }
   }

   /**
    * Returns false when the field is hidden for the record state, and the callers then skip load
    * so the mask stays in place. Non-computed components are cast to InputBox, so they must be
    * InputBox instances.
    */
   public boolean handleRecordDependentProperties(FieldConnector fc) {
       JTextComponent  jcmp = (JTextComponent)getProperty("guiObject");
              jcmp.setEnabled(true);
              if(component.isComputed()){
                  jcmp.setEditable(false);
              } else if( ((InputBox)component).isReferenced() ){
                if( !((InputBox)component).getFieldPredefinedRepresentation().equals(DbFieldRepresentation.TEXT_FIELD) ) {
                  jcmp.setEditable(false);
                } else jcmp.setEditable(true);
              } else {
                  jcmp.setEditable(true);
              }

              // if the field is hide-state dependent, do not display the field
              if (SecurityApplication.isStateDependentHidden(fc)){
                  jcmp.setEnabled(false);
                  jcmp.setEditable(false);
                  try {
                     // super is called so the mask "*****" bypasses the input checks, which would
                     // reject it for numeric fields.
                     super.remove( 0,getLength());
                     super.insertString( 0,"*****",null );
                  } catch (BadLocationException ex)
                  {
                     Log.err(ex);
                  }
                  return false;
              } else if(!component.isComputed() && !((InputBox)component).isReferenced()){
                if(component.hasEditAccess()){
                  if(SecurityApplication.isStateDependentReadOnly(fc)){
                     jcmp.setEditable(false);
                  }
                } else {
                  jcmp.setEditable(false);
                }
              }
              return true;
        }

   /**
    * Refreshes the field whenever the mediator activates or modifies a record.
    */
   private final class RefreshListener implements RecordMediatorListener
   {
      public void recordActivated(RecordMediatorEvent evt)
      {
         FieldConnector fieldConnector = evt.getRecordConnector().getFieldConnector(getFieldId());
         if(handleRecordDependentProperties(fieldConnector)){
            load(fieldConnector);
         }
      }

      /**
       * Deleting a record needs no handling here.
       */
      public void recordDeleted(RecordMediatorEvent evt)
      {
      }

      /**
       * Returns the bound component only when asked for this field, and null for any other name or
       * for null.
       */
      public JComponent getYourGuiComponent(String fieldName)
      {
         if (fieldName != null && fieldName.equals(getFieldId()))
         {
            return (JComponent) getProperty("guiObject");
         }
         return null;
      }

      public void recordModified(RecordMediatorEvent evt)
      {
         FieldConnector fieldConnector = evt.getRecordConnector().getFieldConnector(getFieldId());
         if(handleRecordDependentProperties(fieldConnector)){
            load(fieldConnector);
         }
      }
   }

   public void setComponent(DbFieldComponent component)
   {
      this.component = component;
   }

   /**
    * Read by setValue to pick the editing or display format.
    */
   boolean hasFocus = false;
   boolean errorMode = false;

   /**
    * Re-reads the stored value, including any reference override, and shows it in the editing
    * format. A JTextField also gets its text selected so typing replaces it.
    */
   public void focusGained(FocusEvent e)
   {
      if(errorMode) return;
      try
      {
         hasFocus=true;
         JTextComponent txf = (JTextComponent) getProperty("guiObject");

         FieldConnector fc = form.getRecordMediator().getRecordConnector ().getFieldConnector(fieldId);
         Object value = fc.getValue();
         if(isReference) {
            String firstPart = fieldId.substring(0, fieldId.indexOf("."));
            FieldConnector fcMaster = form.getRecordMediator ().getRecordConnector ().getFieldConnector(firstPart);
            ReferenceValue refVal = (ReferenceValue)fcMaster.getProperty ("ref");
            if(refVal!=null && refVal.getReferenceFieldName ().equals(fieldId)){
                  value = refVal.getValue();
            }
         }
         if( txf instanceof JFormattedTextField)
         {
            String fieldText = formatter.format( value,component,Environment.get().getLocale(),true );
            JFormattedTextField ftf= (JFormattedTextField)txf;
            ftf.setValue(fieldText);
         } else
         if (txf instanceof JTextField)
         {
            String fieldText = formatter.format( value,component,Environment.get().getLocale(),true );
            JTextField ftf = (JTextField)txf;
            ftf.setText( fieldText );
            ftf.selectAll();
         }
      } catch (RecordNotFoundException ex)
      {
         throw new RuntimeException(ex);
      }
   }

   /**
    * Swing consults the input verifier before focus leaves, so any edit has already been saved
    * when this redisplays the stored value in the display format.
    */
   public void focusLost(FocusEvent e)
   {
      if(errorMode) return;
      hasFocus=false;
      try
      {
         JTextComponent txf = (JTextComponent) getProperty("guiObject");

         FieldConnector fc = form.getRecordMediator().getRecordConnector ().getFieldConnector(fieldId);
         Object value = fc.getValue();
         if(isReference) {
            String firstPart = fieldId.substring(0, fieldId.indexOf("."));
            FieldConnector fcMaster = form.getRecordMediator ().getRecordConnector ().getFieldConnector(firstPart);
            ReferenceValue refVal = (ReferenceValue)fcMaster.getProperty ("ref");
            if(refVal!=null && refVal.getReferenceFieldName ().equals(fieldId)){
                  value = refVal.getValue();
            }
         }
         if( txf instanceof JFormattedTextField)
         {
            String fieldText = formatter.format( value,component,Environment.get().getLocale(), false);
            JFormattedTextField ftf= (JFormattedTextField)txf;
            ftf.setValue(fieldText);;
         } else
         if (txf instanceof JTextField)
         {
            String fieldText = formatter.format( value,component,Environment.get().getLocale(), false);
            JTextField ftf= (JTextField)txf;
            ftf.setText( fieldText );
         }
      } catch (RecordNotFoundException ex)
      {
         throw new RuntimeException(ex);
      }
   }

   /**
    * Only editable fields count as changed. The typed event that follows Escape is ignored so that
    * the reload done in keyPressed is not marked as an edit.
    */
   public void keyTyped(KeyEvent e){
       JTextComponent txf = (JTextComponent) getProperty("guiObject");
       if(!txf.isEditable()) return;
       if(escPressed) {
          escPressed=false;
          return;
       }
       updated = true;
       form.fieldChanged( fieldId,(byte)0 );
   }

   private boolean escPressed=false;

   /**
    * Delete marks the field as changed explicitly. Escape reloads the stored value, which drops
    * the typed text, and sets escPressed so the following keyTyped is ignored.
    */
   public void keyPressed(KeyEvent e){
       JTextComponent txf = (JTextComponent) getProperty("guiObject");
       if(!txf.isEditable()) return;
       try
       {
           if(e.getKeyCode()==KeyEvent.VK_DELETE) {
              updated = true;
              form.fieldChanged( fieldId,(byte)0 );
           } else
           if(e.getKeyCode()==KeyEvent.VK_ESCAPE) {
              load( form.getRecordMediator().getRecordConnector().getFieldConnector(fieldId) );
              escPressed = true;
           }
       } catch (RecordNotFoundException ex)
       {
          throw new RuntimeException(ex);
       }
   }

   /**
    * Key releases need no handling.
    */
   public void keyReleased(KeyEvent e)
   {
   }
}
