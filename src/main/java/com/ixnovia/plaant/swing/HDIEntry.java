/*
 * Serializable help entry holding a title, a description, a user-defined flag and a list of
 * related entries. Two entries are equal when both title and description match. search matches
 * case-insensitively within either text but always rejects user-defined entries.
 */
package com.ixnovia.plaant.swing;

import java.io.Serializable;
import java.util.ArrayList;

public class HDIEntry
    implements Serializable
{
	private String title;
	private String description;
	private ArrayList seeAlso;
	private boolean userDefined;

  HDIEntry(String inTitle, String inDescription, boolean userDefined) {
		this.title = inTitle;
		this.description = inDescription;
		this.userDefined = userDefined;
		// Starts empty, so getSeeAlso never returns null.
		this.seeAlso = new ArrayList();
	}

	public String getTitle() {
		return this.title;
	}

	public String getDescription() {
		return this.description;
	}
	
	public boolean isUserDefined() {
		return this.userDefined;
	}

	public void addSeeAlsoEntry(HDIEntry inEntry) {
		this.seeAlso.add(inEntry);
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it change this entry.
	 */
	public ArrayList getSeeAlso() {
		return this.seeAlso;
	}
  public String toString() {
    return title;
  }

public boolean equals(Object obj) {
	  if (obj instanceof HDIEntry && 
			  this.title.equals(((HDIEntry)obj).getTitle()) &&
			  this.description.equals(((HDIEntry)obj).getDescription()))
		  return true;
	  return false;
}

/**
 * Example: a title "Open Desk" with query "desk" returns true after lowercasing. A user-defined
 * entry returns false before any text is compared.
 */
public boolean search(String inString) {
	boolean retVal = false;
	if (this.userDefined)
		return false;
	if (this.title.toLowerCase().indexOf(inString.toLowerCase()) != -1)
		retVal = true;
	if (this.description.toLowerCase().indexOf(inString.toLowerCase()) != -1)
		retVal = true;
	return retVal;
}

}
