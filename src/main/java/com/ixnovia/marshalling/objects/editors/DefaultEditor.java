/*
 * Builds a read-only Swing panel while the editor is built; refresh clears it and adds one row per
 * part of the current object. Each row pairs a label from getLabel with a non-editable text field
 * holding String.valueOf of the part.
 */
package com.ixnovia.marshalling.objects.editors;

import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.Style;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.Metadata;
import com.ixnovia.metadata.objecteditor.AbstractObjectEditor;
import com.ixnovia.metadata.objecteditor.Modifier;
import com.ixnovia.metadata.objecteditor.ObjectEditorException;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows an object read-only: a data object one row per part, labelled with the name in the
 * part's metadata or the title of its style, any other object as its text.
 */
public class DefaultEditor extends AbstractObjectEditor {

    /**
     * The field initializer runs after the superclass constructor returns, and the Panel
     * constructor already calls refresh.
     */
    private final Panel panel = new Panel();

    public DefaultEditor(Object object, Modifier modifier) {
        super(object, modifier);
    }

    protected JPanel getPanel() throws ObjectEditorException {
        return panel;
    }

    private static String getLabel(Object o) {
        Object annot = o instanceof Annotated ? ((Annotated) o).getAnnotation() : null;
        if (annot instanceof Metadata)
            return ((Metadata) annot).getName();
        if (annot instanceof Style)
            return ((Style) annot).getTitle();
        // Metadata and Style are checked first; any other annotation shows its toString, and no
        // annotation, or a part that is not Annotated, gives an empty label.
        return annot == null ? "" : annot.toString();
    }

    class Panel extends AbstractObjectEditor.ObjectEditorPanel {

        Panel() {
            super(DefaultEditor.this);
            refresh();
            updateLabel();
        }

        protected void refresh() {
            removeAll();
            // An object that is not a data object is shown as a single row of its own.
            Object[] parts = object instanceof DataObject ? ((DataObject) object).getData() : new Object[] { object };
            // Rows equal the part count and there are two columns; a data object with no parts
            // gives 0 rows, which GridLayout accepts because columns is nonzero.
            setLayout(new GridLayout(parts.length, 2, 5, 2));
            for (int i = 0; i < parts.length; i++) {
                add(new JLabel(getLabel(parts[i])));
                JTextField value = new JTextField(String.valueOf(parts[i]), 30);
                value.setEditable(false);
                add(value);
            }
            // The rows were removed and re-added, so the layout has to be recomputed before they
            // show.
            revalidate();
        }
    }
}
