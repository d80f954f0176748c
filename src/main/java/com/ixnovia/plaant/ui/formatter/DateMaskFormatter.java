/*
 * Builds an input mask from a date pattern, and normalizes typed date strings before they are
 * parsed or formatted by PlaantMaskFormatter. Both take the pattern from formatPatternForInput, or
 * from the default date pattern for the environment's browser and locale when that is null.
 * adjustDateString steps through the pattern and the inherited mask together, one separator at a
 * time, to pad digit groups and fill in empty date parts.
 */
package com.ixnovia.plaant.ui.formatter;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateMaskFormatter extends PlaantMaskFormatter
{
	public DateMaskFormatter(
		Environment env,
		String formatPattern,
		String formatPatternForInput
	) {
		super(env, formatPattern, formatPatternForInput);
	}
		
	@Override
	public String createMask() {
		char[] validSymbols = { 'd', 'M', 'y' };
		int[] validSymbolsSupportedLength = { 2, 2, 4 };
		boolean[] validSymbolsFinished = { false, false, false };
		char maskSymbol = '#';
		StringBuffer mask = new StringBuffer();
		String pattern;
		if (formatPatternForInput == null) {
			pattern = PlaantUtilities.getDefaultDatePattern(
				environment.getBrowser(), environment.getLocale());
		} else {
			pattern = formatPatternForInput;	
		}
		
		for (int i = 0; i < pattern.length(); ) {
			char chr = pattern.charAt(i);
			int validSymbolIndex = -1;
			
			if (Character.isLetter(chr)) {
				for (int j = 0; j < validSymbols.length; j++) {
					if (chr == validSymbols[j]) {
						validSymbolIndex = j;
						break;
					}
				}
				
				if (validSymbolIndex == -1) {
					// Only d, M and y are accepted as pattern letters.
					throw new UnsupportedOperationException(
						"Unsupported date format pattern:" + 
						pattern
					);
				}
				else {
					if (validSymbolsFinished[validSymbolIndex]) {
						// Each symbol may form only one run. A second run, as in "dd.MM.dd", is
						// rejected.
						throw new UnsupportedOperationException(
							"Unsupported date format pattern:" + 
							pattern
						);					
					} else {
						// This loop has an empty body and only moves i past the rest of the run.
						// The outer loop has no increment, so i advances only here and at the
						// separator branch.
						for (
							i++; 
							i < pattern.length() && 
							pattern.charAt(i) == 
								validSymbols[validSymbolIndex]; 
							i++
						) {}
						
						for (
							int j = 0; 
							j < validSymbolsSupportedLength
								[validSymbolIndex];
							j++
						) {
							mask.append(maskSymbol);	
						}
						
						validSymbolsFinished[validSymbolIndex] = true;
						validSymbolIndex = -1;
					}
				}
			} 
			else {
				if (Character.isDigit(chr)) {
					// A digit in the pattern cannot be mapped to a mask slot.
					throw new UnsupportedOperationException(
						"Unsupported date format pattern:" + 
						pattern
					);
				}
				else {
					mask.append(chr);
					i++;					
				}
			}
			
		}
		
		return mask.toString();
	}
	
	
	/**
	 * Pads each group of digits with leading zeros to the mask width and
	 * fills date parts missing from the input with today's values.
	 */
	private String adjustDateString(String dateString) {
		if (dateString == null) {
			return null;
		}
		
		boolean toContinue = false;
		for (int i = 0; i < dateString.length(); i++) {
			char chr = dateString.charAt(i);
			if (Character.isDigit(chr)) {
				toContinue = true;
				break;
			}
		}
		
		// Text with no digits, such as an untouched mask, is returned unchanged.
		if (!toContinue) {
			return dateString;	
		}
		
		String maskLoc = mask;
		StringBuffer adjustedString = new StringBuffer();
		StringBuffer digitsChunk = new StringBuffer();
		String pattern;
		if (formatPatternForInput == null) {
			pattern = PlaantUtilities.getDefaultDatePattern (
				environment.getBrowser(), environment.getLocale());
		} else {
			pattern = formatPatternForInput;	
		}
				
		for (int i = 0; i < dateString.length(); ) {
			char chr = dateString.charAt(i);
			
			// Collects one digit group and skips placeholder characters inside it. The group ends
			// at the first other character.
			if (Character.isDigit(chr)) {
				digitsChunk.append(chr);
				for (
					i++;
					i < dateString.length(); 
					i++
				) {
					chr = dateString.charAt(i);
					if (Character.isDigit(chr)) {
						digitsChunk.append(chr);
					} else if (chr == PLACEHOLDER_CHAR) {
						// skip placeholder characters
					} else {
						break;	
					}
				}
				
				int pos;
				int posPattern;
				// When the group runs to the end of the input, its width is the rest of the mask.
				// Otherwise it ends at the next occurrence of the terminating separator. With mask
				// "##.##.####" and input "5.3.2024", the group "5" gets width 2 and becomes "05".
				if (i == dateString.length()) {
					pos = maskLoc.length();
					posPattern = pattern.length();
				} else {
					pos = maskLoc.indexOf(chr);
					posPattern = pattern.indexOf(chr);
				}
				
				String maskChunk = maskLoc.substring(0, pos);
				maskLoc = maskLoc.substring(pos);
				pattern = pattern.substring(posPattern);
				int diff = maskChunk.length() - digitsChunk.length();
				
				if (diff > 0) {				
					for (int j = 0; j < diff; j++) {
						adjustedString.append('0');	
					}
				}
				
				adjustedString.append(digitsChunk);
				digitsChunk = new StringBuffer();	
			} 
			else if (chr == PLACEHOLDER_CHAR) {
				i++;
			}
			else {
				// Pattern symbols left before this separator mean that part was typed empty, so
				// today's value fills it in. With pattern "dd.MM.yyyy", input ".3." gets today's
				// day before the first '.'.
				int posPattern = pattern.indexOf(chr);
				String patternChunk = pattern.substring(0, posPattern);
				
				if (patternChunk.length() > 0) {
					String subst = substituteDateSymbol(patternChunk);
					adjustedString.append(subst);
				}
				
				pattern = pattern.substring(posPattern + 1);
				adjustedString.append(chr);
				int pos = maskLoc.indexOf(chr);
				maskLoc = maskLoc.substring(pos+1);
				
				i++;
			}
		}
		
		// Pattern symbols left after the input ends are filled with today's values, so "5.3."
		// becomes 05.03. followed by the current year.
		if (pattern.length() > 0) {
			String subst = substituteDateSymbol(pattern);
			adjustedString.append(subst);
		}

		return adjustedString.toString();
	}


	/**
	 * Returns today's day, month or year for the given pattern symbol.
	 */
	private String substituteDateSymbol(String dateSymbol) {
		// Only the first letter of the chunk is checked. Any chunk not starting with d, M or y
		// gives the empty string.
		String retVal = "";
		Calendar calendar = Calendar.getInstance();	
		calendar.setTime(new Date());
		
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		if (day.length() == 1) {
			day = "0" + day;
		}
		
		// Calendar.MONTH counts from zero, so one is added. Day and month are zero-padded to two
		// digits.
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		if (month.length() == 1) {
			month = "0" + month;
		}
		
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		
		if (dateSymbol.startsWith("d")) {
			retVal = day;	
		} 
		else if (dateSymbol.startsWith("M")) {
			retVal = month;	
		}
		else if (dateSymbol.startsWith("y")) {
			retVal = year;	
		}
		return retVal;
	}


	@Override
	public Object stringToValue(String value) throws ParseException {
		value = adjustDateString(value);
		
		Object retVal = null;
		try
		{
			retVal = super.stringToValue(value);	
		}
		catch(ParseException e)
		{
			// A string the parent formatter cannot parse yields a null value instead of a
			// ParseException.
			retVal = null;	
		}
		return retVal;	
	}

	@Override
	public String valueToString (Object value) throws ParseException {
		// The value must be a String or null; adjustDateString returns null unchanged.
		String dateString = (String) value;
		dateString = adjustDateString(dateString);
		return super.valueToString(dateString);
	}
	
}
