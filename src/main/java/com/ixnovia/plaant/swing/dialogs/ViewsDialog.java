/*
 * Modal dialog that hosts a ViewsPanel for the given metadata and desk name and records whether it
 * was closed with ok or cancel. A wait indicator covers the main frame while the panel is built.
 * Closing the window and pressing Escape both cancel. It also carries two flags for changed forms
 * and functions, which the dialog itself only stores.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ViewsDialog extends JDialog {
	
	private boolean OK = false;
	private ViewsPanel views;
    private ResourceBundle bundle = ResourceBundle.getBundle(
            Environment.get().getClientBundleName(), Environment.get()
                    .getLocale());	
	private boolean formsChanged = false;
    private boolean functionsChanged = false;
	
	public ViewsDialog(Frame frame, Metadata mtd, String deskName) {
		// Modal on the given frame; the wait indicator is hidden in the finally block even if
		// building the panel throws.
		super(frame, true);
		Dialogs.showWaitPlease(LayerManagerController.getLayerManagerController(null).getMainFrame());
		try {
			views = new ViewsPanel(this, mtd, deskName);
			// Must follow creation of views, because resetTitle reads the metadata through it.
			resetTitle();

			setResizable(true);

			getContentPane().setLayout(new BorderLayout(0,0));
			
			// contentPanel
			JPanel contentPanel = new JPanel();
			contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			contentPanel.setLayout(new BorderLayout());

			contentPanel.add(views, BorderLayout.CENTER);
			getContentPane().add(contentPanel, BorderLayout.CENTER);

			// Closing from the window frame counts as cancel, so isOK stays false.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancel();
				}
			});
			
	        // Bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape cancels whichever
	        // component has focus.
	        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
	        Action escapeAction = new AbstractAction() {
	            public void actionPerformed(ActionEvent e) {
	                cancel();
	            }
	        };
	        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
	                .put(escape, "ESCAPE");
	        this.getRootPane().getActionMap().put("ESCAPE", escapeAction);

			setSize(700, 480);
			setLocationRelativeTo(frame);
			validate();
			} 
		finally {
			Dialogs.hideWaitPlease(LayerManagerController.getLayerManagerController(null).getMainFrame());
		}		
	}
	
	/**
	 * Both cancel and ok only hide the dialog, so the caller can still read isOK and getMetadata
	 * after the modal call returns.
	 */
	void cancel() {
		OK = false;
		setVisible(false);
	}
	
	void ok() {
		OK = true;
		setVisible(false);
	}
	
	public boolean isOK() {
		return OK;
	}
	
    public Metadata getMetadata() {
        return views.getMetadata();
    }	
    
    /**
     * Uses the plain localized Views title when the view name is null or blank; otherwise the name
     * is trimmed and appended, so "  Q1 " gives "Views: Q1".
     */
    public void resetTitle() {
		String viewName = "";
		Metadata mtd = views.getMetadata();
		if (mtd != null && mtd.getViewName() != null) {
			viewName = mtd.getViewName().trim();
		}
		if ("".equals(viewName))
			setTitle( ResourceBundleHelper.getString(bundle,"Views") );
		else
			setTitle(ResourceBundleHelper.getString(bundle,"Views")  + ": " + viewName);
	}    

    /**
     * Both change flags start false and change only through their setters.
     */
    public boolean isFormsChanged() {
        return formsChanged;
    }

    public void setFormsChanged(boolean formsChanged) {
        this.formsChanged = formsChanged;
    }

    public boolean isFunctionsChanged() {
        return functionsChanged;
    }

    public void setFunctionsChanged(boolean functionsChanged) {
        this.functionsChanged = functionsChanged;
    }    
	
}
