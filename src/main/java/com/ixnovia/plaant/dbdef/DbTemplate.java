/*
 * Value bean for a report template: the constructor sets only the name, the other properties are
 * filled through setters, and equality depends on the name alone.
 */
package com.ixnovia.plaant.dbdef;

import java.io.Serializable;

/**
 * value bean representing a report template
 
 */
public class DbTemplate implements Serializable {
  private String name;
  private String humanHelp; 
  private String humanName;
  private String type;
  private String templateXML;
  
 
  public DbTemplate(String templateName)
  {
     this.name = templateName;   
  }
  public String getName()
  {
  return name;
  }
  public String getHumanHelp()
  {
  return this.humanHelp;
  }
  public String getHumanName()
  {
  return this.humanName;
  }
  public String getType()
  {
  return this.type;
  }
  public String getTemplateXML()
  {
  return this.templateXML;
  }
  public void setName(String name)
  {
    this.name = name;
  }
   public void setHumanHelp(String humanHelp)
  {
    this.humanHelp = humanHelp;
  }
  public void setHumanName(String humanName)
  {
    this.humanName = humanName;
  }
   public void setType(String type)
  {
    this.type = type;
  }
  public void setTemplateXML(String templateXML)
  {
    this.templateXML = templateXML;
  }
  
  /**
   * Shows the human-readable name, which stays null until setHumanName is called.
   */
  public String toString()
  {
      return this.humanName;
  }
  
  /**
   * Two templates with the same name but different XML or type are equal; two null names also
   * match.
   */
  public boolean equals(Object obj) {
	if (obj instanceof DbTemplate)
	    return this.name == null ? ((DbTemplate) obj).getName() == null
	        : this.name.equals(((DbTemplate) obj).getName());
	return false;
    }
}
