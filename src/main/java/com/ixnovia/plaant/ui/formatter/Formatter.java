package com.ixnovia.plaant.ui.formatter;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Formatter interface. 
 */
public interface Formatter {
		
	long MAX_INT = Long.MAX_VALUE;
	
	long MIN_INT = Long.MIN_VALUE;
	
	long MAX_NUMBER = Long.MAX_VALUE;
		
	long MIN_NUMBER = Long.MIN_VALUE;

	int MAX_STRING_LENGTH = 255;
    
    /**
     * Returns formatted value as String according to given format properties
     * of a db field component.
     *
     * @param       value the object to be formatted.
	 * @param		dbCmp the db component.
     *
     * @return      the formatted value.
     */
    public String format(Object value, DbFieldComponent dbCmp, Locale locale, boolean console);

    /**
     * Returns formatted value as String according to given format properties
     * of a db field.
     *
     * @param       value the object to be formatted.
     * @param       dbField the db field.
     *
     * @return      the formatted value.
     */
    public String format(Object value, DbField dbField, Locale locale, boolean console);
    
    public String formatLight(Object value, DbField dbField, Locale locale, boolean perCent);
    
    /**
     * Parses the given value to an Object, according to the format properties
     * of a db field component.
     * 
     * @param value the value.
     * @param dbCmp the db component.
     * 
     * @throws FormattingException if in the value occur problems that are not
     * allowed for the type of the field.
     */
    public Object parse(String value, DbFieldComponent dbCmp, Locale locale, ResourceBundle res)
    	throws FormattingException;

    /**
     * Parses the given value to an Object, according to the format properties
     * of a db field.
     * 
     * @param value the value.
     * @param dbField the db field.
     * 
     * @throws FormattingException if in the value occur problems that are not
     * allowed for the type of the field.
     */
    public Object parse(String value, DbField dbField, Locale locale, ResourceBundle res) 
    	throws FormattingException;
        
	public Object parseLight(String value, DbField dbField, Locale locale, ResourceBundle res) 
		throws FormattingException;

	
	public String getFormatExample(final DbFieldComponent cmp, Locale locale, ResourceBundle res);

	public String getFormatExample(final DbField field, Locale locale, ResourceBundle res);
}
