package com.ixnovia.util.ui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node sent from the server to the clients; its user object must be serializable.
 */
public class SerializableMutableTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    public SerializableMutableTreeNode() {
        super();
    }

    public SerializableMutableTreeNode(Object userObject) {
        super(userObject);
    }
}
