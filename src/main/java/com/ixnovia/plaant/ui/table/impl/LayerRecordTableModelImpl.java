/*
 * Record table model that only passes the desk name and environment to its abstract base.
 */
package com.ixnovia.plaant.ui.table.impl;

import com.ixnovia.plaant.Environment;

public class LayerRecordTableModelImpl extends AbstractRecordTableModel {
	public LayerRecordTableModelImpl(String deskName, Environment environment) {
		super(deskName, environment);		
	}
}
