/*
 * Uses the input pattern unchanged as the MaskFormatter mask, so that pattern must already be
 * written in MaskFormatter mask syntax. Both conversions delegate to MaskFormatter, and
 * valueToString expects a String or null.
 */
package com.ixnovia.plaant.ui.formatter;

import com.ixnovia.plaant.Environment;

import java.text.ParseException;

public class StringMaskFormatter extends PlaantMaskFormatter
{
    
    public StringMaskFormatter(Environment env, String formatPattern, String formatPatternForInput)
    {
        super(env, formatPattern, formatPatternForInput);
    }
    
    public String createMask()
    {
        return formatPatternForInput;
    }
    
    public Object stringToValue(String value) throws ParseException
    {
        return super.stringToValue(value);
    }
    
    public String valueToString(Object value) throws ParseException
    {
        return super.valueToString((String) value);
    }
    
}
