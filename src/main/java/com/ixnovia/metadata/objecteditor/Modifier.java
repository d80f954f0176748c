package com.ixnovia.metadata.objecteditor;

/**
 * Carries the changes an editor makes to the object it was given.
 */
public interface Modifier {

    /**
     * The object the edited one is part of.
     */
    public Object getObject();

    public void onChange(Object newObject) throws ObjectEditorException;

    public void onSubmit() throws ObjectEditorException;
}
