/*
 * Shows a modal tabbed editor over a copy of a view's Metadata, with tabs for columns, sort,
 * filter, forms, desks, functions and print layout. setMetadata clones the given Metadata, fills
 * in a default Group and Layout when they are missing, and asks every panel that exists to reload
 * from the copy. Each panel is built with a reference to this dialog, so it can read the working
 * copy and turn the OK button on or off. OK first checks the filter panel and hides the dialog
 * only when the filter is valid, leaving isOK true; Cancel, Escape and closing the window leave it
 * false. The caller reads the result through isOK and getMetadata after the modal show returns.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.metadata.Group;
import com.ixnovia.plaant.metadata.Layout;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.actions.DoClickAction;
import com.ixnovia.plaant.swing.quickreports.PrintLayoutPanel;
import com.ixnovia.util.Log;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MetadataDialog extends JDialog 
{
	/**
	 * False until ok() gets past the filter check; cancel() clears it again, so a dismissed dialog
	 * always reports false.
	 */
	private boolean OK = false;
	/**
	 * Both change flags are only written through their setters; the dialog never reads or resets
	 * them itself, so they keep their value between showings.
	 */
	private boolean formsChanged = false;
    private boolean functionsChanged = false;
    /**
     * Working copy made by setMetadata; the panels edit this object, never the one passed in.
     */
    private Metadata metadata;
    private final String deskName;
    private JButton buttonCancel;
    private JButton buttonOK;
    private JTabbedPane editors;
    /**
     * Field initializers run before the constructor body, so the bundle is ready when init builds
     * the title and labels.
     */
    private ResourceBundle bundle =
        ResourceBundle.getBundle(
            Environment.get().getClientBundleName(),
            Environment.get().getLocale());

    /**
     * These stay null until init builds them, which is why updatePanels checks each one before
     * use.
     */
    private ColumnSelectPanel columns;
    private SortPanel sort;
    private FilterPanel filter;
    private PrintLayoutPanel printLayout;
    private FormsPanel forms; 
    private DesksPanel desks;
    private FunctionsPanel functions;

    /**
     * Names accepted by showPane; any other string leaves the current tab selected.
     */
    public static final String COLUMNS_PANE = "columns";
    public static final String SORT_PANE = "sort";
    public static final String FILTER_PANE = "filter";
    public static final String PRINTLAYOUT_PANE = "printLayout";
    public static final String FORMS_PANE = "forms";
    public static final String DESKS_PANE = "desks";
    public static final String FUNCTIONS_PANE = "functions";

    /**
     * Lets the Metadata update its view name, then rebuilds the title so it matches the new name.
     */
    public void touchMetadataViewName()
    {
    	metadata.touchMetadataViewName();
    	resetTitle();
    }

    /**
     * The name is trimmed before the test, so a blank name such as "   " gives the plain editor
     * title, while "  Sales " gives the editor title followed by ": Sales".
     */
    public void resetTitle()
    {
    	String viewName = metadata.getViewName().trim();
    	if ("".equals(viewName))
    	{
    		setTitle(ResourceBundleHelper.getString(bundle, "MetadataEditor"));
    	}
    	else
    	{
    		setTitle(ResourceBundleHelper.getString(bundle, "MetadataEditor") + ": " + viewName);
    	}
    }

    /**
     * Both constructors build a modal dialog and store deskName before init, so it is already set
     * when the panels built in init get this dialog.
     */
    public MetadataDialog(Frame parent, Metadata mtd, String deskName)
    {
        super(parent, true);
        this.deskName = deskName;
        init(parent, mtd);
    }

    public MetadataDialog(Dialog parent, Metadata mtd, String deskName)
    {
        super(parent, true);
        this.deskName = deskName;
        init(parent, mtd);
    }

    private void init(Component parent, Metadata mtd)
    {
        // The wait indicator goes on the main frame, and the finally block takes it down even if
        // building the dialog throws.
        Dialogs.showWaitPlease(LayerManagerController.getLayerManagerController(null).getMainFrame());

        try
        {
            // At this point no panel exists yet, so the updatePanels call inside setMetadata skips
            // every panel.
            setMetadata(mtd);
            resetTitle();
            setResizable(true);
            getContentPane().setLayout(new BorderLayout(0, 0));

            JPanel contentPanel = new JPanel();
            contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

            buttonCancel = new JButton();
            buttonCancel.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
            buttonCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel")));

            buttonOK = new JButton();
            buttonOK.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonOK")));
            buttonOK.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonOK")));
            // OK starts disabled; only setOKEnabled turns it on.
            buttonOK.setEnabled(false);

            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
            buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
            buttonPane.add(Box.createHorizontalGlue());
            buttonPane.add(buttonCancel);
            buttonPane.add(Box.createRigidArea(new Dimension(4, 0)));
            buttonPane.add(buttonOK);

            contentPanel.setLayout(new BorderLayout());

            editors = new JTabbedPane();
            contentPanel.add(editors, BorderLayout.CENTER);

            // Every panel receives this dialog, through which it can reach getMetadata,
            // getDeskName, setOKEnabled and the change flags.
            columns = new ColumnSelectPanel(this);
            sort = new SortPanel(this);
            filter = new FilterPanel(this);
            printLayout = new PrintLayoutPanel(this);
            forms = new FormsPanel(this);
            desks = new DesksPanel(this);
            functions = new FunctionsPanel(this);

            // Tab order is columns, sort, filter, forms, desks, functions, print layout; forms,
            // desks and functions add their getPanel() component, and showPane must select that
            // same component.
            editors.addTab(ResourceBundleHelper.getString(bundle, "TableColumnSelection"), ImageLoader.get("general/SelectColumns16.gif"), columns);
            editors.addTab(ResourceBundleHelper.getString(bundle, "Sort"), ImageLoader.get("general/Sort16.gif"), sort);
            editors.addTab(ResourceBundleHelper.getString(bundle, "Filter"), ImageLoader.get("filter16.gif"), filter);
            editors.addTab(ResourceBundleHelper.getString(bundle, "ButtonDescForms"), ImageLoader.get("forms_settings16.gif"), forms.getPanel());
            editors.addTab(ResourceBundleHelper.getString(bundle, "ButtonDescDesks"), ImageLoader.get("desks_settings16.gif"), desks.getPanel());
            editors.addTab(ResourceBundleHelper.getString(bundle, "ButtonDescFunctions"), ImageLoader.get("functions_settings16.gif"), functions.getPanel());
            editors.addTab(ResourceBundleHelper.getString(bundle, "ButtonDescQuickReportLayout"), ImageLoader.get("general/PageSetup16.gif"), printLayout);
            // The dialog opens on the columns tab unless showPane picks another.
            editors.setSelectedComponent(columns);
            getContentPane().add(contentPanel, BorderLayout.CENTER);
            getContentPane().add(buttonPane, BorderLayout.SOUTH);

            // Closing the window is treated exactly like Cancel.
            addWindowListener(new WindowAdapter()
			{
            	public void windowClosing(WindowEvent event)
            	{
            		cancel();
            	}
			});
            buttonOK.addActionListener(new ActionListener()
			{
            	public void actionPerformed(ActionEvent event)
            	{
            		ok();
            	}
			});
            buttonCancel.addActionListener(new ActionListener()
			{
            	public void actionPerformed(ActionEvent event)
            	{
            		cancel();
            	}
			});
            // Escape is registered against the Cancel button, so it also ends in cancel().
            DoClickAction.registerEscapeKeyStroke(buttonCancel);

            // The size is set before setLocationRelativeTo so that positioning relative to the
            // parent uses the final size.
            this.setSize(700, 480);

            this.setLocationRelativeTo(parent);
            validate();
        }
        finally
        {
            Dialogs.hideWaitPlease(LayerManagerController.getLayerManagerController(null).getMainFrame());
        }
    }


    /**
     * Selects the named tab and then shows the dialog; pane must not be null, because equals is
     * called on it.
     */
    public void showPane(String pane)
    {
        if (pane.equals(COLUMNS_PANE))
        {
            editors.setSelectedComponent(columns);
        }
        else if (pane.equals(SORT_PANE))
        {
            editors.setSelectedComponent(sort);
        }
        else if (pane.equals(FILTER_PANE))
        {
            editors.setSelectedComponent(filter);
        }
        else if (pane.equals(PRINTLAYOUT_PANE))
        {
            editors.setSelectedComponent(printLayout);
        }
        else if (pane.equals(FORMS_PANE))
        {
            editors.setSelectedComponent(forms.getPanel());
        }
        else if (pane.equals(DESKS_PANE))
        {
            editors.setSelectedComponent(desks.getPanel());
        }
        else if (pane.equals(FUNCTIONS_PANE))
        {
            editors.setSelectedComponent(functions.getPanel());
        }
        // Because the dialog is modal, this call blocks until ok() or cancel() hides it.
        show();
    }


    void cancel()
    {
       OK = false;
       setVisible(false);
    }

    /**
     * If the filter fails validation, the filter tab is selected and the dialog stays open with OK
     * still false; for example, an invalid filter on the sort tab switches the view to the filter
     * tab.
     */
    void ok() 
    {
        if (!filter.validateFilter())
        {
            showPane(MetadataDialog.FILTER_PANE);
            return;
        }
        // Stops any alias edit still open in the columns panel before the dialog is hidden.
        columns.stopAliasEditing();
        OK = true;
        setVisible(false);
    }

    public Metadata getMetadata()
    {
        return metadata;
    }

	/**
	 * Clones before editing so the caller's Metadata is not reassigned. A missing Layout is
	 * replaced by one that prints column titles and dividers, and the panels then reload from the
	 * copy.
	 */
	public void setMetadata(Metadata mtd)
    {
        // we're making this change to a clone
        try
        {
            metadata = (Metadata) mtd.clone();
            if (metadata.getGroup() == null)
            {
                metadata.setGroup(new Group());
            }
            if (metadata.getLayout() == null)
            {
                Layout layout = new Layout();
                layout.setPrintColumnTitles(true);
                layout.setPrintColumnDividers(true);
                metadata.setLayout(layout);
            }
            updatePanels();
        }
        catch (CloneNotSupportedException e)
        {
            // A clone failure is logged and rethrown unchecked, so the constructor fails instead
            // of editing with no metadata.
            Log.err(e);
            throw new RuntimeException(e);
        }
    }

	/**
	 * Called by panels to allow or block confirmation.
	 */
	public void setOKEnabled(boolean enabled)
	{
		buttonOK.setEnabled(enabled);
	}

	/**
	 * Package-private so only classes in this package, such as the panels, can read the desk name.
	 */
	String getDeskName()
	{
		return deskName;
	}

	public boolean isFormsChanged()
	{
		return formsChanged;
	}

	public void setFormsChanged(boolean formsChanged)
	{
		this.formsChanged = formsChanged;
	}

	public boolean isFunctionsChanged()
	{
                return functionsChanged;
	}

	public void setFunctionsChanged(boolean functionsChanged)
	{
                this.functionsChanged = functionsChanged;
	}


	public boolean isOK()
	{
	    return OK;
	}

	public void setOK(boolean OK)
	{
	    this.OK = OK;
	}

	/**
	 * Reloads in this order: columns, filter, sort, print layout, then the forms, desks and
	 * functions panels reached through getPanel().
	 */
	public void updatePanels()
	{
    	if (columns != null) 	columns.updateList();
    	if (filter != null)		filter.updateList();
    	if (sort != null)		sort.updateList();
        if (printLayout != null) printLayout.updateList();
        if (forms != null) forms.getPanel().updateList();
        if (desks != null) desks.getPanel().updateList();
        if (functions != null) functions.getPanel().updateList();
	}
}
