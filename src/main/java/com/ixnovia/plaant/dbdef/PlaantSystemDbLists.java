package com.ixnovia.plaant.dbdef;

/**
 * The lists the system desks use. Their definitions are read from the class path, at these paths
 * below the definition location (defs).
 */
public class PlaantSystemDbLists {

    private static final PlaantSystemDbLists instance = new PlaantSystemDbLists();

    private final String[] paths = {"/lists/SystemLists.xml"};

    private PlaantSystemDbLists() {
    }

    public static PlaantSystemDbLists getInstance() {
        return instance;
    }

    public String[] getPaths() {
        return (String[]) paths.clone();
    }
}
