package com.ixnovia.plaant.numseries;

import com.ixnovia.plaant.NumSeriesI;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import ejbhost.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Numbers drawn from a numeric series through the NumSeries bean.
 */
public class NumSeriesEJBTest {

    @Test
    public void aYearlySeriesAtItsMaximumStartsAgainInANewYear() throws Exception {
        // a yearly series, not cycled, that reached its maximum 99 last year
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        Connection con = Host.get().getDataSource().getConnection();
        try {
            Statement stm = con.createStatement();
            stm.executeUpdate("INSERT INTO plaant_numericseries (id, seriename, actualnumber, actualyear, yearserie, step,"
                    + " genfr, minvalue, maxvalue, allowmanualentry, leadingzeros, cycled, masque, remark)"
                    + " VALUES (90, 'YEARLY', 99, " + lastYear + ", 1, 1, 1, 1, 99, 0, 1, 0, '99', 'yearly test series')");
            stm.close();
        } finally {
            con.close();
        }
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        NumSeriesI numSeries = PlaantUtilities.getNumericSeriesCtx(new InitialContext(env));

        // the first number of the new year starts the series again
        assertEquals("01", numSeries.getNewNumber("YEARLY"));
    }
}
