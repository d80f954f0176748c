/*
 * Renders a desk's fields as a tree that loads on demand, and renders the desk's metadata columns
 * as `<option>` elements. The top level lists the members of the desk's database object. A
 * reference member becomes a folder with an empty branch, and its trigger calls showTreeBranch
 * with a path of the form "dotted.path_RefClass". That path returns through getBranchBody and is
 * split back into a class to look up and a prefix for the child node ids. setDmm must be called
 * first, because it supplies the model and caches the desk name.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.model.MetadataModel;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ColumnsView {

	private DeskModel					dmm;

	private String						deskName;

	/**
	 * The path is split at its last '_': "customer.address_Address" gives class "Address" and
	 * prefix "customer.address".
	 */
	private static final char			BRANCH_CLASS_DELIMITER	= '_';

	public String getDeskFieldsTreeAsHtml(HttpServletRequest req, HttpServletResponse response) {
		// The top-level path is the original desk name; with no '_' in it, the whole name is the
		// class and the prefix is empty.
		return getBranchHtml( PlaantUtilities.getDeskOriginalName(deskName), response);
	}

	/**
	 * The argument is the path string that a folder trigger sent from the client, not a number.
	 */
	public String getBranchBody(String branchNumber, HttpServletResponse response) {
		return getBranchHtml(branchNumber, response);
	}

	/**
	 * Each column becomes an option whose value is the column name and whose text is its alias;
	 * the result is empty when there are no columns.
	 */
	public String getColumns() {
		StringBuffer html = new StringBuffer();
		MetadataModel metadataModel = dmm.getMetadataModel();
		Columns cols = metadataModel.getMetadata().getColumns();
		if (cols != null) {
			for (int i = 0; i < cols.getColumnCount(); i++) {

				html.append("<option value=\"" + cols.getColumn(i).getColumnName() + "\">"
						+ cols.getColumn(i).getColumnAlias()
						+ "</option>");
			}
		}
		return html.toString();
	}

	private String getBranchHtml(String branchPath, HttpServletResponse response) {
		StringBuffer html = new StringBuffer();

		String resUrl = dmm.getModelManager().getResourcesUrl(null);

		int delimiterIndex=branchPath.lastIndexOf(BRANCH_CLASS_DELIMITER);
		String classname=branchPath.substring(delimiterIndex+1);
		// When there is no delimiter, lastIndexOf gives -1, so the class is the whole string and
		// the prefix is "".
		String rootPath=branchPath.substring(0,delimiterIndex>=0?delimiterIndex:0);
		DbObject dbo = null;

		try {
			// A lookup failure is logged, and the result is an empty fragment.
			dbo = dmm.getModelManager().getEnvironment().getBrowser().findObject(classname);
		}
		catch (RemoteException e) {
			Log.err(e);
			return "";
		}

		List memb = dbo.getMembers();
		for (int i = 0; i < memb.size(); i++) {
			DbField member = (DbField)memb.get(i);
			String ref = member.getRefClass();
			// Child ids extend the prefix with a dot: prefix "customer" and member "city" give
			// "customer.city".
			String nodeId="".equals(rootPath)?member.getName():rootPath+"."+member.getName();
			// A member with no referenced class is a plain field leaf; any other member becomes an
			// expandable folder.
			if (ref == null) {
				html.append("<img alt=\"treeItem\" "
						+ "src=\"" + resUrl
						+ "/images/controls/tree/treeItem.gif\">");

				html.append("<span "
						+ "onClick=\"handleTreeSelection(this,'" 
						+ escapeJsInAttribute(String.valueOf(member)) 
						+ "'"
						+ ",'"
						+ escapeJsInAttribute(nodeId)
						+ "'"
						+ ");\" "+
						"class=\"treeItem\">"
						+ member
						+ "</span>"
						+ "<br>\n");

			}
			else {
				// The trigger passes the session-encoded "plaant" URL, the child path with
				// "_RefClass" appended, the desk name and the literal 'columns'. Every value is
				// escaped for a single-quoted JavaScript string inside a double-quoted attribute.
				html.append("<div class=\"treeTrigger\" "
						+
						"onClick=\"showTreeBranch('"
						+escapeJsInAttribute(response.encodeUrl("plaant"))+"','"
						+escapeJsInAttribute(nodeId+
						BRANCH_CLASS_DELIMITER+ref)+"','"
						+escapeJsInAttribute(deskName)
						+"','columns');"
						+"swapTreeFolder"
						+"('folder"+escapeJsInAttribute(nodeId)+"')\">\n");
				html.append("<img alt=\"treeFolder\" "
						+ "src=\"" + resUrl
						+ "/images/controls/tree/treeFolderClosed.gif\" "
						+ "border=\"0\" id=\"folder" + escapeHtml(nodeId) + "\">\n");
				html.append(member);
				html.append("</div>\n");
				// contains empty nodes only
				html.append("<span class=\"treeBranch\" id=\""+escapeHtml(nodeId+BRANCH_CLASS_DELIMITER+ref)+"\">\n");
				html.append("</span>\r\n");

			}
		}// for members

		return html.toString();
	}

	/**
	 * Returns "" for null and replaces the five HTML-special characters, so "a<b" becomes
	 * "a&lt;b".
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes for JavaScript first and then for HTML, because the browser decodes the attribute
	 * before running the script. O'Neil becomes O\'Neil and then O\&#39;Neil, which the browser
	 * decodes back to O\'Neil.
	 */
	private static String escapeJsInAttribute(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '\r': sb.append("\\r"); break;
				case '\n': sb.append("\\n"); break;
				default: sb.append(c);
			}
		}
		return escapeHtml(sb.toString());
	}

	/**
	 * The desk name is copied when the model is set, so later changes to the record table model
	 * are not seen here.
	 */
	public void setDmm(DeskModel model) {
		this.dmm = model;
		deskName=this.dmm.getRecordTableModel().getDeskName();
	}
}
