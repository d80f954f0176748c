/*
 * Builds HTML fragments for the desk UI's trees and option lists: the desk tree from the database
 * browser, a module/process tree with mementos and recorded pages from the application bean, and a
 * desk's form or business-method subtree. It also builds `<option>` lists of preferred catalog
 * nodes. The tree methods share the branchNumber counter, which each resets before handing the
 * tree to the recursive converter so that folder ids count up from 1 within one fragment. The
 * setters for the model manager, browser and desk model must be called first, because the methods
 * dereference those fields without checks.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia._5key.model.ApplicationBean;
import com.ixnovia._5key.model.Memento;
import com.ixnovia._5key.model.Module;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.env.WebEnvironment;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Generates HTML code for desk's catalog nodes
 */

public class CatalogNodesView {
	
	/**
	 * desk branch number
	 */
	private int branchNumber;

	/**
	 * model manager
	 */
	private ModelManager mm;
	
	/**
	 * database browser
	 */
	private DbBrowser dbb;
	
	/**
	 * desk model
	 */
	private DeskModel deskModel;
	
	public CatalogNodesView() {
		
	}

	
	
	/**
	 * Opens the outer div here; convertDesksTreeToHtml appends the matching closing div after it
	 * renders the root's children.
	 */
	public String getDesksTreeAsHtml() {
		// Resetting the counter makes the ids in this fragment start at branch1 and folder1, so
		// they are unique only within one returned string.
		branchNumber = 0;
		StringBuffer html = new StringBuffer();
		try {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)dbb.getDeskTree();
			html.append("<div>\r\n");
			convertDesksTreeToHtml(html, root, null);
		} 
		catch (RemoteException rex) {
			// The remote failure is logged and rethrown unchecked, so callers need not declare
			// RemoteException.
			Log.err(rex);
			throw new RuntimeException("Unable to get desk tree from DbBrowser");
		}
		return html.toString();
	}

	/**
	 * build process tree
	 *
	 */
	public String getFajfkyProcessesTree() throws IOException {
		// Nests three levels: module, then process, then a "Mementos" branch and a "RecordedPages"
		// branch. Ids are built by plain concatenation, so module "sales" with process "order"
		// gives the branch ids "sales", "salesorder", "salesorderM" and "salesorderRP". Each
		// folder image's id is its branch id prefixed with "folder". Selection keys have the form
		// P_module_process, M_module_process_memento and RP_module_process_page.
		StringBuffer html = new StringBuffer();
		
		String resUrl = mm.getResourcesUrl(null);
		// The application bean is read from the current HTTP request, so the environment must be a
		// WebEnvironment or the cast throws ClassCastException.
		ApplicationBean appBean = ApplicationBean.getFromRequest(((WebEnvironment)mm.getEnvironment()).getRequest());
		Module[] modules = appBean.getModules(mm.getEnvironment().getLocale());
		for (int i = 0;i<modules.length;i++){
			String modulName = modules[i].getId();
			String modulTreeId = modulName;
			String modulHumanName = modules[i].getName();
			html.append("<div class=\"treeTrigger\" "
						+"onClick=\"showTreeBranchClassics('"+modulTreeId+"','',''"
						+");swapTreeFolder"
						+"('folder"+modulTreeId+"');"
						+"\">\n");
			html.append("<img alt=\"treeFolder\" "
					   +"src=\""+resUrl+"/images/controls/tree/treeFolderClosed.gif\" "
					   +"border=\"0\" id=\"folder"+modulTreeId+"\">\n");
			html.append(modulHumanName);
			html.append("</div>\n");
			html.append("<div class=\"treeBranch\" id=\""+modulTreeId+"\">\n");
			com.ixnovia._5key.model.Process[] processes = modules[i].getProcesses();
			for (int j=0;j<processes.length;j++){
				String processName = processes[j].getId();
				String processTreeId = modulTreeId+processName;
				String processHumanName = processes[j].getName();
				html.append("<div class=\"treeTrigger\" "
							+"onClick=\"showTreeBranchClassics('"
							+processTreeId
							+"','',''"
							+");swapTreeFolder"
							+"('folder"+processTreeId+"');"
							+"handleTreeSelection(this,'"
							+processHumanName+"','"
							+"P"+"_"+modulName+"_"+processName+"');\""
							+" title = \""
							+processes[j].getDescription()+"\""
							+">\n");
				html.append("<img alt=\"treeFolder\" "
						   +"src=\""+resUrl+"/images/controls/tree/treeFolderClosed.gif\" "
						   +"border=\"0\" id=\"folder"+processTreeId+"\">\n");
				html.append(processHumanName);
				html.append("</div>\n");
				html.append("<div class=\"treeBranch\" id=\""+processTreeId+"\">\n");
				String mementoTreeId = processTreeId+"M";
				html.append("<div class=\"treeTrigger\" "
							+"onClick=\"showTreeBranchClassics('"+mementoTreeId+"','',''"
							+");swapTreeFolder"
							+"('folder"+mementoTreeId+"');"
							+"\">\n");
				html.append("<img alt=\"treeFolder\" "
						   +"src=\""+resUrl+"/images/controls/tree/treeFolderClosed.gif\" "
						   +"border=\"0\" id=\"folder"+mementoTreeId+"\">\n");
				// The label comes from the desk model's bundle, so setDeskModel must have been
				// called even though this tree is not tied to a desk.
				html.append(deskModel.getBundle().getString("Mementos"));
				html.append("</div>\n");
				html.append("<div class=\"treeBranch\" id=\""+mementoTreeId+"\">\n");
				Memento[] mementos = appBean.getMementos(processes[j]);
				for (int k=0;k<mementos.length;k++){
					String mementoName = mementos[k].getId();
					String mementoHumanName = mementos[k].getName();
					// The onClick attribute is left open here; the next append closes its quote
					// and adds the link text.
					html.append("<img alt=\"treeItem\" "
							   +"src=\""+resUrl+"/images/controls/tree/treeItem.gif\">"
							   +"<a "
							   +"onClick=\"handleTreeSelection(this,'"
							   +mementoHumanName
							   +"'"
							   +",'"+"M"+"_"+modulName+"_"+processName+"_"+mementoName+"'"
							   +");"
							   );
					html.append("\">"
							   +"<span class=\"treeItem\">"
							   +mementoHumanName
							   +"</span>"
							   +"</a>"
							   +"<br>\n"
							   );
				}//for
				// Closes the Mementos branch div opened above, before the sibling RecordedPages
				// branch starts.
				html.append("</div>\r\n");

				String recordedPageTreeId = processTreeId+"RP";
				html.append("<div class=\"treeTrigger\" "
						+"onClick=\"showTreeBranchClassics('"+recordedPageTreeId+"','',''"
						+");swapTreeFolder"
						+"('folder"+recordedPageTreeId+"');"	
						+"\">\n");
				html.append("<img alt=\"treeFolder\" "
						   +"src=\""+resUrl+"/images/controls/tree/treeFolderClosed.gif\" "
						   +"border=\"0\" id=\"folder"+recordedPageTreeId+"\">\n");
				html.append(deskModel.getBundle().getString("RecordedPages"));
				html.append("</div>\n");
				html.append("<div class=\"treeBranch\" id=\""+recordedPageTreeId+"\">\n");
				// Recorded pages come back as Memento objects as well, and are rendered exactly
				// like mementos except for the RP key prefix.
				Memento[] mementosRecordedPages = appBean.getRecordedPages(processes[j]);
				for (int k=0;k<mementosRecordedPages.length;k++){
					String recordedPageName = mementosRecordedPages[k].getId();
					String recordedPageHumanName = mementosRecordedPages[k].getName();
					html.append("<img alt=\"treeItem\" "
							   +"src=\""+resUrl+"/images/controls/tree/treeItem.gif\">"
							   +"<a "
							   +"onClick=\"handleTreeSelection(this,'"
							   +recordedPageHumanName
							   +"'"
							   +",'"+"RP"+"_"+modulName+"_"+processName+"_"+recordedPageName+"'"
							   +");"
							   );
					html.append("\">"
							   +"<span class=\"treeItem\">"
							   +recordedPageHumanName
							   +"</span>"
							   +"</a>"
							   +"<br>\n"
							   );
				}//for
				html.append("</div>\r\n");
				
				
				// Closes the process branch div; the next closing div after the loop ends the
				// module branch, so the append order keeps the nesting balanced.
				html.append("</div>\r\n");
			}//for j		
			html.append("</div>\r\n");
		}//for i
		return html.toString();
	}

	
	
	/**
	 * returns subtree of desk's form tree
	 * @param deskName - name of desk 
	 */
	public String getDeskFormSubtreeAsHtml(String deskName) {
		// Resets the id counter and renders only the desk's forms tree.
		branchNumber = 0;
		StringBuffer html = new StringBuffer();
		try {
			// The desk name is mapped to the database object name before the lookup.
			String origDBObject = PlaantUtilities.getDeskOriginalName(deskName);
			DbObject dbo=mm.getEnvironment().getBrowser().findObject(origDBObject);
			DefaultMutableTreeNode ft = (DefaultMutableTreeNode)dbo.getFormsTree();
			// The converter renders only the children of the node it is given, so wrapping the
			// forms tree in a new root makes the forms tree's own root appear as the top entry. If
			// there is no forms tree, the root has no children and the result is just
			// "<div>\r\n</div>\r\n".
			DefaultMutableTreeNode root = new DefaultMutableTreeNode();
			if (ft != null) root.add(ft);
			html.append("<div>\r\n");
			// Passing the desk object lets the converter check web access for business-method
			// nodes.
			convertDesksTreeToHtml(html, root, dbo);
		} 
		catch (RemoteException rex) {
			throw new RuntimeException("Unable to get desk subtrees from DbBrowser");
		}
        
		return html.toString();
	}

	/**
	 * returns subtree of desk's business method tree
	 * @param deskName - name of desk 
	 */
	public String getDeskFunctionSubtreeAsHtml(String deskName) {
		// Works the same way as getDeskFormSubtreeAsHtml, but wraps the desk's business-method
		// tree.
		branchNumber = 0;
		StringBuffer html = new StringBuffer();
		try {
			String origDBObject = PlaantUtilities.getDeskOriginalName(deskName);
			DbObject dbo=mm.getEnvironment().getBrowser().findObject(origDBObject);
               DefaultMutableTreeNode ft = (DefaultMutableTreeNode)dbo.getBusinessMethodTree();
			DefaultMutableTreeNode root = new DefaultMutableTreeNode();
			if (ft != null) root.add(ft);
			html.append("<div>\r\n");
			convertDesksTreeToHtml(html, root, dbo);
		} 
		catch (RemoteException rex) {
			throw new RuntimeException("Unable to get desk subtrees from DbBrowser");
		}
        
		return html.toString();
	}


	/**
	 * Appends every child of root. A leaf becomes an item image plus a span that calls
	 * handleTreeSelection with label, name, type and info node. An inner node becomes a trigger
	 * div and a branch div, and a recursive call fills that branch and then closes it. For a root
	 * with leaf A and node B holding leaf C, the output is A, trigger 1, branch1 containing C with
	 * its closing div, then this call's own closing div.
	 */
	private void convertDesksTreeToHtml(StringBuffer html, DefaultMutableTreeNode root, DbObject dbo) {
		
		String resUrl = mm.getResourcesUrl(null); 
		
		for (int i=0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode offspring = (DefaultMutableTreeNode)root.getChildAt(i);
			CatalogNode cn = (CatalogNode)offspring.getUserObject();
            // Business-method nodes are skipped unless the desk object reports the method as
            // web-accessible.
            if (cn.getType().equals("businessMethod"))
            {
				if (!dbo.getBussinesMethod(cn.getName()).isWebAccess())
					continue;
            }
			// Help text defaults to empty and is passed through Messages.filter only when it is
			// non-blank; it ends up in the title attribute.
			String hlp = "";
			if ((cn.getHumanHelp() != null) &&
			   (cn.getHumanHelp().trim().length() > 0))
			{
				hlp = Messages.filter(cn.getHumanHelp());
			}
			if (offspring.isLeaf()) {
				html.append("<img alt=\"treeItem\" " +
							"src=\""+resUrl+"/images/controls/tree/treeItem.gif\"" +
							" title=\""+hlp+"\""+
							">" +
							"<span class=\"treeItem\"" +
							" onClick=\"handleTreeSelection(this,'"
							+(cn.toString())+"'"
							+",'"
							+cn.getName()+"'"
							+",'"+(cn.getType())+"'"
							+",'"+(cn.getInfoNode())+"'"
							+");\""
							+">"
							+(cn.toString())
							+"</span>"
							+"</a>"
							+"<br>\n"
							);
			}
			else{
				// The counter is incremented before use and is shared with the recursive calls, so
				// every branch in one fragment gets a distinct number, numbered in the order the
				// branches are written.
				branchNumber++;
				html.append("<div class=\"treeTrigger\" "
						+"onClick=\"showTreeBranchClassics('branch"+String.valueOf(branchNumber)+"');"
						+"swapTreeFolder"
						+"('folder"+String.valueOf(branchNumber)+"')"
						+"\">\n");
				html.append("<img alt=\"treeFolder\" "
							+"src=\""+resUrl+"/images/controls/tree/treeFolderClosed.gif\" "
							+"border=\"0\" id=\"folder"+String.valueOf(branchNumber)+"\""
							+" title=\""+hlp+"\""
							+">\n");
				html.append(cn);
				html.append("</div>\n");
				html.append("<div class=\"treeBranch\" id=\"branch"+String.valueOf(branchNumber)+"\">\n");
				convertDesksTreeToHtml(html, offspring, dbo);
			}
		}
		// Closes the div opened by the caller: either the initial div of a public method or the
		// branch div opened before the recursive call.
		html.append("</div>\r\n");
	}

	
	/**
	 * gets html part for preferred items
	 * @param crossroads TRUE, if preferred item must be from crossroads
	 * @param type type of preferred items
	 */
	public String getSelectedItems(boolean crossroads, String type) throws Exception{
		// In crossroads mode, uses the "crossroads" metadata and returns an empty string if there
		// is none; dbObject then stays null, so business-method filtering is skipped. Otherwise it
		// uses the current desk's metadata and database object.
		DbObject dbObject = null;
		Metadata metadata = null;
		if (crossroads) {
			metadata=MetadataImpl.getMetadata("crossroads", mm.getEnvironment());
			if(metadata==null){
				return "";
			}
		} else {
			metadata=deskModel.getMetadataModel().getMetadata();
			dbObject = dbb.findObject(PlaantUtilities.getDeskOriginalName(deskModel.getRecordTableModel().getDeskName()));
		}
		List selectedData = null;

		// The type string picks one of six preferred-node lists from the metadata.
		if (type.equals("form")) {
			selectedData = metadata.getPreferredFormsCatalogNodes();
		} else if (type.equals("businessMethod")) {
			selectedData = metadata.getPreferredFuncCatalogNodes();
		} else if (type.equals("desk")) {
			selectedData = metadata.getPreferredDesksCatalogNodes();
		} else if (type.equals("view")) {
			selectedData = metadata.getPreferredViewsCatalogNodes();
		} else if (type.equals("preview")) {
			selectedData = metadata.getPreferredPreviewsCatalogNodes();
		} else if (type.equals("report")) {
			selectedData = metadata.getPreferredReportsCatalogNodes();
		}


		Iterator it = selectedData.iterator();
		StringBuffer html=new StringBuffer();
		while (it.hasNext()){
			CatalogNode cn = (CatalogNode)it.next();
            String cnName;
            // The option value of a separator is marked with a "#s#" prefix, so a separator named
            // "grp" gets the value "#s#grp".
            if (cn.getType().equals("separator"))
            {
                cnName = "#s#"+cn.getName();
            }
            else
            {
                cnName = cn.getName();
            }
            
			// In desk mode, a business method is listed only if the desk object defines it and
			// marks it web-accessible.
			if (type.equals("businessMethod") && dbObject != null) {

				if (dbObject.getBussinesMethod(cn.getName()) == null)
					continue;
				if (!dbObject.getBussinesMethod(cn.getName()).isWebAccess())
					continue;
			}

			// The option value is the node name, with the separator prefix where it applies, and
			// the visible text is the node's toString().
			html.append("<option value=\""+ cnName + "\">"
						+cn.toString()
						+"</option>");
		}//while
		return html.toString();
	}

	/**
	 * getDesksTreeAsHtml needs this browser, as does the desk-mode path of getSelectedItems.
	 */
	public void setDbb(DbBrowser browser) {
		dbb = browser;
	}

	public void setMm(ModelManager manager) {
		mm = manager;
	}
	
	public void setDeskModel(DeskModel deskModel){
		this.deskModel=deskModel;
	}
}
