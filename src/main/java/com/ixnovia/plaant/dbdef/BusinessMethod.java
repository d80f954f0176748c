package com.ixnovia.plaant.dbdef;

import java.io.Serializable;
import java.util.ResourceBundle;

/** 
 * General business wizard.
 */
public interface BusinessMethod extends Serializable {

    /**
     * Identifier of the method. BusinessMethodDescriptor copies it unchanged into localized
     * clones, unlike the name and help.
     */
    public String getID();

    /**
     * @return Is this a system function(cannot be deleted from application)?
     */
    public boolean isSystemFunction();

    /** Sets the value of the system function variable. */
    public void setSystemFunction(boolean aFlag);

    /**
     * @return Human name of the wizard. Name can be localized.
     */
    public String getHumanReadableName();

    /**
     * @return Help running wizard. Help can be localized.
     */
    public String getHumanHelp();

    /** Sets the help text. */
    public void setHumanHelp (String help);

    /**
     * @return Description, may be useful for debugging or other administration tasks.
     */
    public String getDescription();

    /**
     * BusinessMethodDescriptor may return null here, and its getLocalizedClone and clone allow for
     * that.
     */
    public WizardUI getWizardUI();

    public void     setWizardUI(WizardUI wizardUI);

    /**
     * A method that return identical copy of this class, with variables that may be localized translated. If this {@link BusinessMethod} does not provide any
     * localization, returns this instance
     * @param bundle The bundle to use to localize texts
     * @return a localized exemplar of this class
     */
    public BusinessMethod getLocalizedClone(ResourceBundle bundle);

    /**
     * BusinessMethodDescriptor copies this flag into localized clones.
     */
    boolean isWebAccess();

    /**
     * BusinessMethodDescriptor copies this flag into localized clones.
     */
    boolean isOpenInMainWindow();
}
