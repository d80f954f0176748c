package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.model.view.ColumnsView;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.StringTokenizer;

/**
 * Columns view page management
 *
 */

public class ColumnsModel
{
    /*
    	"Id" string		Column ID (external view)
    	"Alias" string 			Alternate display name, if different than metadata.
    	"GroupId" string			Column group ID, if any.
    	"Filter" filter		Column filter specification, if any.
    	"Width" int			Column with override.  this is either a percentage value (e.g. “10%”) or a value in pixels.
    	"Sort" string			Column sort preference (asc | desc).
    	"Aggregation" aggregation type	Page aggregation type (none | average | sum | count | count unique).
	 */

    private DeskModel deskModel;
    /**
     * Not set by the constructor; setModelManager must run before getRealField or setColumns.
     */
    private ModelManager modelManager;
    
    private ColumnsView columnsView;
    
    public ColumnsModel(DeskModel dmm)
    {
        this.deskModel = dmm;
        columnsView = new ColumnsView();
        columnsView.setDmm(dmm);
    }
    
    
	/**
	 * Return a field by its Id. The api type field will be returned.
	 * NOTE: some dbfieldid is a dotted path like 
	 * "abc.def"
	 * These pattern fieldId means that "abc" is a foreign key or a reference
	 * field and "def" is looked up in the referenced object, recursively.
	 * So this method makes the appropriate controls to return the right field
	 * 
	 */
	public DbField getRealField(DbObject baseObj, String id)
	{
	    try 
	    {
			// Dotted ids recurse through reference fields, e.g. "customer.city" looks up
			// "customer", finds its referenced class, then resolves "city" there.
			int idx = id.indexOf('.');
			if (idx < 0)
			    return baseObj.getMember(id);
			String baseId = id.substring(0, idx);
			String subId = id.substring(idx + 1);
			DbField baseField = baseObj.getMember(baseId);
			if (baseField == null)
			    throw new RuntimeException("Unable to find id " + id + " in DbObject " + baseObj);
			String ref = baseField.getRefClass();
			if (ref == null)
			    throw new RuntimeException("Not a ref field");
			DbObject rObj = modelManager.getEnvironment().getBrowser().findObject(ref);
			if (rObj == null)
			    throw new RuntimeException("Class " + ref + " not found in DbBrowser");
			return getRealField(rObj, subId); 
	    }catch (RemoteException ex)
	    {
	        // DbBrowser remote failures surface as RuntimeException.
	        throw new RuntimeException("Unable to invoke DbBrowser");
	    }
	}	
    
    /**
     * set the selected column list
     * @param columnNames columns names
     */    
    public void setColumns(String columnNames, String columnHumanNames) throws ValidationException
    {
        if (columnNames == null) 
            return;
        StringTokenizer stColumnNames = new StringTokenizer(columnNames, ";");
        StringTokenizer stColumnHumanNames = new StringTokenizer(columnHumanNames, ";");
        DbObject dbObject = null;
        Columns columns = new Columns();
        
        MetadataModel metadataModel = deskModel.getMetadataModel();
        Metadata metadata = metadataModel.getMetadata();
        
        try {    
            DbBrowser dbBrowser = modelManager.getEnvironment().getBrowser();
            
        // find desk object
            String deskName = PlaantUtilities.getDeskOriginalName(deskModel.getRecordTableModel().getDeskName());
            dbObject = dbBrowser.findObject(deskName);
            
            // Column names and aliases are parallel ";" lists; a shorter alias list throws
            // NoSuchElementException, which the catch below logs.
            while (stColumnNames.hasMoreTokens())
            {
                String columnName = stColumnNames.nextToken();
                String columnAlias = stColumnHumanNames.nextToken();
                // An existing column is cloned so its other settings carry over; unknown names
                // start from a new Column.
                Column oldColumn = metadata.getColumns().getColumn(columnName);
                Column column = null;
                if (oldColumn != null)
                    column = (Column)oldColumn.clone();
                if (column == null) 
                    column = new Column();
                column.setColumnName(columnName);
                DbField dbField = getRealField(dbObject, columnName);
                // An alias is stored only when it differs from the field's human name.
                if ( !dbField.getHumanName().equals(columnAlias))
                    column.setColumnAlias(columnAlias);
                column.setDbField(dbField);
                columns.addColumn(column);
                
            }
            // The whole column set is replaced; columns missing from the list are dropped.
            metadata.setColumns( columns);
            metadata.touchMetadataViewName();
        } catch (Exception ex)
        {
            // Failures are logged and swallowed; since metadata is only set at the end, it stays
            // unchanged.
            Log.err(ex);
        }
    }


	/**
	 * @return Returns the modelManager.
	 */
	public ModelManager getModelManager()
	{
		return modelManager;
	}
	/**
	 * @param modelManager The modelManager to set.
	 */
	public void setModelManager(ModelManager modelManager)
	{
		this.modelManager = modelManager;
	}
    /**
     * @return Returns the columnsView.
     */
    public ColumnsView getColumnsView() {
        return columnsView;
    }
}
