/*
 * Shows a modal dialog for editing a report header or footer as three parts: left, center and
 * right. Four insert buttons put the placeholders %d, %t, %u and %p at the caret of whichever text
 * field has focus. OK sets isOK to true; Cancel, Escape and closing the window set it to false,
 * and each of them hides the dialog. Because the dialog is modal, setVisible(true) returns only
 * after it is hidden, and the caller can then read isOK and the trimmed texts from the getters.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Окно для ввода элементов шапки и футера отчета.
 *
 */
public class HeaderFooterDialog extends JDialog {
    /**
     * Reflects only the last way the dialog was dismissed. It starts false, so a dialog that was
     * never confirmed reads as cancelled.
     */
    public boolean isOK = false;

    JTextField fLeftText;
    JTextField fCenterText;
    JTextField fRightText;

    JButton fCancel;
    JButton fOK;
    JButton fInsertDate;
    JButton fInsertTime;
    JButton fInsertLogin;
    JButton fInsertPage;

	/**
	 * Built from the client bundle name and locale held by Environment, once per dialog instance,
	 * before the constructor body runs. Every label and button caption is looked up in it.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle( Environment.get().getClientBundleName(), Environment.get().getLocale() );
    
    /**
     * Поле ввода с фиксированной шириной.
     */
    class WideField extends JTextField {
        /**
         * The fixed width in pixels that the field reports, whatever its text.
         */
        int fWidth;

        public WideField(int w) {
            super();
            fWidth = w;
        }

        /**
         * Returning the preferred size as the minimum stops GridBagLayout from shrinking the field
         * below its fixed width when space is short.
         */
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        public Dimension getPreferredSize() {
            // Takes the height from the normal minimum size and overrides only the width, so all
            // three fields share the same 200-pixel width.
            Dimension dim = super.getMinimumSize();
            dim.width = fWidth;
            return dim;
        }
    }

    /**
     * A button that never takes keyboard focus. Clicking it therefore leaves focus in the text
     * field that was being edited, which the insert listener relies on to find its target.
     */
    class InsertButton extends JButton {
        public InsertButton(String title) {
            super(title);
        }

        public boolean isFocusTraversable() {
            return false;
        }

        /**
         * With request-focus disabled, a mouse click does not move focus to the button, so
         * hasFocus still reports the text field.
         */
        public boolean isRequestFocusEnabled() {
            return false;
        }
    }

