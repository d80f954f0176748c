/*
 * Draws each ExceptionNode as a transparent panel holding a bold label with the node name and an
 * italic label with the message in braces. A node without an exception gets contentErrorIcon and
 * "{...}". A ValidationException marked as a warning gets warningIcon, and any other exception
 * gets errorIcon. A new panel and labels are built on every call.
 */
package com.ixnovia.plaant.swing.dialogs.errors;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.swing.ImageLoader;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class ErrorsTreeCellRenderer implements TreeCellRenderer{

	private static Icon errorIcon;
	private static Icon contentErrorIcon;
	private static Icon warningIcon;
	
	static{
		errorIcon = ImageLoader.get("error_obj.gif");
		contentErrorIcon = ImageLoader.get("tsuiteerror.gif");
		warningIcon = ImageLoader.get("general/Warning.gif");
	}
	
	public ErrorsTreeCellRenderer() {
		super();
		
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		
		ExceptionNode excpNode = (ExceptionNode)value;
		
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));
		

		
		
        panel.setOpaque(false);
		// A fresh DefaultTreeCellRenderer per cell gives the name label the usual selection and
		// focus look.
		DefaultTreeCellRenderer label0 = new DefaultTreeCellRenderer();
		JLabel label1 = new JLabel();
		label1.setHorizontalAlignment(JLabel.LEFT);	
        label1.setOpaque(false);		
		JLabel label = (JLabel) label0.getTreeCellRendererComponent(tree, excpNode.getName(), sel, expanded, leaf, row, hasFocus);
		
		
		if (excpNode.getExcp() == null) {
			label.setIcon(contentErrorIcon);
			label1.setText("{...}");
		} else {
			Icon icon = errorIcon;
			if (excpNode.getExcp() instanceof ValidationException) {
				ValidationException vax = (ValidationException) excpNode.getExcp();
				if (vax.isWarning()) {
					icon = warningIcon;
				}
			}

			label.setIcon(icon);
			// convertValueToText returns an empty string for a null message, so that case renders
			// as "{  }".
			label1.setText("{ "
					+ tree.convertValueToText(excpNode.getExcp().getMessage(),
							sel, expanded, leaf, row, hasFocus) + " }");
		}
		
        label.setFont(label.getFont().deriveFont(Font.BOLD));
		panel.add(label);

        label1.setFont(label1.getFont().deriveFont(Font.ITALIC));
		panel.add(label1);
		
		return panel;
	}

}
