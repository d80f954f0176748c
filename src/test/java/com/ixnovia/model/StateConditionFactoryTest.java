/*
 * Checks that a malformed condition raises StateConditionException, and that parsed conditions
 * evaluate against a Stamp tree with & binding tighter than |.
 */
package com.ixnovia.model;

import junit.framework.TestCase;

public class StateConditionFactoryTest extends TestCase {

    public void testConditionThatDoesNotParseIsRefused() {
        try {
            StateConditionFactory.newInstance().parse("open & ");
            fail("a condition ending in an operator must not parse");
        } catch (StateConditionException e) {
            // expected
        }
    }

    public void testProbeFollowsPrecedence() throws Exception {
        Stamp stamp = new Stamp("Order");
        // Only "closed" is present, so the first condition holds only when it is read as closed |
        // (open & paid).
        stamp.addChild(new Stamp("closed"));
        // "&" binds tighter than "|"
        assertTrue(StateConditionFactory.newInstance().parse("closed | open & paid").probe(stamp));
        assertFalse(StateConditionFactory.newInstance().parse("(closed | open) & paid").probe(stamp));
        assertTrue(StateConditionFactory.newInstance().parse("!(open)").probe(stamp));
    }
}
