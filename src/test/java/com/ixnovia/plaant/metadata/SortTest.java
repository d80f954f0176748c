package com.ixnovia.plaant.metadata;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Moving sort rules, as the web client's Up and Down buttons do.
 */
public class SortTest {

    @Test
    public void movingTheFirstRuleUpKeepsIt() {
        Sort sort = new Sort();
        SortRule name = new SortRuleExpression("name", false);
        SortRule city = new SortRuleExpression("city", true);
        sort.addRule(name);
        sort.addRule(city);
        try {
            sort.moveRule(0, true);
        } catch (IndexOutOfBoundsException e) {
            // there is no place above the first rule
        }
        assertEquals(2, sort.getRulesCount());
        assertSame(name, sort.getRule(0));
        assertSame(city, sort.getRule(1));
    }
}
