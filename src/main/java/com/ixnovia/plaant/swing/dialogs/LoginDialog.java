/*
 * Shows a modal login window that collects a user name, a password and a "change password after
 * login" choice, and hands them back through public fields. The constructor builds the component
 * tree through init and places the outer vertical panel in the content pane. Show packs the
 * window, centers it on screen and focuses the user field. Because the dialog is modal, the
 * caller's show call returns only after OK hides the window; the caller then reads isOK, userName,
 * userPassword and changePswAfterLogin. Cancel ends the whole process instead of returning.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.PlaantPanel;
import com.ixnovia.util.Log;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginDialog extends JDialog {

    /**
     * Stays false unless OKAction runs or setIsOK sets it, so callers can tell a confirmed login
     * from a closed window.
     */
    public boolean isOK = false;
    public String userName;
    public String userPassword;
    public boolean changePswAfterLogin;
    private JPanel pHoriz;
    private JLabel labelUserName;
    private JLabel labelPassword;
    private JButton jbutok;
    private JButton jbutcancel;
    private JButton jbuthelp;
    private JTextField textUser;
    private JPasswordField textPassword;
    private JCheckBox checkBoxChangePswAfterLogin;
    /**
     * Resolved once per dialog from the environment's client bundle name and the default locale;
     * every label and button text is looked up in it.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Locale.getDefault());

    public LoginDialog(Frame parent) {
        super(parent);
        setTitle(Environment.get().getApplicationName());
        setResizable(false);
        setModal(true);

        setLocationRelativeTo(parent);
        try {
            // Failures in init are logged and construction continues, so the dialog may still open
            // with whatever components were added before the failure.
            init();
        } catch (Exception e) {
            Log.err(e);
        }

        getContentPane().add(pHoriz, BorderLayout.CENTER);
    }

    public void setIsOK(boolean isOK) {
        this.isOK = isOK;
    }

    /**
     * Needs the checkbox created by init, which the constructor guarantees; OKAction later
     * overwrites the field from the checkbox state.
     */
    public void setChangePswAfterLogin(boolean val) {
        changePswAfterLogin = val;
        checkBoxChangePswAfterLogin.setSelected(val);
    }

    /**
     * Builds three stacked rows with 10 px empty borders: the logo, then a label column and a
     * field column 20 px apart, then the button row.
     */
    public void init() {
        pHoriz = new JPanel();
        pHoriz.setLayout(new BoxLayout(pHoriz, BoxLayout.Y_AXIS));

        JPanel pHorizHor = new JPanel();
        pHorizHor.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel pHorizDol = new JPanel();
        pHorizDol.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        pHorizHor.setLayout(new BoxLayout(pHorizHor, BoxLayout.X_AXIS));
        pHorizDol.setLayout(new BoxLayout(pHorizDol, BoxLayout.X_AXIS));

        JPanel pVertLevy = new JPanel();
        JPanel pVertPravy = new JPanel();
        pVertLevy.setLayout(new BoxLayout(pVertLevy, BoxLayout.Y_AXIS));
        pVertPravy.setLayout(new BoxLayout(pVertPravy, BoxLayout.Y_AXIS));

        JPanel pVertLevyDol = new JPanel();
        pVertLevyDol.setLayout(new BoxLayout(pVertLevyDol, BoxLayout.X_AXIS));

        // PLAANT Logo
        JLabel logo = new JLabel(PlaantPanel.getAppLogo());
        logo.setAlignmentX(Component.LEFT_ALIGNMENT);
        pHoriz.add(logo);
        pHoriz.add(Box.createRigidArea(new Dimension(0, 10)));

        // Login edit fields

        pHorizHor.setAlignmentX(Component.LEFT_ALIGNMENT);
        pHoriz.add(pHorizHor);
        pHorizDol.setAlignmentX(Component.LEFT_ALIGNMENT);
        pHoriz.add(pHorizDol);
        pHorizHor.add(pVertLevy);
        pHorizHor.add(Box.createRigidArea(new Dimension(20, 2)));
        pHorizHor.add(pVertPravy);

        pHorizDol.add(pVertLevyDol);

        // Buttons
        jbutok = new JButton(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonOK")));
        jbutok.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonOK")));
        // Pressing Enter anywhere in the dialog fires OKAction.
        getRootPane().setDefaultButton(jbutok);
        jbutok.addActionListener(new OKAction());
        jbutcancel = new JButton(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
        jbutcancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
        jbutcancel.addActionListener(new CancelAction());
        jbuthelp = new JButton(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonHelp")));
        jbuthelp.addActionListener(new HelpAction());
        //vytvorit zobrazeni tlacitek
        pVertLevyDol.add(Box.createHorizontalGlue());
        pVertLevyDol.add(jbutok);
        pVertLevyDol.add(Box.createRigidArea(new Dimension(10, 0)));
        pVertLevyDol.add(jbutcancel);

        //label u
        labelUserName = new JLabel(ResourceBundleHelper.getString(bundle, "UserName"));
        pVertLevy.add(labelUserName);
        //textfield u

        textUser = new JTextField("", 8);
        // Pre-fills the field from the plaant.default.user system property, or leaves it empty
        // when the property is unset.
        textUser.setText(System.getProperty("plaant.default.user", ""));
        pVertPravy.add(textUser);

        //label p
        labelPassword = new JLabel(ResourceBundleHelper.getString(bundle, "Password"));
        pVertLevy.add(labelPassword);

        //textfield p
        textPassword = new JPasswordField("", 8);
        textPassword.setText(System.getProperty("plaant.default.password", ""));
        pVertPravy.add(textPassword);
        checkBoxChangePswAfterLogin = new JCheckBox(ResourceBundleHelper.getString(bundle, "ChangePasswordAfterLogin"));
        // The blank label gives the left column a row beside the checkbox, so the labels stay
        // level with their fields.
        pVertLevy.add(new JLabel(" "));
        pVertPravy.add(checkBoxChangePswAfterLogin);
    }

    // Packs the dialog and centers it on the screen before showing it
    public void show() {
        super.pack();
        Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension thDim = super.getSize();
        // Centers the packed size on the screen; for example, a 1920x1080 screen and a 300x200
        // dialog give the location (810, 440).
        super.setLocation(scrDim.width / 2 - thDim.width / 2, scrDim.height / 2 - thDim.height / 2);
        textUser.requestFocus();
        super.show();
    }

    class OKAction implements ActionListener {
        private char cPass[];

        public void actionPerformed(ActionEvent ae) {
            // Copies the entered values into the public fields before hiding, so they are readable
            // after the modal show returns.
            userName = textUser.getText();
            userPassword = "";
            try {
                // Appends the password characters one at a time; if this throws, the error is
                // logged at debug level and userPassword keeps the characters gathered so far, or
                // stays empty.
                char[] cPass = textPassword.getPassword();
                for (int i = 0; i < cPass.length; i++)
                    userPassword += cPass[i];
            } catch (Exception e) {
                Log.deb(e.toString());
            }
            isOK = true;
            changePswAfterLogin=checkBoxChangePswAfterLogin.isSelected();
            // Hiding the modal dialog lets the caller's blocked show call return.
            setVisible(false);
        }

    }

    class CancelAction implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Ends the JVM with status -1 rather than returning to the caller, so isOK is never
            // read after a cancel.
            System.exit(-1);
        }
    }

    class HelpAction implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
        }

    }
}
