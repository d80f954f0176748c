/*
 * Supplies the SQL keyword and clause fragments that statement builders assemble, so that one
 * database engine's syntax can replace another's behind this interface. Each getter returns one
 * fragment, such as select, where, join-equals or for-update text. getSessionInitStatements
 * returns session setup statements for the given browser, and getAggregatedFunctionClause maps an
 * aggregation code to its function text.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.DbBrowserI;

/**
 * SQL language definitions. Abstract layer for the subject of the SQL uses for the database engine.  
 */
public interface SQLSyntax {

    public String getParamClause();
    public String getIdClause();
    public String getCommaClause();

    public String getInsertClause();
    public String getValuesClause();
    public String getEqualsClause();
    public String getJoinEqualsClause();
    public String getJoinEqualsAfterClause();
    public String getJoinMainflagEqualsClause();
    public String getMatchesClause();
    public String getMatchesWildcardClause();
    public String getAndClause();
    public String getOrClause();

    public String getWhereClause();

    public String getFromClause();

    public String getSelectClause();
    
    public String getUpdateClause();
    
    public String getSetClause();
    
    public String getDeleteClause();
    
    public String getOrderByClause();

    public String getMaxClause();

    public String getForUpdateClause();

    public String[] getSessionInitStatements(DbBrowserI dbBrowser);

    /**
     * aggregated function clauses
     */
    public String getAggregatedFunctionClause(int aggregatedField);
}