    /**
     * A null part is shown as an empty field. The title is used as given.
     */
    public HeaderFooterDialog(Frame parent, String title, String left, String center, String right) {
        super(parent, true);
        setTitle(title);
        setResizable(false);
        getContentPane().setLayout(new BorderLayout(0, 0));
        JLabel label;

        JPanel contentPanel = new JPanel();
        contentPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        contentPanel.setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        // The label row uses no fill, so each label keeps its natural size and only its anchor
        // (west, center or east) places it over its field.
        c.fill = GridBagConstraints.NONE;

        label = new JLabel( ResourceBundleHelper.getString(bundle, "Left") );
        c.anchor = GridBagConstraints.WEST;
        contentPanel.add(label, c);

        label = new JLabel( ResourceBundleHelper.getString(bundle, "Center") );
        c.anchor = GridBagConstraints.CENTER;
        contentPanel.add(label, c);

        label = new JLabel( ResourceBundleHelper.getString(bundle, "Right") );
        // REMAINDER on the last label ends the first grid row, so the fields that follow start a
        // new row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        contentPanel.add(label, c);

        c.fill = GridBagConstraints.BOTH;
        // Fields stretch to fill their cells. gridwidth goes back to 1 so the three fields sit
        // side by side, and the last one ends the row again.
        c.gridwidth = 1;
        fLeftText = new WideField(200);
        fLeftText.setText( (left == null) ? "" : left);
        fLeftText.setHorizontalAlignment(SwingConstants.LEFT);
        contentPanel.add(fLeftText, c);

        fCenterText = new WideField(200);
        fCenterText.setText( (center == null) ? "" : center);
        fCenterText.setHorizontalAlignment(SwingConstants.CENTER);
        contentPanel.add(fCenterText, c);

        fRightText = new WideField(200);
        fRightText.setText( (right == null) ? "" : right);
        fRightText.setHorizontalAlignment(SwingConstants.RIGHT);
        c.gridwidth = GridBagConstraints.REMAINDER;
        contentPanel.add(fRightText, c);

        fCancel = new JButton();
        fCancel.setText( ResourceBundleHelper.getString(bundle, "ButtonCancel") );

        fOK = new JButton();
        fOK.setText(ResourceBundleHelper.getString(bundle, "ButtonOK"));

        fInsertDate = new InsertButton( ResourceBundleHelper.getString(bundle, "Date") );
        fInsertTime = new InsertButton( ResourceBundleHelper.getString(bundle, "Time") );
        fInsertLogin = new InsertButton( ResourceBundleHelper.getString(bundle, "User") );
        fInsertPage = new InsertButton( ResourceBundleHelper.getString(bundle, "Page") );

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder( BorderFactory.createEmptyBorder( 0, 10, 10, 10 ) );
        buttonPane.add(fInsertDate);
        buttonPane.add(fInsertTime);
        buttonPane.add(fInsertLogin);
        buttonPane.add(fInsertPage);
        // The glue pushes Cancel and OK to the right edge and keeps the insert buttons at the
        // left.
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(fCancel);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(fOK);

        ActionListener insertAction = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                Object object = e.getSource();
                // Checks the fields in the order left, center, right. When none has focus, the
                // click inserts nothing.
                JTextField focusField =
                    fLeftText.hasFocus() ?
                      fLeftText :
                    fCenterText.hasFocus() ?
                      fCenterText :
                    fRightText.hasFocus() ?
                      fRightText :
                    null;

                // replaceSelection overwrites any selected text, or inserts at the caret when
                // nothing is selected.
                if(focusField != null){
                    if (object == fInsertDate)
                        focusField.replaceSelection("%d");
                    else
                    if (object == fInsertTime)
                        focusField.replaceSelection("%t");
                    else
                    if (object == fInsertLogin)
                        focusField.replaceSelection("%u");
                    else
                    if (object == fInsertPage)
                        focusField.replaceSelection("%p");
                }
            }
        };

        fInsertDate.addActionListener(insertAction);
        fInsertTime.addActionListener(insertAction);
        fInsertLogin.addActionListener(insertAction);
        fInsertPage.addActionListener(insertAction);

        getContentPane().add(contentPanel, "Center");
        getContentPane().add(buttonPane, "South");
        // pack must run before setLocationRelativeTo, so the dialog already has its final size
        // when it is centred on the parent.
        pack();

        setLocationRelativeTo(parent);
        SymWindow aSymWindow = new SymWindow();
        addWindowListener(aSymWindow);
        SymAction aActions = new SymAction();
        fOK.addActionListener(aActions);
        fCancel.addActionListener(aActions);

        // Bound with WHEN_IN_FOCUSED_WINDOW, Escape works whichever component inside the dialog
        // has focus, and it acts the same as closing the window.
        KeyStroke escape =
        	    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        	Action escapeAction = new AbstractAction() {
        	    public void actionPerformed(ActionEvent e) {
        	        doCloseWindow(null);
        	    }
        	};
        	getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        	        .put(escape, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);        
        
    }

    class SymWindow extends WindowAdapter {
        /**
         * Applies the close only when the event comes from this dialog.
         */
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == HeaderFooterDialog.this)
                doCloseWindow(event);
        }
    }

    /**
     * Shared by Escape and the window-close button. Both count as a cancel.
     */
    void doCloseWindow(WindowEvent event) {
        isOK = false;
        setVisible(false);
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == fOK)
                doOK(event);
            else if (object == fCancel)
                doCancel(event);
        }
    }

    void doOK(ActionEvent event) {
        isOK = true;
        setVisible(false);
    }

    void doCancel(ActionEvent event) {
        isOK = false;
        setVisible(false);
    }

    /**
     * Each getter trims leading and trailing whitespace, so a field that holds only spaces returns
     * an empty string.
     */
    public String getLeftPart() {
        return fLeftText.getText().trim();
    }

    public String getRightPart() {
        return fRightText.getText().trim();
    }

    public String getCenterPart() {
        return fCenterText.getText().trim();
    }


}
