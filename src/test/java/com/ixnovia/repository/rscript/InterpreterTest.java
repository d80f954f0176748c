/*
 * Evaluates small expressions with the rscript Interpreter and compares the results with
 * MarshallingUtils values. It covers precedence, string concatenation, boolean logic, and two
 * kinds of failure: ParseException for bad syntax and InterpreterException for operands of the
 * wrong type.
 */
package com.ixnovia.repository.rscript;

import com.ixnovia.marshalling.MarshallingUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class InterpreterTest
{
  /**
   * interpret must run before getReturnedObject, which then gives the expression's value.
   */
  private Object eval(String expr) throws Exception
  {
    Interpreter i = new Interpreter(expr);
    i.interpret();
    return i.getReturnedObject();
  }

  @Test
  public void numberExpressionGivesNumber() throws Exception
  {
    // Multiplication binds first: 2 * 3 is 6, plus 1 gives the integer 7. With a double operand, 5
    // / 2.0 gives 2.5.
    assertEquals(MarshallingUtils.newIntegerObject(7), eval("1 + 2 * 3"));
    assertEquals(MarshallingUtils.newDoubleObject(2.5), eval("5 / 2.0"));
  }

  @Test
  public void stringExpressionGivesString() throws Exception
  {
    // Evaluated left to right: "a" + "b" is "ab", then 1 is appended as text.
    assertEquals("ab1", eval("\"a\" + \"b\" + 1").toString());
  }

  @Test
  public void booleanExpressionGivesBoolean() throws Exception
  {
    assertEquals(MarshallingUtils.getTrue(), eval("2 > 1 && !(1 == 2)"));
    assertEquals(MarshallingUtils.getFalse(), eval("true && 3 <= 2"));
  }

  @Test(expected = ParseException.class)
  public void malformedExpressionRaisesParseException() throws Exception
  {
    eval("1 + * 2");
  }

  @Test(expected = ParseException.class)
  public void unclosedParenthesisRaisesParseException() throws Exception
  {
    eval("(1 + 2");
  }

  @Test(expected = InterpreterException.class)
  public void illTypedExpressionRaisesInterpreterException() throws Exception
  {
    // This parses, but && on a number fails during evaluation.
    eval("1 && true");
  }
}
