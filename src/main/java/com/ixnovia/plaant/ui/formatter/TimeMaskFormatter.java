/*
 * Builds a two-slot '#' mask field for each hours, minutes and seconds run in a time pattern, and
 * keeps every other non-letter, non-digit character as a literal. Before parsing or formatting,
 * adjustTimeString left-pads each digit group with zeros to the width of its mask field, so "9:5"
 * becomes "09:05" under "##:##". stringToValue turns any mask mismatch into null.
 */
package com.ixnovia.plaant.ui.formatter;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.text.ParseException;

public class TimeMaskFormatter extends PlaantMaskFormatter
{
    
    public TimeMaskFormatter(Environment env, String formatPattern, String formatPatternForInput)
    {
        super(env, formatPattern, formatPatternForInput);
    }
    
    public String createMask()
    {
        // Parallel arrays indexed alike: the symbol, its mask width, and whether a run of it has
        // already been used.
        char[] validSymbols = new char[] {
        'H',
        'm',
        's' };
        int[] validSymbolsSupportedLength = new int[] {
        2,
        2,
        2 };
        boolean[] validSymbolsFinished = new boolean[] {
        false,
        false,
        false };
        
        char maskSymbol = '#';
        StringBuffer mask = new StringBuffer();
        String pattern;
        // With no input pattern, the default time pattern for the environment's browser and locale
        // is used.
        if (formatPatternForInput == null)
        {
            pattern = PlaantUtilities.getDefaultTimePattern(environment.getBrowser(), environment.getLocale());
        }
        else
        {
            pattern = formatPatternForInput;
        }
        int i = 0;
        while (i < pattern.length())
        {
            char chr = pattern.charAt(i);
            int validSymbolIndex = -1;
            if (Character.isLetter(chr))
            {
                for (int j = 0; j < validSymbols.length; j++)
                {
                    if (chr == validSymbols[j])
                    {
                        validSymbolIndex = j;
                        break;
                    }
                }
                // A run of H, m or s of any length ("H" or "HH") becomes exactly two '#'. A symbol
                // that appears again in a later run rejects the pattern. For example, "H:mm" gives
                // "##:##".
                if (validSymbolIndex != -1)
                {
                    if (validSymbolsFinished[validSymbolIndex])
                    {
                        throw new UnsupportedOperationException("Unsupported date format pattern:" + pattern);
                    }
                    i++;
                    while (i < pattern.length())
                    {
                        char nextChar = pattern.charAt(i);
                        if (nextChar == validSymbols[validSymbolIndex])
                        {
                            i++;
                        }
                        else
                        {
                            break;
                        }
                    }
                    int length = validSymbolsSupportedLength[validSymbolIndex];
                    for (int j = 0; j < length; j++)
                    {
                        mask.append(maskSymbol);
                    }
                    validSymbolsFinished[validSymbolIndex] = true;
                    validSymbolIndex = -1;
                }
                else
                {
                    // Any other letter rejects the pattern, and so does a digit in the branch
                    // below.
                    throw new UnsupportedOperationException("Unsupported date format pattern:" + pattern);
                }
            }
            else if (Character.isDigit(chr))
            {
                throw new UnsupportedOperationException("Unsupported date format pattern:" + pattern);
            }
            else
            {
                mask.append(chr);
                i++;
            }
        }
        return mask.toString();
    }
    
    /**
     * Walks the text with a cursor into the remaining mask. Placeholders are skipped. Literals are
     * copied and move the cursor past their match in the mask. Each digit run is padded with zeros
     * to the length of the mask segment before the next literal, or to the end of the mask.
     * Tracing "9:5_" under "##:##": "9" meets ':' and gets the segment "##", giving "09"; then ':'
     * is copied; then "5" reaches the end and gets the remaining "##", giving "09:05".
     */
    private String adjustTimeString(String timeString)
    {
        if (timeString == null)
        {
            return null;
        }
        // Holds the part of the mask not yet matched against the input.
        String maskLoc = mask;
        StringBuffer adjustedString = new StringBuffer();
        StringBuffer digitsChunk = new StringBuffer();
        int i = 0;
        while (i < timeString.length())
        {
            char chr = timeString.charAt(i);
            if (Character.isDigit(chr))
            {
                digitsChunk.append(chr);
                i++;
            }
            else if (chr == PLACEHOLDER_CHAR)
            {
                i++;
                continue;
            }
            else
            {
                adjustedString.append(chr);
                // A literal that does not occur in the remaining mask is still copied, but the
                // cursor stays where it is.
                int pos = maskLoc.indexOf(chr);
                if (pos != -1)
                {
                    maskLoc = maskLoc.substring(pos + 1);
                }
                i++;
                continue;
            }
            while (i < timeString.length())
            {
                chr = timeString.charAt(i);
                if (Character.isDigit(chr))
                {
                    digitsChunk.append(chr);
                    i++;
                }
                else if (chr == PLACEHOLDER_CHAR)
                {
                    i++;
                }
                else
                {
                    break;
                }
            }
            int pos;
            // Digits that run to the end of the input are matched against the whole rest of the
            // mask.
            if (i == timeString.length())
            {
                pos = maskLoc.length();
            }
            else
            {
                pos = maskLoc.indexOf(chr);
            }
            String maskChunk = maskLoc.substring(0, pos);
            maskLoc = maskLoc.substring(pos);
            int diff = maskChunk.length() - digitsChunk.length();
            // Only padding happens here. A run longer than its segment is kept whole, not
            // truncated.
            if (diff > 0)
            {
                for (int j = 0; j < diff; j++)
                {
                    adjustedString.append('0');
                }
            }
            
            adjustedString.append(digitsChunk);
            digitsChunk = new StringBuffer();
        }
        
        return adjustedString.toString();
    }
    
    /**
     * The zero-padded text goes to MaskFormatter, and a mismatch yields null instead of an
     * exception.
     */
    public Object stringToValue(String value) throws ParseException
    {
        value = adjustTimeString(value);
        Object retVal;
        try
        {
            retVal = super.stringToValue(value);
        }
        catch (ParseException e)
        {
            retVal = null;
        }
        return retVal;
    }
    
    /**
     * The value must be a String or null. A null passes through adjustTimeString unchanged.
     */
    public String valueToString(Object value) throws ParseException
    {
        String dateString = (String) value;
        dateString = adjustTimeString(dateString);
        return super.valueToString(dateString);
    }
    
}
