package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.DbBrowserI;

import java.io.Serializable;

/**
 * ANSI SQL fragments. Outer joins are written by the generator as LEFT OUTER JOIN ... ON, so the
 * join equality is a plain "=". Subclasses change the fragments their engine spells differently.
 */
public class DefaultSQLSyntax implements SQLSyntax, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Aggregate functions by the code AggregatedConditionColumn carries.
     */
    private static final String[] AGGREGATED_FUNCTIONS = {"COUNT", "SUM", "AVG", "MIN", "MAX"};

    public String getParamClause() { return "?"; }
    public String getIdClause() { return " ID "; }
    public String getCommaClause() { return ", "; }

    public String getInsertClause() { return "INSERT INTO "; }
    public String getValuesClause() { return " VALUES "; }
    public String getEqualsClause() { return " = "; }
    public String getJoinEqualsClause() { return " = "; }
    public String getJoinEqualsAfterClause() { return " "; }
    public String getJoinMainflagEqualsClause() { return " = "; }
    public String getMatchesClause() { return " LIKE "; }
    public String getMatchesWildcardClause() { return "%"; }
    public String getAndClause() { return " AND "; }
    public String getOrClause() { return " OR "; }

    public String getWhereClause() { return " WHERE "; }
    public String getFromClause() { return " FROM "; }
    public String getSelectClause() { return "SELECT "; }
    public String getUpdateClause() { return "UPDATE "; }
    public String getSetClause() { return " SET "; }
    public String getDeleteClause() { return "DELETE "; }
    public String getOrderByClause() { return " ORDER BY "; }
    public String getMaxClause() { return " MAX "; }
    public String getForUpdateClause() { return " FOR UPDATE"; }

    /**
     * No session set-up is needed.
     */
    public String[] getSessionInitStatements(DbBrowserI dbBrowser) {
        return new String[0];
    }

    /**
     * 0 COUNT, 1 SUM, 2 AVG, 3 MIN, 4 MAX; any other code throws IllegalArgumentException.
     */
    public String getAggregatedFunctionClause(int aggregatedField) {
        if (aggregatedField < 0 || aggregatedField >= AGGREGATED_FUNCTIONS.length) {
            throw new IllegalArgumentException("Unknown aggregated function: " + aggregatedField);
        }
        return AGGREGATED_FUNCTIONS[aggregatedField];
    }
}
