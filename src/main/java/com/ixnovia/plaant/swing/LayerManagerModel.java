/*
 * Holds the stack of LayerControllers behind LayerManagerController, with the top element as the
 * current layer.
 */
package com.ixnovia.plaant.swing;

import java.util.Iterator;
import java.util.Stack;

public class LayerManagerModel {

	Stack layers=new Stack();
	boolean editing;

	public void pushLayer(LayerController inLayer){
		layers.push(inLayer);
	}
	/**
	 * Stack.pop throws EmptyStackException on an empty stack; the following peek yields null
	 * rather than throwing when the last layer was removed.
	 */
	public LayerController popLayer(){
		LayerController lc=null;
		layers.pop();
		try{
			lc=(LayerController)layers.peek();
		}catch (Exception ex){}
		return lc;
	}
	public boolean hasLayer(String name){
		for(Iterator li=layers.iterator(); li.hasNext();){
			LayerController lc=(LayerController)li.next();
			if(lc.getModel().getDeskName().equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}

	public LayerController getCurrentLayer(){
		if(layers.empty()) return null;
		return (LayerController)layers.peek();
	}
	/**
	 * True when inLayer sits at the top index; for example, index 2 of a three-layer stack.
	 */
	public boolean isTopLayer(LayerController inLayer){
		if(layers.size()==1){
			if(layers.contains(inLayer)) return true;
			else return false;
		}
		else if(layers.indexOf(inLayer) == layers.size() - 1) return true;
		else  return false;
	}

	public boolean isTopLayer(){
		if(layers.size()==1){
			return true;
		}
		else return false;
	}

}
