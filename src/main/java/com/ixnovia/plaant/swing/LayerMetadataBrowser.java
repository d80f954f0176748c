/*
 * Answers metadata questions about a desk through a lazily created shared instance. Panel names
 * come either from a fixed table keyed by desk name or from a metadata object's preferred forms.
 * Business methods are looked up through the environment's database browser.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class LayerMetadataBrowser{
	private static LayerMetadataBrowser singletonInstance;
	private LayerMetadataBrowser(){}

	public static LayerMetadataBrowser getLayerMetadataBrowser(){
		if(singletonInstance == null){
			singletonInstance = new LayerMetadataBrowser();
		}
		return singletonInstance;
	}

	/**
	 * Known test desks get their own panel names; any other desk name gets the single entry
	 * default. A null desk name throws NullPointerException.
	 */
	public ArrayList getPanelNames(String deskName){

		ArrayList retList = new ArrayList();
		if(deskName.equals("Test")){
			retList.add(new String("Panel1"));
			retList.add(new String("Panel2"));
			retList.add(new String("Panel3"));
		}
		else if(deskName.equals("Test embedded desk")){
			retList.add(new String("EmbeddedPanel1"));
			retList.add(new String("EmbeddedPanel2"));
		}
		else if(deskName.equals("Embedded desk third level")){
			retList.add(new String("Level3Panel1"));
			retList.add(new String("Level3Panel2"));
		}
		else if(deskName.equals("com.ixnovia.relief.document.Document")){
			retList.add(new String("default"));
		}
		else{
			retList.add(new String("default"));
		}
		return retList;
	}


	/**
	 * Returns only the form names, or an empty list when mtd or its preferred forms is null.
	 */
	public ArrayList getPanelNames(String deskName, MetadataImpl mtd){
		ArrayList retList = new ArrayList();

		if(mtd!=null && mtd.getPreferredFormsCatalogNodes()!=null){
			Iterator itFrms=mtd.getPreferredFormsCatalogNodes().iterator();

			while(itFrms.hasNext()){
				retList.add(((CatalogNode)itFrms.next()).getName());
			}
		}
		return retList;
	}




	/**
	 * Any failure, including an unknown desk whose lookup yields null, is logged and an empty list
	 * is returned.
	 */
	public ArrayList getDeskBussinesMethods(String deskName)
	{
		ArrayList retList = new ArrayList();
		try{
			DbBrowser dbb = Environment.get().getBrowser();
			DbObject di = dbb.findObject(deskName);
			retList = di.getBussinesMethods();
		}catch(Exception ex){Log.err(ex);}
		return retList;
	}


	/**
	 * Returns a single entry, for example S1 : Orders for desk Orders.
	 */
	public ArrayList getShortcutNames(String deskName){
		ArrayList retList = new ArrayList();
		retList.add(new String("S1 : "+deskName));
		return retList;
	}

	public RecordTableModel getRecordTableModel(String deskName)
	{
		return null;

	}
}
