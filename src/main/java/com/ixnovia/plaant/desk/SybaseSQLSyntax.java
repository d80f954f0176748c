/*
 * Replaces the join-equals clause inherited from DefaultSQLSyntax with " *= ".
 */
package com.ixnovia.plaant.desk;

public class SybaseSQLSyntax extends DefaultSQLSyntax {
 
	public String getJoinEqualsClause() {
	  return " *= ";
	}

  }
