/*
 * Join operators for Oracle's (+) outer join notation, placed before or after the equals sign.
 */
package com.ixnovia.plaant.desk;

public class Oracle8SQLSyntax extends OracleSQLSyntax {
	
	// use (+) notation
    public String getJoinEqualsClause() { return " = "; }
	public String getJoinEqualsAfterClause() { return " (+) "; }
	public String getJoinMainflagEqualsClause() { return " (+) = "; }    

	
}
