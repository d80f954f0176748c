package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelForm;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Ordered list of wizard panels. Panels stay in the order they were added, and push/pop treat the
 * list as a stack whose top is the last element.
 */
public class WizardUI implements Serializable, Cloneable {
    static final long serialVersionUID = 1001;

    public ArrayList uiPanels = new ArrayList();

    public WizardUI() {
    }

    /**
     * When bundle is null this returns this object, not a copy. Otherwise it returns a new
     * WizardUI with every panel localized, in the same order.
     */
    public WizardUI getLocalizedClone(ResourceBundle bundle) {

        if (bundle == null) {
            return this;
        }

        WizardUI result = new WizardUI();

        // uiPanels is a public field and could be set to null, so it is checked before iterating.
        if (uiPanels != null) {
            Iterator it = uiPanels.iterator();
            while (it.hasNext()) {
                WizardPanel wp = ((WizardPanel) it.next()).getLocalizedClone(bundle);
                result.addWizardPanel(wp);
            }
        }
        return result;
    }

    /**
     * Creating and pushing are the same operation: the new panel is appended at the end.
     */
    public WizardPanel createWizardPanel(String panelName, String panelHumanName, String imageName, String desc) {
        WizardPanel panel = new WizardPanel(panelName, panelHumanName, imageName, desc);
        uiPanels.add(panel);
        return panel;
    }

    public void pushWizardPanel(WizardPanel panel) {
        uiPanels.add(panel);
    }

    public WizardPanel pushWizardPanel(String panelName, String panelHumanName, String imageName, String desc) {
        return createWizardPanel(panelName, panelHumanName, imageName, desc);
    }

    /**
     * Removes and returns the last panel. On an empty list this throws IndexOutOfBoundsException.
     */
    public WizardPanel popWizardPanel() {
        return (WizardPanel) uiPanels.remove(uiPanels.size() - 1);
    }

    public void addWizardPanel(WizardPanel wp) {
        uiPanels.add(wp);
    }

