/*
 * Translates between the short tag names of form items, such as "row", "input" or "panelForm", and
 * the fully qualified names of their implementing classes. One shared instance, created on first
 * use by getInstance, holds two maps filled once in the constructor. One map goes from tag to
 * class name and the other goes back. getClassName and getTagName only read these maps and return
 * null for any name they do not hold.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CheckboxListImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.PasswordBoxImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.WizardPanelFormImpl;

import java.util.HashMap;

public class NamesMapper{
	protected static NamesMapper _shared;
	/**
	 * Tag to class name, 22 entries, each with a matching reverse entry in revertHashMap; a new
	 * tag must go into both maps or the round trip breaks.
	 */
	private HashMap<String, String> hashMap=new HashMap<String, String>();
	/**
	 * Inverse of hashMap: getTagName("com.ixnovia.plaant.dbdef.forms.containers.impl.ColumnImpl")
	 * gives "col", and getClassName("col") gives that class name back.
	 */
	private HashMap<String, String> revertHashMap=new HashMap<String, String>();
	private NamesMapper(){
		hashMap.put("row",  "com.ixnovia.plaant.dbdef.forms.containers.impl.RowImpl");
		hashMap.put("col",  "com.ixnovia.plaant.dbdef.forms.containers.impl.ColumnImpl");
		hashMap.put("tab", "com.ixnovia.plaant.dbdef.forms.containers.impl.TabImpl");
		hashMap.put("screen-form",  "com.ixnovia.plaant.dbdef.forms.containers.impl.FormImpl");
		
		hashMap.put("input","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.InputBoxImpl");
		hashMap.put("select","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.SelectBoxImpl");
		hashMap.put("radio","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RadioButtonsBoxImpl");
		hashMap.put("check","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CheckBoxImpl");
		hashMap.put("refbutton","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.ReferenceButtonImpl");
		hashMap.put("tabview","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.TableImpl");
		hashMap.put("tablist","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.TableListImpl");
		hashMap.put("repeat","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RepeatedFormImpl");
		hashMap.put("bin","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.BinaryContentComponentImpl");
		hashMap.put("empty","com.ixnovia.plaant.dbdef.forms.components.impl.EmptyComponentImpl");
		hashMap.put("label","com.ixnovia.plaant.dbdef.forms.components.impl.LabelImpl");
		
		hashMap.put("cmp","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CompositeFormImpl");
		hashMap.put("selectDate","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.SelectDateImpl");
		
		hashMap.put("rtb","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RepeatedTableImpl");

		
		hashMap.put("url","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.InputUrlImpl");
		hashMap.put("password","com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.PasswordBoxImpl");
		// Entries built from class literals, like this one and the next, follow the class if it is
		// renamed or moved, whereas the string-literal entries above must be edited by hand.
		hashMap.put("panelForm",WizardPanelFormImpl.class.getName());
		hashMap.put("checkList",CheckboxListImpl.class.getName());
		
		
		
		
		
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.containers.impl.RowImpl","row");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.containers.impl.ColumnImpl","col");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.containers.impl.TabImpl","tab");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.containers.impl.FormImpl","screen-form");
		
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.InputBoxImpl","input");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.SelectBoxImpl","select");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RadioButtonsBoxImpl","radio");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CheckBoxImpl","check");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.ReferenceButtonImpl","refbutton");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.TableImpl","tabview");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.TableListImpl","tablist");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RepeatedFormImpl","repeat");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.BinaryContentComponentImpl","bin");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.impl.EmptyComponentImpl","empty");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.impl.LabelImpl","label");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CompositeFormImpl","cmp");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.SelectDateImpl","selectDate");
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RepeatedTableImpl","rtb");
		
		
		revertHashMap.put("com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.InputUrlImpl","url");
		// This key, built from the imported class, matches the string literal used for "password"
		// in hashMap only while that class stays in the same package.
		revertHashMap.put(PasswordBoxImpl.class.getName(),"password");
		revertHashMap.put(WizardPanelFormImpl.class.getName(), "panelForm");
		revertHashMap.put(CheckboxListImpl.class.getName(), "checkList");
		
		
	}
	
	
	/**
	 * Synchronized so concurrent first calls cannot each build their own instance; afterwards
	 * every caller gets the same object.
	 */
	public static synchronized NamesMapper getInstance(){
		if(_shared==null){
			_shared=new NamesMapper();
		}
		return _shared;
	}
	
	/**
	 * An unknown or misspelled tag gives null, so callers must check the result before using it.
	 */
	public String getClassName(String tagName){
		return hashMap.get(tagName);
	}
	
	public String getTagName(String className){
		return revertHashMap.get(className);
	}
}
