/*
 * Turns a report expression string into either a label prefix or a computed value, choosing the
 * case by the keyword the string starts with and handing the work to the PrintFunctionPool. The
 * "group" case in Evaluate pushes the current row's column value into every group defined on the
 * column and into the page sum, which the "result", "pageSum" and "reportSum" cases later read
 * back. The "headerFooter" case joins function results and quoted literals into one line of text.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.metadata.Column;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class Expressions {

  /**
   * Returns the text printed in front of an expression's value, or an empty string when the
   * keyword has no prefix.
   */
  public static String getExprPrefix(String expr, PrintFunctionPool pfunct, Column col) {

    if (expr.startsWith("result")) {
      // For "result(g1)" the part after "result(" is "g1)", so expGrp becomes "g1"; a string
      // without ")" makes indexOf return -1 and substring throw.
      String s = expr.substring("result(".length());
      String expGrp = s.substring(0, s.indexOf(")"));
      return (String)pfunct.getGroupOp(new Object[] {expGrp, col.getColumnName()}) + "=";

    } else if (expr.startsWith("pageSum") || expr.startsWith("reportSum")) {
      return "Tot=";

    } else if (expr.startsWith("sgroupInfo")) {
        String s = expr.substring("sgroupInfo(".length());
        String expGrp = s.substring(0, s.indexOf(")"));
        StringBuffer res = new StringBuffer();
        res.append("Konec skupiny: ");
        res.append(expGrp);
        res.append(" = ");
        return res.toString();
    } else if (expr.startsWith("sgroupCount")) {
        return "Po\ufffdet z\ufffdznam\ufffd skupiny: ";
    }
    return "";

  }

  /**
   * Returns the value for the column's current cell; an expression matching no keyword is returned
   * unchanged as a literal.
   */
  public static Object Evaluate(String expr, PrintFunctionPool pfunct, TableIterator it, 
          Column col, Page pg) {
    Object result = null;

    if (expr.startsWith("group")) {
      String expGrp=null;
      String expOp=null;
      // Each group named in the column's group info gets the same value with its own group
      // function, and the page total is updated once per row.
      result=it.getData(col.getColumnName());
      Map groupInfo=col.getGroupInfo();
      Set gi=groupInfo.keySet();
      Iterator it1=gi.iterator();
      while (it1.hasNext()) {
        expGrp=(String)it1.next();
        expOp=col.getGroupFunction(expGrp);
        pfunct.group(new Object[] {expGrp, expOp, result, col.getColumnName()});
      }
      pg.sum(col.getColumnName(), result);

    } else if (expr.startsWith("virtualGroup")) {
        String s = expr.substring("virtualGroup(".length());
        String expGrp = s.substring(0, s.indexOf(")"));
        pfunct.group(new Object[]{expGrp, null, null, null});

    } else if (expr.startsWith("result")) {
      String s = expr.substring("result(".length());
      String expGrp=s.substring(0, s.indexOf(")"));
      result=pfunct.result(new Object[]{expGrp, col.getColumnName()});

    } else if (expr.startsWith("sgroupInfo")) {
        result = pfunct.groupval(null);
    } else if (expr.startsWith("sgroupCount")) {
      String s = expr.substring("sgroupCount(".length());
      String expGrp=s.substring(0, s.indexOf(")"));
      result=pfunct.count(new Object[]{expGrp, null});        
    } else if (expr.startsWith("pageSum")) {
      result=pfunct.summary(new Object[]{col.getColumnName(), new Boolean(false)});
    } else if (expr.startsWith("reportSum")) {
      result=pfunct.summary(new Object[]{col.getColumnName(), new Boolean(true)});
    } else if(expr.startsWith("headerFooter")) {
      String s = expr.substring("headerFooter".length());
      StringBuffer res = new StringBuffer();
      // "headerFooter 'Page ' + pgnum()" splits on every "+", trims to "'Page '" and "pgnum()",
      // and yields "Page " followed by the page number; a literal token shorter than two
      // characters makes substring throw.
      for (StringTokenizer st = new StringTokenizer(s, "+"); st.hasMoreTokens();) {
        String el = st.nextToken().trim();
        if (el.equals("date()")) {
          String dt = (String)pfunct.date2str(new Object[]{new Date(), new Integer(1)});
          res.append(dt);
        } else if (el.equals("time()")) {
          String dt = (String)pfunct.time2str(new Object[]{new Date(), new Integer(0)});
          res.append(dt);
        } else if (el.equals("user()")) {
          res.append(pfunct.user(null));
        } else if (el.equals("pgnum()")) {
          res.append(pfunct.pgnum());
        }
        // any other token is a quoted literal; strip the enclosing quotes
        else res.append(el.substring(1, el.length()-1));
      }
      return res.toString();

    } else result=expr;
    return result;
  }

}
