/*
 * Holds a business wizard's id, display name, help text, description, wizard UI and three flags,
 * and acts as a repository document with no children. Its repository name is the display name, and
 * its parent is whatever setParent supplied. getLocalizedClone and clone both produce copies but
 * carry over different things. hangActivitiesOn grants administrators the show, create and delete
 * activities, while getActivities lists show alone.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.plaant.repository.ApplicationObject;
import com.ixnovia.plaant.repository.CommonActivity;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.security.SecuritySubjectActivity;
import com.ixnovia.security.SecuritySubjectAdministratorException;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.Set;

public class BusinessMethodDescriptor extends ApplicationObject implements BusinessMethod, Cloneable {

    static final long serialVersionUID = 1001L;
    private String id;
    private String humanReadableName;
    private String humanHelp;
    private String description;
    private WizardUI wizardUI;
    private boolean isWebAccess;
    private boolean openInMainWindow;
    private boolean systemFunction;
    /**
     * Package-private parent folder returned by getParentDocument; getLocalizedClone does not set
     * it on its copy.
     */
    RepositoryFolder parent;

    /**
     * @return Is this a system function(cannot be deleted from application)?
     */
    public boolean isSystemFunction() {
        return systemFunction;
    }

    /** Sets the value of the system function variable. */
    public void setSystemFunction(boolean aFlag) {
        this.systemFunction = aFlag;
    }

    /**
     * Help text starts as null and the three flags start as false until their setters are called.
     */
    public BusinessMethodDescriptor(
            String inId, String inHumanReadableName, String inDescription, WizardUI wizardUI) {
        id = inId;
        humanReadableName = inHumanReadableName;
        description = inDescription;
        this.wizardUI = wizardUI;
    }

    /**
     * Sets the help text.
     */
    public void setHumanHelp(String aStr) {
        humanHelp = aStr;
    }

    public String getHumanHelp() {
        return humanHelp;
    }

    /**
     * A method that returns identical copy of this class, with variables that may be localized translated. If this {@link com.ixnovia.plaant.dbdef.BusinessMethod} does not provide any
     * localization, returns this instance
     *
     * @param bundle The bundle to use to localize texts
     * @return a localized exemplar of this class
     */
    public BusinessMethod getLocalizedClone(ResourceBundle bundle) {
        // A null bundle means no translation, and this same instance is returned rather than a
        // copy.
        if (bundle == null) return this;
        // The current name and help text serve as bundle keys, and ResourceBundleHelper supplies
        // the localized text for them.
        String localizedHn = ResourceBundleHelper.getString(bundle, humanReadableName);
        String localizedHnHelp = ResourceBundleHelper.getString(bundle, this.getHumanHelp());
        BusinessMethodDescriptor result = new BusinessMethodDescriptor(id, localizedHn,
                description, getWizardUI() == null ? null : getWizardUI().getLocalizedClone(bundle)
        );
        // Help is copied only when the original is non-empty, so an original of "" leaves the
        // clone's help null.
        if (this.getHumanHelp() != null && !this.getHumanHelp().equals("")) result.setHumanHelp(localizedHnHelp);
        // Flags and peerPath are copied unchanged; description is not translated.
        result.setIsWebAccess(this.isWebAccess());
        result.setSystemFunction(this.isSystemFunction());
        result.setOpenInMainWindow(this.isOpenInMainWindow());
        result.setPeerPath(peerPath);
        return result;
    }


    public String getID() {
        return id;
    }

    public WizardUI getWizardUI() {
        return wizardUI;

    }

    public String getHumanReadableName() {
        return humanReadableName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isWebAccess() {
        return isWebAccess;
    }

    public void setIsWebAccess(boolean isWebAccess) {
        this.isWebAccess = isWebAccess;
    }

    public void setParent(RepositoryFolder rf) {
        parent = rf;
    }

    @Override
    protected String getNameInternal() {
        return humanReadableName;
    }

    public RepositoryFolder getParentDocument() throws IllegalStateException, IOException {
        return parent;
    }

    @Override
    protected void hangActivitiesOn(SecuritySubject subject)
            throws SecuritySubjectAdministratorException, NoSuchActivityException {
        // Only a subject allowed to administrate gets activities; for anyone else an error is
        // logged and nothing changes.
        if (subject.getActivityGuard().allowed(SecuritySubjectActivity.ADMINISTRATE)) {
            // Each of SHOW, CREATE and DELETE is registered as a formal activity only when the
            // container does not yet know its id, so repeated calls do not register it twice. It
            // is then added to the subject's security administrator.
            if (!subject.getSession().getContainerAdministrator().hasActivityRegistered(CommonActivity.SHOW.getId()))
                subject.getSession().getContainerAdministrator().registerFormalActivity(
                        CommonActivity.SHOW.getId(), CommonActivity.SHOW.getName(),
                        CommonActivity.SHOW.getDescription());
            subject.getSecurityAdministrator().addActivity(CommonActivity.SHOW.getId());
            if (!subject.getSession().getContainerAdministrator().hasActivityRegistered(CommonActivity.CREATE.getId()))
                subject.getSession().getContainerAdministrator().registerFormalActivity(
                        CommonActivity.CREATE.getId(), CommonActivity.CREATE.getName(),
                        CommonActivity.CREATE.getDescription());
            subject.getSecurityAdministrator().addActivity(CommonActivity.CREATE.getId());
            if (!subject.getSession().getContainerAdministrator().hasActivityRegistered(CommonActivity.DELETE.getId()))
                subject.getSession().getContainerAdministrator().registerFormalActivity(
                        CommonActivity.DELETE.getId(), CommonActivity.DELETE.getName(),
                        CommonActivity.DELETE.getDescription());
            subject.getSecurityAdministrator().addActivity(CommonActivity.DELETE.getId());
        } else Log.err("Current user is not the administrator. Cannot hang subject activities on the peer.");
    }

    /**
     * No child documents, so a new empty array is returned on each call.
     */
    public RepositoryDocument[] getDocumentsInternal() throws IOException {
        return new RepositoryDocument[0];
    }

    /**
     * A new set on each call, holding SHOW alone.
     */
    public Set getActivities() {
        Set all = new LinkedHashSet();
        all.add(CommonActivity.SHOW);
        return all;
    }

    public void setWizardUI(WizardUI wizardUI) {
        this.wizardUI = wizardUI;
    }


    @Override
    public Object clone() {
        try {
            BusinessMethodDescriptor retVal = (BusinessMethodDescriptor) super.clone();
            // The wizard UI is cloned as well, so the copy does not share a UI object with this
            // instance.
            if (wizardUI != null) {
                retVal.setWizardUI(((WizardUI) (this.getWizardUI().clone())));
            }
            return retVal;
        } catch (CloneNotSupportedException e) {
            // The checked exception is rethrown unchecked, so callers of clone need no try block.
            throw new RuntimeException(e);
        }
    }

    public boolean isOpenInMainWindow() {
        return openInMainWindow;
    }

    public void setOpenInMainWindow(boolean openInMainWindow) {
        this.openInMainWindow = openInMainWindow;
    }
}
