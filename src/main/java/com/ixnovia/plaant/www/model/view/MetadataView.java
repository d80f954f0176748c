/*
 * Renders the metadata screen's tab strip as HTML. For each name in MetadataModel.TABS_LIST it
 * emits a joining image and a tab control from WebUtilities.createTabControl, and after the last
 * tab a closing image. The active tab comes from the MetadataModel, labels from the bundle, and
 * the image base URL from the desk model's model manager, so setDeskManModel and setBundle must be
 * called before getTabs.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.model.MetadataModel;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.plaant.www.util.WebUtilities;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * MetadataView is a class which holds common methods which output to HTML code.
 * 
 */

public class MetadataView {
    private ResourceBundle bundle;

    private DeskModel deskModel;

    private MetadataModel metadataModel;

    public MetadataView(MetadataModel metadataModel) {
        this.metadataModel = metadataModel;
    }

    public void setDeskManModel(DeskModel model) {
        deskModel = model;
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }
    
    /**
     * Each joining image encodes the states of the tabs on either side. With three tabs and the
     * second active, the output is firstN, tab 1, na, tab 2, an, tab 3, lastN, where a marks an
     * active tab and n an inactive one.
     */
    public String getTabs(HttpServletRequest request, HttpServletResponse response) {
        String resUrl = deskModel.getModelManager().getResourcesUrl(null);

        StringBuffer retVal = new StringBuffer();

        boolean sensitive;
        boolean active;
        boolean previousActive = false;
        String imgPrefix = "<img src=\"" + resUrl + "/images/decorators/tabs/";
        String onClickBefore = null;
        // When the active tab is one of the listed ones, this saveList script is passed as
        // onClickBefore to every tab control; for any other active tab it stays null.
        if (metadataModel.getActiveTab().equals("TableColumnSelection")) {
            onClickBefore = "saveList(document.data.entryList,document.data.listValues,document.data.listTexts);";
        } else if (metadataModel.getActiveTab().equals("Forms")) {
            onClickBefore = "saveList(document.data.entryList,document.data.listValues,document.data.listTexts);";
        } else if (metadataModel.getActiveTab().equals("ButtonDescFunctions")) {
            onClickBefore = "saveList(document.data.entryList,document.data.listValues,document.data.listTexts);";
        } else if (metadataModel.getActiveTab().equals("ButtonDescDesks")) {
            onClickBefore = "saveList(document.data.entryList,document.data.listValues,document.data.listTexts);";
        } else if (metadataModel.getActiveTab().equals("Views")) {
            onClickBefore = "saveList(document.data.entryList,document.data.listValues,document.data.listTexts);";
        } else if (metadataModel.getActiveTab().equals("QuickView")) {
            onClickBefore = "saveList(document.data.entryList,document.data.listValues,document.data.listTexts);";
        } else if (metadataModel.getActiveTab().equals("Reports")) {
            onClickBefore = "saveList(document.data.entryList,document.data.listValues,document.data.listTexts);";
        }
        for (int i = 0; i < MetadataModel.TABS_LIST.length; i++) {
            String tabName = MetadataModel.TABS_LIST[i];
            sensitive = true;
            // On a repeated-field desk only TableColumnSelection, Sort and Filter stay sensitive.
            if(metadataModel.getDeskModel().isRepeatedFieldDesk()
            		&& !tabName.equals("TableColumnSelection")
            		&& !tabName.equals("Sort")
            		&& !tabName.equals("Filter")){
            	sensitive = false;
            }
            // Reports is also made insensitive whenever isFajfky returns false, whatever the desk
            // type.
            if(tabName.equals("Reports")){
            	if(!deskModel.getModelManager().isFajfky()){
            		sensitive = false;
            	}
            }
            if (tabName.equals(metadataModel.getActiveTab())) {
                active = true;
            } else {
                active = false;
            }
            
            if (i == 0) {
                if (active) {
                    retVal.append(imgPrefix + "firstA.gif\" alt=\"firstA\">");
                } else {
                    retVal.append(imgPrefix + "firstN.gif\" alt=\"firstN\">");
                }
            } else if (active) {
                if (previousActive) {
                    retVal.append(imgPrefix + "aa.gif\" alt=\"aa\">");
                } else {
                    retVal.append(imgPrefix + "na.gif\" alt=\"na\">");
                }
            } else { //if is not active
                if (previousActive) {
                    retVal.append(imgPrefix + "an.gif\" alt=\"an\">");
                } else {
                    retVal.append(imgPrefix + "nn.gif\" alt=\"nn\">");
                }
            }
            HashMap parameters = new HashMap();
            parameters.put("panelName", tabName);

            // The label is the tab's bundle entry passed through Messages.filterSpace, and
            // panelName carries the tab name.
            String tabUrl = WebUtilities.createTabControl(sensitive, active,
            Messages.filterSpace(ResourceBundleHelper.getString(bundle,
                    tabName)), "metadata", parameters, onClickBefore, false);

            retVal.append(tabUrl);

            //last image

            if (i == MetadataModel.TABS_LIST.length - 1) {
                if (active) {
                    retVal.append(imgPrefix + "lastA.gif\" alt=\"lastA\">");
                } else {
                    retVal.append(imgPrefix + "lastN.gif\" alt=\"lastN\">");
                }
            }

            // Remembered so the next tab's joining image knows whether its left neighbour was
            // active.
            if (active) {
                previousActive = true;
            } else {
                previousActive = false;
            }
        }
        return retVal.toString();
    }

}
