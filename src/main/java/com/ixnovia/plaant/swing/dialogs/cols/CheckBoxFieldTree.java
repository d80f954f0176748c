/*
 * A check-box JTree over a CheckBoxFieldTreeModel built from a DbBrowser and a master name, using
 * CheckBoxNodeRenderer to draw nodes and CheckBoxNodeEditor to edit them. setColumns loads a
 * Columns selection into the model and then expands the selected part of the tree. createTree does
 * construction and setColumns in one step, and createFrame shows the result in a small frame.
 */
package com.ixnovia.plaant.swing.dialogs.cols;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.swing.dialogs.cols.CheckBoxFieldTreeModel.FieldNode;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CheckBoxFieldTree extends JTree {

	public CheckBoxFieldTree(DbBrowser src, String masterName) {
		CheckBoxFieldTreeModel model = new CheckBoxFieldTreeModel(src, masterName);
		setModel(model);
		CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();
		setCellRenderer(renderer);
		setCellEditor(new CheckBoxNodeEditor(this));
		// Editing must be on, or the check-box editor set just above is never used.
		setEditable(true);
	}

	public CheckBoxFieldTreeModel getModel() {
		return (CheckBoxFieldTreeModel) super.getModel();
	}

	public void setColumns(Columns columns) {
		CheckBoxFieldTreeModel model = getModel();
		model.setColumns(columns);
		FieldNode root = model.getRoot();
		expandSelected(model, root);
	}
	
	/**
	 * Expands a node only if it is selected, and recurses only through selected nodes, so a
	 * selected node below an unselected one stays collapsed.
	 */
	private void expandSelected(CheckBoxFieldTreeModel model, FieldNode node) {
		if(node.isSelected()) {
			TreeNode[] pathToRoot = model.getPathToRoot(node);
			TreePath treePath = new TreePath(pathToRoot);
			expandPath(treePath);
			for(int i = 0; i < node.getChildCount(); i++) {
				FieldNode childAt = node.getChildAt(i);
				expandSelected(model, childAt);
			}
		}
	}
	
	public static   CheckBoxFieldTree createTree(DbBrowser src, String masterName, Columns columns) {
		CheckBoxFieldTree tree = new CheckBoxFieldTree(src, masterName);
		tree.setColumns(columns);
		return tree;
	}

	public static void createFrame(DbBrowser src, String masterName, Columns columns) {

		JTree tree = createTree(src, masterName, columns);

		JScrollPane scrollPane = new JScrollPane(tree);

		JFrame frame = new JFrame("CheckBox Tree");
		frame.getContentPane().add(scrollPane, BorderLayout.CENTER);
		frame.setSize(300, 150);
		frame.setVisible(true);
	}


}
