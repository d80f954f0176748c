/*
 * Serializable list of text lines returned by a wizard, with a flag marking the lines as HTML and
 * two ways of joining them into one string.
 */
package com.ixnovia.plaant.businessFunctions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class WizardMessage implements Serializable
{
    private ArrayList message = new ArrayList();
    private boolean html;

    /**
     * Returns this, so calls can be chained, for example new
     * WizardMessage().addLine("a").addLine("b").
     */
    public WizardMessage addLine(String line)
    {
        message.add(line);
        return this;
    }

    /**
     * Returns the internal list itself, so changes made through it change the message.
     */
    public Collection getLines()
    {
        return this.message;
    }
    
    public boolean isHtml()
    {
        return this.html;
    }

    
    public void setHtml(boolean html)
    {
        this.html = html;
    }
    
    /**
     * Every line, the last included, is followed by <br>, so lines "a" and "b" give "a<br>b<br>".
     * The html flag is not consulted.
     */
    public String toHtmlString()
    {
        StringBuffer retVal = new StringBuffer();
        Iterator it = message.iterator();
        while (it.hasNext()) 
        {
            String line = (String) it.next();
            retVal.append(line).append("<br>");
        }
        return retVal.toString();     
    }
    
    /**
     * Same as toHtmlString, but each line ends with the platform line separator instead of <br>.
     */
    public String toString()
    {
        StringBuffer retVal = new StringBuffer();
        Iterator it = message.iterator();
        while (it.hasNext()) 
        {
            String line = (String) it.next();
            retVal.append(line).append(System.getProperty("line.separator"));
        }
        return retVal.toString();
    }
}
