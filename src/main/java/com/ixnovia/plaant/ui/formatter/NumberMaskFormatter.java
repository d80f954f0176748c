/*
 * Turns a numeric input pattern into a Swing mask and converts between masked text and plain
 * number strings. The pattern may use only '#', '.' and ','. createMask reads the locale's
 * separators while the superclass constructor is running. valueToString then right-aligns the
 * integer digits into the mask and pads the fraction with placeholders. stringToValue strips text
 * back to digits, one decimal separator and an optional leading minus. Both conversions depend on
 * the separator fields and the inherited mask that construction sets up.
 */
package com.ixnovia.plaant.ui.formatter;

import com.ixnovia.plaant.Environment;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class NumberMaskFormatter extends PlaantMaskFormatter
{
    
    /**
     * Set inside createMask, which runs during the superclass constructor. The value survives only
     * because this field and groupingSeparator have no initializer that would reset them after
     * super() returns.
     */
    private String decimalSeparator;
    
    private String groupingSeparator;
    
    /**
     * Minus, digits and the placeholder. createMask appends the locale decimal separator to these
     * but not the grouping separator.
     */
    private static final String VALID_CHARACTERS = "-0123456789" + PLACEHOLDER_CHAR;
    
    private static final char PATTERN_GROUPING_SEPARATOR = ',';
    
    private static final char PATTERN_DECIMAL_SEPARATOR = '.';
    
    private static final char PATTERN_DIGIT = '#';
    
    private static final char MASK_SYMBOL = '*';
    
    public NumberMaskFormatter(Environment env, String formatPattern, String formatPatternForInput)
    {
        super(env, formatPattern, formatPatternForInput);
    }
    
    public String createMask()
    {
        // The locale separators must be read here, because createMask is the first code of this
        // class to run and the other methods need these fields.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(environment.getLocale());
        decimalSeparator = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
        groupingSeparator = String.valueOf(decimalFormatSymbols.getGroupingSeparator());
        setValidCharacters(VALID_CHARACTERS + decimalSeparator);
        StringBuffer mask = new StringBuffer();
        
        if (formatPatternForInput == null)
            throw new IllegalStateException("formatPatternForInput cannot be null");
        String pattern = formatPatternForInput;
        
        // Maps each pattern character to a mask character: '#' becomes '*', '.' becomes the locale
        // decimal separator and ',' becomes the locale grouping separator. With German symbols,
        // "#,###.##" gives "*.***,**".
        for (int i = 0; i < pattern.length(); i++)
        {
            char chr = pattern.charAt(i);
            if (chr == PATTERN_DIGIT)
            {
                mask.append(MASK_SYMBOL);
            }
            else if (chr == PATTERN_DECIMAL_SEPARATOR)
            {
                mask.append(decimalSeparator);
            }
            else if (chr == PATTERN_GROUPING_SEPARATOR)
            {
                mask.append(groupingSeparator);
            }
            else
            {
                // Any other character, including '0', rejects the whole pattern.
                throw new UnsupportedOperationException("Unsupported number format pattern for input:" + pattern);
            }
        }
        return mask.toString();
    }
    
    /**
     * Keeps the digits and the first decimal separator and drops everything else. A '-' anywhere
     * makes the result start with a single minus. Returns null for null input or input with no
     * digit. With a ',' decimal separator, "-_1.234,5_" gives "-1234,5".
     */
    private String compressNumber(String number)
    {
        if (number == null)
        {
            return null;
        }
        StringBuffer filtered = new StringBuffer(number.length());
        boolean minus = false;
        boolean wasSep = false;
        boolean wasDigit = false;
        for (int i = 0; i < number.length(); i++)
        {
            char c = number.charAt(i);
            if (Character.isDigit(c))
            {
                wasDigit = true;
                filtered.append(c);
            }
            else if (c == '-')
            {
                minus = true;
            }
            else if ((c == decimalSeparator.charAt(0)) && (wasSep == false))
            {
                filtered.append(c);
                wasSep = true;
            }
        }
        if (!wasDigit)
        {
            return null;
        }
        String retval = filtered.toString();
        if (minus)
        {
            retval = "-" + retval;
        }
        return retval;
    }
    
    /**
     * Splits the input at its first decimal separator and compresses each side. It then lays the
     * integer digits into the integer part of the mask from the right and the fraction digits into
     * the fraction part from the left, padding empty slots with placeholders. With mask "*.***,**"
     * and input "12,5", the integer side yields "_._12", the fraction side yields "5_", and the
     * result is "_._12,5_".
     */
    private String adjustNumberString(String numberString) throws ParseException
    {
        if (numberString == null)
        {
            return null;
        }
        String leftPart = null;
        String rightPart = "";
        int decimalIndex = numberString.indexOf(decimalSeparator);
        if (decimalIndex == -1)
        {
            leftPart = numberString;
        }
        else
        {
            leftPart = numberString.substring(0, decimalIndex);
            rightPart = numberString.substring(decimalIndex + 1);
        }
        leftPart = compressNumber(leftPart);
        if (leftPart == null)
        {
            leftPart = "";
        }
        rightPart = compressNumber(rightPart);
        if (rightPart == null)
        {
            rightPart = "";
        }
        // Here mask is the inherited field that the superclass constructor filled with the result
        // of createMask.
        decimalIndex = mask.indexOf(decimalSeparator);
        String leftMaskPart = null;
        String rightMaskPart = null;
        if (decimalIndex == -1)
        {
            leftMaskPart = mask;
        }
        else
        {
            leftMaskPart = mask.substring(0, decimalIndex);
            rightMaskPart = mask.substring(decimalIndex + 1);
        }
        int maskNumbers = 0;
        for (int i = 0; i < leftMaskPart.length(); i++)
        {
            if (leftMaskPart.charAt(i) == '*')
            {
                maskNumbers++;
            }
        }
        // A negative means the integer part has more characters than the mask has '*' slots. A
        // kept minus sign counts as one of those characters.
        int fillCount = maskNumbers - leftPart.length();
        if (fillCount < 0)
        {
            throw new ParseException("provided number is bigger then format mask", 0);
        }
        String reverseLeftPart = "";
        for (int i = leftPart.length(); i > 0; i--)
        {
            reverseLeftPart = reverseLeftPart + String.valueOf(leftPart.charAt(i - 1));
        }
        String reverseLeftMaskPart = "";
        for (int i = leftMaskPart.length(); i > 0; i--)
        {
            reverseLeftMaskPart = reverseLeftMaskPart + String.valueOf(leftMaskPart.charAt(i - 1));
        }
        String reverseResultLeftPart = "";
        // Walking both strings reversed fills the units digit first. Slots that run out of digits
        // become placeholders on the left, and every non-'*' position becomes a grouping
        // separator.
        for (int i = 0; i < reverseLeftMaskPart.length(); i++)
        {
            if (reverseLeftMaskPart.charAt(i) == '*')
            {
                if (reverseLeftPart.length() > 0)
                {
                    reverseResultLeftPart = reverseResultLeftPart + reverseLeftPart.charAt(0);
                    reverseLeftPart = reverseLeftPart.substring(1);
                }
                else
                {
                    reverseResultLeftPart = reverseResultLeftPart + PLACEHOLDER_CHAR;
                }
            }
            else
            {
                reverseResultLeftPart = reverseResultLeftPart + groupingSeparator;
            }
        }
        leftPart = "";
        for (int i = reverseResultLeftPart.length(); i > 0; i--)
        {
            leftPart = leftPart + String.valueOf(reverseResultLeftPart.charAt(i - 1));
        }
        
        if (rightMaskPart != null)
        {
            // The fraction digits must fit the mask part after the decimal separator. Extra room
            // is padded on the right with placeholders.
            fillCount = rightMaskPart.length() - rightPart.length();
            if (fillCount < 0)
            {
                throw new ParseException("provided number is bigger then format mask", 0);
            }
            else if (fillCount != 0)
            {
                for (int i = 0; i < fillCount; i++)
                {
                    rightPart = rightPart + PLACEHOLDER_CHAR;
                }
            }
        }
        
        String retval = leftPart;
        if (rightPart != null)
        {
            retval = retval + decimalSeparator + rightPart;
        }
        return retval;
    }
    
    /**
     * The superclass result is discarded and its ParseException swallowed. The returned value is
     * always the compressNumber form of the raw text, so a String or null.
     */
    public Object stringToValue(String value) throws ParseException
    {
        Object retVal;
        try
        {
            retVal = super.stringToValue(value);
        }
        catch (ParseException e)
        {
            retVal = null;
        }
        retVal = compressNumber(value);
        return retVal;
    }
    
    /**
     * The value must be a String or null. Null skips adjustment and goes to the superclass
     * unchanged.
     */
    public String valueToString(Object value) throws ParseException
    {
        String numberString = (String) value;
        if (value != null)
        {
            numberString = adjustNumberString(numberString);
        }
        return super.valueToString(numberString);
    }
    
}
