/*
 * Defines the checks that SecurityApplication delegates to: per-subject tests for basic, edit,
 * create, delete and settings access, a basic-access test for a named principal, and builders of
 * filtered desk, form and function trees.
 */
package com.ixnovia.plaant;

import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbObject;

import java.util.Locale;

import javax.swing.tree.TreeNode;

public interface SecurityProvider {
	
  public TreeNode getSecureDeskTreeForPrincipal(TreeNode apTree, DbBrowserData dbb, Locale loc);
  public boolean hasBasicAccess(Object securitySubject);

	public boolean hasEditAccess(Object securitySubject);
	public boolean hasCreateAccess(Object securitySubject);
	public boolean hasDeleteAccess(Object securitySubject);
	public boolean hasSettingsAccess(Object securitySubject);
	
	public boolean hasBasicAccess(Object securitySubject, String principal);

	public TreeNode getSecureFormTreeForPrincipal(DbObject mainDbo);
	
	public TreeNode getSecureFunctionTreeForPrincipal(DbObject mainDbo);
}
