/*
 * Holds a filter as an ordered list of rules, each joined to the previous one by a logical
 * operator and carrying its own parenthesis counts, plus optional lists of keys to include or
 * exclude explicitly. Byte codes for operators and criteria index the parallel name arrays, whose
 * slot 0 is null. The three lists are created lazily or handed in by callers, so null means
 * absent, and hasExplicits, hasIncludesOnly and viewOnlyPKs read or set that distinction. clone
 * copies the rules deeply but shares the key objects.
 */
package com.ixnovia.plaant.metadata;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Structure which represents (encapsulates) the filtering
 * criteria (including IDs of records explicitly included/excluded
 * from the current view).
 */
public class Filter implements Serializable, Cloneable {
	
	static final long serialVersionUID = 1001L;
	
	/**
	 * Elements are FilterRule; null until the first addRule, and again after viewOnlyPKs.
	 */
	List rules;
	/**
	 * Hold key objects as given; a non-null list, even an empty one, counts as explicit for
	 * hasExplicits.
	 */
	List includes;
	List excludes;
	

	public static final String DELIMITER = ";";
	public static final byte AND_OP = 1;
	public static final byte OR_OP  = 2;
	/**
	 * Indexed by AND_OP and OR_OP; its entries serve as bundle keys in getStringRepresentation.
	 */
	public static final String[] OP_NAMES = new String[] {null, "And", "Or"};
	
	public static final byte EQUAL_CRIT = 1;
	public static final byte NOT_EQUAL_CRIT = 2;
	public static final byte GREATER_CRIT = 3;
	public static final byte GREATER_OR_EQ_CRIT = 4;
	public static final byte LESS_CRIT = 5;
	public static final byte LESS_OR_EQ_CRIT = 6;
	public static final byte BEGIN_CRIT = 7;
	public static final byte NOT_BEGIN_CRIT = 8;
	public static final byte END_CRIT = 9;
	public static final byte NOT_END_CRIT = 10;
	public static final byte CONTAIN_CRIT = 11;
	public static final byte NOT_CONTAIN_CRIT = 12;
	public static final byte LIKE_CRIT = 13;
	public static final byte NOT_LIKE_CRIT = 14;
	public static final byte EMPTY_CRIT = 15;
	public static final byte NOT_EMPTY_CRIT = 16;
	public static final byte IN_LIST_CRIT = 17;
	public static final byte NOT_IN_LIST_CRIT = 18;
	public static final byte BETWEEN_CRIT = 19;
	public static final byte NOT_BETWEEN_CRIT = 20;
	
	/**
	 * Indexed by criterion code: CRIT_NAMES[LESS_CRIT] is "Less", used as a bundle key, and
	 * CRIT_NAMES_ID holds the short identifier at the same index.
	 */
	public static final String[] CRIT_NAMES = new String[] {
		null,
		"Eq",
		"NotEq",
		"GtThen", 
		"GtOrEq",
		"Less",
		"LessOrEq",
		"BeginsWith",
		"DoesNotBeginWith",
		"EndsWith",
		"DoesNotEndWith",
		"Contains",
		"DoesNotContain",
		"IsLike",
		"IsNotLike",
		"IsEmpty",
		"IsNotEmpty",
		"IsInList",
		"IsNotInList",
		"IsBetween",
		"IsNotBetween"
	};
	
	public static final String[] CRIT_NAMES_ID = new String[] {
		null,
		"eq",
		"neq",
		"gt",
		"gte",
		"lt",
		"lte",
		"begins",
		"nbegins",
		"ends",
		"nends",
		"contains",
		"ncontains",
		"islike",
		"nislike",
		"isempty",
		"nisempty",
		"isinlist",
		"nisinlist",
		"isbetween",
		"isnotbetween"
	};
	
