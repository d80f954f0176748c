/*
 * Checks that FilterParser turns an expression into a Filter of rules over the fields of a
 * DbObject, one rule per condition. Each rule records the column, criterion code, value, logical
 * operator and parenthesis counts. The desk built in setUp gives each field a type; the time test
 * shows that a quoted literal becomes a Date for a TIME_TYPE field. Syntax errors surface as
 * ParserFilterException, while an unterminated string surfaces as LexerException.
 */
package com.ixnovia.plaant.businessFunctions.factories.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.util.lexer.LexerException;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class FilterParserTest {

    private DbObject desk;

    /**
     * A fresh desk is built for each test because timeInTheNoonHourKeepsHourTwelve adds a field to
     * it.
     */
    @Before
    public void setUp() {
        desk = new DbObject();
        desk.addMember(field("price", DbFieldType.DOUBLE_TYPE));
        desk.addMember(field("name", DbFieldType.STRING_TYPE));
        desk.addMember(field("note", DbFieldType.STRING_TYPE));
    }

    private static DbField field(String name, DbFieldType type) {
        DbField f = new DbField();
        f.setName(name);
        f.setType(type);
        return f;
    }

    @Test
    public void parsesNumbersStringsOperatorsAndKeywords() throws Exception {
        // Three conditions give three rules; the parentheses are not rules themselves but counts
        // on the first and second rules.
        Filter filter = new FilterParser("(price >= 12.5 || name begins 'Ab') && note is not empty", desk).parse();

        assertEquals(3, filter.getRulesCount());
        FilterRule price = filter.getRule(0);
        assertEquals("price", price.getColumn().getColumnName());
        // Criterion and operator codes are checked as plain numbers, so renumbering the constants
        // in Filter breaks these assertions.
        assertEquals(4, price.getCriterium());
        assertEquals(new Double(12.5), price.getValue());
        assertEquals(1, price.getLeftParenthesis());

        FilterRule name = filter.getRule(1);
        assertEquals("name", name.getColumn().getColumnName());
        assertEquals(7, name.getCriterium());
        assertEquals("Ab", name.getValue());
        assertEquals(2, name.getLogicalOp());
        assertEquals(1, name.getRightParenthesis());

        FilterRule note = filter.getRule(2);
        assertEquals("note", note.getColumn().getColumnName());
        assertEquals(16, note.getCriterium());
        assertEquals(1, note.getLogicalOp());
        // "is not empty" takes no operand, so the rule's value stays null.
        assertNull(note.getValue());
    }

    @Test
    public void containsKeywordGivesTheContainCriterion() throws Exception {
        Filter filter = new FilterParser("name contains 'b'", desk).parse();

        assertEquals(1, filter.getRulesCount());
        assertEquals(Filter.CONTAIN_CRIT, filter.getRule(0).getCriterium());
        assertEquals("b", filter.getRule(0).getValue());
    }

    @Test
    public void negationTurnsEachConditionAround() throws Exception {
        // The negation is pushed into both conditions: each criterion becomes its opposite and, by
        // De Morgan's law, the && becomes OR_OP on the second rule.
        Filter filter = new FilterParser("!(name = 'Ab' && price < 3)", desk).parse();

        assertEquals(2, filter.getRulesCount());
        assertEquals(Filter.NOT_EQUAL_CRIT, filter.getRule(0).getCriterium());
        assertEquals(Filter.GREATER_OR_EQ_CRIT, filter.getRule(1).getCriterium());
        assertEquals(Filter.OR_OP, filter.getRule(1).getLogicalOp());
    }

    @Test
    public void timeInTheNoonHourKeepsHourTwelve() throws Exception {
        desk.addMember(field("start", DbFieldType.TIME_TYPE));
        // HOUR_OF_DAY must read 12 here, not the 0 that a 12-hour reading of "12" would give.
        Filter filter = new FilterParser("start = '12:30:00'", desk).parse();

        Calendar cal = Calendar.getInstance();
        cal.setTime((Date) filter.getRule(0).getValue());
        assertEquals(12, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, cal.get(Calendar.MINUTE));
    }

    @Test(expected = ParserFilterException.class)
    public void missingOperandIsAParserError() throws Exception {
        // The expression ends right after the operator, so the parser, not the lexer, reports the
        // missing value.
        new FilterParser("price >= ", desk).parse();
    }

    @Test
    public void unterminatedStringIsALexerError() throws Exception {
        try {
            // The double quote is never closed, so tokenizing fails and a LexerException is
            // expected rather than ParserFilterException.
            new FilterParser("name = \"Ab", desk).parse();
            fail("expected LexerException");
        } catch (LexerException e) {
            // expected
        }
    }
}
