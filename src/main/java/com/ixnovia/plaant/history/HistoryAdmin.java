/*
 * Desk interface for the history admin desk, adding nothing to Desk.
 */
package com.ixnovia.plaant.history;

import com.ixnovia.plaant.desk.Desk;

public interface HistoryAdmin extends Desk {
}
