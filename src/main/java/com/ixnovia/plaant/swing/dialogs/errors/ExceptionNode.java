/*
 * A TreeNode for JTree that holds an exception, a display name, an ordered list of children and a
 * parent link. The parent comes from the constructor, and children are added with addChild, which
 * does not set the child's parent, so callers must keep both sides in step. Visitors enter through
 * accept and acceptChildren.
 */
package com.ixnovia.plaant.swing.dialogs.errors;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

class ExceptionNode implements TreeNode{
		
		private String name;
		private ExceptionNode parent = null;
		private Exception excp;
		private ArrayList children = new ArrayList();
		
		public ExceptionNode(ExceptionNode parent, Exception excp, String name) {
			super();
			this.parent = parent;
			this.excp = excp;
			this.name = name;
		}

		/**
		 * Creates a node with a null parent, as used for a root.
		 */
		public ExceptionNode(Exception excp, String name) {
			super();
			this.excp = excp;
			this.name = name;
		}

		public boolean getAllowsChildren() {
			return true;
		}

		public TreeNode getChildAt(int arg0) {
			return (TreeNode) children.get(arg0);
		}

		public int getChildCount() {
			return children.size();
		}

		/**
		 * ExceptionNode does not override equals, so this finds the child by identity. It returns
		 * -1 if the node is not a child.
		 */
		public int getIndex(TreeNode arg0) {
			return children.lastIndexOf(arg0);
		}

		public TreeNode getParent() {
			return parent;
		}

		/**
		 * Enumeration of children is not supported. Code walking the tree must use getChildCount
		 * and getChildAt.
		 */
		public Enumeration children() {
			throw new UnsupportedOperationException();
		}

		public boolean isLeaf() {
			return children.isEmpty();
		}
		
		public void addChild(ExceptionNode exnode) {
			children.add(exnode);
		}

		public void removeChild(ExceptionNode exnode) {
			// Clears the child's parent before removing it, so the removed node no longer points
			// back into the tree.
			exnode.setParent(null);
			children.remove(exnode);
		}

		protected void setParent(ExceptionNode exnode) {
			this.parent = exnode;
		}
		
		public String toString() {
			if(excp != null) {
				return "[" + name + "] " + excp.getMessage();
			}
			return "[" + name + "]  " + "null";
		}

		public Object accept(ExceptionNodeVisitor ev, Object data) {
			return ev.visit(this, data); 
		}

		public Object acceptChildren(ExceptionNodeVisitor ev, Object data) {
			
			Object dat = data;
			
			// Iterates over a copy, so a visitor may remove children while they are visited, as
			// Corrector does. Each visit's return value is passed as data to the next one.
			ExceptionNode[] nodes = (ExceptionNode[]) children.toArray(new ExceptionNode[children.size()]);
			
			for (int i = 0; i < nodes.length; i++) {
				ExceptionNode node = nodes[i];
				dat = ev.visit(node, dat);
			}
			
			return dat;
		}

		public Exception getExcp() {
			return excp;
		}

		public String getName() {
			return name;
		}

}
