package com.ixnovia.plaant.dbdef;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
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
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Repository object describing one screen form of a desk: its name, human name and help (bundle
 * keys until localized), the form itself, and the desk's system flag and bundle name. It has no
 * child documents, and getActivities reports only SHOW.
 */
public class FormDescriptor extends ApplicationObject implements Cloneable {

    static final long serialVersionUID = 1001L;
    private String name;
    private String humanName;
    private String humanHelp;
    private Form form;
    private boolean systemDesk;
    private String bundleName;
    /**
     * Set through setParent and returned by getParentDocument; copies do not get it.
     */
    private transient RepositoryFolder parent;

    public FormDescriptor(String name, String humanName, Form form, boolean systemDesk, String bundleName) {
        this.name = name;
        this.humanName = humanName;
        this.form = form;
        this.systemDesk = systemDesk;
        this.bundleName = bundleName;
    }

    public Form getForm() {
        return form;
    }

    public String getName() {
        return name;
    }

    public String getHumanName() {
        return humanName;
    }

    public String getHumanHelp() {
        return humanHelp;
    }

    public void setHumanHelp(String humanHelp) {
        this.humanHelp = humanHelp;
    }

    public String getBundleName() {
        return bundleName;
    }

    /**
     * A copy whose human name, help and form are translated through bundle. A null bundle gives
     * this same instance.
     */
    public FormDescriptor getLocalizedClone(ResourceBundle bundle, Locale loc) {
        if (bundle == null) return this;
        FormDescriptor result = new FormDescriptor(name, ResourceBundleHelper.getString(bundle, humanName),
                form == null ? null : (Form) form.getLocalizedClone(bundle, loc), systemDesk, bundleName);
        if (humanHelp != null && !humanHelp.equals("")) {
            result.setHumanHelp(ResourceBundleHelper.getString(bundle, humanHelp));
        }
        result.setPeerPath(peerPath);
        return result;
    }

    public void setParent(RepositoryFolder rf) {
        parent = rf;
    }

    protected String getNameInternal() {
        return name;
    }

    public RepositoryFolder getParentDocument() throws IllegalStateException, IOException {
        return parent;
    }

    /**
     * Acts only for a subject allowed to administrate: SHOW is registered as a formal activity
     * if still missing and added through the security administrator. Otherwise it only logs an
     * error.
     */
    protected void hangActivitiesOn(SecuritySubject subject)
            throws SecuritySubjectAdministratorException, NoSuchActivityException {
        if (subject.getActivityGuard().allowed(SecuritySubjectActivity.ADMINISTRATE)) {
            if (!subject.getSession().getContainerAdministrator().hasActivityRegistered(CommonActivity.SHOW.getId()))
                subject.getSession().getContainerAdministrator().registerFormalActivity(
                        CommonActivity.SHOW.getId(), CommonActivity.SHOW.getName(),
                        CommonActivity.SHOW.getDescription());
            subject.getSecurityAdministrator().addActivity(CommonActivity.SHOW.getId());
        } else Log.err("Current user is not the administrator. Cannot hang subject activities on the peer.");
    }

    public RepositoryDocument[] getDocumentsInternal() throws IOException {
        return new RepositoryDocument[0];
    }

    public Set getActivities() {
        Set all = new LinkedHashSet();
        all.add(CommonActivity.SHOW);
        return all;
    }

    /**
     * A copy sharing the form; localizing the copy through getLocalizedClone builds a new form
     * and leaves the original's untouched.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
