/*
 * Hands out the next value of a named number series stored as one database row, advancing the
 * stored counter and formatting the result through a text mask. getNewNumber first touches and
 * reads the row, then validates the settings with checkValues. It picks the next counter with
 * getNewActualValue, writes that counter and the current year back, and builds the returned string
 * with getReturnStringFormat. A counter of 0 means the series has not started yet.
 */
package com.ixnovia.plaant.numseries;

import com.ixnovia.plaant.InvalidNumSeriesException;
import com.ixnovia.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class NumSeriesEJB implements SessionBean {
  private String seriesTable = "plaant_numericseries";
  /**
   * Set by the container; getNewNumber reads the caller principal from it for its log line, so it
   * must be set before that call.
   */
  private transient SessionContext ctx;
  public final static String NUMSERIES_DATA_SOURCE_REF =
          "java:comp/env/jdbc/PlaantEJBDataSource";
  public final static String NUMSERIES_TABLE_NAME =
          "java:comp/env/NumSeriesTableName";

  public void setSessionContext(SessionContext sc) {
    ctx = sc;
  }

	/**
   * This is the method which will be called from outside. It generates a new
	 *	String value, checks, and returns it.
   * The parameter is the name of the NumSerie (used for identification in DB).
   */
	public String getNewNumber(String serieName) throws InvalidNumSeriesException {
    String retValue = null;
    Connection con = null;
    PreparedStatement stm = null;
		PreparedStatement stm0 = null;

    try {
      con = getConnection();
			// Update record for specific name
			stm0 = con.prepareStatement("update " + seriesTable +
					" set seriename=? where seriename=?");
			// Binds the same name to both placeholders, so the update rewrites seriename with its
			// own value: the data is unchanged, but the row is written before it is read below.
			stm0.setString(1, serieName);
			stm0.setString(2, serieName);
			stm0.execute();
			stm0.close();
			stm0 = null;

      String qry =
              "select actualnumber, actualyear, yearserie,step, genfr, minvalue, maxvalue, " +
              "allowmanualentry, leadingzeros, cycled, masque, remark from " +
              seriesTable + " where seriename=?";
      stm = con.prepareStatement(qry);
      stm.setString(1, serieName);
      ResultSet res = stm.executeQuery();
      if (!res.next()) {
        throw new InvalidNumSeriesException("NumericSerie named " + serieName + " doesn't exist!");
      }
      int actualnumber = res.getInt("actualnumber");
      int generatefrom = res.getInt("genfr");
      int minvalue = res.getInt("minvalue");
      int maxvalue = res.getInt("maxvalue");
      int actualyear = res.getInt("actualyear"); // If this is different from computed year it means it is new.
      int step = res.getInt("step");
      // Date.getYear counts from 1900, so adding 1900 gives the calendar year used both for the
      // yearly restart and for the value stored in actualyear.
      int computedyear = (new Date()).getYear() + 1900;
      boolean yearserie = res.getBoolean("yearserie");
      boolean allowmanualentry = res.getBoolean("allowmanualentry");
      boolean leadingzeros = res.getBoolean("leadingzeros");
      boolean cycled = res.getBoolean("cycled");
      String masque = res.getString("masque");
      if (masque != null) {
        masque = masque.trim();
      }

      // For a yearly series entering a new year the checks run as if the counter were 0, so
      // generatefrom must then be set and lie within minvalue..maxvalue.
      this.checkValues((yearserie && computedyear != actualyear) ? 0 : actualnumber, generatefrom,
              minvalue, maxvalue,
              cycled, step);

      int newActualValue = 0;
      if (yearserie && computedyear != actualyear) {
        newActualValue = getNewActualValue(0, generatefrom, minvalue, maxvalue, cycled, step);
      } else {
        newActualValue = getNewActualValue(actualnumber, generatefrom,
                minvalue, maxvalue, cycled, step);
      }

      // Only integers are joined into the SQL text, and the series name stays a bound parameter.
      // The current year is written on every call, so later calls in the same year keep counting.
      String qryUpd = "UPDATE " + seriesTable + " SET actualnumber = " +
          newActualValue + ", actualyear=" + computedyear + " WHERE seriename=?";
      Log.deb(qryUpd);
      stm.close();
      stm = con.prepareStatement(qryUpd);
      stm.setString(1, serieName);
      stm.executeUpdate();
      retValue = getReturnStringFormat(newActualValue,
              masque, leadingzeros);

			Log.deb(ctx.getCallerPrincipal().getName()+":"+"NumSeries new value:"+retValue);
    } catch (InvalidNumSeriesException inse) {
      Log.err(inse);
      throw inse;
    } catch (Exception ex) {
      Log.err(ex);
      throw new EJBException(ex);
    } finally {
      try {
        if (stm != null) {
          stm.close();
        }
      } catch (Exception ex) {
        Log.err(ex);
      }

      try {
        if (stm0 != null) {
          stm0.close();
        }
      } catch (Exception ex) {
      }

      try {
        if (con != null) {
          con.close();
        }
      } catch (Exception ex) {
        Log.err(ex);
      }
    }
    return retValue;
  }

  public void ejbCreate() throws CreateException {
  }

  public void ejbRemove() {
    Log.deb("EJB RRREEEEEEEMMMOOOOVVVEEE-NUM********************");
  }

  public void ejbActivate() {
  }

  public void ejbPassivate() {
  }

  public void unsetSessionContext() {
    ctx = null;
  }

	/**
	 * Picks the counter that follows actualnumber. With generatefrom 1, maxvalue 100 and step 5, a
	 * counter of 0 gives 1, 95 gives 100, and 96 gives 1 because 96 > 100 - 5. checkValues runs
	 * first and rejects a non-cycled series whose next value would pass maxvalue, so the wrap back
	 * to generatefrom is reached only for cycled series.
	 */
	private int getNewActualValue(int actualnumber, int generatefrom, int minvalue, int maxvalue, boolean cycled, int step) {
		if (actualnumber == 0) {
      return generatefrom;
		} else {
			if (actualnumber != 0 && (actualnumber > maxvalue - step)) {
        return generatefrom;
			} else {
				return actualnumber + step;
			}
		}
	}

	private Connection getConnection() throws NamingException {
    try {
      Context initCtx = new InitialContext();
      DataSource ds =
	      (DataSource) initCtx.lookup(NUMSERIES_DATA_SOURCE_REF);
      return ds.getConnection();
    } catch (Exception ex) {
      Log.err(ex);
      throw new RuntimeException(ex.getMessage());
    }

	}

	/**
	 * Splits the mask into the text before the first unescaped 9, the number, and the text after
	 * the run of 9s. Each unescaped 9 counts one digit position for zero padding, and a backslash
	 * before a 9 keeps a literal 9. For example, mask "AB-999/#y" with number 7 and leadingzeros
	 * gives prefix "AB-", three positions and postfix "/#y". The result is "AB-007/" followed by
	 * the two-digit year. A null mask gives just the number.
	 */
	private String getReturnStringFormat(int newActualNumber, String masque, boolean leadingzeros)
   throws InvalidNumSeriesException {
    char[] masqArr;
		if (masque != null) {
			masqArr = masque.toCharArray();
		} else {
			masqArr = new char[0];
		}
		String prefixMasq = "";
		String postfixMasq = "";
		String newActNumStr = String.valueOf(newActualNumber);
		int leNumInMasq = 0;
		boolean stillPrefix = true;
		boolean doubleNumberField = false;
		boolean masqOK = true;

		char l9 = 57;

		Log.deb("****************************************"+masqArr.length);

		for(int i=0; i < masqArr.length; i++) {
			// is the actual one 9
			if (stillPrefix) {
				if (masqArr[i] != l9) {
					prefixMasq +=masqArr[i];
				} else if (i != 0 && masqArr[i-1] == '\\') { //backslashed 9, is incorporated
					prefixMasq = prefixMasq.substring(0, prefixMasq.length()-1);
					prefixMasq += l9;
				} else {
					leNumInMasq++;
					stillPrefix = false;
				}
			} else {
				if (masqArr[i] != l9) {
					postfixMasq += masqArr[i];
					// Once text follows the digit run, a further unescaped 9 would start a second
					// number field, which makes the mask invalid.
					doubleNumberField = true;
				} else {
					if (masqArr[i-1] != '\\') {
						leNumInMasq++;
						if (doubleNumberField) masqOK = false;
					} else {
						postfixMasq = postfixMasq.substring(0, postfixMasq.length()-1);
						postfixMasq += l9;
					}
				}
			}
		}
		if (!masqOK) {
			throw new InvalidNumSeriesException("Invalid masque!");
		}
		String zeros = "";
		int leActNum = newActNumStr.length();
		// Padding only fills up to the number of 9s; a number with more digits than the mask is
		// written in full, not cut.
		if (leadingzeros) {
			for (int i = leActNum; i < leNumInMasq; i++) {
				zeros +='0';
			}
		}
		String returnVal = prefixMasq+zeros+newActNumStr+postfixMasq;
		// y can be replaced (2 digits)
    Date datum = new Date();
		Pattern patern_y = Pattern.compile("#y");
		Matcher match = patern_y.matcher(returnVal);
    // getYear counts from 1900, so % 100 keeps the last two digits of the year; a single digit
    // such as 5 is padded to "05".
    String strDatum = String.valueOf(datum.getYear() % 100);
    if (strDatum.length() == 1)
      strDatum = (new String("0")).concat(strDatum);
		returnVal = match.replaceAll(strDatum);

		// Y can be replaced (4 digits)
		Pattern patern_Y = Pattern.compile("#Y");
		match = patern_Y.matcher(returnVal);
		returnVal = match.replaceAll(String.valueOf(datum.getYear()+1900));


		return returnVal;
	}

  /**
   * Rejects settings that cannot yield a valid next value. With minvalue 1, maxvalue 10 and step
   * 3, a counter of 8 gives 11 > 10. That fails when the series is not cycled; when it is cycled,
   * it fails only if generatefrom is 0 or outside 1..10.
   */
  private void checkValues(int actualnumber, int generatefrom,
          int minvalue, int maxvalue,
          boolean cycled, int step) throws InvalidNumSeriesException {
    // Basic checks, these are the basics, if any of them are not satisfied
    // a critical error occured.
    if (step < 1) {
      throw new InvalidNumSeriesException("Illegal step value!");
    }

    if (minvalue > maxvalue) {
      throw new InvalidNumSeriesException("MinValue grater then MaxValue!");
    }

    if (minvalue > maxvalue - step) {
      throw new InvalidNumSeriesException(
              "MinValue + Step grater then MaxValue!");
    }

    // A counter of 0 means nothing has been issued yet, so the series can only start from
    // generatefrom.
    if (actualnumber == 0 && generatefrom == 0) {
      throw new InvalidNumSeriesException(
              "Actualnumber or generatefrom field not set!");
    }

    if (actualnumber == 0 && (generatefrom < minvalue ||
            generatefrom > maxvalue)) {
      throw new InvalidNumSeriesException(
              "Generatefrom field out of range!");
    }

    if (actualnumber + step > maxvalue && (generatefrom == 0 ||
            generatefrom < minvalue ||
            generatefrom > maxvalue) && cycled) {
      throw new InvalidNumSeriesException(
              "Generatefrom field out of range!");
    }

    if (actualnumber + step > maxvalue && !cycled) {
      throw new InvalidNumSeriesException(
              "New ActualNumber out of range!");
    }
  }
}
