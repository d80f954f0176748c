/*
 * History admin desk bean, inheriting all behaviour from DeskEJB unchanged.
 */
package com.ixnovia.plaant.history;

import com.ixnovia.plaant.desk.DeskEJB;

public class HistoryAdminEJB extends DeskEJB {
	public HistoryAdminEJB() {
		super();
	}
}
