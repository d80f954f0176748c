/*
 * Callback for ExceptionNode.accept and acceptChildren, whose return value is passed along to the
 * next visit.
 */
package com.ixnovia.plaant.swing.dialogs.errors;

public interface ExceptionNodeVisitor {

	public abstract Object visit(ExceptionNode node, Object data);
}
