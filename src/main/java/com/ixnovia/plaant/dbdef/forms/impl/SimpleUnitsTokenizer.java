/*
 * Splits a size string into tokens: a run of leading digits becomes an Integer, and everything
 * from the first non-digit to the end becomes one Unit via Unit.getEqualUnits. Callers check
 * hasMoreTokens before each nextToken.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.forms.Unit;

import java.io.StringReader;

public class SimpleUnitsTokenizer {
private String input;
private CharBuffer buffer;
	public SimpleUnitsTokenizer(String input){
		this.input=input;
		buffer=new CharBuffer(new StringReader(this.input), 5);
	}
	
	private Integer readNumber() {
		StringBuffer bf=new StringBuffer();
		int ch=buffer.lookAhead(1);
		while(ch!=-1 && Character.isDigit((char)ch)){
			bf.append((char)ch);
			buffer.consume();
			ch=buffer.lookAhead(1);
		}
		
		return new Integer(Integer.parseInt(bf.toString()));
	}

	private Unit readUnit() {
		StringBuffer bf=new StringBuffer();
		int ch=buffer.lookAhead(1);
		// Unlike readNumber this loop does not stop at digits, so "5x3" gives 5 and then "x3" read
		// as one unit string.
		while(ch!=-1){
			bf.append((char)ch);
			buffer.consume();
			ch=buffer.lookAhead(1);
		}
		
		return Unit.getEqualUnits(bf.toString());
	}
	
	public Object nextToken(){
		char ch=(char)buffer.lookAhead(1);
		if(Character.isDigit(ch))return readNumber();
		
		return readUnit();
	}
	
	public boolean hasMoreTokens(){
		return buffer.lookAhead(1)!=-1;
	}
	
}
