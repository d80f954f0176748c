package com.ixnovia.plaant.metadata;

import com.ixnovia.metadata.Annotated;
import com.ixnovia.plaant.sync.Domain;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Interface to the metadata provided in the table server and manipulated in the table client.
 * <p>Typical usage of the server typically involves assigning the
 * <code>metadata</code> object a number of properties to instruct the server
 * a.o. about the selection and adaptation of data. The properties are:<ul>
 * <li>areas of columns ({@link Columns})</li>
 * <li>the set of filter rules ({@link Filter})</li>
 * <li>the fields involved in the sorting ({@link Sort})</li>
 * <li>the sort order clause (asc, desc) for each field
 * <li>the additional set of grouping columns by which to group records
 * <li>summarisation method which is to be applied (none, add, average,
 * min, max)</li>
 * </ul>
 * <p>The metadata can be converted to its XML representation.
 * 
 */
public interface Metadata extends Annotated {
	
	/**
	 * Separator used when composing preference keys. A part joined with it that itself contains
	 * '#' makes the key ambiguous.
	 */
	public static final char SEPARATOR_PREFS_KEYS = '#';
	
	//*************************************************************
	//************ Getters and setters ****************************
	//*************************************************************	
	
	/**
	 * Returns a {@link Columns} object which specifies areas of columns
	 * @return the columns
	 */
	public Columns getColumns();
	
	/**
	 * Sets the areas of columns
	 * @param columns - the new columns to set
	 */
	public void setColumns(Columns columns);
	
	/**
	 * Returns number of columns in  database
	 * @return number of database columns
	 */
	public int getDataColumnCount();

	/**
	 * Tells whether filter is set
	 * @return true if filter is set
	 */
	public boolean hasFilter();

	/**
	 * Returns set of filter rules
	 * @return filter
	 */
	public Filter getFilter();	
	
	/**
	 * Sets the filter (set of filter rules for the request)
	 * @param filter - the filter to set
	 */
	public void setFilter(Filter filter);

	/** 
	 * Returns explicit filter
	 * @return collection of {@link FilterRule}s
	 */
	public Collection getExplicitFilter();

	/**
	 * Tells whether sort is set
	 * @return true if sort is set
	 */
	public boolean hasSort();

	/**
	 * Returns sort
	 * @return sort
	 */
	public Sort getSort();
	
	/**
	 * Sets sort
	 * @param sort - set of fields with descending or ascending order
	 */
	public void setSort(Sort sort);

	/**
	 * Returns maximal size of server side buffer
	 * @return max side of the server-side buffer for the query result
	 */
	public int getResultSetMaxSize();

	/**
	 * Sets maximum size of server side buffer
	 * @param maxSize - maximum size of a query result which is to be transferred from the database to table client
	 */
	public void setResultSetMaxSize(int maxSize);

	/**
	 * Returns metadata's view name
	 * @return name of the metadata view
	 */
	public String getViewName();
	
	/**
	 * Sets metadata's view name.
	 * @param viewName - view name
	 */
	public void setViewName(String viewName);

	/**
	 * Tells whether the metadata has subtotals
	 * @return true if metadata has subtotals; false otherwise
	 */
	public boolean hasGroup();

	/**
	 * Returns the grouping of the metadata
	 * @return the group
	 */
	public Group getGroup();
	
	/**
	 * Sets groups
	 * @param group - set of grouping fields
	 */
	public void setGroup(Group group);

	/**
	 * Tells whether the metadata has layout
	 * @return true is metadata has layout; false otherwise
	 */
	public boolean hasLayout();
	
	/**
	 * Returns layout of the metadata
	 * @return the layout
	 */
	public Layout getLayout();
	
	/**
	 * Sets layout
	 * @param layout - the layout to set
	 */
	public void setLayout(Layout layout);
	
	/**
	 * Adds a filter
	 * @param newFilter - the filter to add
	 * @return the resulting metadata
	 */
	public Metadata addFilter(Filter newFilter);

