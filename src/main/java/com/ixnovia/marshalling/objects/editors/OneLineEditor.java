/*
 * Keeps one text field in a panel: refresh copies the current object's text into it, and Enter or
 * loss of focus calls doChange. doChange builds a new string object from the text and carries over
 * the annotation of the old one. It then hands the new object to the modifier and replaces the
 * edited object only when the modifier accepts it.
 */
package com.ixnovia.marshalling.objects.editors;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.objecteditor.AbstractObjectEditor;
import com.ixnovia.metadata.objecteditor.Modifier;
import com.ixnovia.metadata.objecteditor.ObjectEditorException;
import com.ixnovia.util.Log;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a string object in a one-line text field. The new string object gets the annotation of
 * the edited one. Enter submits the change; leaving the field passes it on, and in postponed
 * editing mode submits it as well.
 */
public class OneLineEditor extends AbstractObjectEditor {

    private final Panel panel = new Panel();

    public OneLineEditor(Object object, Modifier modifier) {
        super(object, modifier);
    }

    protected JPanel getPanel() throws ObjectEditorException {
        return panel;
    }

    class Panel extends AbstractObjectEditor.ObjectEditorPanel implements FocusListener, ActionListener {

        final JTextField field = new JTextField(30);

        Panel() {
            super(OneLineEditor.this);
            setLayout(new BorderLayout());
            add(field, BorderLayout.CENTER);
            field.addFocusListener(this);
            field.addActionListener(this);
            refresh();
            updateLabel();
        }

        protected void refresh() {
            // A null object shows as an empty field.
            field.setText(object == null ? "" : object.toString());
        }

        /**
         * Passes the text to the modifier unless it is unchanged.
         */
        void doChange() {
            String text = field.getText();
            // Unchanged text returns without calling the modifier, but actionPerformed still
            // submits afterwards.
            if (object != null && text.equals(object.toString()))
                return;
            Object newObject = MarshallingUtils.newStringObject(text);
            // Copying the annotation keeps the metadata or style of the edited value on its
            // replacement.
            if (object instanceof Annotated)
                newObject = AnnotatedObjectFactory.annotate(newObject, ((Annotated) object).getAnnotation());
            try {
                modifier.onChange(newObject);
                // The object is replaced only after onChange succeeds, so after a failure the next
                // comparison is still made against the old value.
                object = newObject;
            } catch (ObjectEditorException e) {
                Log.err(e);
                // The rejected text stays in the field and is offered again on the next Enter or
                // loss of focus.
                JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        public void actionPerformed(ActionEvent e) {
            doChange();
            // Enter submits even when doChange passed nothing on.
            requestSubmit();
        }

        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            doChange();
            // In any other editing mode, losing focus only passes the change to the modifier
            // without submitting.
            if ("http://www.ixnovia.com/metadata/objecteditor/editingmode/postponed".equals(getEditingMode()))
                requestSubmit();
        }
    }
}
