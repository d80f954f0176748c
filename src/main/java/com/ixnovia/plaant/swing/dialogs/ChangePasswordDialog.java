/*
 * Modal dialog that asks for a new password twice and returns it to the caller through public
 * state. The constructor builds the help panel and the form through init, places them in the
 * content pane and binds Escape to closing. The show override packs the dialog, centres it on the
 * screen and focuses the first field. OK accepts only a non-empty password that matches its
 * repetition; otherwise it shows an error and leaves the dialog open. Callers should check isOK
 * before reading getNewPassword.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.Log;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class ChangePasswordDialog extends JDialog {
   /**
    * Set to true only by OKAction after both checks pass; Cancel and Escape set it to false.
    */
   public boolean   isOK = false;
   /**
    * OKAction resets this to an empty string at the start of every press, so a rejected attempt
    * also overwrites it; it is only meaningful when isOK is true.
    */
   public String    userPassword;
   private JPanel pHoriz;
   private JPanel pHelp;
   private JLabel labelPassword;
   private JLabel labelPasswordAgain;
   private JButton      butOk;
   private JButton      butCancel;
   private JButton      butHelp;
   private JPasswordField fldPassword;
   private JPasswordField fldPasswordAgain;
   /**
    * Resolved during field initialisation, before the constructor body runs, so init can already
    * read its labels from it.
    */
   private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

   public ChangePasswordDialog(Frame parent) {
      super(parent);
      setModal(true);
      setTitle(Environment.get().getApplicationName());
      setResizable(false);
      // This position is replaced when show() packs the dialog and centres it on the screen.
      setLocationRelativeTo(parent);

      // inicializuj standardni komponenty
      try {
         // Any exception from init is logged and construction continues.
         init();
      }
      catch(Exception e) {
         Log.err(e);
      }
      
      getContentPane().add(pHelp, BorderLayout.NORTH);
      getContentPane().add(pHoriz, BorderLayout.CENTER);
      
      // The Escape key is bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so it works
      // whichever field has focus, and it acts like Cancel.
      KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
      Action escapeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          isOK = false;
          setVisible(false);
        }
      };
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
      getRootPane().getActionMap().put("ESCAPE", escapeAction);
   }
   
   /**
    * Lets a caller reset the flag before showing the same dialog again.
    */
   public void  setIsOK(boolean isOK)    { this.isOK = isOK; }
   public String getNewPassword()         { return userPassword; }
   
   /**
    * Labels go in a left column and password fields in a right column, separated by a 20-pixel
    * gap. Below them, OK and Cancel sit in a row indented by 85 pixels.
    */
   public void init() {
      pHelp = new JPanel(new GridLayout(2,1));
      JLabel labelHelp1 = new JLabel(ResourceBundleHelper.getString(bundle,"ChangePasswordHlp1"));
      JLabel  labelHelp2 = new JLabel(ResourceBundleHelper.getString(bundle,"ChangePasswordHlp2"));
      pHelp.add(labelHelp1);
      pHelp.add(labelHelp2);
     
      pHoriz = new JPanel();
      pHoriz.setLayout(new BoxLayout(pHoriz, BoxLayout.Y_AXIS));
      JPanel pHorizHor = new JPanel();
      JPanel pHorizDol = new JPanel();
      pHorizHor.setLayout(new BoxLayout(pHorizHor, BoxLayout.X_AXIS));
      pHorizDol.setLayout(new BoxLayout(pHorizDol, BoxLayout.X_AXIS));
      JPanel pVertLevy     = new JPanel();
      JPanel pVertPravy    = new JPanel();
      pVertLevy.setLayout(new BoxLayout(pVertLevy, BoxLayout.Y_AXIS));
      pVertPravy.setLayout(new BoxLayout(pVertPravy, BoxLayout.Y_AXIS));
      JPanel pVertLevyDol = new JPanel();
      pVertLevyDol.setLayout(new BoxLayout(pVertLevyDol, BoxLayout.X_AXIS));
      pHoriz.add(pHorizHor);
      pHoriz.add(pHorizDol);
      pHorizHor.add(pVertLevy);
      pHorizHor.add(Box.createRigidArea(new Dimension(20,2)));
      pHorizHor.add(pVertPravy);
      pHorizDol.add(pVertLevyDol);


      butOk = new JButton(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle,"ButtonOK")));
      butOk.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle,"ButtonOK")));
      // Enter anywhere in the dialog triggers OK and therefore the validation.
      getRootPane().setDefaultButton(butOk);
      butOk.addActionListener(new OKAction());
      butCancel = new JButton(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle,"ButtonCancel")));
      butCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle,"ButtonCancel")));
      butCancel.addActionListener(new CancelAction());
      butHelp = new JButton(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle,"ButtonHelp")));
      butHelp.addActionListener(new HelpAction());
      pVertLevyDol.add(Box.createRigidArea(new Dimension(85,0)));
      pVertLevyDol.add(butOk);
      pVertLevyDol.add(butCancel);
    
      labelPassword = new JLabel(ResourceBundleHelper.getString(bundle,"NewPassword"), SwingConstants.RIGHT);
      pVertLevy.add(labelPassword);
      fldPassword = new JPasswordField("", 15);
      pVertPravy.add(fldPassword);
      
      labelPasswordAgain = new JLabel(ResourceBundleHelper.getString(bundle,"RepeatPassword"), SwingConstants.RIGHT);
      pVertLevy.add(labelPasswordAgain);
      fldPasswordAgain = new JPasswordField("", 15);
      pVertPravy.add(fldPasswordAgain);
   }
   
   @Override
   public void show() {
      // The dialog must be packed before getSize, or the centring would use an unset size; for a
      // 1920x1080 screen and a 300x120 dialog, the location is 810,480.
      super.pack();
      java.awt.Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize();
      java.awt.Dimension thDim = super.getSize();
      super.setLocation(scrDim.width/2 - thDim.width/2, scrDim.height/2 - thDim.height/2);
      fldPassword.requestFocus();
      super.show();
   }
   
   /**
    * Copies each field's characters into a String and then validates them in order: an empty
    * password gives Msg0015, and a mismatch gives Msg0016. For example, "abc" and "abd" show the
    * mismatch error, move focus to the repeat field and keep the dialog open.
    */
   class OKAction implements ActionListener {
      private char password[];
      
      public void actionPerformed(ActionEvent event) {
         userPassword = "";
         String userPasswordAgain = "";
         try {
            char[] password = fldPassword.getPassword();
            for (int i = 0; i < password.length; i++)
               userPassword += password[i];
            password = fldPasswordAgain.getPassword();
            for (int i = 0; i < password.length; i++)
               userPasswordAgain += password[i];
         }
         catch(Exception e) {
            // A failure is only logged at debug level; the strings keep whatever was collected, so
            // an empty result is then reported as a missing password.
            Log.deb(e.toString());
         }
         if(userPassword.equals("")) { MessageDialog.error(ResourceBundleHelper.getString(bundle, "Msg0015"), ChangePasswordDialog.this); fldPassword.requestFocus(); }
         else if(!userPassword.equals(userPasswordAgain)) { MessageDialog.error(ResourceBundleHelper.getString(bundle, "Msg0016"), ChangePasswordDialog.this); fldPasswordAgain.requestFocus(); }
         else {isOK = true; setVisible(false);}
      }
   }

   /**
    * Same effect as Escape: the dialog is hidden with isOK false.
    */
   class CancelAction implements ActionListener {
      public void actionPerformed(ActionEvent event) {
         isOK = false;
         setVisible(false);
      }
   }
   
   class HelpAction implements ActionListener {
      public void actionPerformed(ActionEvent event) {
            // pozor !!!! pridat napovedu
      }
   }
}