	/**
	 * Return the flag indicating that database object was changed.
	 * @return flag indicating that database object was changed
	 */
	public boolean isChanged();
	
	/**
	 * Sets the flag which indicates that database version of the
	 * metadata changed.
	 * @param flag -- whether database metadata changed
	 */
	public void setChanged(boolean flag);
	
	/**
	 * @see java.lang.Object#clone
	 */
	public Object clone() throws CloneNotSupportedException;

	/**
	 * Converts to XML
	 * @return XML representation
	 */
	public String convertToXml();

	/**
	 * Converts to DOM
	 * @return sub-DOM representation
	 */
	public Document convertToDom();
	
	/**
	 * Returns domain restricted object
	 * @return domain the domain object
	 */
	public Domain getDomain();
	
	/**
	 * Sets default domain
	 * @param domain - default domain
	 */
	public void setDomain(Domain domain);
	
	/**
	 * Indicates whether the metadata is for delete.
	 * Set to true if db object of the metadata
	 * has been marked for deletion. Then it is the responsibility of the
	 * appropriate client to delete the db object.
	 * @return whether object is to be deleted
	 */
	public boolean isForDelete();
	
	/**
	 * Marks the metadata for delete or not.
	 * @param flag true indicates for delete and false not
	 */
	public void setForDelete(boolean flag);
	 
	/**
	 * Merges this metadata with another one
	 * @param medatadaObj -- the metadata
	 * @return merged metadata
	 */
	public Metadata merge(Metadata medatadaObj);

	//******************* Preferred catalog nodes ********************
	/**
	 * @return catalog nodes where desks using this metadata
	 * are shown by default
	 */
	public List getPreferredDesksCatalogNodes();
	
	/**
	 * @param desksIds - the catalog node id
	 */
	public void setPreferredDesksCatalogNodes(List desksIds);
	
	/**
	 * @return catalog nodes where forms using this metadata
	 * are shown by default
	 */
	public List getPreferredFormsCatalogNodes();
	
	/**
	 * @param formsIds - the catalog node id
	 */
	public void setPreferredFormsCatalogNodes(List formsIds);

	/**
	 * @return catalog nodes where features using this metadata
	 * are shown by default
	 */
	public List getPreferredFuncCatalogNodes();

	/**
	 * @param functionsIds - the catalog node id
	 */
	public void setPreferredFuncCatalogNodes(List functionsIds);
	
	/**
	 * @return catalog nodes where print previews using this metadata
	 * are shown by default
	 */
	public List getPreferredPreviewsCatalogNodes();
	
	/**
	 * @param previewsIds - the catalog node id
	 */
	public void setPreferredPreviewsCatalogNodes(List previewsIds);
	
	/**
	 * @return catalog nodes where views using this metadata
	 * are shown by default
	 */
	public List getPreferredViewsCatalogNodes();

	/**
	 * @return catalog nodes where reports using this metadata
	 * are shown by default
	 */
	public List getPreferredReportsCatalogNodes();

	/**
	 * @param viewsIds - the catalog node id
	 */
	public void setPreferredViewsCatalogNodes(List viewsIds);
	
	/**
	 * @param reportsIds - the catalog node id
	 */
	public void setPreferredReportsCatalogNodes(List reportsIds);
	
	/**
	 * Returns storage name
	 * @return name of custom view storage
	 */
	public String getStorageName();
	
	/**
	 * Sets name of custom view storage
	 * @param storageName name of custom view storage
	 */
	public void setStorageName(String storageName);
	
	/**
	 * Tells if metadata is top-level.
	 * Metadata object, which is part of a database custom view, can be a
	 * standalone custom view. In that case, it is marked as top-level.
	 * Otherwise, it takes part of a sub-view but it is not standalone object.
	 * @return true if metadata is top-level; false otherwise
	 */
	public boolean isTopLevel();

	/**
	 * Set the top-level property.
	 * @param topLevel - the value to set
	 */
	public void setTopLevel(boolean topLevel);
	
	public void touchMetadataViewName();

}
