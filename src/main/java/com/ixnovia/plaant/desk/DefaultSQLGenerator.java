/*
 * Builds SQL statement strings: row select, insert, update and delete by primary key, statements
 * that maintain reference, collection and binary links, and desk search and row-count queries.
 * Fragments come from the syntax object, so setSyntaxClassName must run first, and searches also
 * need the browser from setDbBrowserData. Links live either in a relation table with ONE, MANY and
 * MainFlag columns, or in a refTable-named column of the container table with an "MF" flag column.
 * Searches collect columns, joins, filters and sorts in a per-query QueryInfo, which
 * processQueryFromClause and processOrderByClause render. Each filter rule becomes a primary-key
 * subselect, and the subselects are combined with INTERSECT or UNION.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbBrowserPool;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.AggregatedConditionColumn;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterExpression;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.ejb.UserTreeHome;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Default implementation of SQL statements generation.
 *
 */
public class DefaultSQLGenerator implements SQLGenerator, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * SQL syntax to be used in statements - holds the database specific
     * elements of the syntax, so that all other syntax elements can be common
     * for all vendors.
     */
    protected SQLSyntax syntax;
    
    /**
     * Not serialized; readObject rebuilds it from projectId through DbBrowserPool. It stays null
     * until setDbBrowserData runs. prepareQueryModel (for descriptors with children),
     * processColumnJoins and processColumnName all dereference it, so search statements cannot be
     * built before then.
     */
    protected transient DbBrowserData dbBrowser;
    
    /**
     * Kept only so that a deserialized generator can fetch its browser again. setDbBrowserData
     * writes it together with dbBrowser.
     */
    protected String projectId;
    
    /**
     * defaultReadObject must come first because it restores projectId and syntax. Only after that
     * can the transient browser be looked up again for that project.
     */
    private void readObject(java.io.ObjectInputStream s) throws IOException, ClassNotFoundException {
    	s.defaultReadObject();
    	dbBrowser = DbBrowserPool.getDbBrowserData(projectId);
    }

    /**
     * The name of the table holding the stored binary data. *
     */
    protected static final String BINDATA_TABLENAME = "plaant_bindata";
    /**
     * The name of the column holding the stored binary data's identifying name.
     * *
     */
    protected static final String BINDATA_NAMECOLUMN = "name";

    private static final String ROOT_PATH = "root";

    /**
     * Sets the SQL syntax to be used in generated statements.
     *
     * @param syntaxClassName The fully qualified syntax class name.
     * @throws IllegalStateException Thrown if the syntax class could not be
     * instantiated
     */
    public void setSyntaxClassName(String syntaxClassName) {
        // Loads the class by name and calls its public no-argument constructor. A missing class, a
        // failing constructor, or a class that is not an SQLSyntax (ClassCastException) all
        // surface as an IllegalStateException carrying only the cause's text, and syntax keeps its
        // previous value. Every statement builder dereferences syntax, so this must be called
        // before any of them.
        try {
            syntax = (SQLSyntax) Class.forName(syntaxClassName).newInstance();
        } catch (Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }
    
    /**
     * Sets the DbBrowser implementation to be uset to query for DB specific elements,
     * like the domain tables.
     * 
     * @param dbb DbBrowser implementation
     */
    public void setDbBrowserData(DbBrowserData dbb) {
    	// projectId is taken before the browser is stored so that serialization can later
    	// re-obtain the same browser. A null argument fails here with a NullPointerException
    	// before any field changes.
    	projectId = dbb.getProjectId();
		this.dbBrowser = dbb;    	
    }

    /**
     * Gets the statement for selecting a certain record of the specified table
     * described by the given descriptor, based on the primary key.
     *
     * @param desc
     * @return
     */
    public String getSelectStatement(EntityDescriptor desc) {

        // The pieces are appended with no separators of their own, so the clause strings from
        // syntax must carry any spacing. The result reads SELECT columns FROM table WHERE primary
        // key = parameter, with exactly one parameter to bind: the primary key.
        StringBuffer retval = new StringBuffer();

        retval.append(syntax.getSelectClause());
        retval.append(desc.getColumnList()).append(syntax.getFromClause());
        retval.append(desc.getTableName()).append(syntax.getWhereClause());
        retval.append(desc.getPrimaryKeyField()).append(syntax.getEqualsClause()).append(syntax.getParamClause());

        return (retval.toString());
    }

    /**
     * Gets the statement for selecting the class name of an instance, by
     * providing the primary key of that instance.
     *
     * @param desc
     * @return
     */
    public String getSelectClassnameStatement(EntityDescriptor desc) {

        // Same shape as getSelectStatement, but it selects only the entity class column, so the
        // concrete class of a row can be read by its primary key. It takes one parameter.
        StringBuffer retval = new StringBuffer();

        retval.append(syntax.getSelectClause());
        retval.append(desc.getEntityClassField()).append(syntax.getFromClause());
        retval.append(desc.getTableName()).append(syntax.getWhereClause());
        retval.append(desc.getPrimaryKeyField()).append(syntax.getEqualsClause()).append(syntax.getParamClause());

        return (retval.toString());
    }

    /**
     * Gets the statement for "for update" selecting a certain record of the
     * specified table described by the given descriptor, based on the primary
     * key.
     *
     * @param desc
     * @return
     */
    public String getSelectForUpdateStatement(EntityDescriptor desc) {

        // Identical to getSelectStatement except for the vendor for-update suffix appended last. A
        // change to one should be matched in the other.
        StringBuffer retval = new StringBuffer();

        retval.append(syntax.getSelectClause());
        retval.append(desc.getColumnList()).append(syntax.getFromClause());
        retval.append(desc.getTableName()).append(syntax.getWhereClause());
        retval.append(desc.getPrimaryKeyField()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        retval.append(syntax.getForUpdateClause());

        return (retval.toString());
    }

    /**
     * Gets the statement for updating a certain record of the specified table
     * described by the given descriptor, based on the primary key.
     *
     * @param desc Descriptor holding the information to connect a database
     * table to an object
     * @return
     */
    public String getUpdateStatement(EntityDescriptor desc, String field) {

        // Takes two parameters in this order: the new value for the field, then the primary key.
        // The field name is inserted exactly as given.
        StringBuffer retval = new StringBuffer();

        retval.append(syntax.getUpdateClause());
        retval.append(desc.getTableName());
        retval.append(syntax.getSetClause());
        retval.append(field);
        retval.append(syntax.getEqualsClause());
        retval.append(syntax.getParamClause());
        retval.append(syntax.getWhereClause());
        retval.append(desc.getPrimaryKeyField());
        retval.append(syntax.getEqualsClause());
        retval.append(syntax.getParamClause());

        return (retval.toString());
    }

    /**
     * Gets an update statement for the provided field, setting it to null.
     *
     * @param desc
     * @param field
     * @return
     */
    public String getUpdateforNullStatement(EntityDescriptor desc, String field) {

        // The value is the literal NULL, so only one parameter remains: the primary key.
        StringBuffer retval = new StringBuffer();

        retval.append(syntax.getUpdateClause());
        retval.append(desc.getTableName());
        retval.append(syntax.getSetClause());
        retval.append(field);
        retval.append(syntax.getEqualsClause());
        retval.append(" NULL ");
        retval.append(syntax.getWhereClause());
        retval.append(desc.getPrimaryKeyField());
        retval.append(syntax.getEqualsClause());
        retval.append(syntax.getParamClause());

        return (retval.toString());
    }

    /**
     * Gets the statement for inserting a new row with the given information in
     * the table specified in the provided EntityDescriptor
     *
     * @param desc
     * @return
     */
    public String getInsertStatement(EntityDescriptor desc) {

        // The column list and the placeholder list are built by two separate passes that must stay
        // in step: primary key, then the class column only when the descriptor has children, then
        // one column per FieldMap in iteration order. For example, a descriptor with children and
        // three fields yields five columns and five placeholders, and values must be bound in that
        // same order.
        StringBuffer retval = new StringBuffer();

        retval.append(syntax.getInsertClause());
        retval.append(desc.getTableName());
        retval.append('(');
        retval.append(desc.getPrimaryKeyField());
        if (desc.hasChildren()) {
            retval.append(',').append(desc.getEntityClassField());
        }
        Iterator<FieldMap> it = desc.getFields().iterator();
        while (it.hasNext()) {
            FieldMap fm = it.next();
            retval.append(',').append(fm.map);
        }
        retval.append(')');
        retval.append(syntax.getValuesClause());
        retval.append('(');
        retval.append(syntax.getParamClause());
        if (desc.hasChildren()) {
            retval.append(',').append(syntax.getParamClause());
        }

        // Placeholders are counted with getFields().size() rather than by iterating again, so the
        // list must report the same number of elements its iterator returned above.
        for (int i = 0; i < desc.getFields().size(); i++) {
            retval.append(',').append(syntax.getParamClause());
        }

        retval.append(')');

        return (retval.toString());
    }

    /**
     * Returns the statement for deleting the record identified by the primary
     * key held in the descriptor's primaryKeyField
     *
     * @param desc
     * @return
     */
    public String getDeleteStatement(EntityDescriptor desc) {

        // DELETE and then FROM come straight from syntax. The statement takes one parameter, the
        // primary key.
        StringBuffer retval = new StringBuffer();

        retval.append(syntax.getDeleteClause());
        retval.append(syntax.getFromClause());
        retval.append(desc.getTableName()).append(syntax.getWhereClause());
        retval.append(desc.getPrimaryKeyField()).append(syntax.getEqualsClause()).append(syntax.getParamClause());

        return (retval.toString());
    }

    /**
     * Used at REF(r) fields, changing the R in/out-link
     *
     * @param desc
     * @return
     */
    public String getReferenceSelectStatement(RefFieldMap desc) {

        // In relation-table mode the owner of the reference sits in MANY and the target in ONE, so
        // rows are found by MANY. In column mode the same three result names are produced with AS
        // aliases: the target id comes from the refTable column, its flag from the "MF" column,
        // and the row id becomes MANY. Callers can therefore read the result by the same labels in
        // both modes. One parameter: the owner's id.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getSelectClause());
            retval.append("ONE").append(',').append("MainFlag");
            retval.append(',').append("MANY").append(syntax.getFromClause());
            retval.append(desc.refTable).append(syntax.getWhereClause());
            retval.append("MANY").append(syntax.getEqualsClause()).append(syntax.getParamClause());
        } else {
            retval.append(syntax.getSelectClause());
            retval.append(desc.refTable).append(" AS ").append("ONE").append(',');
            retval.append(desc.refTable).append("MF AS ").append("MainFlag").append(',');
            retval.append(syntax.getIdClause()).append(" AS ").append("MANY").append(syntax.getFromClause());
            retval.append(desc.refContainerTable).append(syntax.getWhereClause());
            retval.append(syntax.getIdClause()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * Used at REF(r) delete statement.
     *
     * @param desc
     * @return
     */
    public String getReferenceDeleteStatement(RefFieldMap desc) {

        // Both modes take two parameters, target first and owner second. For the relation table
        // these are ONE then MANY; in column mode they are the stored refTable value then the row
        // id. Column mode removes the link by setting the column to NULL and its flag back to 0
        // instead of deleting a row.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getDeleteClause());
            retval.append(syntax.getFromClause());
            retval.append(desc.refTable).append(syntax.getWhereClause());
            retval.append("ONE").append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append("MANY").append(syntax.getEqualsClause()).append(syntax.getParamClause());
        } else {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refContainerTable);
            retval.append(syntax.getSetClause());
            retval.append(desc.refTable);
            retval.append(syntax.getEqualsClause());
            retval.append(" NULL ");
            retval.append(',').append(desc.refTable).append("MF").append(syntax.getEqualsClause()).append('0');
            retval.append(syntax.getWhereClause());
            retval.append(desc.refTable).append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append(syntax.getIdClause()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * Used at Binary field "delete" statement.
     *
     * @param desc
     * @return
     */
    public String getBinaryReferenceDeleteStatement(RefFieldMap desc) {

        // In relation-table mode the parameter order is the reverse of
        // getReferenceDeleteStatement: MANY first, then ONE. In column mode only the link column
        // is cleared, and no flag column is touched.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getDeleteClause());
            retval.append(syntax.getFromClause());
            retval.append(desc.refTable).append(syntax.getWhereClause());
            retval.append("MANY").append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append("ONE").append(syntax.getEqualsClause()).append(syntax.getParamClause());
        } else {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refContainerTable);
            retval.append(syntax.getSetClause());
            retval.append(desc.refTable);
            retval.append(syntax.getEqualsClause());
            retval.append(" NULL ");
            retval.append(syntax.getWhereClause());
            retval.append(desc.refTable).append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append(syntax.getIdClause()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * Used at Binary field reference setting statement.
     *
     * @param desc
     * @return
     */
    public String getBinaryReferenceInsertStatement(RefFieldMap desc) {

        // Relation-table mode inserts (MANY, ONE) from two parameters in that order. Column mode
        // stores the value in the refTable column of the row whose id matches: the new value
        // first, the row id second.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getInsertClause());
            retval.append(desc.refTable);
            retval.append(" (");
            retval.append("MANY");
            retval.append(',').append("ONE");
            retval.append(')');
            retval.append(syntax.getValuesClause());
            retval.append('(');
            retval.append(syntax.getParamClause());
            retval.append(',');
            retval.append(syntax.getParamClause());
            retval.append(')');
        } else {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refContainerTable);
            retval.append(syntax.getSetClause());
            retval.append(desc.refTable);
            retval.append(syntax.getEqualsClause());
            retval.append(syntax.getParamClause());
            retval.append(syntax.getWhereClause());
            retval.append(syntax.getIdClause()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * Used at Binary field reference getting statement.
     *
     * @param desc
     * @return
     */
    public String getBinarySelectStatement(RefFieldMap desc) {

        // Here the owner is on ONE and the binary data on MANY, the opposite of reference links.
        // Column mode returns only MANY and ONE, without a MainFlag column, so a reader must not
        // expect that column there. One parameter: the owner's id.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getSelectClause());
            retval.append("MANY").append(',').append("MainFlag");
            retval.append(',').append("ONE").append(syntax.getFromClause());
            retval.append(desc.refTable).append(syntax.getWhereClause());
            retval.append("ONE").append(syntax.getEqualsClause()).append(syntax.getParamClause());
        } else {
            retval.append(syntax.getSelectClause());
            retval.append(desc.refTable).append(" AS ").append("MANY").append(',');
            retval.append(syntax.getIdClause()).append(" AS ").append("ONE").append(syntax.getFromClause());
            retval.append(desc.refContainerTable).append(syntax.getWhereClause());
            retval.append(syntax.getIdClause()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * Used gathering up collection info statement.
     *
     * @param desc
     * @return
     */
    public String getCollectionSelectStatement(RefFieldMap desc) {

        // For collections the owner is on ONE. In column mode the members are the rows of
        // refContainerTable whose refTable column holds the owner id. Each member row's id is
        // returned as MANY and its "MF" column as MainFlag. One parameter: the owner's id.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getSelectClause());
            retval.append("MANY").append(',').append("MainFlag");
            retval.append(',').append("ONE").append(syntax.getFromClause());
            retval.append(desc.refTable).append(syntax.getWhereClause());
            retval.append("ONE").append(syntax.getEqualsClause()).append(syntax.getParamClause());
        } else {
            retval.append(syntax.getSelectClause());
            retval.append(syntax.getIdClause()).append(" AS ").append("MANY").append(',');
            retval.append(desc.refTable).append("MF AS ").append("MainFlag").append(',');
            retval.append(desc.refTable).append(" AS ").append("ONE").append(syntax.getFromClause());
            retval.append(desc.refContainerTable).append(syntax.getWhereClause());
            retval.append(desc.refTable).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * Determines if a main flagged value exists for the collection.
     *
     * @param desc field define
     * @return statement bean which checks existence of a main value
     */
    public String getCollectionMainflagExistsStatement(RefFieldMap desc) {

        // Returns the member rows whose main flag is 1; an empty result means no main member
        // exists. It takes one parameter, the owner's id, and MainFlag itself is not among the
        // selected columns.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getSelectClause());
            retval.append("MANY");
            retval.append(',').append("ONE").append(syntax.getFromClause());
            retval.append(desc.refTable).append(syntax.getWhereClause());
            retval.append("ONE").append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause()).append("MainFlag").append(syntax.getEqualsClause()).append("1");
        } else {
            retval.append(syntax.getSelectClause());
            retval.append(syntax.getIdClause()).append(" AS ").append("MANY").append(',');
            retval.append(desc.refTable).append(" AS ").append("ONE").append(syntax.getFromClause());
            retval.append(desc.refContainerTable).append(syntax.getWhereClause());
            retval.append(desc.refTable).append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append(desc.refTable).append("MF").append(syntax.getEqualsClause()).append('1');
        }

        return (retval.toString());
    }

    /**
     * Gathering up the collection members when there is an 1-N relationship.
     *
     * @param desc
     * @return
     */
    public String getCollectionSelectStatementOneMany(RefFieldMap desc) {

        // Like getCollectionSelectStatement, but narrowed to one member. It takes two parameters:
        // the owner (ONE, or the refTable value) followed by the member id (MANY, or the row id).
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getSelectClause());
            retval.append("MANY").append(',').append("MainFlag");
            retval.append(',').append("ONE").append(syntax.getFromClause());
            retval.append(desc.refTable).append(syntax.getWhereClause());
            retval.append("ONE").append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append("MANY").append(syntax.getEqualsClause()).append(syntax.getParamClause());
        } else {
            retval.append(syntax.getSelectClause());
            retval.append(syntax.getIdClause()).append(" AS ").append("MANY").append(',');
            retval.append(desc.refTable).append("MF AS ").append("MainFlag").append(',');
            retval.append(desc.refTable).append(" AS ").append("ONE").append(syntax.getFromClause());
            retval.append(desc.refContainerTable).append(syntax.getWhereClause());
            retval.append(desc.refTable).append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append(syntax.getIdClause()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * Used at REF(r) field reference setting statement.
     *
     * @param desc
     * @return
     */
    public String getReferenceInsertStatement(RefFieldMap desc) {

        // Relation-table mode inserts ONE and MANY from two parameters and always writes MainFlag
        // as the literal 0. Column mode sets the link column from the first parameter, resets its
        // "MF" flag to 0, and selects the row by id from the second parameter.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getInsertClause());
            retval.append(desc.refTable);
            retval.append(" (");
            retval.append("ONE");
            retval.append(',').append("MANY");
            retval.append(',').append("MainFlag");
            retval.append(')');
            retval.append(syntax.getValuesClause());
            retval.append('(');
            retval.append(syntax.getParamClause());
            retval.append(',');
            retval.append(syntax.getParamClause());
            retval.append(", 0 )");
        } else {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refContainerTable);
            retval.append(syntax.getSetClause());
            retval.append(desc.refTable);
            retval.append(syntax.getEqualsClause());
            retval.append(syntax.getParamClause());
            retval.append(',').append(desc.refTable).append("MF").append(syntax.getEqualsClause()).append('0');
            retval.append(syntax.getWhereClause());
            retval.append(syntax.getIdClause()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * Statement for updating the one side of a one-many connection.
     *
     * @param desc
     * @return
     */
    public String getReferenceUpdateStatement(RefFieldMap desc) {

        // Re-points an existing link and resets the main flag to 0. It takes three parameters in
        // order: the new ONE value, the current ONE value and the MANY value. In column mode they
        // are the new refTable value, the current refTable value and the row id.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refTable);
            retval.append(syntax.getSetClause());
            retval.append("ONE");
            retval.append(syntax.getEqualsClause());
            retval.append(syntax.getParamClause());
            retval.append(',').append("MainFlag").append(syntax.getEqualsClause()).append('0');
            retval.append(syntax.getWhereClause());
            retval.append("ONE").append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append("MANY").append(syntax.getEqualsClause()).append(syntax.getParamClause());
        } else {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refContainerTable);
            retval.append(syntax.getSetClause());
            retval.append(desc.refTable);
            retval.append(syntax.getEqualsClause());
            retval.append(syntax.getParamClause());
            retval.append(',').append(desc.refTable).append("MF").append(syntax.getEqualsClause()).append('0');
            retval.append(syntax.getWhereClause());
            retval.append(desc.refTable).append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append(syntax.getIdClause()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * Used setting collection members.
     *
     * @param desc
     * @return
     */
    public String getCollectionInsertStatement(RefFieldMap desc) {

        // Unlike getReferenceInsertStatement, the main flag here is bound as a parameter, not
        // fixed. Relation-table mode takes ONE, MainFlag and MANY; column mode takes the owner
        // value, the flag value and then the member row id.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getInsertClause());
            retval.append(desc.refTable);
            retval.append(" (");
            retval.append("ONE").append(',').append("MainFlag");
            retval.append(',').append("MANY");
            retval.append(')');
            retval.append(syntax.getValuesClause());
            retval.append('(');
            retval.append(syntax.getParamClause());
            retval.append(',');
            retval.append(syntax.getParamClause());
            retval.append(',');
            retval.append(syntax.getParamClause());
            retval.append(')');
        } else {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refContainerTable);
            retval.append(syntax.getSetClause());
            retval.append(desc.refTable);
            retval.append(syntax.getEqualsClause());
            retval.append(syntax.getParamClause());
            retval.append(',').append(desc.refTable).append("MF").append(syntax.getEqualsClause())
                    .append(syntax.getParamClause());
            retval.append(syntax.getWhereClause());
            retval.append(syntax.getIdClause()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * The statement for deleting a collection member when there is an N-M
     * connection.
     *
     * @param desc
     * @return
     */
    public String getCollectionDeleteStatement(RefFieldMap desc) {

        // Builds the same statements as getReferenceDeleteStatement: two parameters, owner then
        // member. Column mode clears the link column and its flag instead of deleting a row.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getDeleteClause());
            retval.append(syntax.getFromClause());
            retval.append(desc.refTable).append(syntax.getWhereClause());
            retval.append("ONE").append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append("MANY").append(syntax.getEqualsClause()).append(syntax.getParamClause());
        } else {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refContainerTable);
            retval.append(syntax.getSetClause());
            retval.append(desc.refTable);
            retval.append(syntax.getEqualsClause());
            retval.append(" NULL ");
            retval.append(',').append(desc.refTable).append("MF").append(syntax.getEqualsClause()).append('0');
            retval.append(syntax.getWhereClause());
            retval.append(desc.refTable).append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append(syntax.getIdClause()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * Creates the statement for updating a collection member when there is an
     * N-M connection.
     *
     * @param desc
     * @return
     */
    public String getCollectionUpdateStatement(RefFieldMap desc) {

        // Changes only the main flag of one member. It takes three parameters: the flag value,
        // then the owner (ONE or the refTable value), then the member (MANY or the row id).
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refTable);
            retval.append(syntax.getSetClause());
            retval.append("MainFlag");
            retval.append(syntax.getEqualsClause());
            retval.append(syntax.getParamClause());
            retval.append(syntax.getWhereClause());
            retval.append("ONE").append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append("MANY").append(syntax.getEqualsClause()).append(syntax.getParamClause());
        } else {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refContainerTable);
            retval.append(syntax.getSetClause());
            retval.append(desc.refTable).append("MF").append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getWhereClause());
            retval.append(desc.refTable).append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append(syntax.getIdClause()).append(syntax.getEqualsClause()).append(syntax.getParamClause());
        }

        return (retval.toString());
    }

    /**
     * The statement for removing the main flag on all members of the collection.
     *
     * @param desc
     * @return
     */
    public String getCollectionClearMainflagStatement(RefFieldMap desc) {

        // Sets the flag to 0 only on members currently flagged 1, for the one owner given by the
        // single parameter. Members already at 0 are not rewritten.
        StringBuffer retval = new StringBuffer();

        if (desc.useRTable) {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refTable);
            retval.append(syntax.getSetClause());
            retval.append("MainFlag");
            retval.append(syntax.getEqualsClause());
            retval.append("0");
            retval.append(syntax.getWhereClause());
            retval.append("ONE").append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause()).append("MainFlag").append(syntax.getEqualsClause()).append("1");
        } else {
            retval.append(syntax.getUpdateClause());
            retval.append(desc.refContainerTable);
            retval.append(syntax.getSetClause());
            retval.append(desc.refTable).append("MF").append(syntax.getEqualsClause()).append('0');
            retval.append(syntax.getWhereClause());
            retval.append(desc.refTable).append(syntax.getEqualsClause()).append(syntax.getParamClause());
            retval.append(syntax.getAndClause());
            retval.append(desc.refTable).append("MF").append(syntax.getEqualsClause()).append('1');
        }

        return (retval.toString());
    }

    /**
     * Creates the statement which queries the desks.
     *
     * @param desc EntityDescriptor of the top level class in the query
     * @param metadata Metadata bean containing the column list, search criteria
     * and sort rules
     * @param subdescriptors List of EntityDescriptors of the subclasses for the
     * top level class
     * @param currentPrincipal The current principal
     * @param readMetastates Specifies whether the metastates column is needed
     * or not
     * @return Statement for query
     */
    public String getSearchStatement(EntityDescriptor desc, Metadata metadata, List<EntityDescriptor> subdescriptors, String currentPrincipal,
            boolean fillColumns, boolean readMetastates) {

        // The steps run in a fixed order. prepareQueryModel puts the root primary key at column 0,
        // then the class column if the descriptor has children, then metastates. processSort
        // appends the sort expressions, processFilterForTopLevel adds id lists and sort-constraint
        // rules, and fillColumns appends the display columns. Callers that read the result by
        // position depend on this column order.
        QueryInfo qi = prepareQueryModel(desc, metadata, subdescriptors, currentPrincipal, "0", readMetastates);

        // Sort runs before fillColumns, so sort expressions come before the metadata columns in
        // the select list, and their joins are cached first under the shared "S" prefix.
        if (metadata.hasSort()) {
            processSort(qi);
        }

        if (metadata.hasFilter()) {
            processFilterForTopLevel(qi);
        }
        
        if (fillColumns) {
        	fillColumns(qi);
        }

        StringBuffer query = new StringBuffer();
        query.append(syntax.getSelectClause());

        Iterator<String> it = qi.model.getColumnList().iterator();
        while (it.hasNext()) {
            query.append(it.next());

            if (it.hasNext()) {
                query.append(", ");
            }
        }

        // Runs after the select list is printed because it only adds a WHERE condition. It uses
        // column 0 of this model, the root primary key, as the left side of its IN condition.
        processFilterSubselect(desc, metadata, subdescriptors, currentPrincipal, qi, query);

        processQueryFromClause(qi, query);

        processOrderByClause(qi, query);

        return (query.toString());
    }

    /**
     * Returns a statement for counting the records of the specified search, so
     * that the total row count can be determined. No sorts are considered.
     *
     * @param desc
     * @param metadata
     * @param subdescriptors
     * @param currentPrincipal
     * @return
     */
    public String getRowCountStatement(EntityDescriptor desc, Metadata metadata, List<EntityDescriptor> subdescriptors, String currentPrincipal) {

        // Applies the same filtering as getSearchStatement, but without sort, display columns or
        // the state-machine join. The model still holds the primary key at column 0, which
        // processFilterSubselect needs even though the select list here is only COUNT(*).
        QueryInfo qi = prepareQueryModel(desc, metadata, subdescriptors, currentPrincipal, "0", false);

        if (metadata.hasFilter()) {
            processFilterForTopLevel(qi);
        }

        StringBuffer query = new StringBuffer();
        query.append(syntax.getSelectClause());

        query.append(" COUNT(*) ");

        processFilterSubselect(desc, metadata, subdescriptors, currentPrincipal, qi, query);

        processQueryFromClause(qi, query);

        return (query.toString());
    }

    /**
     * Processes an existing filter of the provided metadata and adds the
     * created subselect filter rule to the list of the FilterQueryModel items.
     *
     * @param desc
     * @param metadata
     * @param subdescriptors
     * @param currentPrincipal
     * @param qi
     * @param query
     */
    protected void processFilterSubselect(EntityDescriptor desc, Metadata metadata, List<EntityDescriptor> subdescriptors, String currentPrincipal, QueryInfo qi, StringBuffer query) {

        // Each non-sort rule becomes an independent subselect of primary keys. Rules after the
        // first are chained with INTERSECT when their operator is AND and UNION otherwise, and the
        // whole chain becomes "(pk IN (...))". For rules A (AND), B (AND), C (OR) this gives
        // "(root0.pk IN (subA INTERSECT subB UNION subC))". Without rule parentheses, the grouping
        // of INTERSECT and UNION is left to the database.
        if (metadata.hasFilter()) {

            Filter flt = metadata.getFilter();

            boolean firstNonSortRuleProcessed = false;

            // The operator of the first non-sort rule decides how the whole IN block joins the
            // other filters of the outer query. Rules flagged for sort are handled by
            // processFilterForTopLevel and are skipped here.
            String logOp = " OR ";

            StringBuffer buff = new StringBuffer(" (");
            buff.append(qi.model.getColumnList().get(0)).append(" IN (");

            int counter = 0;

            for (int i = 0; i < flt.getRulesCount(); i++) {

                FilterRule rule = flt.getRule(i);

                if (rule.isForSort()) {

                    continue;
                }

                if (!firstNonSortRuleProcessed) {

                    if (rule.getLogicalOp() == Filter.AND_OP) {

                        logOp = " AND ";

                    } else {

                        logOp = " OR ";
                    }
                }

                if (!firstNonSortRuleProcessed) {

                    firstNonSortRuleProcessed = true;

                } else if (rule.getLogicalOp() == Filter.AND_OP) {

                    buff.append(" INTERSECT ");

                } else {

                    buff.append(" UNION ");
                }

                // Rule parentheses are placed around whole subselects, so the grouping applies to
                // the set operations. Each subselect itself is built with ignoreParentheses true.
                if (rule.getLeftParenthesis() > 0) {

                    for (int j = 0; j < rule.getLeftParenthesis(); j++) {
                        buff.append("(");
                    }
                }

                buff.append(getFilterRuleSubselectStatement(desc, metadata, subdescriptors, currentPrincipal, rule));
                counter++;

                if (rule.getRightParenthesis() != 0) {

                    for (int j = 0; j < rule.getRightParenthesis(); j++) {
                        buff.append(")");
                    }
                }
            }

            // Closes both the IN list and the outer parenthesis opened above. When every rule is a
            // sort rule, counter stays 0 and the built text is dropped, so no condition is added.
            buff.append("))");

            if (counter > 0) {
                qi.model.addFilter(new FilterQueryModel(buff.toString(), logOp));
            }
        }
    }

    /**
     * Returns a statement which selects the primary keys of the filter rule to
     * fulfill the criteria of a filter rule
     *
     * @param desc
     * @param metadata
     * @param subdescriptors
     * @param currentPrincipal
     * @param rule
     * @return
     */
    protected StringBuffer getFilterRuleSubselectStatement(EntityDescriptor desc, Metadata metadata, List<EntityDescriptor> subdescriptors, String currentPrincipal,
            FilterRule rule) {

        // A fresh QueryInfo per rule means alias counters, cached paths and joins start over for
        // every subselect. The "F0" extension gives the root alias a different name from the outer
        // query's "0" alias, so the subselect does not refer to the outer row. The result selects
        // only column 0, the primary key, under this rule's condition and the inheritance
        // condition.
        QueryInfo qi = prepareQueryModel(desc, metadata, subdescriptors, currentPrincipal, "F0", false);

        processFilterRuleForSubselect(qi, rule);

        StringBuffer query = new StringBuffer();

        query.append(syntax.getSelectClause());
        query.append(qi.model.getColumnList().get(0));

        processQueryFromClause(qi, query);

        return (query);
    }

    /**
     * Process the FROM clause considering the JoinModels, the filter and the
     * inheritance related condition
     *
     * @param qi
     * @param query
     */
    protected void processQueryFromClause(QueryInfo qi, StringBuffer query) {

        // The root table is written with its alias, and every join follows in the order it was
        // added, which lets a later join refer to an earlier alias. WHERE appears only when there
        // is an inheritance condition or at least one filter.
        QueryModel model = qi.model;

        query.append(syntax.getFromClause());
        query.append(qi.desc.getTableName() + " " + qi.rootAlias);

        Iterator<JoinModel> it = model.getJoinList().iterator();
        while (it.hasNext()) {

            JoinModel jm = it.next();

            query.append(" LEFT OUTER JOIN ");
            query.append(jm.getTable() + " " + jm.getAlias());
            query.append(" ON ");
            query.append(jm.getCondition());
        }

        if (model.getFilterList().size() > 0 || (model.getInheritanceCondition() != null)) {
            query.append(syntax.getWhereClause());
        }

        if (model.getInheritanceCondition() != null) {
            query.append(model.getInheritanceCondition());
        }

        // When both are present, the filters are parenthesized after AND so that an OR between
        // filters cannot escape the inheritance restriction. For example, inheritance C with
        // filters f1 (AND) and f2 (OR) renders as "C AND (f1 OR f2)".
        if (model.getInheritanceCondition() != null && model.getFilterList().size() > 0) {

            query.append(syntax.getAndClause());
            query.append("(");
        }

        boolean first = true;
        Iterator<FilterQueryModel> it1 = model.getFilterList().iterator();
        while (it1.hasNext()) {

            FilterQueryModel fqm = it1.next();

            // The first filter's own operator is dropped; each later filter is preceded by its own
            // operator.
            if (!first) {
                query.append(fqm.getLogicalOp());
            }

            query.append(fqm.getExpression());
            first = false;
        }

        if (model.getInheritanceCondition() != null && model.getFilterList().size() > 0) {
            query.append(")");
        }
    }

    /**
     * Processes the sort rules stored in the given QueryModel and appends them
     * to the given query
     *
     * @param qi
     * @param query
     */
    private void processOrderByClause(QueryInfo qi, StringBuffer query) {

        // Nothing is appended when there are no sorts. Each entry renders as its expression plus
        // its order, which is " DESC" or a single space for ascending. Entries are joined by
        // commas in the order processSort added them.
        QueryModel model = qi.model;

        if (model.getSortList().size() > 0) {

            query.append(syntax.getOrderByClause());
        }

        Iterator<SortQueryModel> it = model.getSortList().iterator();
        while (it.hasNext()) {

            SortQueryModel sqm = it.next();

            query.append(sqm.getColumn()).append(sqm.getOrder());

            if (it.hasNext()) {

                query.append(", ");
            }
        }

    }

    /**
     * Returns the input string with the first dot removed.
     *
     * @param input
     * @return
     */
    private static String removeDot(String input) {

        // Only the first dot is removed, so "sch.items" becomes "schitems" and "a.b.c" becomes
        // "ab.c". The result turns possibly qualified table names into alias text; null is
        // returned unchanged.
        if (input != null && input.indexOf('.') >= 0) {

            int dotPosition = input.indexOf('.');
            return (input.substring(0, dotPosition) + input.substring(dotPosition + 1));
        }

        return (input);
    }

    /**
     * Prepare a QueryModel instance with the references to the actual
     * descriptor and metadata. Root alias is unique with TableName if
     * rootAliasExtension is specified.
     *
     * @param desc
     * @param metadata
     * @param subdescriptors
     * @param currentPrincipal
     * @param rootAliasExtension
     * @param readMetastates
     * @return
     */
    private QueryInfo prepareQueryModel(EntityDescriptor desc, Metadata metadata, List<EntityDescriptor> subdescriptors, String currentPrincipal, String rootAliasExtension,
            boolean readMetastates) {

        // Each call builds an independent model, and the alias extension keeps the aliases of
        // nested queries distinct. For example, table "sch.items" gives root alias "schitems0" in
        // the main query, "schitemsF0" in filter subselects and "schitemsA0" in aggregate
        // subqueries.
        QueryModel model = new QueryModel();
        QueryInfo qi = new QueryInfo();

        qi.model = model;
        qi.desc = desc;
        qi.subdescriptors = subdescriptors;
        qi.metadata = metadata;
        qi.currentPrincipal = currentPrincipal;
        qi.rootAlias = (removeDot(desc.getTableName()) + rootAliasExtension);
        qi.rootAliasExtension = rootAliasExtension;
        qi.SMrootAlias = (removeDot("plaant_state_machines") + rootAliasExtension);

        // Column 0 is always the root primary key; processFilterSubselect and
        // getFilterRuleSubselectStatement rely on that index.
        model.addColumn(qi.rootAlias + "." + desc.getPrimaryKeyField());

        if (desc.hasChildren()) {
            model.addColumn(qi.rootAlias + "." + desc.getEntityClassField());
        }

        if (readMetastates) {
            model.addColumn(qi.SMrootAlias + "." + "metastates");
        }

        // When the table holds several classes, rows are limited to the domain class and its
        // subclasses, as in "(alias.classcol = 'Domain' OR alias.classcol = 'Child1' ...)". The
        // child names come from the descriptor looked up by domain name, which can differ from
        // desc when the domain is a subclass sharing the root's table. When no descriptor is
        // found, only the domain name itself is matched.
        if (desc.hasChildren()) {

            StringBuffer inheritedClassnamesCondition = new StringBuffer();
            inheritedClassnamesCondition.append('(').append(qi.rootAlias).append(".").append(desc.getEntityClassField());
            inheritedClassnamesCondition.append(syntax.getEqualsClause()).append("'").append(metadata.getDomain().getQName()).append("'");

            EntityDescriptor childDesc = null;

            childDesc = dbBrowser.getDescriptor(metadata.getDomain().getQName());

            if (childDesc != null && childDesc.hasChildren()) {

                Iterator<String> it = childDesc.getChildrenNames().iterator();
                while (it.hasNext()) {

                    inheritedClassnamesCondition.append(syntax.getOrClause());
                    inheritedClassnamesCondition.append(qi.rootAlias).append(".");
                    inheritedClassnamesCondition.append(desc.getEntityClassField());
                    inheritedClassnamesCondition.append(syntax.getEqualsClause()).append("'").append(it.next()).append("'");
                }
            }

            inheritedClassnamesCondition.append(')');

            model.setInheritanceCondition(inheritedClassnamesCondition.toString());
        }

        // The state-machine row is outer-joined on root primary key = recordpk, and on its desk
        // either matching the row's class column (for multi-class tables) or the constant domain
        // name, or being NULL. Because this is an outer join, rows without a state machine still
        // appear, with a null metastates column.
        if (readMetastates) {
            JoinModel joinModelSM = new JoinModel();
            joinModelSM.setTable("plaant_state_machines");
            joinModelSM.setAlias(qi.SMrootAlias);

            StringBuffer joinCondition = new StringBuffer();

            joinCondition.append("(").append(qi.rootAlias).append(".").append(qi.desc.getPrimaryKeyField());
            joinCondition.append(syntax.getJoinEqualsClause()).append(qi.SMrootAlias).append(".").append("recordpk")
                    .append(syntax.getJoinEqualsAfterClause());
            joinCondition.append(syntax.getAndClause()).append("(").append(qi.SMrootAlias).append(".").append("desk");
            joinCondition.append(syntax.getEqualsClause());
            if (desc.hasChildren()) {
                joinCondition.append(qi.rootAlias + "." + desc.getEntityClassField());
            } else {
                joinCondition.append("'").append(metadata.getDomain().getQName()).append("'");
            }
            joinCondition.append(syntax.getOrClause()).append(qi.SMrootAlias).append(".").append("desk");
            joinCondition.append(" IS NULL ");
            joinCondition.append("))");

            joinModelSM.setCondition(joinCondition.toString());

            qi.model.addJoin(joinModelSM);
        }

        return (qi);
    }

    /**
     * Searches the given subdescriptors for a collection or reference named
     * currDeskFldName.
     *
     * @param subdescriptors
     * @param currDeskFldName
     * @return
     */
    private RefFieldMap findSubRefMap(List<EntityDescriptor> subdescriptors, String currDeskFldName) {

        // Returns the first match in list order, checking collections before references within
        // each descriptor. A null list or no match gives null, which processColumnJoins turns into
        // an exception.
        if (subdescriptors == null) {

            return (null);
        }

        Iterator<EntityDescriptor> it = subdescriptors.iterator();
        while (it.hasNext()) {

            EntityDescriptor desc = it.next();

            RefFieldMap refMap = desc.getCollection(currDeskFldName);
            if (refMap != null) {

                return (refMap);
            }

            refMap = desc.getReference(currDeskFldName);
            if (refMap != null) {

                return (refMap);
            }
        }

        return (null);
    }

    /**
     * Makes the sort phase
     *
     * @param qi
     */
    private void processSort(QueryInfo qi) {

        // Sort rules are processed in their metadata order. That order becomes both the ORDER BY
        // order and the order of the sort expressions in the select list.
        Sort srt = qi.metadata.getSort();

        for (int i = 0; i < srt.getRulesCount(); i++) {

            SortRule rule = srt.getRule(i);
            processSortRule(qi, rule);
        }
    }

    /**
     * Columns are appended in index order after any sort expressions. processColumn skips
     * state-machine columns, so the select list can have fewer entries than the metadata.
     */
    private void fillColumns(QueryInfo qi) {

    	Columns clms = qi.metadata.getColumns();
    	
    	for (int i = 0; i < clms.getColumnCount(); i++) {
    		processColumn(qi, clms.getColumn(i));
    	}
    }
    
    /**
     * Process top level filter rules
     *
     * @param qi
     */
    private void processFilterForTopLevel(QueryInfo qi) {

        // Handles the parts of the filter that act on the main query directly rather than through
        // subselects: the explicit include and exclude key lists, and rules flagged for sort.
        Filter flt = qi.metadata.getFilter();

        List includes = flt.getIncludes();
        List excludes = flt.getExcludes();

        // A null list means no restriction. An empty list still produces "IN (-1)" so the SQL
        // stays well formed, since "id in ()" would not parse. Keys are written with toString and
        // no quotes, against the literal column "id" rather than the descriptor's primary key
        // field. Each element must be a PlaantUniqueKey, or the cast fails.
        if (includes != null) {

            StringBuffer buff = new StringBuffer();

            buff.append(qi.rootAlias).append(".");
            buff.append("id in (");

            if (includes.size() == 0) {
                buff.append("-1");
            }

            Iterator it = includes.iterator();
            while (it.hasNext()) {

                PlaantUniqueKey puk = (PlaantUniqueKey) it.next();
                buff.append(puk.getPrimaryKey().toString());

                if (it.hasNext()) {
                    buff.append(",");
                }
            }

            buff.append(") ");

            qi.model.addFilter(new FilterQueryModel(buff.toString(), " AND "));
        }

        // Uses the same construction for excluded keys; an empty list gives "NOT IN (-1)". Both
        // the include and exclude conditions are joined with AND.
        if (excludes != null) {

            StringBuffer buff = new StringBuffer();

            buff.append(qi.rootAlias).append(".");
            buff.append("id not in (");

            if (excludes.size() == 0) {
                buff.append("-1");
            }

            Iterator it = excludes.iterator();
            while (it.hasNext()) {

                PlaantUniqueKey puk = (PlaantUniqueKey) it.next();
                buff.append(puk.getPrimaryKey().toString());

                if (it.hasNext()) {
                    buff.append(",");
                }
            }

            buff.append(") ");

            qi.model.addFilter(new FilterQueryModel(buff.toString(), " AND "));
        }

        // Sort-constraint rules use the "S" prefix and outer-join equals, like processSortRule, so
        // a path already joined for a sort is found in resolvedSortPaths and reused. Their
        // parentheses are kept (ignoreParentheses false) because each rule goes straight into the
        // main WHERE clause.
        for (int i = 0; i < flt.getRulesCount(); i++) {

            if (flt.getRule(i).isForSort()) {

                DbField dbf = flt.getRule(i).getColumn().getDbField();
                String colName = flt.getRule(i).getColumn().getColumnName();

                StringBuffer lastAlias = new StringBuffer();

                processColumnJoins(qi, dbf, colName, "S", lastAlias, true);
                
                // State-machine fields are compared on the "state" column of the states table
                // joined by processColumnJoins, not on a column of the entity table.
                if (DbFieldType.STATEMACHINE_TYPE.equals(flt.getRule(i).getColumn().getDbField().getType())) {
                    lastAlias.append(".").append("state");
                } else {
                    lastAlias.append(".").append(flt.getRule(i).getColumn().getDbField().getDbName());
                }
                
                processFilterRule(qi, flt.getRule(i), lastAlias.toString(), false);
            }
        }
    }

    /**
     * Used at processing filter rules for the subselect statements.
     *
     * @param qi
     * @param rule
     */
    private void processFilterRuleForSubselect(QueryInfo qi, FilterRule rule) {

        // Sort-constraint rules are excluded here because processFilterForTopLevel already put
        // them into the main query.
        if (rule.isForSort()) {
            return;
        }

        // For an aggregated column, the grouping column is joined in this subselect with prefix
        // "G". The rule's left side becomes a scalar aggregate subquery correlated on that
        // grouping column, which the rule then compares with the filter value.
        if (rule.getColumn() instanceof AggregatedConditionColumn) {

            AggregatedConditionColumn agc = (AggregatedConditionColumn) rule.getColumn();

            DbField groupingDbf = agc.getGroupingColumn().getDbField();
            String groupingColName = agc.getGroupingColumn().getColumnName();

            StringBuffer lastAlias = new StringBuffer();

            processColumnJoins(qi, groupingDbf, groupingColName, "G", lastAlias, false);
            lastAlias.append(".").append(groupingDbf.getDbName());

            String leftSide = getAggregatedSearchStatement(qi, agc, lastAlias.toString());

            processFilterRule(qi, rule, leftSide, true);

        } else {

            DbField dbf = rule.getColumn().getDbField();
            String colName = rule.getColumn().getColumnName();

            StringBuffer lastAlias = new StringBuffer();

            processColumnJoins(qi, dbf, colName, "F", lastAlias, false);

            // A reference stored in a relation table is tested with EXISTS on that table instead
            // of by comparing a column value.
            if (DbFieldType.REFKEY_TYPE.equals(rule.getColumn().getDbField().getType()) && rule.getColumn().getDbField().isRTable()) {

                processReferenceExistsRule(qi, rule, lastAlias.toString());

            } else {

                if (DbFieldType.STATEMACHINE_TYPE.equals(rule.getColumn().getDbField().getType())) {
                    lastAlias.append(".").append("state");
                } else {
                    lastAlias.append(".").append(rule.getColumn().getDbField().getDbName());
                }

                // Parentheses are ignored here because processFilterSubselect already placed them
                // around this rule's whole subselect.
                processFilterRule(qi, rule, lastAlias.toString(), true);
            }
        }
    }

    /**
     * Used at processing of aggregated search rules.
     *
     * @param masterQueryInfo
     * @param agc
     * @param groupingColumnAlias
     * @return
     */
    private String getAggregatedSearchStatement(QueryInfo masterQueryInfo, AggregatedConditionColumn agc, String groupingColumnAlias) {

        // Builds "(SELECT fn ( arg ) FROM ... WHERE ... (inner grouping = outer grouping))" on a
        // fresh model with alias extension "A0", so its aliases differ from those of the enclosing
        // "F0" subselect. COUNT uses * as the argument; other functions use the aggregated column,
        // joined with prefix "A".
        QueryInfo qi = prepareQueryModel(masterQueryInfo.desc, masterQueryInfo.metadata, masterQueryInfo.subdescriptors, masterQueryInfo.currentPrincipal, "A0", false);

        StringBuffer aggregatedAlias = new StringBuffer();

        if (agc.getAggregatedColumn() != null) {

            DbField aggregatedDbf = agc.getAggregatedColumn().getDbField();
            String aggregatedColName = agc.getAggregatedColumn().getColumnName();
            processColumnJoins(qi, aggregatedDbf, aggregatedColName, "A", aggregatedAlias, false);

            aggregatedAlias.append(".").append(aggregatedDbf.getDbName());
        }

        DbField groupingDbf = agc.getGroupingColumn().getDbField();
        String groupingColName = agc.getGroupingColumn().getColumnName();
        StringBuffer groupingLeftAlias = new StringBuffer();

        // The grouping column is joined again inside the subquery. The filter added below ties
        // this inner copy to groupingColumnAlias from the outer subselect, which makes the
        // aggregate per group.
        processColumnJoins(qi, groupingDbf, groupingColName, "A", groupingLeftAlias, false);
        groupingLeftAlias.append(".").append(groupingDbf.getDbName());

        StringBuffer aggCondbuff = new StringBuffer(" (");
        aggCondbuff.append(groupingLeftAlias);
        aggCondbuff.append(" = ");
        aggCondbuff.append(groupingColumnAlias);
        aggCondbuff.append(")");

        qi.model.addFilter(new FilterQueryModel(aggCondbuff.toString(), " AND "));

        StringBuffer query = new StringBuffer("(");

        query.append(syntax.getSelectClause());
        query.append(syntax.getAggregatedFunctionClause(agc.getAggregatedFunction())).append(" ( ");

        if (agc.getAggregatedFunction() == AggregatedConditionColumn.COUNT) {
            query.append("*");

        } else {
            query.append(aggregatedAlias);
        }

        query.append(" ) ");

        processQueryFromClause(qi, query);
        query.append(")");

        return (query.toString());
    }

    /**
     * Processing for paths in field names and processing of join tables
     *
     * @param qi
     * @param dbf
     * @param colName
     * @param joinPrefix
     * @param lastAlias
     * @param forSort
     */
    private void processColumnJoins(QueryInfo qi, DbField dbf, String colName, String joinPrefix, StringBuffer lastAlias, boolean forSort) {

        // Walks a dotted column name such as "customer.address.city" one segment at a time, adding
        // joins from the current entity to the entity each reference or collection points at. It
        // then joins the table that declares the field, plus any state-machine or binary data
        // table, and appends the final alias to lastAlias for the caller to add the column name.
        // forSort picks the vendor outer-join equals clauses over plain equals, and for
        // non-composite collections restricts joins to the main-flagged member.
        String currAlias = "";
        String colNameReminder = colName;
        String currentPath = "root";
        int firstDot = -1;

        EntityDescriptor currDesc = qi.desc;
        currAlias = qi.rootAlias;
        boolean referenceUsed = false;
        String currDeskName = qi.metadata.getDomain().getQName();
        String currEntityAlias = qi.rootAlias;

        // Every segment before the last dot is a reference or collection name. The text after the
        // last dot is left for the field itself.
        while ((firstDot = colNameReminder.indexOf('.')) != -1) {

            // Once any segment is followed, resolveInheritanceJoins compares currAlias with the
            // alias of the latest hop instead of the root alias.
            referenceUsed = true;
            String currDeskFldName = colNameReminder.substring(0, firstDot);

            // Paths are keyed from "root", for example "root.customer" and then
            // "root.customer.address". Two columns sharing a prefix therefore reuse the same joins
            // within one QueryInfo.
            currentPath += ("." + currDeskFldName);
            colNameReminder = colNameReminder.substring(firstDot + 1);

            if (!qi.resolvedSortPaths.containsKey(currentPath)) {

                RefFieldMap refMap = currDesc.getCollection(currDeskFldName);

                if (refMap == null) {
                    refMap = currDesc.getReference(currDeskFldName);
                }

                if (refMap == null) {

                    refMap = findSubRefMap(qi.subdescriptors, currDeskFldName);

                    // A reference declared on a subclass and stored as a column lives in that
                    // subclass's table, so that table is joined first and the link column is read
                    // from it. Collections and relation-table links join on the primary key and do
                    // not need this step.
                    if (refMap != null && !refMap.useRTable && !refMap.isCollection) {
                        currAlias = resolveInheritanceJoins(qi, refMap.refContainerTable, currDesc.getPrimaryKeyField(), joinPrefix, forSort, currAlias, referenceUsed);
                    }
                }

                if (refMap == null) {

                    throw new IllegalStateException("Unknown reference in search statement:" + currDeskFldName);
                }

                if (refMap.useRTable) {

                    EntityDescriptor descTmp = null;

                    descTmp = dbBrowser.getDescriptor(refMap.refClass);

                    // The relation-table alias and the target alias of this hop share one counter
                    // value. For example, with prefix "S" and counter 2, "sch.rel" and "items"
                    // give "schrelS2" and "itemsS2".
                    qi.aliasCounter++;

                    String pointedTableName = (descTmp != null)?descTmp.getTableName():"";
                    
                    // A target class without a table of its own is mapped through its root chain.
                    // getRootName is followed until a descriptor with a non-empty table name is
                    // found; a missing descriptor ends the walk with the name still empty.
                    if ((pointedTableName == null || "".equals(pointedTableName)) && descTmp != null) {

                        EntityDescriptor tmpRoot = descTmp;
                        do {
                            tmpRoot = dbBrowser.getDescriptor(tmpRoot.getRootName());
                            if (tmpRoot == null)
                                break;
                            pointedTableName = tmpRoot.getTableName();
                        } while (pointedTableName == null || "".equals(pointedTableName));
                    }

                    String pointedAlias = removeDot(pointedTableName) + joinPrefix + qi.aliasCounter;
                    String refAlias = removeDot(refMap.refTable) + joinPrefix + qi.aliasCounter;

                    JoinModel joinModelRT = new JoinModel();
                    JoinModel joinModelPT = new JoinModel();

                    joinModelRT.setTable(refMap.refTable);
                    joinModelRT.setAlias(refAlias);
                    joinModelPT.setTable(pointedTableName);
                    joinModelPT.setAlias(pointedAlias);

                    StringBuffer joinConditionRT = new StringBuffer();

                    // The left side uses the top-level descriptor's primary key field name on the
                    // current alias. For a collection, the owner matches the relation row's ONE
                    // column and the target its MANY column; for a reference the roles swap. This
                    // matches the layout used by the link statements above.
                    joinConditionRT.append("(").append(currAlias).append(".").append(qi.desc.getPrimaryKeyField());

                    if (forSort) {
                        joinConditionRT.append(syntax.getJoinEqualsClause());
                    } else {
                        joinConditionRT.append(syntax.getEqualsClause());
                    }

                    joinConditionRT.append(refAlias).append(".");

                    if (refMap.isCollection) {
                        joinConditionRT.append("ONE");
                    } else {
                        joinConditionRT.append("MANY");
                    }

                    if (forSort) {
                        joinConditionRT.append(syntax.getJoinEqualsAfterClause());
                    }

                    // Limits the relation row to the member with MainFlag 1, so a sort over a
                    // non-composite collection uses the main member's value. Composite collections
                    // are not limited.
                    if (forSort && refMap.isCollection && !refMap.isComposite) {

                        joinConditionRT.append(syntax.getAndClause()).append("(").append(refAlias).append(".");
                        joinConditionRT.append("MainFlag");
                        joinConditionRT.append(syntax.getJoinMainflagEqualsClause()).append("1");
                        joinConditionRT.append(" )");
                    }

                    joinConditionRT.append(")");

                    StringBuffer joinConditionPT = new StringBuffer();

                    joinConditionPT.append("(").append(refAlias).append(".");

                    if (refMap.isCollection) {
                        joinConditionPT.append("MANY");
                    } else {
                        joinConditionPT.append("ONE");
                    }

                    if (forSort) {
                        joinConditionPT.append(syntax.getJoinEqualsClause());
                    } else {
                        joinConditionPT.append(syntax.getEqualsClause());
                    }

                    joinConditionPT.append(pointedAlias).append(".");
                    joinConditionPT.append(currDesc.getPrimaryKeyField());

                    if (forSort) {
                        joinConditionPT.append(syntax.getJoinEqualsAfterClause());
                    }
                    joinConditionPT.append(")");

                    joinModelRT.setCondition(joinConditionRT.toString());
                    joinModelPT.setCondition(joinConditionPT.toString());

                    qi.model.addJoin(joinModelRT);
                    qi.model.addJoin(joinModelPT);

                    currDesc = descTmp;
                    currAlias = pointedAlias;
                    currDeskName = refMap.refClass;
                    currEntityAlias = pointedAlias;
                    // Records the target descriptor and alias for this path, so later columns
                    // through the same path take the cached branch below.
                    qi.resolvedSortPaths.put(currentPath, new ResolvedPathInfo(currDesc, currAlias));

                } else {

                    // Column mode. For a collection, the member rows keep the owner's id in a
                    // column named refTable, so the join is current.pk = target.refTable. For a
                    // reference, the current row holds the target id in its refTable column, so
                    // the join is current.refTable = target.pk.
                    EntityDescriptor descTmp = null;

                    descTmp = dbBrowser.getDescriptor(refMap.refClass);

                    qi.aliasCounter++;

                    String pointedTableName = (descTmp != null)?descTmp.getTableName():"";
                    String pointedAlias = removeDot(pointedTableName) + joinPrefix + qi.aliasCounter;

                    JoinModel joinModelPT = new JoinModel();

                    joinModelPT.setTable(pointedTableName);
                    joinModelPT.setAlias(pointedAlias);

                    StringBuffer joinConditionPT = new StringBuffer();

                    joinConditionPT.append("(").append(currAlias).append(".");

                    if (refMap.isCollection) {
                        joinConditionPT.append(qi.desc.getPrimaryKeyField());
                    } else {
                        joinConditionPT.append(refMap.refTable);
                    }

                    if (forSort) {
                        joinConditionPT.append(syntax.getJoinEqualsClause());
                    } else {
                        joinConditionPT.append(syntax.getEqualsClause());
                    }

                    joinConditionPT.append(pointedAlias).append(".");

                    if (refMap.isCollection) {
                        joinConditionPT.append(refMap.refTable);
                    } else {
                        joinConditionPT.append(qi.desc.getPrimaryKeyField());
                    }

                    if (forSort) {
                        joinConditionPT.append(syntax.getJoinEqualsAfterClause());
                    }

                    // In column mode the main flag is the refTable name plus "MF", on the member
                    // row.
                    if (forSort && refMap.isCollection && !refMap.isComposite) {

                        joinConditionPT.append(syntax.getAndClause()).append("(").append(pointedAlias).append(".");
                        joinConditionPT.append(refMap.refTable + "MF");
                        joinConditionPT.append(syntax.getJoinMainflagEqualsClause()).append("1");
                        joinConditionPT.append(" )");
                    }

                    joinConditionPT.append(")");

                    joinModelPT.setCondition(joinConditionPT.toString());
                    qi.model.addJoin(joinModelPT);

                    currDesc = descTmp;
                    currAlias = pointedAlias;
                    currDeskName = refMap.refClass;
                    currEntityAlias = pointedAlias;
                    qi.resolvedSortPaths.put(currentPath, new ResolvedPathInfo(currDesc, currAlias));
                }
            } else {

                // On a cache hit no join is added; the descriptor and alias come from the cache.
                // The RefFieldMap is looked up again only to recover the target class name for the
                // state-machine desk condition.
                RefFieldMap foundRefMap = currDesc.getCollection(currDeskFldName);
                if (foundRefMap == null) {
                    foundRefMap = currDesc.getReference(currDeskFldName);
                }
                if (foundRefMap == null) {
                    foundRefMap = findSubRefMap(qi.subdescriptors, currDeskFldName);
                }
                ResolvedPathInfo foundPathInfo = qi.resolvedSortPaths.get(currentPath);
                currDesc = foundPathInfo.descriptor;
                currAlias = foundPathInfo.alias;
                currEntityAlias = foundPathInfo.alias;
                currDeskName = (foundRefMap != null) ? foundRefMap.refClass : null;
            }
        }

        // The field may be declared in a table other than the one currAlias points at, such as a
        // superclass or subclass table, so that declaring table is joined when needed. The
        // declaring descriptor must exist, or getTableName fails with a NullPointerException.
        EntityDescriptor declaringDesc = dbBrowser.getDescriptor(dbf.getDeclaringDeskName());
        String declaringTable = declaringDesc.getTableName();
        currAlias = resolveInheritanceJoins(qi, declaringTable, declaringDesc.getPrimaryKeyField(), joinPrefix, forSort, currAlias, referenceUsed);

        // State-machine fields read from plaant_sm_states, joined on primary key = recordpk and on
        // desk matching either the class column of a multi-class entity or the current class name.
        // For sorts, a NULL desk also matches. The alias carries an extra "SM", as in
        // "plaant_sm_statesSMF3", and callers append ".state" to it.
        if (DbFieldType.STATEMACHINE_TYPE.equals(dbf.getType())) {

            referenceUsed = true;

            qi.aliasCounter++;

            String pointedTableName = "plaant_sm_states";
            String pointedAlias = removeDot(pointedTableName) + "SM" + joinPrefix + qi.aliasCounter;

            JoinModel joinModelPT = new JoinModel();

            joinModelPT.setTable(pointedTableName);
            joinModelPT.setAlias(pointedAlias);

            StringBuffer joinCondition = new StringBuffer();

            joinCondition.append("(").append(currAlias).append(".").append(qi.desc.getPrimaryKeyField());
            if (forSort) {
                joinCondition.append(syntax.getJoinEqualsClause());
            } else {
                joinCondition.append(syntax.getEqualsClause());
            }

            joinCondition.append(pointedAlias).append(".").append("recordpk");

            if (forSort) {
                joinCondition.append(syntax.getJoinEqualsAfterClause());
            }

            joinCondition.append(syntax.getAndClause()).append("(").append(pointedAlias).append(".").append("desk");
            joinCondition.append(syntax.getEqualsClause());
            if (currDesc != null && currDesc.hasChildren()) {
                joinCondition.append(currEntityAlias + "." + currDesc.getEntityClassField());
            } else {
                joinCondition.append("'").append(currDeskName).append("'");
            }

            if (forSort) {

                joinCondition.append(syntax.getOrClause()).append(pointedAlias).append(".").append("desk");
                joinCondition.append(" IS NULL ");
            }

            joinCondition.append("))");

            joinModelPT.setCondition(joinCondition.toString());
            qi.model.addJoin(joinModelPT);

            currAlias = pointedAlias;
        }

        // Binary fields end at the plaant_bindata table. With a relation table (named by the
        // field's db name), the owner is on ONE and the data row on MANY; otherwise the field
        // column itself holds the data row's key. currAlias ends on the data table, where
        // processColumn reads the name column.
        if (DbFieldType.BINARY_TYPE.equals(dbf.getType())) {

            referenceUsed = true;
            
            if (dbf.isRTable()) {

                qi.aliasCounter++;

                String pointedTableName = BINDATA_TABLENAME;
                String pointedAlias = removeDot(pointedTableName) + joinPrefix + qi.aliasCounter;
                String refAlias = removeDot(dbf.getDbName()) + joinPrefix + qi.aliasCounter;

                JoinModel joinModelRT = new JoinModel();

                joinModelRT.setTable(dbf.getDbName());
                joinModelRT.setAlias(refAlias);

                JoinModel joinModelPT = new JoinModel();

                joinModelPT.setTable(pointedTableName);
                joinModelPT.setAlias(pointedAlias);

                StringBuffer joinConditionRT = new StringBuffer();

                joinConditionRT.append("(").append(currAlias).append(".").append(qi.desc.getPrimaryKeyField());

                if (forSort) {
                    joinConditionRT.append(syntax.getJoinEqualsClause());
                } else {
                    joinConditionRT.append(syntax.getEqualsClause());
                }

                joinConditionRT.append(refAlias).append(".");
                joinConditionRT.append("ONE");

                if (forSort) {
                    joinConditionRT.append(syntax.getJoinEqualsAfterClause());
                }
                joinConditionRT.append(")");
                
                StringBuffer joinConditionPT = new StringBuffer();
                joinConditionPT.append("(").append(refAlias).append(".");
                joinConditionPT.append("MANY");

                if (forSort) {
                    joinConditionPT.append(syntax.getJoinEqualsClause());
                } else {
                    joinConditionPT.append(syntax.getEqualsClause());
                }

                joinConditionPT.append(pointedAlias).append(".");
                joinConditionPT.append(currDesc.getPrimaryKeyField());

                if (forSort) {
                    joinConditionPT.append(syntax.getJoinEqualsAfterClause());
                }

                joinConditionPT.append(")");

                joinModelRT.setCondition(joinConditionRT.toString());
                joinModelPT.setCondition(joinConditionPT.toString());

                qi.model.addJoin(joinModelRT);
                qi.model.addJoin(joinModelPT);

                currAlias = pointedAlias;
            } else {

                qi.aliasCounter++;

                String pointedTableName = BINDATA_TABLENAME;
                String pointedAlias = removeDot(pointedTableName) + joinPrefix + qi.aliasCounter;

                JoinModel joinModelPT = new JoinModel();

                joinModelPT.setTable(pointedTableName);
                joinModelPT.setAlias(pointedAlias);

                StringBuffer joinCondition = new StringBuffer();

                joinCondition.append("(").append(currAlias).append(".").append(dbf.getDbName());
                if (forSort) {
                    joinCondition.append(syntax.getJoinEqualsClause());
                } else {
                    joinCondition.append(syntax.getEqualsClause());
                }

                joinCondition.append(pointedAlias).append(".");
                joinCondition.append(currDesc.getPrimaryKeyField());

                if (forSort) {
                    joinCondition.append(syntax.getJoinEqualsAfterClause());
                }
                joinCondition.append(")");

                joinModelPT.setCondition(joinCondition.toString());
                qi.model.addJoin(joinModelPT);

                currAlias = pointedAlias;
            }
        }

        // lastAlias is expected to be empty on entry; anything it already holds stays in front of
        // the alias.
        if (lastAlias != null) {
            lastAlias.append(currAlias);
        }
    }

    /**
     * Adds a join table for the inheritance - if necessary - and returns with
     * the data (currAlias)
     *
     * @param qi
     * @param declaringTable
     * @param primaryKeyField
     * @param joinPrefix
     * @param forSort
     * @param currAlias
     * @param referenceUsed
     * @return
     */
    private String resolveInheritanceJoins(QueryInfo qi, String declaringTable, String primaryKeyField, String joinPrefix, boolean forSort, String currAlias, boolean referenceUsed) {

        // Decides whether currAlias already refers to declaringTable. After a hop, the expected
        // alias is the table name plus the prefix and the current counter, which is the alias just
        // created; at the root it is the table name plus the alias extension. For example, root
        // alias "base0" and a field declared in table "sub" with prefix "S" add a join aliased
        // "subS1", matching base0's key to subS1's key.
        if ((referenceUsed && !currAlias.equals(removeDot(declaringTable) + joinPrefix + qi.aliasCounter))
                || (!referenceUsed && !currAlias.equals(removeDot(declaringTable) + qi.rootAliasExtension))) {

            // The cache key is the current alias plus the declaring table. A second field from the
            // same table, reached from the same alias, therefore reuses "subS1" instead of joining
            // again.
            if (!qi.resolvedInheritanceJoins.containsKey(currAlias + "." + removeDot(declaringTable))) {

                qi.aliasCounter++;

                String declaringTableAlias = removeDot(declaringTable) + joinPrefix + qi.aliasCounter;

                JoinModel joinModelPT = new JoinModel();

                joinModelPT.setTable(declaringTable);
                joinModelPT.setAlias(declaringTableAlias);

                StringBuffer joinCondition = new StringBuffer();

                joinCondition.append("(").append(currAlias).append(".").append(qi.desc.getPrimaryKeyField());
                if (forSort) {
                    joinCondition.append(syntax.getJoinEqualsClause());
                } else {
                    joinCondition.append(syntax.getEqualsClause());
                }

                joinCondition.append(declaringTableAlias).append(".");
                joinCondition.append(primaryKeyField);

                if (forSort) {
                    joinCondition.append(syntax.getJoinEqualsAfterClause());
                }

                joinCondition.append(")");

                joinModelPT.setCondition(joinCondition.toString());
                qi.model.addJoin(joinModelPT);

                qi.resolvedInheritanceJoins.put(currAlias + "." + removeDot(declaringTable), declaringTableAlias);

                currAlias = declaringTableAlias;
            } else {

                currAlias = qi.resolvedInheritanceJoins.get(currAlias + "." + removeDot(declaringTable));
            }
        }

        return (currAlias);
    }

    /**
     * Returns the requested property of the user through the UserTree bean.
     *
     * @param propertyName
     * @param principal
     * @return
     */
    private String getUserProperty(String propertyName, String principal) {

        // Any failure, including a missing UserTree, is logged and gives an empty string.
        String retval = "";

        try {

            retval = getUserTree().getPrincipalsProperties(principal).getProperty(propertyName);

        } catch (Exception ex) {

            Log.err(ex);
        }

        return (retval);
    }

    /**
     * Returns the current role of the user through the UserTree bean.
     *
     * @param principal
     * @return
     */
    private String getCurrentRole(String principal) {

        // Unlike getUserProperty, a failed role lookup is logged and then rethrown as an
        // IllegalStateException, so statement generation stops.
        String retval = "";

        try {

            retval = getUserTree().getIdentity(principal).getRole().getName();

        } catch (Exception ex) {

            Log.err(ex);
            throw new IllegalStateException(ex.toString());
        }

        return (retval);
    }

    /**
     * Expands the placeholders for user, current role, today and property to
     * their values.
     *
     * @param exp
     * @param currentPrincipal
     * @return
     */
    private String expandPlaceholders(String exp, String currentPrincipal) {

        // Values are inserted as they are. Callers that put the result inside a quoted literal
        // escape it afterwards.
        return (expandPlaceholders(exp, currentPrincipal, false));
    }

    /**
     * Expands the placeholders for user, current role, today and property to
     * their values, optionally duplicating the apostrophes in the values.
     *
     * @param exp
     * @param currentPrincipal
     * @param quoteValues
     * @return
     */
    private String expandPlaceholders(String exp, String currentPrincipal, boolean quoteValues) {

        // replaceAll treats its first argument as a regular expression, which these placeholder
        // texts match literally. Matcher.quoteReplacement keeps any $ or \ in the value literal.
        // The user directory is queried only when the placeholder actually occurs.
        if (exp.indexOf("##USER") > -1) {

            exp = exp.replaceAll("##USER", Matcher.quoteReplacement(placeholderValue(currentPrincipal, quoteValues)));
        }

        if (exp.indexOf("##CURRENTROLE") > -1) {

            exp = exp.replaceAll("##CURRENTROLE", Matcher.quoteReplacement(placeholderValue(getCurrentRole(currentPrincipal), quoteValues)));
        }

        if (exp.indexOf("##TODAY") > -1) {

            // Today's date in the default time zone, formatted by getValueAsString with no zero
            // padding.
            exp = exp.replaceAll("##TODAY", Matcher.quoteReplacement(placeholderValue(getValueAsString(new Date()), quoteValues)));
        }

        if (exp.indexOf("##PROPERTY") > -1) {

            // "##PROPERTY" must be its own space-separated token and must be followed by a
            // property-name token, which the next nextToken call consumes. The expression is
            // rebuilt with single spaces, so runs of spaces collapse. For example, "##PROPERTY
            // region = x" becomes the property's value followed by " = x".
            StringTokenizer st = new StringTokenizer(exp, " ");
            StringBuffer sb = new StringBuffer();

            while (st.hasMoreTokens()) {

                String token = st.nextToken();

                if (token.equals("##PROPERTY")) {

                    String propertyName = st.nextToken();
                    token = placeholderValue(getUserProperty(propertyName, currentPrincipal), quoteValues);
                }

                sb.append(token);

                if (st.hasMoreTokens()) {
                    sb.append(" ");
                }
            }

            exp = sb.toString();
        }

        return (exp);
    }

    /**
     * Returns the placeholder value, with apostrophes duplicated if requested.
     *
     * @param value
     * @param quoteValues
     * @return
     */
    private static String placeholderValue(String value, boolean quoteValues) {

        // null passes through unchanged. Otherwise apostrophes are doubled only when quoting is
        // requested, so "O'Neil" becomes "O''Neil".
        if (value == null || !quoteValues) {

            return (value);
        }

        return (duplicateApostrophes(value));
    }

    /**
     * Builds a reference for a column value.
     * 
     * @param columnName the name of the column
     * @param qi The QueryInfo to use at reference building.
     * @return the column reference
     */
    private String processColumnName(String columnName, QueryInfo qi) {
    	
    	// Resolves the name as a member of the domain's DbObject. An unknown object or member
    	// yields an empty string, so the ##COLUMN token and its name vanish from the expression.
    	// Joins use prefix "S" with plain equals, and the result is the alias plus the field's db
    	// name.
    	DbObject dbo = dbBrowser.getDbObject(qi.metadata.getDomain().getQName(), null, null);
    	DbField dbf = null;
    	if (dbo != null) {
    		dbf = dbo.getMember(columnName);
    	}
    	
    	if (dbf == null) {
    		return "";
    	}
    	
        StringBuffer lastAlias = new StringBuffer();
        
        processColumnJoins(qi, dbf, columnName, "S", lastAlias, false);
        
        return lastAlias.append(".").append(dbf.getDbName()).toString();
    }
    
    /**
     * Looks for the ##COLUMN placeholders in the provided expression and
     * replaces it with the appropriate SQL column reference and any necessary
     * JOIN statements.
     *
     * @param exp The expression to process
     * @param qi The QueryInfo to use at reference building.
     * @return Processed expression
     */
    private String expandColumns(String exp, QueryInfo qi) {

        // Replaces each "##COLUMN name" token pair with the resolved column reference, adding any
        // needed joins to qi as a side effect. The same tokenizing rules as ##PROPERTY apply:
        // tokens are space-separated, a name is required, and spaces collapse.
        if (exp.indexOf("##COLUMN") > -1) {

            StringTokenizer st = new StringTokenizer(exp, " ");
            StringBuffer sb = new StringBuffer();

            while (st.hasMoreTokens()) {

                String token = st.nextToken();

                if (token.equals("##COLUMN")) {

                    String columnName = st.nextToken();
                    token = processColumnName(columnName, qi);
                }

                sb.append(token);

                if (st.hasMoreTokens()) {
                    sb.append(" ");
                }
            }

            exp = sb.toString();
        }

        return (exp);
    }

    
    /**
     * Created lazily by getUserTree and kept for later calls.
     */
    private UserTree userTree;
    
    /**
     * Returns the remote instance of the UserTree bean.
     * 
     * @return the UserTree remote interface
     */
    private UserTree getUserTree() {
    	
    	// On a failed lookup the error is logged, null is returned and the field stays null, so
    	// the next call tries again. Callers dereference the result inside their own try blocks,
    	// so a failure shows up as their fallback: an empty property, an IllegalStateException for
    	// the role, or null roles.
    	if (userTree == null) {
    		
    		try {
    		
    			InitialContext initial = new InitialContext();
    			Object objref = initial.lookup("java:comp/env/ejb/UserTree");
    			UserTreeHome uthome = (UserTreeHome) PortableRemoteObject.narrow(objref, UserTreeHome.class);
    			
    			userTree = uthome.create();
    			
    		} catch (Exception ex) {
    			Log.err(ex);
    		}
    		
    	}
    	
    	return userTree;
    }
    
    /**
     * Checks if the expression contains ##ROLES - in this case it returns an
     * Object[] with the roles of the principal, in all other cases the method
     * returns null.
     *
     * @param exp
     * @param principal
     * @return
     */
    private Object[] checkRolesExpression(String exp, String principal) {

        // Returns null both when ##ROLES is absent and when the roles cannot be read. The caller
        // cannot tell these cases apart and continues with placeholder expansion.
        if (exp.indexOf("##ROLES") > -1) {

            Object[] retval = null;

            try {

                List roles = getUserTree().getPrincipalsRoles(principal);

                retval = roles.toArray(new Object[roles.size()]);

            } catch (Exception ex) {

                Log.err(ex);
            }

            return (retval);
        }

        return (null);
    }

    /**
     * Process the filter expression and generates proper SQL statement.
     *
     * @param qi Contains the current state of the query being built.
     * @param rule The filter rule.
     * @param buff Current query string buffer.
     * @param ruleLeftSide Contains the column reference (joins performed).
     */
    private void processFilterExpression(QueryInfo qi, FilterRule rule, StringBuffer buff, String ruleLeftSide) {

        // The expression is trimmed so that the ##CONDITION and ##EXPRESSION prefixes are
        // recognized at position 0. Except for ##CONDITION, the column reference is written first,
        // upper-cased when requested for string fields.
        String expression = ((FilterExpression) rule.getValue()).getExpression().trim();

        if (!expression.startsWith("##CONDITION")) {

            buff.append(surroundWithUpper(ruleLeftSide, rule.isIgnoreUppercase() && rule.getColumn().getDbField().isStringType()));
        }

        Object[] roles = checkRolesExpression(expression, qi.currentPrincipal);

        // With ##ROLES, the whole expression is replaced by the principal's roles, which
        // processFilterValue renders according to the criterium. For the in-list criterium, for
        // example, this gives IN ( 'r1', 'r2' ).
        if (roles != null) { // expression contains ##ROLES

            processFilterValue(rule, buff, roles);

        } else { // no ##ROLES in expression

            // This first pass does not quote values. If no "##" is left afterwards, the text is an
            // ordinary value, which processFilterValue quotes and escapes itself.
            String expanded = expandPlaceholders(expression, qi.currentPrincipal);

            if (expanded.indexOf("##") == -1) { // no other possible
                // placeholders

                processFilterValue(rule, buff, expanded);

            } else {

                // Otherwise the text goes into the SQL unquoted, so placeholders are expanded
                // again with apostrophes doubled and ##COLUMN references are resolved. ##CONDITION
                // writes the remainder as the entire rule body, with no column or operator.
                // ##EXPRESSION is stripped, and the criterium's operator is written before the
                // remainder. With criterium GREATER, "##EXPRESSION ##COLUMN limit" gives the
                // column, " > ", then the resolved reference to limit.
                expression = expandColumns(expandPlaceholders(expression, qi.currentPrincipal, true), qi);

                if (expression.startsWith("##CONDITION")) {

                    expression = expression.replaceFirst("##CONDITION", "");
                    buff.append(expression);
                    return;
                }

                if (expression.startsWith("##EXPRESSION")) {

                    expression = expression.replaceFirst("##EXPRESSION", "");
                }

                processFilterExpressionCriterium(rule, buff);
                buff.append(expression);
            }
        }
    }

    /**
     * Processes the provided datas as a filter rule.
     *
     * @param qi
     * @param rule
     * @param ruleLeftSide
     * @param ignoreParentheses
     */
    private void processFilterRule(QueryInfo qi, FilterRule rule, String ruleLeftSide, boolean ignoreParentheses) {

        // The output shape is " (", any left parentheses of the rule, the condition, any right
        // parentheses, then ")". The rule's own AND or OR becomes the operator that
        // processQueryFromClause puts before it when it is not the first filter.
        StringBuffer buff = new StringBuffer(" (");

        if (!ignoreParentheses) {

            for (int j = 0; j < rule.getLeftParenthesis(); j++) {
                buff.append("(");
            }
        }

        Object filtVal = rule.getValue();
        if (filtVal instanceof FilterExpression) {

            processFilterExpression(qi, rule, buff, ruleLeftSide);

        } else {
            // For CLOB columns, equality-like criteria compare a substring; see
            // processCLOBFilterRule.
            String processedLeftSide = processCLOBFilterRule(ruleLeftSide, rule);

            buff.append(surroundWithUpper(processedLeftSide, rule.isIgnoreUppercase() && rule.getColumn().getDbField().isStringType()));

            processFilterValue(rule, buff, filtVal);
        }

        if (!ignoreParentheses) {
            for (int j = 0; j < rule.getRightParenthesis(); j++) {
                buff.append(")");
            }
        }

        buff.append(")");

        String logOp;

        if (rule.getLogicalOp() == Filter.AND_OP) {
            logOp = " AND ";
        } else {
            logOp = " OR ";
        }

        qi.model.addFilter(new FilterQueryModel(buff.toString(), logOp));
    }

    /**
     * Generates SQl query for exist filter.
     *
     * @param qi
     * @param rule
     * @param lastAlias
     */
    private void processReferenceExistsRule(QueryInfo qi, FilterRule rule, String lastAlias) {

        // Only emptiness tests are supported. EMPTY, or EQUAL with a null value, becomes NOT
        // EXISTS; NOT_EMPTY, or NOT_EQUAL with a null value, becomes EXISTS. Any other criterium
        // throws an IllegalArgumentException.
        StringBuffer buff = new StringBuffer(" (");

        if (rule.getCriterium() == Filter.EMPTY_CRIT || (rule.getCriterium() == Filter.EQUAL_CRIT && rule.getValue() == null)) {

            buff.append(" NOT EXISTS ");

        } else if (rule.getCriterium() == Filter.NOT_EMPTY_CRIT || (rule.getCriterium() == Filter.NOT_EQUAL_CRIT && rule.getValue() == null)) {

            buff.append(" EXISTS ");

        } else {

            throw new IllegalArgumentException("Invalid criterium for " + rule.getColumn().getColumnName() + ". Only EMPTY and NOT EMPTY is supported for REF fields.");
        }

        buff.append("(");
        // The subquery searches the relation table named by the field's db name for a row whose
        // MANY column equals the current entity's id. MANY is the owner side of a reference.
        buff.append(syntax.getSelectClause()).append(" * ").append(syntax.getFromClause());
        buff.append(rule.getColumn().getDbField().getDbName());
        buff.append(syntax.getWhereClause()).append("MANY");
        buff.append(syntax.getEqualsClause());

        // The id clause is trimmed because it follows the alias and dot directly.
        buff.append(lastAlias).append(".").append(syntax.getIdClause().trim());

        buff.append(")");
        buff.append(")");

        String logOp;
        if (rule.getLogicalOp() == Filter.AND_OP) {
            logOp = " AND ";
        } else {
            logOp = " OR ";
        }

        qi.model.addFilter(new FilterQueryModel(buff.toString(), logOp));
    }

    /**
     * Processes the CLOB filter rule. This method turns the CLOB column
     * reference to an SQL built-in procedure call for certain criteria.
     * DBMS_LOB.SUBSTR(COLREF)
     *
     * @param ruleLeftSide Left side of the filter rule.
     * @param rule The processed filter rule.
     * @return The new SQL query fragment.
     */
    private String processCLOBFilterRule(String ruleLeftSide, FilterRule rule) {

        // Pattern and emptiness criteria keep the plain CLOB reference. Every other criterium,
        // such as equality, comparisons, lists or ranges, compares the value returned by a
        // DBMS_LOB.SUBSTR call on the column.
        if (rule.getColumn().getDbField().isCLOB()) {

            switch (rule.getCriterium()) {

                case Filter.BEGIN_CRIT:
                case Filter.NOT_BEGIN_CRIT:
                case Filter.END_CRIT:
                case Filter.NOT_END_CRIT:
                case Filter.CONTAIN_CRIT:
                case Filter.NOT_CONTAIN_CRIT:
                case Filter.LIKE_CRIT:
                case Filter.NOT_LIKE_CRIT:
                case Filter.EMPTY_CRIT:
                case Filter.NOT_EMPTY_CRIT:
                    return (ruleLeftSide);

                default:
                    return (" DBMS_LOB.SUBSTR(" + ruleLeftSide + ")");
            }

        } else {

            return (ruleLeftSide);
        }
    }

    /**
     * Adds the actual value to the filter.
     *
     * @param rule The parsed rule.
     * @param buff The built query string.
     * @param filtVal The value to be added.
     */
    private void processFilterValue(FilterRule rule, StringBuffer buff, Object filtVal) {

        // Upper-casing applies only to string fields. It is applied to every literal written here,
        // under the same condition the callers use for the left side, so both sides of a
        // comparison use the same case.
        boolean ignoreUppercase = rule.isIgnoreUppercase() && rule.getColumn().getDbField().isStringType();
        String val = null;

        // Every value is written as a quoted string literal with apostrophes doubled, whatever the
        // field type. An array gives "IN ( 'a', 'b' )"; a single value falls back to "= 'a'".
        if (rule.getCriterium() == Filter.IN_LIST_CRIT) {

            if (filtVal instanceof Object[]) {

                Object[] fv = (Object[]) filtVal;

                buff.append(" IN ( ");

                for (int index = 0; index < fv.length; index++) {

                    buff.append(surroundWithUpper("'" + duplicateApostrophes(getValueAsString(fv[index])) + "'", ignoreUppercase));

                    if (index < fv.length - 1) {
                        buff.append(", ");
                    }
                }

                buff.append(" ) ");

            } else {

                buff.append(" = ");
                buff.append(surroundWithUpper("'" + duplicateApostrophes(getValueAsString(filtVal)) + "'", ignoreUppercase));
            }

        } else if (rule.getCriterium() == Filter.NOT_IN_LIST_CRIT) {

            if (filtVal instanceof Object[]) {

                Object[] fv = (Object[]) filtVal;

                buff.append(" NOT IN ( ");

                for (int index = 0; index < fv.length; index++) {

                    buff.append(surroundWithUpper("'" + duplicateApostrophes(getValueAsString(fv[index])) + "'", ignoreUppercase));

                    if (index < fv.length - 1) {
                        buff.append(", ");
                    }
                }

                buff.append(" ) ");

            } else {

                buff.append(" <> ");
                buff.append(surroundWithUpper("'" + duplicateApostrophes(getValueAsString(filtVal)) + "'", ignoreUppercase));
            }

        } else if (rule.getCriterium() == Filter.BETWEEN_CRIT) {

            // Needs an array of exactly two values. Anything else is written as " = ''", which
            // compares the column with an empty string literal.
            if (filtVal instanceof Object[] && ((Object[]) filtVal).length == 2) {

                Object[] fv = (Object[]) filtVal;

                buff.append(" BETWEEN ");
                buff.append(surroundWithUpper("'" + duplicateApostrophes(getValueAsString(fv[0])) + "'", ignoreUppercase));
                buff.append(" AND ");
                buff.append(surroundWithUpper("'" + duplicateApostrophes(getValueAsString(fv[1])) + "'", ignoreUppercase));
                buff.append("  ");

            } else {

                buff.append(" = ''");
            }

        } else if (rule.getCriterium() == Filter.NOT_BETWEEN_CRIT) {

            if (filtVal instanceof Object[] && ((Object[]) filtVal).length == 2) {

                Object[] fv = (Object[]) filtVal;

                buff.append(" NOT BETWEEN ");
                buff.append(surroundWithUpper("'" + duplicateApostrophes(getValueAsString(fv[0])) + "'", ignoreUppercase));
                buff.append(" AND ");
                buff.append(surroundWithUpper("'" + duplicateApostrophes(getValueAsString(fv[1])) + "'", ignoreUppercase));
                buff.append("  ");

            } else {

                buff.append(" = ''");
            }

        } else {

            // For the remaining criteria, an array is reduced to one value. String fields join all
            // elements with ';' (giving "a;b"), other fields use only the first element, and an
            // empty array gives the empty string.
            if (filtVal instanceof Object[]) {

                Object[] fv = (Object[]) filtVal;

                if (fv.length > 0) {

                    if (rule.getColumn().getDbField().isStringType()) {

                        StringBuffer sb = new StringBuffer();

                        for (int index = 0; index < fv.length; index++) {
                            sb.append(getValueAsString(fv[index]));

                            if (index < fv.length - 1) {
                                sb.append(";");
                            }
                        }

                        val = sb.toString();

                    } else {

                        val = getValueAsString(fv[0]);
                    }

                } else {

                    val = "";
                }

            } else {

                val = getValueAsString(filtVal);
            }

            // A null value yields IS NULL, or IS NOT NULL for NOT_EMPTY, and no operator from
            // processFilterExpressionCriterium is written. For example, EQUAL with a null value
            // becomes "col IS NULL".
            if (val == null) {

                switch (rule.getCriterium()) {

                    case Filter.EMPTY_CRIT:
                        buff.append(" IS NULL ");
                        break;

                    case Filter.NOT_EMPTY_CRIT:
                        buff.append(" IS NOT NULL ");
                        break;

                    default:
                        buff.append(" IS NULL ");
                        break;
                }

            } else {

                // The operator is written first, then the literal with the wildcards that give the
                // pattern its meaning: BEGIN is 'v%', END is '%v' and CONTAIN is '%v%'. The NOT
                // variants use the same patterns because their operator is already NOT LIKE. With
                // CONTAIN, value "O'Neil" and upper-casing, this gives " LIKE
                // UPPER('%O''Neil%')".
                processFilterExpressionCriterium(rule, buff);

                val = duplicateApostrophes(val);

                switch (rule.getCriterium()) {

                    case Filter.BEGIN_CRIT:
                        buff.append(surroundWithUpper("'" + val + "%'", ignoreUppercase));
                        break;

                    case Filter.NOT_BEGIN_CRIT:
                        buff.append(surroundWithUpper("'" + val + "%'", ignoreUppercase));
                        break;

                    case Filter.END_CRIT:
                        buff.append(surroundWithUpper("'%" + val + "'", ignoreUppercase));
                        break;

                    case Filter.NOT_END_CRIT:
                        buff.append(surroundWithUpper("'%" + val + "'", ignoreUppercase));
                        break;

                    case Filter.CONTAIN_CRIT:
                        buff.append(surroundWithUpper("'%" + val + "%'", ignoreUppercase));
                        break;

                    case Filter.NOT_CONTAIN_CRIT:
                        buff.append(surroundWithUpper("'%" + val + "%'", ignoreUppercase));
                        break;

                    case Filter.LIKE_CRIT:
                        buff.append(surroundWithUpper("'" + val + "'", ignoreUppercase));
                        break;

                    case Filter.NOT_LIKE_CRIT:
                        buff.append(surroundWithUpper("'" + val + "'", ignoreUppercase));
                        break;

                    // With a non-null value, emptiness criteria keep only the IS NULL or IS NOT
                    // NULL operator already appended; the value is ignored.
                    case Filter.EMPTY_CRIT:
                    case Filter.NOT_EMPTY_CRIT:
                        break;

                    default:
                        buff.append(surroundWithUpper("'" + val + "'", ignoreUppercase));
                        break;
                }
            }
        }
    }

    /**
     * Appends the actual filter criterium to the built query.
     *
     * @param rule Thh rule being processed.
     * @param buff The string buffer containing the query
     */
    private void processFilterExpressionCriterium(FilterRule rule, StringBuffer buff) {

        // Criteria not listed here, such as the list and range criteria, append nothing. Their
        // operator comes from processFilterValue instead.
        switch (rule.getCriterium()) {

            case Filter.EQUAL_CRIT:
                buff.append(" = ");
                break;

            case Filter.NOT_EQUAL_CRIT:
                buff.append(" <> ");
                break;

            case Filter.GREATER_CRIT:
                buff.append(" > ");
                break;

            case Filter.GREATER_OR_EQ_CRIT:
                buff.append(" >= ");
                break;

            case Filter.LESS_CRIT:
                buff.append(" < ");
                break;

            case Filter.LESS_OR_EQ_CRIT:
                buff.append(" <= ");
                break;

            case Filter.BEGIN_CRIT:
                buff.append(" LIKE ");
                break;

            case Filter.NOT_BEGIN_CRIT:
                buff.append(" NOT LIKE ");
                break;

            case Filter.END_CRIT:
                buff.append(" LIKE ");
                break;

            case Filter.NOT_END_CRIT:
                buff.append(" NOT LIKE ");
                break;

            case Filter.CONTAIN_CRIT:
                buff.append(" LIKE ");
                break;

            case Filter.NOT_CONTAIN_CRIT:
                buff.append(" NOT LIKE ");
                break;

            case Filter.LIKE_CRIT:
                buff.append(" LIKE ");
                break;

            case Filter.NOT_LIKE_CRIT:
                buff.append(" NOT LIKE ");
                break;

            case Filter.EMPTY_CRIT:
                buff.append(" IS NULL ");
                break;

            case Filter.NOT_EMPTY_CRIT:
                buff.append(" IS NOT NULL ");
                break;

            default:
                break;
        }
    }

    /**
     * Wraps the input string with a SQL function to change the case to
     * uppercase.
     *
     * @param input Input string.
     * @param upper If true, method will surround input with upper function.
     * @return The resulting string.
     */
    private static String surroundWithUpper(String input, boolean upper) {

        // The leading space lets the result follow an operator or parenthesis directly.
        if (upper) {
            return (" UPPER(" + input + ")");
        }

        return (input);
    }

    /**
     * Maps the given Object to its String representation considering different
     * types.
     *
     * @param value Input value.
     * @return String representation of the input.
     */
    private static String getValueAsString(Object value) {

        // Dates become year-month-day in local time, with a 1-based month, no zero padding and the
        // time of day dropped. For example, month index 2 and day 9 give the year followed by
        // "-3-9". Booleans become "1" or "0", anything else uses toString, and null stays null.
        if (value == null) {

            return (null);
        }

        String retVal;

        if (value instanceof Date) {

            Date dt = (Date) value;
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(dt);

            retVal = gc.get(Calendar.YEAR) + "-" + (gc.get(Calendar.MONTH) + 1) + "-" + gc.get(Calendar.DAY_OF_MONTH);

        } else if (value instanceof Boolean) {

            if (((Boolean) value).booleanValue()) {

                retVal = "1";

            } else {

                retVal = "0";
            }

        } else {

            retVal = value.toString();
        }

        return (retVal);
    }

    /**
     * Looks for apostrophe separation character (') in the input string and if
     * character occurs, duplicates it (need for SQL statements).
     *
     * @param input The String to be checked
     * @return The output String with each apostrophe duplicated
     */
    private static String duplicateApostrophes(String input) {

        // null becomes the empty string, so a null element in a list is written as ''.
        if (input == null) {

            return ("");
        }

        if (input.indexOf("'") < 0) {

            return (input);
        }

        StringBuffer output = new StringBuffer(input);

        int pos = output.indexOf("'");

        // After inserting at pos, the original apostrophe sits at pos+1, so the search resumes at
        // pos+2. For "a'b'c", pos 1 gives "a''b'c"; the next search, from 3, finds 4 and gives
        // "a''b''c"; the search from 6 finds nothing and ends the loop.
        do {

            output.insert(pos, "'");

            pos = output.indexOf("'", pos + 2);

        } while (pos >= 0);

        return (output.toString());
    }

    /**
     * Processes a sort rule. Sort rules are also used for processing sort
     * constraints (hence this method and {@link #processFilterRule(QueryInfo,
     * FilterRule, String, boolean)} are similar and share functionance).
     *
     * @param qi The actual state of the query string being built.
     * @param rule The sort rule.
     */
    private void processSortRule(QueryInfo qi, SortRule rule) {

        StringBuffer buff = new StringBuffer();

        DbField dbf = rule.getColumn().getDbField();

        boolean sortCLOB = dbf.isCLOB();

        // A string sort with an offset greater than 1 wraps the column in SUBSTR(col, offset). A
        // CLOB column is first wrapped in DBMS_LOB.SUBSTR with 1000 and 1 as its further
        // arguments. For a CLOB string field with offset 3, the result is " SUBSTR (
        // DBMS_LOB.SUBSTR(alias.col ,1000,1),3)".
        if (dbf.isStringType() && rule.getOffset() > 1) {
            buff.append(" SUBSTR (");
        }

        if (sortCLOB) {
            buff.append(" DBMS_LOB.SUBSTR(");
        }

        String colName = rule.getColumn().getColumnName();

        StringBuffer lastAlias = new StringBuffer();

        // Joins use prefix "S" and outer-join equals, the same as processColumn, so sort and
        // display columns on one path share their joins.
        processColumnJoins(qi, dbf, colName, "S", lastAlias, true);
        
        if (DbFieldType.STATEMACHINE_TYPE.equals(rule.getColumn().getDbField().getType())) {
            buff.append(lastAlias).append(".").append("state");
        } else {
            buff.append(lastAlias).append(".");
            buff.append(rule.getColumn().getDbField().getDbName());
        }
        
        if (sortCLOB) {
            buff.append(" ,1000,1)");
        }

        if (dbf.isStringType() && rule.getOffset() > 1) {
            buff.append("," + String.valueOf(rule.getOffset()) + ")");
        }

        String order;

        if (rule.isDescending()) {

            order = " DESC";

        } else {

            order = " ";
        }

        // The same expression goes into both ORDER BY and the select list, after the columns added
        // by prepareQueryModel.
        qi.model.addSort(new SortQueryModel(buff.toString(), order));
        qi.model.addColumn(buff.toString());
    }

    /**
     * Adds the given column to the select list of the query, performing the
     * necessary joins. State machine columns are skipped.
     *
     * @param qi The actual state of the query string being built.
     * @param rule The column to add.
     */
    private void processColumn(QueryInfo qi, Column rule) {

        StringBuffer buff = new StringBuffer();

        DbField dbf = rule.getDbField();

        // Colums in the SELECT statement of the ResultSet
        
    	if (DbFieldType.STATEMACHINE_TYPE.equals(dbf.getType())) {
    		// State-machine columns add nothing to the select list here.
    		return;
    	}
    	
        String colName = rule.getColumnName();

        StringBuffer lastAlias = new StringBuffer();

        processColumnJoins(qi, dbf, colName, "S", lastAlias, true);
        
        // Binary fields select the name column of the data table reached by processColumnJoins,
        // rather than a column of the entity.
        if (DbFieldType.BINARY_TYPE.equals(dbf.getType())) {
            buff.append(lastAlias).append(".").append(BINDATA_NAMECOLUMN);
        } 
        else {
            buff.append(lastAlias).append(".");
            buff.append(dbf.getDbName());
        }
        
        qi.model.addColumn(buff.toString());
    }
        
    /**
     * Returns an aray of SQL vendor specific statements to be executed after
     * opening a DB session (for example when a connection is taken from the
     * pool).
     *
     * @param dbbrowser DbBrowser instance.
     * @return Array of statements to be executed.
     */
    public String[] getSessionInitStatements(DbBrowserI dbbrowser) {

        // Delegates entirely to the configured syntax, so it also requires setSyntaxClassName to
        // have run first.
        return (syntax.getSessionInitStatements(dbbrowser));
    }
}
