package com.ixnovia.metadata.objecteditor;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.objects.DataObject;

/**
 * Modifier of one object inside a data object, found by the location of its metadata. A change
 * is kept until it is submitted; submitting puts it into the data object in place of the old one.
 */
public class DOMObjectModifier implements Modifier {

    private final DataObject root;
    private final String location;
    private Object changed;

    public DOMObjectModifier(DataObject root, String location) {
        this.root = root;
        this.location = location;
    }

    public Object getObject() {
        return root;
    }

    public void onChange(Object newObject) throws ObjectEditorException {
        changed = newObject;
    }

    public void onSubmit() throws ObjectEditorException {
        if (changed == null) {
            return;
        }
        try {
            root.setObject(location, changed);
            changed = null;
        } catch (MarshallingException e) {
            throw new ObjectEditorException(e.getMessage());
        }
    }
}
