package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.history.HistoryAdmin;
import com.ixnovia.plaant.numseries.NumericSeries;

/**
 * The system desks every project gets: the history admin desk, the numeric series and the
 * monitor desk. Their definitions are read from the class path under defs/desks/, never from
 * the project's repository.
 */
public class PlaantSystemDbObjects {

    /** Desk checked by the monitor servlet. */
    public static final String MONITOR_DESK = "com.ixnovia.plaant.monitor.Monitor";

    private static final PlaantSystemDbObjects instance = new PlaantSystemDbObjects();

    private final String[] paths = {
        HistoryAdmin.class.getName(),
        NumericSeries.class.getName(),
        MONITOR_DESK
    };

    private PlaantSystemDbObjects() {
    }

    public static PlaantSystemDbObjects getInstance() {
        return instance;
    }

    /**
     * The desk names of the system desks, the form DesksList.xml names desks in.
     */
    public String[] getPaths() {
        return (String[]) paths.clone();
    }

    public boolean isItPathToSystemDesk(String deskName) {
        for (int i = 0; i < paths.length; i++) {
            if (paths[i].equals(deskName)) return true;
        }
        return false;
    }
}
