/*
 * A report destination handler for the repository, collecting one parameter, the document name,
 * either through a Swing panel or through an HTML form built by a RepositoryDHWeb helper.
 * prepareControls builds the panel once and caches it. putParams then copies the text field into
 * the caller's map and keeps that map, and validate later reads the document name from it.
 * setBundle should be called before the controls or toString are produced, because the labels and
 * messages come from the bundle. enableControls and putParams use the text field, so
 * prepareControls must have run before either is called.
 */
package com.ixnovia.plaant.swing.dialogs.reports;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.www.model.view.RepositoryDHWeb;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RepositoryDH implements DestHandler {
    /**
     * The single key that putParams writes and validate checks.
     */
    public static final String[] PARAM_NAMES = { "DocumentName" };
    
    private RepositoryDHWeb repositoryDHWeb;
    
    JTextField paramFileName;
    JPanel controlGrid;
    ResourceBundle bundle;
    
    /**
     * The map last passed to putParams or setParams; validate calls get on it, so it must be set
     * before validate or a NullPointerException results.
     */
    Map params;
    
	public JPanel prepareControls() {
	    // Later calls return the cached panel, so the same text field keeps its contents and stays
	    // the one that putParams reads.
	    if(controlGrid != null) return controlGrid;
	    
	    controlGrid = new JPanel();
		controlGrid.setLayout(new GridBagLayout());
	    
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridheight = 1;
		constraints.gridwidth =  1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill =  GridBagConstraints.NONE;
		constraints.gridx = 0;
		constraints.gridy = 0;
		
		// The label sits in column 0 with zero weight and no fill, so it keeps its preferred
		// width.
		controlGrid.add(new JLabel(ResourceBundleHelper.getString(bundle, "DocumentName")+": ", JLabel.LEFT),constraints);
	    
		JTextField tf;
		paramFileName = tf = new JTextField();        
		
		constraints.gridheight = 1;
		constraints.gridwidth =  1;
		// Weight 1 with horizontal fill lets the text field in column 1 take all the extra width
		// of the panel.
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill =  GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 0;
		
		controlGrid.add(paramFileName, constraints);
	      
	    return controlGrid;}

	public void putParams(Map map) {
	    // The raw text is stored even when it is empty; an empty name is rejected by validate, not
	    // here.
	    map.put("DocumentName", paramFileName.getText());
        params = map;
	}

	public String toString() {
	    return ResourceBundleHelper.getString(bundle, "Repository");
	}

	public DestEnum getDestType() {
	    return DestEnum.REPOSITORY;
	}

    public String prepareHtmlControls() {
        // The web helper is created lazily, only once, and gets the bundle current at that moment;
        // a later setBundle changes only this object's bundle, not the helper's.
        if(repositoryDHWeb == null){
            repositoryDHWeb = new RepositoryDHWeb(this);
            repositoryDHWeb.setBundle(bundle);
        }
        return repositoryDHWeb.prepareHtmlControls();
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public String[] getParamNames() {
        return PARAM_NAMES;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public void validate() throws ValidationException {
        boolean errors = false;
         // The exception is built up front but thrown only if a field error is added; for example,
         // an empty or missing DocumentName adds one field error and the exception is thrown.
         ValidationException vex = new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0024"));
         
         String repFile = (String)params.get("DocumentName");
         
         if(repFile == null || repFile.length()==0){
             errors = true;
             vex.addField("DocumentName", "DocumentName", ResourceBundleHelper.getString(bundle, "Msg0045"), false);
         }
         
        if(errors)
            throw vex;
    }

    public void enableControls(boolean enable) {
        paramFileName.setEnabled(enable);
    }
}
