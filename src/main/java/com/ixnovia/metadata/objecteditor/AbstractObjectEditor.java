package com.ixnovia.metadata.objecteditor;

import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.Metadata;
import com.ixnovia.util.Log;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * Base of the editors of one object. The editor shows the object in its panel and passes the
 * user's changes to the modifier; object holds the value currently shown.
 */
public abstract class AbstractObjectEditor {

    public static final String IMMEDIATE_MODE = "http://www.ixnovia.com/metadata/objecteditor/editingmode/immediate";

    protected Object object;
    protected Modifier modifier;

    public AbstractObjectEditor(Object object, Modifier modifier) {
        this.object = object;
        this.modifier = modifier;
    }

    protected abstract JPanel getPanel() throws ObjectEditorException;

    /**
     * The panel of an editor. Subclasses build the controls and show the editor's object in
     * refresh().
     */
    public abstract static class ObjectEditorPanel extends JPanel {

        protected final AbstractObjectEditor editor;
        private JButton defaultButton;

        protected ObjectEditorPanel(AbstractObjectEditor editor) {
            this.editor = editor;
        }

        protected abstract void refresh();

        /**
         * The editing mode the object's metadata asks for; immediate when it names none.
         */
        public String getEditingMode() {
            Object annot = getAnnotation();
            if (annot instanceof ObjectEditorMetadata && ((ObjectEditorMetadata) annot).getDefaultEditingMode() != null) {
                return ((ObjectEditorMetadata) annot).getDefaultEditingMode();
            }
            return IMMEDIATE_MODE;
        }

        /**
         * Titles the panel with the name in the object's metadata.
         */
        public void updateLabel() {
            Object annot = getAnnotation();
            if (annot instanceof Metadata && ((Metadata) annot).getName() != null) {
                setBorder(BorderFactory.createTitledBorder(((Metadata) annot).getName()));
            }
        }

        private Object getAnnotation() {
            if (editor.object instanceof Annotated) {
                return ((Annotated) editor.object).getAnnotation();
            }
            return null;
        }

        /**
         * The button becomes the default one of the window the panel is shown in.
         */
        public void makeComponentDefault(JButton button) {
            defaultButton = button;
            setRootDefault();
        }

        public void addNotify() {
            super.addNotify();
            setRootDefault();
        }

        private void setRootDefault() {
            JRootPane root = getRootPane();
            if (root != null && defaultButton != null) {
                root.setDefaultButton(defaultButton);
            }
        }

        /**
         * Submits the changes passed to the modifier so far.
         */
        public void requestSubmit() {
            try {
                editor.modifier.onSubmit();
            } catch (ObjectEditorException e) {
                Log.err(e);
                JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
