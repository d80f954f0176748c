/*
 * Serializable holder for an I/O device: an internal name given at construction, plus a human name
 * and help text set afterwards, with equality defined by the internal name alone.
 */
package com.ixnovia.plaant.dbdef;

import java.io.Serializable;

/***
 *  Describes an ioDevice by its name, human readable name and help.
 */
public class DbIODevice implements Serializable {
    
    
    private String name;
	private String humanHelp;
   private String humanName;
	
    public DbIODevice(String ioDeviceName) {
        name = ioDeviceName;
    }
    
    public String getName() {
        return name;
    }
    
    public String getHumanHelp() {
        	
        return humanHelp;
    }
    
    public String getHumanName() {
    	
        return humanName;
    }

    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setHumanHelp(String humanHelp) {
        this.humanHelp = humanHelp ;    
    }
    
    public void setHumanName(String humanName) {
        this.humanName = humanName ;       
    }
    
    /**
     * Returns the human name, which stays null until setHumanName is called.
     */
    public String toString() {
        return humanName;
    }
    /**
     * Compares the other device's internal name with this device's internal name.
     */
    public boolean equals(Object obj) {
        if (obj instanceof DbIODevice) {
            String otherName = ((DbIODevice) obj).getName();
            // Null-tolerant comparison: two devices that both lack a name are equal.
            return (name == null ? otherName == null : name.equals(otherName));
        } else {
            return false;
        }
    }
    
}