	/**
	 * Lists all twenty criterion codes in an order of its own, with list and range tests placed
	 * right after the equality tests; the arrays below are subsets kept in the same order.
	 */
	public static final int[] ALL_CRITERIA = new int[] {
		EQUAL_CRIT,
		NOT_EQUAL_CRIT,
		IN_LIST_CRIT,
		NOT_IN_LIST_CRIT,
		GREATER_CRIT,
		GREATER_OR_EQ_CRIT,
		LESS_CRIT,
		LESS_OR_EQ_CRIT,
		BETWEEN_CRIT,
		NOT_BETWEEN_CRIT,
		BEGIN_CRIT,
		NOT_BEGIN_CRIT,
		END_CRIT,
		NOT_END_CRIT,
		CONTAIN_CRIT,
		NOT_CONTAIN_CRIT,
		LIKE_CRIT,
		NOT_LIKE_CRIT,
		EMPTY_CRIT,
		NOT_EMPTY_CRIT
	};
	
	public static final int[] NUMBER_CRITERIA = new int[] {
		EQUAL_CRIT,
		NOT_EQUAL_CRIT,
		IN_LIST_CRIT,
		NOT_IN_LIST_CRIT,
		GREATER_CRIT,
		GREATER_OR_EQ_CRIT,
		LESS_CRIT,
		LESS_OR_EQ_CRIT,
		BETWEEN_CRIT,
		NOT_BETWEEN_CRIT,
		EMPTY_CRIT,
		NOT_EMPTY_CRIT
	};
	
	public static final int[] LIST_CRITERIA = new int[] {
		EQUAL_CRIT,
		NOT_EQUAL_CRIT,
		CONTAIN_CRIT,
		EMPTY_CRIT,
		NOT_EMPTY_CRIT
	};
	
	public static final int[] BOOLEAN_CRITERIA = new int[] {
		EQUAL_CRIT,
		NOT_EQUAL_CRIT,
		EMPTY_CRIT,
		NOT_EMPTY_CRIT
	};
	
	public static final int[] DATE_TIME_CRITERIA = new int[] {
		EQUAL_CRIT,
		NOT_EQUAL_CRIT,
		IN_LIST_CRIT,
		NOT_IN_LIST_CRIT,
		GREATER_CRIT,
		GREATER_OR_EQ_CRIT,
		LESS_CRIT,
		LESS_OR_EQ_CRIT,
		BETWEEN_CRIT,
		NOT_BETWEEN_CRIT,
		EMPTY_CRIT,
		NOT_EMPTY_CRIT
	};
	
	public void addRule(FilterRule rule) {
		if (rules == null) {
			rules = new ArrayList();			
		} 
		rules.add(rule);
	}
	
	public FilterRule getRule(int ruleIdx) {
		// Needs at least one added rule and ruleIdx in range.
		return (FilterRule)rules.get(ruleIdx);
	}
	
	public int getRulesCount() {
		if (rules == null) {
			return 0;
		}
		return rules.size();
	}
		
	/**
	 * Swaps the rule with its neighbour. Moving up needs ruleIdx of at least 1, and moving down
	 * needs a rule after it; otherwise it throws and the rules stay as they were.
	 */
	public void moveRule(int ruleIdx, boolean up) {
		int idx = up ? ruleIdx - 1: ruleIdx + 1;
		// The inner set returns the displaced neighbour, which the outer set stores at ruleIdx:
		// [A,B,C] with ruleIdx 1 and up gives [B,A,C].
		rules.set(ruleIdx, rules.set(idx, rules.get(ruleIdx)));
	}
	
	public void removeRule(int ruleIdx) {
		// Indexes at or past the end are ignored silently; a negative one still reaches remove.
		if (rules == null || rules.size() <= ruleIdx) {
			return;
		}
		rules.remove(ruleIdx);
	}
	
	public void clearExplicits() {
		includes = null;
		excludes = null;
	}
	
	public void setIncludes(List incl) {
		this.includes = incl;
	}
	
	public void setExcludes(List excl) {
		this.excludes = excl;
	}

	/**
	 * If at least one of the rules is interactive then the whole filter is interactive.
	 */
	public boolean isInteractive() {
		if (rules == null) {
			return false;
		}
		boolean isInteractive = false;
		Iterator it = rules.iterator();
		while (it.hasNext()) {
			FilterRule rule = (FilterRule) it.next();
			if (rule.isInteractive()) {
				isInteractive = true;
				break;
			}
		}
		return isInteractive;		
	}
	
