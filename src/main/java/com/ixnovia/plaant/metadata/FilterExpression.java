package com.ixnovia.plaant.metadata;

import java.io.Serializable;

/**
 * Represents an expression inside a UI filter.
 * Expressions are marked by the "##" marker. The 
 * rest is specific to a particular expression type.
 * For example:
 * ##USER - current user's name.
 * ##TODAY - current date.
 */
public class FilterExpression implements Serializable {
	static final long serialVersionUID = 1001L;
	
	public static final String FILTER_EXPRESSION_MARKER = "##";
	public static final String FILTER_USER = "##USER";
	public static final String FILTER_TODAY = "##TODAY";
	public static final String FILTER_EXPRESSION = "##EXPRESSION";
	public static final String FILTER_FULLCONDITION = "##CONDITION";
	public static final String FILTER_COLUMN = "##COLUMN";
	public static final String FILTER_ROLES = "##ROLES";
	public static final String FILTER_PROPERTY = "##PROPERTY";
	public static final String FILTER_CURRENTROLE = "##CURRENTROLE";

	/**
	 * FilterHelper treats any value containing the marker as an expression, whether or not it
	 * starts with one of these keywords.
	 */
	public static final String[] FILTER_EXPRESSION_KEYWORDS = new String[] {
		FILTER_USER,
		FILTER_ROLES,
		FILTER_PROPERTY,
		FILTER_CURRENTROLE,
		FILTER_TODAY,
		FILTER_EXPRESSION,
		FILTER_FULLCONDITION
	};
	   
	private final String expression;
	
	/**
	 * The expression must not be null, because equals and hashCode dereference it.
	 */
	public FilterExpression(String expression) {
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}
	
	/**
	 * Equal text means equal expressions, and hashCode agrees with this, so instances work as map
	 * keys.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof FilterExpression) {
			return expression.equals(((FilterExpression)obj).expression);
		} else {
			return false;
		}
	}
	
    public int hashCode() {
    	return expression.hashCode();
    }
    
    public String toString() {
    	return expression;
    }
}
