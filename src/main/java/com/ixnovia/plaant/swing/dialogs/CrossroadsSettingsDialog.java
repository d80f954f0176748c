/*
 * Modal dialog that hosts a CrossroadsSettingsPanel built from the browser's desk tree and the
 * metadata's preferred function catalog nodes. While it is constructed, a wait indicator is shown
 * on the main frame, and a finally block hides it even if construction fails. ok and cancel record
 * the outcome and hide the dialog. Two change flags, for forms and for functions, are kept for
 * callers to set and read.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

public class CrossroadsSettingsDialog   extends JDialog {
	/* Depending on the button pressed OK or Cancel
	 * this flag is true or false
	 * Set by the ok() and cancel() methods
	 */
	private boolean OK = false;
	private CrossroadsSettingsPanel views;
	private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

	/**
	 * False until set through the public setters; the dialog itself never changes these flags.
	 */
	private boolean formsChanged = false;
	private boolean functionsChanged = false;
	private Metadata metadata;
	
	public CrossroadsSettingsDialog(Frame parent, Metadata mtd) {
		super(parent, true);
		this.metadata = mtd;
		
		// A wait indicator covers the panel's construction; the finally block below hides it on
		// every exit path, including exceptions.
		Dialogs.showWaitPlease(LayerManagerController.getLayerManagerController(null).getMainFrame());
		try {
			DefaultMutableTreeNode top = null;
			
			try {
				 // If the remote call fails, the error is logged and a single placeholder node is
				 // used so that the panel can still be built.
				 top = (DefaultMutableTreeNode)Environment.get().getBrowser().getDeskTree();
			} catch (RemoteException ex) {
				Log.err("Exception while getting DeskTree from browser:"+ex);
				top = new DefaultMutableTreeNode("empty");
			}
			
			// The dialog passes itself to the panel along with the tree and the metadata's
			// preferred function catalog nodes.
			views = new CrossroadsSettingsPanel(this, top, this.metadata.getPreferredFuncCatalogNodes());

			// title
			resetTitle();
			setResizable(true);

			getContentPane().setLayout(new BorderLayout(0, 0));
			
			
			// fill the panel
			JPanel contentPanel = new JPanel();
		    contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));		    
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(views, BorderLayout.CENTER);
			getContentPane().add(contentPanel, BorderLayout.CENTER);
				
	
			// Closing the window and pressing Escape both go through cancel, so isOK reports false
			// in either case.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) { cancel(); }
			});
			
			// Close dialog on escape
			KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
			Action escapeAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) { cancel(); }
			};
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
			getRootPane().getActionMap().put("ESCAPE", escapeAction);
			
			
			// A fixed size is set instead of packing, and validate lays out the panel for that
			// size.
			setSize(700, 480);
			setLocationRelativeTo(parent);
			validate();
		} finally {
			Dialogs.hideWaitPlease(LayerManagerController.getLayerManagerController(null).getMainFrame());
		}
	}
	
	public void cancel() {
		OK = false;
		setVisible(false);		
	}
	public void ok() {
		OK = true;
		setVisible(false);		
	}

	public boolean isOK() {
		return OK;
	}
	public Metadata getMetadata() {
		return this.metadata;
	}

	public void resetTitle() {
		this.setTitle(ResourceBundleHelper.getString(bundle, "Crossroads"));
	}
	public boolean isFormsChanged() {
		return this.formsChanged;
	}
	
	public void setFormsChanged(boolean formsChanged) {
		this.formsChanged = formsChanged;
	}
	public boolean isFunctionsChanged() {
		return this.functionsChanged;
	}
	
	public void setFunctionsChanged(boolean functionsChanged) {
		this.functionsChanged = functionsChanged;
	}
}