    /**
     * Deep copy. super.clone() would share uiPanels, so a fresh list is assigned and each panel is
     * cloned into it. Otherwise both copies would share and mutate the same panels.
     */
    public Object clone() {
        try {
            WizardUI retVal = (WizardUI) super.clone();
            retVal.uiPanels = new ArrayList();

            if (uiPanels != null) {
                Iterator it = uiPanels.iterator();
                while (it.hasNext()) {
                    WizardPanel wp = (WizardPanel) ((WizardPanel) it.next()).clone();
                    retVal.addWizardPanel(wp);
                }
            }
            return retVal;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the live list, so changes to it affect this WizardUI.
     */
    public ArrayList getWizardPanels() {
        return uiPanels;

    }

    /**
     * Inner, non-static class: each panel keeps a reference to its enclosing WizardUI, and
     * serializing a panel serializes that WizardUI too. Panels built in getLocalizedClone are
     * bound to the original panel's WizardUI.
     */
    public class WizardPanel implements Serializable, Cloneable {
        static final long serialVersionUID = 1001;

        private ArrayList panelFields = new ArrayList();
        private String panelName, panelHumanName, imageName, description;
        private boolean excludePrevButton, excludeInfoLabel;
        private boolean forbidFinish;
        private WizardPanelForm wizardPanelForm;

        /**
         * 
         * Creates a new <code>WizardPanel</code> instance.
         * 
         * @param panelName default name of the panel.
         * @param panelHumanName customized name of the panel.
         * @param imageName name of the image to be shown as icon of this panel.
         * @param description description of the panel.
         */
        public WizardPanel(String panelName, String panelHumanName, String imageName, String description) {
            this.panelName = panelName;
            this.panelHumanName = panelHumanName;
            this.imageName = imageName;
            this.description = description;
        }

        /**
         * Creates localized clone of this object. Panel's name, description,
         * fields and form will be localized.
         * 
         * @param bundle
         */
        public WizardPanel getLocalizedClone(ResourceBundle bundle) {

            // When bundle is null this returns this panel itself, not a copy.
            if (bundle == null) {
                return this;
            }

            // Panel name and image are copied as they are. The human name and the description are
            // used as bundle keys.
            WizardPanel result = new WizardPanel(getPanelName(), ResourceBundleHelper.getString(bundle, getPanelHumanName()), getImageName(), ResourceBundleHelper.getString(bundle, getDescription()));

            if (panelFields != null) {
                Iterator it = panelFields.iterator();
                while (it.hasNext()) {
                    DbField fld = (DbField) it.next();
                    result.addPanelField(fld.getLocalizedClone(bundle));
                }
            }
            if (wizardPanelForm != null) {
                result.setWizardPanelForm((WizardPanelForm) wizardPanelForm.getLocalizedClone(bundle, null));
            }

            // The three flags are not localized and are copied unchanged.
            result.setExcludeInfoLabel(isExcludeInfoLabel());
            result.setExcludePrevButton(isExcludePrevButton());
            result.setForbidFinish(isForbidFinish());

            return result;
        }

        public Object clone() {
            try {
                // super.clone() copies the strings and flags but would share panelFields and the
                // form, so both are replaced by copies below.
                WizardPanel retVal = (WizardPanel) super.clone();

                // A fresh list is needed first; adding to the shared one would alter the original
                // panel.
                retVal.panelFields = new ArrayList();

                if (panelFields != null) {
                    Iterator it = panelFields.iterator();
                    while (it.hasNext()) {
                        DbField fld = (DbField) it.next();
                        retVal.addPanelField((DbField) fld.clone());
                    }
                }

                if (wizardPanelForm != null) {
                    retVal.setWizardPanelForm((WizardPanelForm) wizardPanelForm.clone());
                }

                return retVal;
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        public String getPanelName() {
            return panelName;
        }

        /**
         * Method removes all the fields defined in this panel.
         */
        public void removeAllFields() {
            // Clears the list in place, which also empties any collection previously returned by
            // getPanelFields.
            this.panelFields.clear();
        }

        public String getPanelHumanName() {
            return panelHumanName;
        }

        public String getImageName() {
            return imageName;
        }

        public String getDescription() {
            return description;
        }

        /**
         * 
         * Returns collection of defined panel fields.
         */
        public Collection getPanelFields() {
            // Returns the live list, not a copy.
            return panelFields;
        }

        /**
         * 
         * Adds new field to this panel. Field is represented as DbField element.
         * 
         * @param dbf
         */
        public void addPanelField(DbField dbf) {
            panelFields.add(dbf);
        }

        /**
         * 
         * Sets description of this panel.
         * 
         * @param string
         */
        public void setDescription(String string) {
            description = string;
        }

        /**
         * Sets the name of image to be presented as a icon inside of the panel.
         * 
         * @param string
         */
        public void setImageName(String string) {
            imageName = string;
        }

        /**
         * Sets the customized name of the panel.
         * 
         * @param string
         */
        public void setPanelHumanName(String string) {
            panelHumanName = string;
        }

        /**
         * Sets the name of the panel (default value).
         * 
         * @param string
         */
        public void setPanelName(String string) {
            panelName = string;
        }

        /**
         * This method return true if this panel does not have info label.
         */
        public boolean isExcludeInfoLabel() {
            return excludeInfoLabel;
        }

        public void setExcludeInfoLabel(boolean excludeInfoLabel) {
            this.excludeInfoLabel = excludeInfoLabel;
        }

        /**
         * This method will return true, if Wizard Panel should not have
         * 'previous' button available.
         */
        public boolean isExcludePrevButton() {
            return excludePrevButton;
        }

        /**
         * By passing true to this method, wizard's panel will have excluded
         * 'previous' button.
         * 
         * @param excludePrevButton
         */
        public void setExcludePrevButton(boolean excludePrevButton) {
            this.excludePrevButton = excludePrevButton;
        }

        /**
         * This method returns flag indicating if wizard panel does not allow to
         * finish wizard.
         */
        public boolean isForbidFinish() {
            return forbidFinish;
        }

        /**
         * Sets the flag indicating if wizard panel does not allow to finish wizard.
         * 
         * @param forbidFinish
         */
        public void setForbidFinish(boolean forbidFinish) {
            this.forbidFinish = forbidFinish;
        }

        public WizardPanelForm getWizardPanelForm() {
            return wizardPanelForm;
        }

        public void setWizardPanelForm(WizardPanelForm wizardPanelForm) {
            this.wizardPanelForm = wizardPanelForm;
        }

    }

}