	public List getIncludes() {
		return includes;
	}
	
	public List getExcludes() {
		return excludes;
	}
	
	public boolean hasExplicits() {
		return ((includes != null) || (excludes != null));
	}

	public Object clone() throws CloneNotSupportedException {
		Filter retVal = (Filter)super.clone();
		// Rules are deep-cloned; the key lists become new lists holding the same key objects, so
		// adding or removing keys on one filter leaves the other alone.
		if (rules != null) {
			List rrules = new ArrayList();
			Iterator itRules = rules.iterator();
			while (itRules.hasNext()) {
				FilterRule fr = (FilterRule)itRules.next();
				rrules.add(fr.clone());
			}
			retVal.rules = rrules;
		}
		if (includes != null) {
			List rincludes = new ArrayList();
			Iterator itIncl = includes.iterator();
			while (itIncl.hasNext()) {
				Object pk = itIncl.next();
				rincludes.add(pk);
			}
			retVal.includes = rincludes;
		}
		if (excludes != null) {
			List rexcludes = new ArrayList();
			Iterator itExcl = excludes.iterator();
			while (itExcl.hasNext()) {
				Object pk = itExcl.next();
				rexcludes.add(pk);
			}
			retVal.excludes = rexcludes;
		}
		return retVal;
	}
	
	public void excludePKs(List pks) {
		if (excludes != null) {
			// Keys are appended without removing duplicates.
			excludes.addAll(pks);
		} else {
			// The caller's list itself becomes the exclusion list, so later calls add into it.
			excludes = pks;
		}
	}
	
	public String getStringRepresentation(ResourceBundle bundle) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.getRulesCount(); i ++) {
			FilterRule rule = this.getRule(i);
			DbField dbf = rule.getColumn().getDbField();
			for (int j = 0; j < rule.getLeftParenthesis(); j++) {
				sb.append("(");
			}
			// The first rule's operator is never printed, because nothing stands to its left.
			if (i > 0) {
				String op = Filter.OP_NAMES[rule.getLogicalOp()];
				sb.append(ResourceBundleHelper.getString(bundle, op)).append(" ");
			}
			String crit = CRIT_NAMES[rule.getCriterium()];
			// Each rule becomes one line, e.g. with one left parenthesis "(Name Eq Smith", and an
			// interactive rule shows "*****" in place of its value; the field's human name is
			// used, not the column alias.
			sb.append(dbf.getHumanName()).append(" ").append(ResourceBundleHelper.getString(bundle, crit)).append(" ").
				append(rule.isInteractive() ? "*****" : rule.getValue());
			if (rule.isIgnoreUppercase()) {
				sb.append("[ignoreUppercase]");
			}
			for (int j = 0; j < rule.getRightParenthesis(); j++) {
				sb.append(")");
			}
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Checks if the filter has specified explicit includes and nothing else. 
	 * 
	 */
	public boolean hasIncludesOnly() {
		// True only with a non-null include list, no exclude list and no rules, which is the state
		// viewOnlyPKs leaves for a non-null argument.
		return (includes != null && excludes == null && getRulesCount() == 0);
	}
	
	/**
	 * Checks if the number of left and right parenthesis of all rules is equal.
	 * We do not check the meaningfulness of such written conditions, so the result
	 * does not say anything about the semantically correctness. 
	 */
	public boolean isValid() {
		int leftParth = 0;
		int rightParth = 0;
		for (int i = 0;i < getRulesCount(); i++) {
			FilterRule rule = getRule(i);
			leftParth += rule.getLeftParenthesis();
			rightParth += rule.getRightParenthesis();
		}
		// Only totals are compared, so a first rule with one right and a second with one left
		// parenthesis still passes.
		return leftParth == rightParth; 
	}
	
	/**
	 * Clears rules and only filering for those primary keys specified in the parameter. This way
	 * we can implement a "normal" view.
	 */
	public void viewOnlyPKs(List pks) {
		// Dropping the rules list makes getRulesCount return 0.
		this.rules = null;
		this.includes = pks;
		this.excludes = null;
	}
}
