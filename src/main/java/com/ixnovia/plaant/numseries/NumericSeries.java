package com.ixnovia.plaant.numseries;

import com.ixnovia.plaant.desk.Desk;

/**
 * An interface of the NumericSeries object. It has the abilities which
 * are common for all DESK entities.
 */
public interface NumericSeries extends Desk {}
