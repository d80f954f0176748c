/*
 * Lower and upper count bounds, as returned for each relationship end.
 */
package com.ixnovia.plaant.sync.schema;

import java.io.Serializable;

public interface Multiplicity extends Serializable
{
	long getLower();
	long getUpper();
}
