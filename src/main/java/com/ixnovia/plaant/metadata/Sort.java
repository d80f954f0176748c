/*
 * Keeps an ordered list of SortRule objects that can be appended, inserted at an index, swapped
 * with a neighbour or removed. clone gives the copy its own list of cloned rules.
 */
package com.ixnovia.plaant.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Sort implements Serializable, Cloneable {

    static final long serialVersionUID = 1001;
    private List rules = new ArrayList();

    // *******************************************************
    // ************ Constructors *****************************
    // *******************************************************

    public Sort() {
        super();
    }

    // *******************************************************
    // ************ Getters and setters **********************
    // *******************************************************

    /**
     * Adds passed rule to the end of the rule list
     * 
     * @param rule
     */
    public void addRule(SortRule rule) {
        // Both add methods recreate the list if rules is null; getRulesCount reports 0 in that
        // case.
        if (rules == null)
            rules = new ArrayList();
        rules.add(rule);
    }

    public void insertRule(SortRule rule, int ruleIdx) {
        if (rules == null)
            rules = new ArrayList();
        // ruleIdx must be from 0 to the current size, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        rules.add(ruleIdx, rule);
    }

    public SortRule getRule(int i) {
        return (SortRule) rules.get(i);
    }

    public int getRulesCount() {
        if (rules == null)
            return 0;
        else
            return rules.size();
    }

    public void moveRule(int ruleIdx, boolean up) {
        // Swaps the rule with its neighbour. The inner set writes the rule at idx and returns the
        // rule that was there, and the outer set puts that rule at ruleIdx. For [A,B,C],
        // moveRule(1, true) gives [B,A,C]. Moving the first rule up or the last rule down throws.
        int idx = (up ? ruleIdx - 1 : ruleIdx + 1);
        rules.set(ruleIdx, rules.set(idx, rules.get(ruleIdx)));
    }

    public void removeRule(int ruleIdx) {
        // An index at or past the end is silently ignored, but a negative index still throws.
        if (rules == null || rules.size() <= ruleIdx)
            return;
        rules.remove(ruleIdx);
    }

    // *******************************************************
    // ************ Helper methods ***************************
    // *******************************************************
    public Object clone() throws CloneNotSupportedException {
        Sort retVal = (Sort) super.clone();
        if (rules != null) {
            List rrules = new ArrayList();
            Iterator itRules = rules.iterator();
            // Each rule is cloned through SortRule.clone, which also clones its column.
            while (itRules.hasNext()) {
                SortRule sr = (SortRule) itRules.next();
                rrules.add(sr.clone());
            }
            retVal.rules = rrules;
        }
        return retVal;
    }
}
