package com.ixnovia.metadata.objecteditor;

/**
 * Metadata of an object telling which editor and modifier edit it, and how.
 */
public interface ObjectEditorMetadata {

    public String getObjectEditorClassName();

    public String getModifierClassName();

    /**
     * The editing mode URI, e.g. http://www.ixnovia.com/metadata/objecteditor/editingmode/postponed.
     */
    public String getDefaultEditingMode();

    public String getSkin();
}
