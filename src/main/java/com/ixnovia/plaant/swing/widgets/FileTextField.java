/*
 * Builds a flow-layout panel with a 20-column text field and an icon button. The button opens a
 * JFileChooser open dialog and, on approval, writes the chosen file's absolute path into the
 * field. The field's component name and text are mirrored in tfJavaName and tfValue. The setters
 * keep both in step, and getTextFieldValue refreshes tfValue from the field.
 */
package com.ixnovia.plaant.swing.widgets;

import com.ixnovia.plaant.swing.ImageLoader;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 
 * panel with textField and button for selecting file
 * 
 */

public class FileTextField extends JPanel {
    JButton fileChooserButt;

    JTextField textField;

    String tfJavaName;

    String tfValue;

    /**
     * This icon is shared by all instances and loaded only by the first construction that finds it
     * null.
     */
    protected static ImageIcon fileChooserIcon;

    /**
     * Each panel keeps one chooser, so the directory last browsed stays current between clicks on
     * the same panel.
     */
    final JFileChooser fileCh = new JFileChooser();

    public FileTextField(String javaName, String val) {
        super(new FlowLayout());
        tfJavaName = javaName;
        tfValue = val;

        if (fileChooserIcon == null) {
            fileChooserIcon = ImageLoader.get("general/Import16.gif");
        }

        textField = new JTextField(20);
        textField.setName(tfJavaName);
        textField.setText(tfValue);

        fileChooserButt = new JButton(fileChooserIcon);
        fileChooserButt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectFile();
            }
        });

        add(textField);
        add(fileChooserButt);
    }

    private void selectFile() {
        int retVal = fileCh.showOpenDialog(this);
        // Cancelling the dialog or getting an error from it leaves the field text unchanged.
        if (retVal == JFileChooser.APPROVE_OPTION) {
            File file = fileCh.getSelectedFile();
            String path = file.getAbsolutePath();
            setTextFieldValue(path);
        }
    }

    public String getTextFieldJavaName() {
        return tfJavaName;
    }

    public String getTextFieldValue() {
        // Returns the current field text, including text typed straight into the field.
        tfValue = textField.getText();
        return tfValue;
    }

    public void setTextFieldJavaName(String javaName) {
        textField.setName(javaName);
        tfJavaName = javaName;
    }

    public void setTextFieldValue(String val) {
        textField.setText(val);
        tfValue = val;
    }

}
