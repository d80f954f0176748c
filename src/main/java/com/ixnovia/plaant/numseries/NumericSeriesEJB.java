package com.ixnovia.plaant.numseries;

import com.ixnovia.plaant.desk.DeskEJB;

/**
 * <p>NumericSeries class manages the numeric series as a DESK entity.</p>
 */
public class NumericSeriesEJB extends DeskEJB {
}
