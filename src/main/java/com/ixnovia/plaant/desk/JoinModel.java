/*
 * Mutable holder for one joined table in a generated query: the table name, its alias and the SQL
 * text of the join condition.
 */
package com.ixnovia.plaant.desk;

class JoinModel {
	
	private String table;
	private String alias;
	private String condition;
	
	String getTable() {
		return this.table;
	}
	
	void setTable(String table) {
		this.table = table;
	}
	
	String getAlias() {
		return this.alias;
	}
	
	void setAlias(String alias) {
		this.alias = alias;
	}
	
	String getCondition() {
		return this.condition;
	}
	
	void setCondition(String condition) {
		this.condition = condition;
	}
}
