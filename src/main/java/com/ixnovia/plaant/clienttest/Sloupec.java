/*
 * Pairs a public name and type string; only same-package code can construct one.
 */
package com.ixnovia.plaant.clienttest;

public class Sloupec {
  
	public String name;
	public String type;
	
	Sloupec(String xname, String xtype) {
		name = xname;
		type = xtype;
	}
}
