package com.ixnovia.plaant.dbdef;

/**
 * Constants shared by the desk definition and its clients.
 */
public class PlaantConstants {

    /**
     * How deep reference fields are followed when a desk's fields are shown as a tree.
     */
    public static final int DESK_TREE_MAX_DEPTH = 3;

    private PlaantConstants() {
    }
}
