/*
 * Turns ";"-separated catalog node names and labels from a settings request into CatalogNode lists
 * and stores them in metadata under the given node type. In crossroads mode it reads the
 * environment-wide metadata stored under "crossroads", forces the type to "desk" and saves the
 * metadata back. Otherwise it writes into the desk model's own metadata. The constructor wires a
 * CatalogNodesView to the same desk model, browser and model manager, and performUpdate handles
 * only the crossroads submit action.
 */
package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.www.Model;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.event.SettingsRequestEvent;
import com.ixnovia.plaant.www.model.view.CatalogNodesView;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *
 * <b>CatalogNodesModel</b><br>
 * Browser catalog nodes management
 */
public class CatalogNodesModel implements Model
{
	
	/** modelManager */
	private ModelManager modelManager;
	/** dbbrowser */
	DbBrowser dbb;
	/** model view */
	private CatalogNodesView catalogNodesView;
	/** deskModel */
	private DeskModel deskModel;
	
	/** 
	 * Constructor 
	 * deskModel for creation request
	 */
	public CatalogNodesModel(ModelManager mm, DeskModel deskModel)
	{
		this.deskModel = deskModel;
		this.modelManager = mm;
		catalogNodesView = new CatalogNodesView();
		catalogNodesView.setDeskModel(deskModel);
		// The browser is taken from the environment once and shared with the view.
		dbb = mm.getEnvironment().getBrowser();
		catalogNodesView.setDbb(dbb);
		catalogNodesView.setMm(mm);
	}
	
	/**
	 * @return Returns the modelManager.
	 */
	public ModelManager getModelManager()
	{
		return modelManager;
	}
	
	/**
	 * apply catalog nodes
	 * @param catalogNodeType
	 * @param catalogNodesNames
	 * @param catalogNodesHumanNames
	 * @param crossroads: crossroad catalog nodes?
	 */
	public void setCatalogNodes(String catalogNodeType, String catalogNodesNames, String catalogNodesHumanNames, boolean crossroads)
	{
		// no values
		if (catalogNodesNames == null) return;
		Metadata metadata;
		if ( crossroads )
		{
			// Crossroads settings ignore the caller's type and are always stored as desk nodes.
			String mtdKey = "crossroads";
			catalogNodeType = "desk";
			
			metadata = MetadataImpl.getMetadata(mtdKey, modelManager.getEnvironment());
	        if ( metadata == null )
	        {                            
	        	// With no stored crossroads metadata an empty MetadataImpl is used, and it is
	        	// saved at the end.
	        	metadata = new MetadataImpl();
	        }
		}
		else
		{
			MetadataModel metadataModel = deskModel.getMetadataModel();
			metadata = metadataModel.getMetadata();
		}
		
        ArrayList lst = new ArrayList();
        // Names and human names are parallel ";" lists. A missing human name falls back to the
        // name.
        StringTokenizer st = new StringTokenizer(catalogNodesNames, ";");
        // split with limit -1 keeps empty human names as empty strings; the name is used only once
        // the human names run out, so names "x;y" with labels "X" give (x, X) and (y, y).
        String[] humanNames = catalogNodesHumanNames == null ? new String[0] : catalogNodesHumanNames.split(";", -1);
        int humanIndex = 0;
        while (st.hasMoreTokens()) 
        {
            String name = st.nextToken();
            String humanName = humanIndex < humanNames.length ? humanNames[humanIndex++] : name;
            String type = catalogNodeType;
            // separator entries carry a name prefix and a human name prefix
            if ( name.startsWith( "#s#" ) )
            {
            	// For example "#s#grp" with label "---Group" becomes a node named "grp", labelled
            	// "Group", of type "separator".
            	name = name.substring( "#s#".length() );
            	if ( humanName.startsWith( "---" ) )
            		humanName = humanName.substring( "---".length() );
            	type = "separator";
            }           
            CatalogNode cn = new CatalogNode(humanName, name, type, false);
            lst.add(cn);
        }
        // set to metadata catalog nodes
        if (catalogNodeType.equals("businessMethod"))
            metadata.setPreferredFuncCatalogNodes(lst);
        else if (catalogNodeType.equals("desk"))
            metadata.setPreferredDesksCatalogNodes(lst);
        else if (catalogNodeType.equals("form"))
            metadata.setPreferredFormsCatalogNodes(lst);
        else if (catalogNodeType.equals("preview"))
            metadata.setPreferredPreviewsCatalogNodes(lst);
        else if (catalogNodeType.equals("view"))
            metadata.setPreferredViewsCatalogNodes(lst);
        else if (catalogNodeType.equals("report"))
            metadata.setPreferredReportsCatalogNodes(lst);
        
        // An unrecognised type leaves the built list unstored, but the metadata is still touched.
        metadata.touchMetadataViewName();
        if ( crossroads )
        {
        	String mtdKey = "crossroads";
        	// Crossroads metadata is written back under the same key it was read from, while desk
        	// metadata was changed in place.
        	MetadataImpl.setMetadata(mtdKey, metadata, modelManager.getEnvironment());
        }
           
    }
    
	/**
	 * @return Returns the catalogNodesView.
	 */
	public CatalogNodesView getCatalogNodesView()
	{
		return catalogNodesView;
	}
	
	/**
	 * performUpdate
	 * @param event
	 */
	public void performUpdate(RequestEvent event)
	{
		// The cast assumes every event routed here is a SettingsRequestEvent.
		SettingsRequestEvent settingsRequestEvent = (SettingsRequestEvent)event;
		String action = settingsRequestEvent.getAction();
		if (action.equals( "settingsCrossroadsSubmit" ))
		{
			// The request's list values become node names and its list texts become their human
			// names.
			setCatalogNodes( "desk", 
							settingsRequestEvent.getListValues(), 
							settingsRequestEvent.getListTexts(), 
							true );
		}
	}
	
}
