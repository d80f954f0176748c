/*
 * Holds one filter condition as SQL text together with the logical operator that joins it to the
 * preceding condition; both are fixed at construction.
 */
package com.ixnovia.plaant.desk;

import java.io.Serializable;

/**
 * For modelling filter expressions
 *
 */
class FilterQueryModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private final String expression;
	
	private final String logicalOp;

	public FilterQueryModel(String expression, String logicalOp) {
		super();
		this.expression = expression;
		this.logicalOp = logicalOp;
	}

	String getExpression() {
		return this.expression;
	}
	
	String getLogicalOp() {
		return this.logicalOp;
	}
	
}
