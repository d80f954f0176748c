/*
 * Home interface for the history admin desk, adding nothing to DeskHome.
 */
package com.ixnovia.plaant.history;

import com.ixnovia.plaant.desk.DeskHome;

public interface HistoryAdminHome extends DeskHome {
}
