package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.metadata.Metadata;

import java.util.List;

/**
 * Constructs SQL language statements.
 */
public interface SQLGenerator {
    /**
     * Exact strings compared as given. Changing them changes every place that matches on them.
     */
    public static final String REFERENCE_MANY_FIELD = "MANY";
    public static final String REFERENCE_ONE_FIELD = "ONE";

    /**
     * Column name and suffix for the main-entry flag. The collection mainflag statements below
     * work with this flag.
     */
    public static final String REFERENCE_MAIN_FIELD = "MainFlag";
    public static final String REFERENCE_MAIN_SUFFIX = "MF";

    /**
     * Implementations take the syntax class by name rather than as an SQLSyntax instance.
     */
    public void setSyntaxClassName(String syntaxClassName);

    public void setDbBrowserData(DbBrowserData dbBrowserData);

    /**
     * Returns SQL statement for execution by a database engine for querry data entities.
     * Searches into database table with name according to the name of the data entity in descriptor.
     * When there is condition specified in searchDescriptor, then the settings of notNull and notEmpty properties is ignored for filter condition values.
     * @param descriptor definition of searched and returned data entity
     * @param searchMetadata
     * @param criteria condition specified in searchDescriptor
     * @param distinct
     * @return complete SQL SELECT statement for execution by a database engine.
     */
    public String getSearchStatement(EntityDescriptor descriptor, Metadata searchMetadata, List<EntityDescriptor> criteria, String additionalClause, boolean distinct, boolean includePrimaryKeys);
	
	/**
	 * Returns SQL statement for execution by a database engine for count of rows of querried data.
	 * @param descriptor definition of querried and counted data entity
	 * @param searchMetadata
	 * @param criteria
	 * @param additionalClause
	 * @return complete SQL statement for execution by a database engine.
	 */
    public String getRowCountStatement(EntityDescriptor descriptor, Metadata searchMetadata, List<EntityDescriptor> criteria, String additionalClause);

    /**
     * Returns SQL statement for execution by a database engine for select all fields of an entity.
     * @param descriptor definition of queried entity
     * @return complete SQL SELECT statement for execution by a database engine.
     */
    public String getSelectStatement(EntityDescriptor descriptor);

    /**
     * Returns SQL statement for execution by a database engine for update all fields of an entity and set new value of timestamp field.
     * @param descriptor definition of updated entity
     * @return complete SQL UPDATE statement for execution by a database engine.
     */
    public String getUpdateStatement(EntityDescriptor descriptor, String scopeClause);

    /**
     * Same inputs as getUpdateStatement, including the scope clause.
     */
    public String getUpdateforNullStatement(EntityDescriptor descriptor, String scopeClause);

    public String getSelectForUpdateStatement(EntityDescriptor descriptor);

    public String getSelectClassnameStatement(EntityDescriptor descriptor);

    /**
     * Returns SQL statement for execution by a database engine for insert all fields of an entity and initial value of timestamp field.
     * @param descriptor definition of inserted entity
     * @return complete SQL INSERT statement for execution by a database engine
     */
    public String getInsertStatement(EntityDescriptor descriptor);

    /**
     * Returns SQL statement for execution by a database engine for delete an entity record from database.
     * @param descriptor definition of deleted entity
     * @return complete SQL DELETE statement for execution by a database engine.
     */
    public String getDeleteStatement(EntityDescriptor descriptor);

    /**
     * Reference, binary and collection statements are built from a RefFieldMap rather than an
     * EntityDescriptor. They depend on its table, class and desk owner fields being filled in.
     */
    public String getReferenceSelectStatement(RefFieldMap fieldMap);

    public String getReferenceInsertStatement(RefFieldMap fieldMap);

    public String getReferenceDeleteStatement(RefFieldMap fieldMap);

    public String getReferenceUpdateStatement(RefFieldMap fieldMap);

    public String getBinaryReferenceDeleteStatement(RefFieldMap fieldMap);

    public String getBinaryReferenceInsertStatement(RefFieldMap fieldMap);

    public String getBinarySelectStatement(RefFieldMap fieldMap);

    public String getCollectionSelectStatement(RefFieldMap fieldMap);

    /**
     * Collection statements take the map describing the desk side of the relation.
     */
    public String getCollectionMainflagExistsStatement(RefFieldMap deskFieldMap);

    public String getCollectionUpdateStatement(RefFieldMap deskFieldMap);

    public String getCollectionInsertStatement(RefFieldMap deskFieldMap);

    public String getCollectionDeleteStatement(RefFieldMap deskFieldMap);

    public String getCollectionClearMainflagStatement(RefFieldMap deskFieldMap);

    public String getCollectionSelectStatementOneMany(RefFieldMap deskFieldMap);

    /**
     * Same signature as in SQLSyntax. It returns statements for the given browser's session.
     */
    public String[] getSessionInitStatements(DbBrowserI dbBrowser);
}
