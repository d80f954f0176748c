/*
 * Base class for the mask formatters. Its constructor stores the environment and both patterns,
 * sets '_' as the placeholder, asks the subclass's createMask for a mask string, installs it, and
 * keeps it in the mask field. Because createMask runs inside this constructor, subclass field
 * initializers and constructor bodies have not run yet when it is called.
 */
package com.ixnovia.plaant.ui.formatter;

import com.ixnovia.plaant.Environment;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

public abstract class PlaantMaskFormatter extends MaskFormatter
{
    
    /**
     * Public, static and not final, so one value is shared by all formatters and used both as the
     * Swing placeholder and by subclasses when padding.
     */
    public static char PLACEHOLDER_CHAR = '_';
    
    protected Environment environment;
    
    protected String formatPattern;
    
    protected String formatPatternForInput;
    
    protected String mask;
    
    public PlaantMaskFormatter(Environment env, String formatPattern, String formatPatternForInput)
    {
        try
        {
            environment = env;
            this.formatPattern = formatPattern;
            this.formatPatternForInput = formatPatternForInput;
            
            setPlaceholderCharacter(PLACEHOLDER_CHAR);
            mask = createMask();
            setMask(mask);
        }
        catch (ParseException e)
        {
            // An invalid mask from createMask surfaces as an unchecked exception from
            // construction.
            throw new RuntimeException(e);
        }
    }
    
    public abstract String createMask();
}
