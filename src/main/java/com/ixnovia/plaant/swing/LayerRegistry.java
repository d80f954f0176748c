/*
 * Keeps one shared map from desk name to ContentController, created on the first call to
 * getLayerRegistry. Looking up an unknown desk returns null. Being a Hashtable, it rejects null
 * names and null controllers.
 */
package com.ixnovia.plaant.swing;

import java.util.Hashtable;

public class LayerRegistry{

	Hashtable contentControllerRegistry;

	static LayerRegistry singletonInstance;

	private LayerRegistry(){
		contentControllerRegistry = new Hashtable();
	}

	public static LayerRegistry getLayerRegistry(){
		if(singletonInstance == null){
			singletonInstance = new LayerRegistry();
		}
		return singletonInstance;
	}

	public ContentController getContentController(String deskName){
		return (ContentController)contentControllerRegistry.get(deskName);
	}
	public void setContentController(String deskName,ContentController inContentController){
		contentControllerRegistry.put(deskName,inContentController);
	}
	public void removeContentController(String deskName){
		contentControllerRegistry.remove(deskName);
	}
}
