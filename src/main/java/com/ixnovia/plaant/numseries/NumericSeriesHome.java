package com.ixnovia.plaant.numseries;

import com.ixnovia.plaant.desk.DeskHome;

/**
 * This interface is the home object for the NumericSeries EJB.
 */
public interface NumericSeriesHome extends DeskHome {
}
