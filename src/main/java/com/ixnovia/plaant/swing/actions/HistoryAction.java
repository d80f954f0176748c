/*
 * Opens the History desk as a new layer, filtered to the history keys of the selected record row
 * and of its direct child rows. actionPerformed asks the History service for the current row's
 * keys, then walks the desk's fields and, for each aggregation table field or component field,
 * adds the history keys of every child row held there. It then gets the layer for the derived
 * History desk name and takes metadata from that layer's model or from getMetadata. It puts the
 * key list into the metadata's filter, stores the metadata and pushes the layer, all under a wait
 * dialog.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.history.History;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerController;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

public class HistoryAction extends ControlPanelAction
{
  public HistoryAction(ControlPanel controlPanel)
  {
    super(controlPanel);
     putValue(SMALL_ICON, com.ixnovia.plaant.swing.ImageLoader.get("general/History16.gif"));
     putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(controlPanel.BUNDLE, "ButtonDescHistory"));
  }
  
	public void actionPerformed(ActionEvent e)
	{
    	Dialogs.showWaitPlease(LayerManagerController.get().getMainFrame());    	
    	LayerManagerController lmc = LayerManagerController.getLayerManagerController(null); 
    	
    	//find History property key belonging to the current record row
	    PlaantUniqueKey puk = null;
    	puk = rtm.getCurrentPrimaryKey();
    	try
        {
            //get the closure of keys that the history record touches		
          	History history = Environment.get().getHistory();
	        PrimaryKeyCollection pkc = history.getKeysForDeskRow(puk);
	        // Child keys are appended to this list below, and a List does not drop repeats, so a
	        // key reached from the row and from a child appears twice.
	        List pkList = pkc.getPrimaryKeys();
	        
	        //Look for one level of descendants of this row 
            RecordConnector rc = Environment.get().getRecordConnector(puk);
            DbBrowser dbb = Environment.get().getBrowser();
			// The field definitions come from the desk's original name, not the possibly decorated
			// name the model reports.
			List members = (List)dbb.getFields(PlaantUtilities.getDeskOriginalName(rtm.getDeskName()));
			Iterator dbc = members.iterator();
	    	while(dbc.hasNext())
		     {
		    	DbField dbf = (DbField)dbc.next();
		    	// Only two kinds of field lead to child rows here: table fields whose relationship
		    	// is aggregation, and component fields of any relationship; a table field with any
		    	// other relationship type is skipped.
		    	if(((dbf.getType().equals(DbFieldType.TABLE_TYPE))&&(dbf.getRelationshipType()==DbField.AGGREGATION_RELATIONSHIP)) 
		    	        || (dbf.getType().equals(DbFieldType.COMPONENT_TYPE)))
		    	{
		    		    // For these field types the connector's value is a PrimaryKeyCollection of
		    		    // the child rows held in that field.
		    		    PrimaryKeyCollection pkTab = (PrimaryKeyCollection)rc.getFieldConnector(dbf.getName()).
		    	            getValue();
		    		    // Child keys are resolved in the current desk for this parent key and
		    		    // field name, so only direct children are reached, not grandchildren.
		    		    Iterator it1 = pkTab.getPrimaryKeys(Environment.get().getDesk(), puk, dbf.getName(), null).iterator();
		    		    while(it1.hasNext())
		    		    {
		    		        PlaantUniqueKey pk1 = (PlaantUniqueKey)it1.next();
		    		        //add the history keys of each child row, one level deep only
		    		        pkList.addAll(history.getKeysForDeskRow(pk1).getPrimaryKeys());
		    		    }
		    	}
		     }
            
    	String deskname = "History";
    	String deskpath = "com.ixnovia.plaant.history.HistoryAdmin";    	
        // For desk "Orders" this gives "Orders_History_com.ixnovia.plaant.history.HistoryAdmin". The
        // metadata key is that name plus the default metadata extension.
        String fullDeskName = rtm.getDeskName() + String.valueOf('_') + deskname + String.valueOf('_') + deskpath; 
        String key = fullDeskName + MetadataImpl.getMetadataNameDefaultExtension();
    	// The History layer is looked up by the derived name, which differs for each source desk.
    	LayerController lc3 = lmc.getLayerController(fullDeskName, null);
	    RecordTableModel rtm3 = lc3.getModel().getRecordTableModel();
	    Metadata metadata3 = rtm3.getMetadata();
	    
	    // When the layer's model has no metadata yet, the stored copy under the same key is used,
	    // or a new one is created.
	    if (metadata3 == null)
	    {
	    	metadata3 = getMetadata(fullDeskName, rtm3);
	    }
	    Filter filter = metadata3.getFilter();
	    if (filter == null)
	    {
	    	filter = new Filter();
	    }
	    // An existing filter is reused, otherwise an empty one is made; either way its explicits
	    // are cleared before the collected keys become its include list.
	    filter.clearExplicits();
	    filter.setIncludes(pkList);		
	    metadata3.setFilter(filter);
	    // The model is told of the new metadata before it is stored under key, where getMetadata
	    // will find it on the next call for this desk.
	    rtm3.metadataChanged(metadata3);
		MetadataImpl.setMetadata(key, metadata3, Environment.get());
	    
	     // The layer is pushed only when every step above succeeded; on an exception the error is
	     // logged and no layer appears.
	     lmc.pushLayer(lc3);
    	}
    	catch(Exception ex)
    	{
    	    Log.err(ex);
    	}
    	// Runs after the try/catch, so the wait dialog is hidden whether or not an exception was
    	// caught.
    	Dialogs.hideWaitPlease(LayerManagerController.get().getMainFrame());
    	
	}
	
	/**
	 * Returns the metadata stored under the desk name plus the default extension, or a new
	 * MetadataImpl for that desk when none is stored; the new object is not stored here,
	 * actionPerformed does that with MetadataImpl.setMetadata.
	 */
	private Metadata getMetadata(String fullDeskName_, RecordTableModel rtm)
    	{
		String key = fullDeskName_ + MetadataImpl.getMetadataNameDefaultExtension();
        Metadata metadata = null;
        metadata = MetadataImpl.getMetadata(key, Environment.get());
        if (metadata == null)
        {
            metadata = new MetadataImpl(fullDeskName_, Environment.get());
            if (metadata == null)
                Log.deb("Metadata null in ControlPanel.getMetadata, key is : " + key);
            else 
            	Log.deb("Creating metadata anew in ControlPanel.History");
        }
        
    	return metadata;
    }
}
