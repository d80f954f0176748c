package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.DbBrowserI;

/**
 * Oracle SQL fragments. The generator writes dates as 'year-month-day' literals, so each session
 * is set to read dates in that form.
 */
public class OracleSQLSyntax extends DefaultSQLSyntax {

    private static final long serialVersionUID = 1L;

    public String[] getSessionInitStatements(DbBrowserI dbBrowser) {
        return new String[] {"ALTER SESSION SET NLS_DATE_FORMAT = 'YYYY-MM-DD'"};
    }
}
