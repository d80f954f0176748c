/*
 * Modal editor for a filter expression, with helpers that insert keywords and column references at
 * the caret. The constructor builds the layout through createContents. The caller shows the dialog
 * and afterwards reads isOK and getText. OK and Cancel only hide the window and set the flag, so
 * the dialog and its text stay readable after it closes. Column choice goes through a
 * ColumnChooserDialog for the desk name.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.FilterExpression;
import com.ixnovia.plaant.swing.actions.DoClickAction;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class FilterExpressionDialog extends JDialog {
    private JButton buttonOK;
    private JButton buttonCancel;
    private JComboBox comboKeywords;
    private JButton buttonColumn;
    private JTextArea editor;
    /**
     * Set by the OK and Cancel actions; it stays false if the window is closed any other way.
     */
    private boolean OK = false;
    /**
     * Passed to ColumnChooserDialog, which offers the columns that can be inserted.
     */
    private String deskName;
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());


    /**
     * text must not be null, because createContents places the caret at its length. showKeywords
     * decides whether the keyword combo is built at all.
     */
    public FilterExpressionDialog(Dialog owner, String text, String deskName, boolean showKeywords) throws HeadlessException {
        super(owner, true);
        setSize(500, 400);
        setLocationRelativeTo(owner);
        this.deskName = deskName;

        setTitle(ResourceBundleHelper.getString(bundle,"ValueEditor"));

        createContents(text, showKeywords);
    }

    private void createContents(String text, boolean showKeywords) {
        getContentPane().setLayout(new BorderLayout());
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.setBorder(BorderFactory.createEtchedBorder());

        if(showKeywords) {
        comboKeywords = new JComboBox();
        // Index 0 is a prompt, not a keyword, and selectKeyword relies on this.
        comboKeywords.addItem(ResourceBundleHelper.getString(bundle,"InsertKeyword"));
        
        Object[] items = FilterExpression.FILTER_EXPRESSION_KEYWORDS;
        for (int i = 0;i < items.length;i++) {
            comboKeywords.addItem(items[i]);
        }
        comboKeywords.setSelectedIndex(0);
        comboKeywords.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Only SELECTED events act, so the DESELECTED event that comes with each change
                // does nothing.
                if (evt.getStateChange() == ItemEvent.SELECTED)
                    selectKeyword();
            }
        });

        bottomPanel.add(comboKeywords);
        }

        buttonColumn = new JButton(new AbstractAction(ResourceBundleHelper.getString(bundle,"InsertColumn")) {
            public void actionPerformed(ActionEvent e) {
                selectColumn();
            }
        });
        bottomPanel.add(buttonColumn);
        buttonOK = new JButton(new AbstractAction(ResourceBundleHelper.getString(bundle,"ButtonOK")) {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                OK = true;
            }
        });
        
        buttonCancel = new JButton(new AbstractAction(ResourceBundleHelper.getString(bundle,"ButtonCancel")) {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                OK = false;
            }
        });
        DoClickAction.registerEscapeKeyStroke(buttonCancel);

        // Glue pushes Cancel and OK to the right edge, after the combo and the column button.
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(buttonCancel);
        bottomPanel.add(Box.createHorizontalStrut(10));
        bottomPanel.add(buttonOK);
        bottomPanel.add(Box.createHorizontalStrut(10));

        editor = new JTextArea(text);
        // The caret starts at the end, so inserts append unless the user moves it.
        editor.setCaretPosition(text.length());
        editor.setLineWrap(true);
        InputMap im = editor.getInputMap();
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), null);

        getContentPane().add(new JScrollPane(editor), BorderLayout.CENTER);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        enableButtons();
    }

    private void enableButtons() {
    }

    private void selectColumn() {
        ColumnChooserDialog chooser = new ColumnChooserDialog(this, deskName);
        chooser.show();
        // Nothing is inserted if the chooser was cancelled.
        if (chooser.isOK) {
            Column col = chooser.getChoosenColumn();
            // Spaces on both sides keep the token apart from nearby text: with column PRICE and
            // the caret between "A" and "=" in "A=", the text becomes "A ##COLUMN PRICE =".
            editor.insert(" ##COLUMN "
                    + col.getColumnName() + " ", editor.getCaretPosition());
            editor.requestFocus();
        }
    }

    private void selectKeyword() {
        // Index 0 is the prompt. Resetting to it below fires a second SELECTED event, and this
        // check makes that event do nothing except return focus to the editor.
        if(comboKeywords.getSelectedIndex() > 0) {
        editor.insert(" " + comboKeywords.getSelectedItem() + " ", editor.getCaretPosition());
        comboKeywords.setSelectedIndex(0);
        }
        editor.requestFocus();
    }

    /**
     * Each newline is removed with nothing put in its place, so "a\nb" comes back as "ab"; other
     * characters are kept.
     */
    public String getText() {
        // join the expression into one line
        return editor.getText().replaceAll("\n", "");
    }

    public boolean isOK() {
        return OK;
    }
}
