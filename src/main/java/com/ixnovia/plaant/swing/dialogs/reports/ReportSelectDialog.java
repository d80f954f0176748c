/*
 * Modal Swing dialog where the user picks either the quick-report entry or a report chain from a
 * tree, then sets locale, output converter and destination before confirming. The constructor
 * loads the server configuration, declared locales and the desk's chains from the DbBrowser, then
 * jbInit builds the combos, the tree and the buttons. Tree selection sets the shared currentChain
 * and quickReport state, which enableControls, validateData and fRun_actionPerformed all read.
 * Changing the destination rebuilds the right half of the split pane from the chosen DestHandler.
 * When the dialog hides, a caller can read isOk, isQuickReport and getJobSpecification.
 */
package com.ixnovia.plaant.swing.dialogs.reports;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.chains.InternalChain;
import com.ixnovia.plaant.stylesheets.reports.EntityXPathFunctionLibrary;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.ChainSetter;
import com.ixnovia.reports.apimodel.ServerConfig;
import com.ixnovia.reports.job.ExplicitCancelMonitor;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.reports.persistence.PlaantStoreManagerFactory;
import com.ixnovia.repository.servlet.RepositoryServlet;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.server.UID;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The dialog is modal (super(parent, true)), so showing it blocks the caller until OK, Cancel or
 * Escape hides it.
 */
public class ReportSelectDialog extends JDialog
{
// *************************************** Attributes **************************************

private List chains;
/**
 * Supplies the printer list for the server printer destination and the reports folder.
 */
private ServerConfig serverConfig;
/**
 * Assigned only by fRun_actionPerformed for a chain report; it stays null after a quick report, a
 * cancel or a ReportException.
 */
private JobSpecification js;
 
/**
 * The chain the job will run; null while the root or the quick-report node is selected. The
 * storage filter combo listener writes its selection into this chain.
 */
private Chain currentChain = null; 

private JButton fRun;
private JButton fCancel;

private JPanel panelReports = new JPanel();
private DefaultMutableTreeNode reportsTreeNodes;
private DefaultTreeModel reportsTreeModel;
private JTree treeReports = new JTree();

/**
 * Items are DestHandler objects, and item 0 (PreviewDH) is the default; prepareStorageCombo
 * replaces this initial instance.
 */
private JComboBox destinationCombo = new JComboBox();
private JComboBox storageFilterCombo = new JComboBox();

/**
 * Replaced in jbInit and filled from locales.
 */
private JComboBox localeCombo = new JComboBox();

/**
 * Left side holds the report tree; the right side is rebuilt by prepareDestPanel whenever the
 * destination changes.
 */
private JSplitPane split = new JSplitPane();

/**
 * Passed unchanged into the JobSpecification together with the selected-rows flag.
 */
private final Collection selectedPKs;

/**
 * True only after OK on a quick report or after a JobSpecification was built; Cancel, Escape and a
 * ReportException leave it false.
 */
public boolean isOk;

private final String deskName;

private Frame parent;

private final String principal;

private final Locale[] locales;

/**
 * Field initializers run in textual order, so this bundle must stay above the checkboxes whose
 * labels read from it.
 */
private ResourceBundle systemBundle = ResourceBundle.getBundle(
    Environment.get().getClientBundleName(), Environment.get().getLocale() );
private JCheckBox useSortCheck = new JCheckBox( 
    ResourceBundleHelper.getString(systemBundle, "UseCurrentSortSettings") );
private JCheckBox useFilterCheck = new JCheckBox( 
    ResourceBundleHelper.getString(systemBundle, "UseCurrentFilterSettings") );
private JCheckBox useColumnsCheck = new JCheckBox(  
    ResourceBundleHelper.getString(systemBundle, "UseCurrentlySelectedColumns") );
/**
 * While ticked, its listener and enableControls disable the sort, filter and column checkboxes.
 */
private JCheckBox useSelectedRows = new JCheckBox(  
        ResourceBundleHelper.getString(systemBundle, "UseCurrentlySelectedRows") );

/**
 * Starts true to match the quick-report node that createReportsTreeNodes selects before the tree
 * listener exists.
 */
private boolean quickReport = true;

// ************************************ Constructor ********************************************

public ReportSelectDialog(Frame parent, DbBrowser dbb, String deskName, String principal,
                          Collection selectedPKs)
    throws Exception
{
    super(parent, true);
    
    // Sets the system property com.ixnovia.reports.StoreManagerFactory to
    // PlaantStoreManagerFactory before any report job is specified.
    System.setProperty("com.ixnovia.reports.StoreManagerFactory",
                       PlaantStoreManagerFactory.class.getName());

    this.serverConfig = dbb.getReportsServerConfig();
    this.locales = dbb.getDeclaredLocales();
    
	// Chains are requested for the desk's original name in the environment locale; their order
	// sets the order of the tree nodes.
	this.chains = dbb.getChains
        (Environment.get().getLocale(), PlaantUtilities.getDeskOriginalName(deskName));

    this.selectedPKs = selectedPKs;
    this.deskName = deskName;
    this.parent = parent;
    this.principal = principal;
    
	String prefix = serverConfig.getReportsFolder();
	if (!prefix.endsWith("/") && !prefix.endsWith("\\"))
		prefix += "/";

	// A failure while building the GUI is logged and rethrown, so the constructor does not
	// complete.
	try
	{
		// jbInit must run before pack so that the preferred sizes of the finished components
		// decide the dialog size.
		this.jbInit();
        this.pack();
		this.setLocationRelativeTo(parent);
	}
	catch (Exception ex)
	{
		Log.err(ex);
		throw ex;
	}
}

// ***************************************** GUI. *****************************************

private void jbInit() throws Exception
{
	this.setTitle(ResourceBundleHelper.getString(systemBundle, "Reports"));
    this.setResizable(true);
    
    // define escape key closing this dialog
    KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    // Escape runs the same handler as Cancel, so it also leaves isOk false.
    Action escapeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e)
        {
            fCancel_actionPerformed(e);
        }
    };
    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child of the dialog has focus.
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                  put(escape, "ESCAPE");
    getRootPane().getActionMap().put("ESCAPE", escapeAction);

    this.localeCombo = new JComboBox();
    for (int i = 0; i < locales.length; i++)
        this.localeCombo.addItem(this.locales[i]);
    // If the default locale is not among the declared locales, the non-editable combo keeps its
    // first item; with no locales nothing is selected and fRun passes a null locale.
    this.localeCombo.setSelectedItem(Locale.getDefault());
    
	this.getContentPane().setLayout(new BorderLayout(0, 0));
	// Both combos must exist before prepareReportsPanel, which reads destination item 0 and sets
	// the storage filter selection from the first chain.
	this.prepareStorageFilterCombo();
    this.prepareStorageCombo();
	
    this.fCancel = new JButton();
    this.fCancel.setText(ResourceBundleHelper.getString(systemBundle, "ButtonCancel"));
    this.fRun = new JButton();
    this.fRun.setText(ResourceBundleHelper.getString(systemBundle, "ButtonOK"));
	// Prepare button pane
	JPanel buttonPane = new JPanel();
	buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
	buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
	buttonPane.add(Box.createHorizontalGlue());
	buttonPane.add(this.fCancel);
	buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
	buttonPane.add(this.fRun);
    // Builds the tree and selects its quick-report row before the selection listener is attached,
    // so that initial selection does not call treeReports_valueChanged.
    this.prepareReportsPanel();
	this.getContentPane().add(this.panelReports, BorderLayout.NORTH);
	this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
	this.fRun.addActionListener(new java.awt.event.ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			fRun_actionPerformed(e);
		}
	});
	this.fCancel.addActionListener(new java.awt.event.ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			fCancel_actionPerformed(e);
		}
	});

    // Runs last because it touches every control; with quickReport true it disables all options.
    enableControls();
}

/**
 * Only an EMailDH gets defaults: the recipient is the principal's e-mail and subject and intro
 * start empty. Any failure is wrapped in a RuntimeException, which jbInit's caller logs and
 * rethrows.
 */
private void prepareInitialDHValues(DestHandler dh)
{
    if (dh instanceof EMailDH)
    {
        try
        {
            HashMap paramForm = new HashMap();

            String from = "(not used yet)";
            
            String to = Environment.get().getUserTree().getPrincipalsEmail(null);
            
            String subject = "";
            
            String intro = "";
    
            paramForm.put("MailFrom", from);
            
            paramForm.put("MailTo", to);
            
            paramForm.put("MailSubject", subject);
            
            paramForm.put("MailIntro", intro); 
                
            dh.setParams(paramForm);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);    
        }
    }    
    
}

/**
 * Wraps a converter id; toString gives the localized name shown in the combo. equals and hashCode
 * compare only the id, so setSelectedItem(new StorageFilterID(id)) selects the matching existing
 * item, and an unknown id leaves the selection unchanged.
 */
private class StorageFilterID
{
    private final String id;

    public StorageFilterID(String id)
    {
        this.id = id;
    }
    
    public String getId()
    {
        return this.id;    
    }
    
    public String getName()
    {
        return ResourceBundleHelper.getString(systemBundle, id);
    }
    
    public String toString()
    {
        return getName();
    }
    
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        
        if (obj instanceof StorageFilterID)
        {
            // Two instances with null ids are equal, matching hashCode returning 0 for a null id.
            if (this.id != null)
                return this.id.equals( ((StorageFilterID)obj).getId() );
            else
                return ( ((StorageFilterID)obj).getId() == null );
        }
        else
            return false;    
    }
    
    public int hashCode()
    {
        if (this.id == null)
            return 0;
        else    
            return this.id.hashCode();    
    }
        
}

private void prepareStorageFilterCombo()
{
    this.storageFilterCombo = new JComboBox();
    this.storageFilterCombo.setEditable(false);
    // The five converter ids are fixed here; "plain" is first and so selected until a chain
    // supplies its own filter.
    this.storageFilterCombo.addItem(new StorageFilterID("plain"));
    this.storageFilterCombo.addItem(new StorageFilterID("pdf"));
    this.storageFilterCombo.addItem(new StorageFilterID("rtf"));
    this.storageFilterCombo.addItem(new StorageFilterID("xmlappender"));
    this.storageFilterCombo.addItem(new StorageFilterID("dbf"));
    // Pushes the chosen converter into currentChain through its setter, released after the change;
    // with no chain (quick report) nothing happens. Programmatic setSelectedItem calls from the
    // tree code can fire this listener too, writing the chain's own filter back. A setter failure
    // is rethrown unchecked.
    this.storageFilterCombo.addActionListener(new ActionListener() {
        
        public void actionPerformed(ActionEvent e) 
        {
            if (currentChain != null)
            {
                try
                {
                    ChainSetter setter = (ChainSetter)currentChain.getSetter();
                    String selId = ((StorageFilterID)storageFilterCombo.getSelectedItem()).getId();
                    setter.setStorageFilter(selId);
                    setter.release();
                }
                catch (Exception e1)
                {
                    throw new RuntimeException(e1);    
                }
            }
            
        }    
    });
}

private void prepareStorageCombo()
{
    this.destinationCombo = new JComboBox();           

    // Six destinations are added in a fixed order; item 0 is the default and supplies the initial
    // right-hand controls.
    PreviewDH prDh = new PreviewDH();
    prDh.setBundle(systemBundle);
    this.destinationCombo.addItem(prDh);
    
    LocalPrinterDH lpDh = new LocalPrinterDH();
    lpDh.setBundle(systemBundle);
    this.destinationCombo.addItem(lpDh);
    
    // Gets the printer list from the server configuration.
    ServerPrinterDH spDh = new ServerPrinterDH(this.serverConfig.getPrinters());
    spDh.setBundle(systemBundle);
    this.destinationCombo.addItem(spDh);
    
    // Receives this dialog as its constructor argument.
    LocalFileDH lfDh = new LocalFileDH(this);
    lfDh.setBundle(systemBundle);
    this.destinationCombo.addItem(lfDh);

    RepositoryDH rpDh = new RepositoryDH();
    rpDh.setBundle(systemBundle);
    this.destinationCombo.addItem(rpDh);
    
    EMailDH emDh = new EMailDH();
    emDh.setBundle(systemBundle);
    // Defaults are filled in before the handler is added to the combo.
    prepareInitialDHValues(emDh);
    this.destinationCombo.addItem(emDh);
    
    // Each destination change rebuilds the right-hand panel through storageCombo_actionPerformed.
    this.destinationCombo.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e)
        {
            storageCombo_actionPerformed(e);
        }        
    });
}

private void prepareReportsPanel() throws Exception
{
	this.panelReports.setLayout(new BorderLayout());
    
    // Nothing has been selected yet, so item 0 is the destination whose controls are shown first.
    Object firstItem = this.destinationCombo.getItemAt(0);
    
    this.split.setRightComponent(prepareDestPanel
        (((DestHandler)firstItem).prepareControls()));    
    
    this.split.setLeftComponent(new JScrollPane(this.treeReports)); // a panel containing the tree
	this.panelReports.add(this.split, BorderLayout.CENTER);
    // Fixes the preferred size that pack uses for the reports area.
    this.panelReports.setPreferredSize(new Dimension(600, 300));
    
	// Must run before the listener is added so the initial setSelectionRow(1) does not reach
	// treeReports_valueChanged.
	this.createReportsTreeNodes();
	this.treeReports.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener()
	{
		public void valueChanged(TreeSelectionEvent e)
		{
			treeReports_valueChanged(e);
		}
	});
}

/**
 * Builds a new bordered panel on each call but reuses the same checkbox and combo instances;
 * adding a component to a new parent removes it from its previous one. Rows: sort 0, filter 1,
 * columns 2, selected rows 3, then locale 4, converter 5, destination 6, handler controls 7 if
 * present, and a filler last.
 */
private JPanel prepareDestPanel(JPanel controlGrid)
{
	this.destinationCombo.setEnabled(false); 
        
    JPanel destPanel = new JPanel();
    destPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    destPanel.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();

    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 0;
    destPanel.add(this.useSortCheck, constraints);

    constraints.gridheight = 1;
    constraints.gridwidth = 2;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 1;
    destPanel.add(this.useFilterCheck, constraints);
    
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 2;
    destPanel.add(this.useColumnsCheck, constraints);

    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 3;
    destPanel.add(this.useSelectedRows, constraints);
    
    // Ticking selected rows disables the three "current settings" checkboxes; unticking enables
    // all three again.
    this.useSelectedRows.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e)
        {
            if (useSelectedRows.isSelected())
            {
                useColumnsCheck.setEnabled(false);
                useFilterCheck.setEnabled(false);
                useSortCheck.setEnabled(false);    
            }
            else
            {
                useColumnsCheck.setEnabled(true);
                useFilterCheck.setEnabled(true);
                useSortCheck.setEnabled(true);     
            }
        }        
    });
    
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.NONE;
    constraints.gridx = 0;
    // Increments gridy from 3 to 4, so each label row follows the checkbox rows without setting
    // gridy by hand.
    constraints.gridy++;
    destPanel.add(new JLabel( ResourceBundleHelper.getString(systemBundle, "Locale") + ":", 
                              SwingConstants.RIGHT),
                  constraints);

    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    destPanel.add(this.localeCombo, constraints);
    
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.NONE;
    constraints.gridx = 0;
    constraints.gridy++;
    destPanel.add(new JLabel( ResourceBundleHelper.getString(systemBundle, "ReportConvertor") + ":", 
                              SwingConstants.RIGHT),
                  constraints);

    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    destPanel.add(this.storageFilterCombo, constraints);
    
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.NONE;
    constraints.gridx = 0;
    constraints.gridy++;
    destPanel.add(new JLabel( ResourceBundleHelper.getString(systemBundle, "ReportStorage") + ":", 
                              SwingConstants.RIGHT),
                  constraints);

    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    destPanel.add(this.destinationCombo, constraints);
        
    constraints.gridy++;
    
    // A handler may return null controls; then no row is added and the filler takes row 7 instead
    // of 8.
    if (controlGrid != null)
    {
        constraints.gridheight = 1;
        constraints.gridwidth = 2;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        destPanel.add(controlGrid, constraints);
        
        constraints.gridy++;
    }
    
    constraints.gridheight = 1;
    constraints.gridwidth = 3;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridx = 0;
    // The empty panel with weighty 1.0 takes all extra height, keeping the rows above pinned to
    // the top.
    destPanel.add(new JPanel(), constraints);
    
    this.destinationCombo.setEnabled(true); 

    return destPanel;
}

/**
 * Collects the converter id under the key "Storage filter" and the repository servlet URL, then
 * lets the selected handler add its own entries; any entry it puts under the same key replaces
 * these.
 */
private HashMap prepareDestParams()
{
	HashMap destParams = new HashMap();
    
    destParams.put("Storage filter",
                   ((StorageFilterID)this.storageFilterCombo.getSelectedItem()).getId());
    
    destParams.put("ServerUrl", RepositoryServlet.getServletURL());

    DestHandler dh = (DestHandler)this.destinationCombo.getSelectedItem();
    dh.putParams(destParams);
    
	return destParams;    
    
}

/**
 * Row layout: root, then the quick-report node at index 0, then one node per chain. The first
 * chain becomes currentChain and sets the converter combo, even though the quick-report node is
 * what ends up selected; with no chains currentChain stays null.
 */
private void createReportsTreeNodes() throws Exception
{
    DefaultMutableTreeNode root = 
        new DefaultMutableTreeNode(ResourceBundleHelper.getString(systemBundle, "Reports"));
    
    DefaultMutableTreeNode quickReport = 
            new DefaultMutableTreeNode(ResourceBundleHelper.getString(systemBundle, "QuickReport"));
    root.add(quickReport);
    
    Iterator chainI = this.chains.iterator();
    while (chainI.hasNext())
    {
        Chain chain = (Chain)chainI.next();
        
        if (currentChain == null)
        {
            currentChain = chain;
            this.storageFilterCombo.setSelectedItem(new StorageFilterID(currentChain.getStorageFilter()));
        }
        
        DefaultMutableTreeNode chainNode = new DefaultMutableTreeNode(chain);
        root.add(chainNode);
    }
    
	this.reportsTreeNodes = root; 
    this.reportsTreeModel = new DefaultTreeModel(this.reportsTreeNodes);
	this.treeReports.setModel(this.reportsTreeModel);
	this.treeReports.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	// The root is expanded after setModel, so row 0 is the root and row 1 is the quick-report
	// node.
	this.treeReports.setSelectionRow(1);
}

// **************************************** Logic. **********************************************
public JobSpecification getJobSpecification()
{
	// Null unless OK was pressed on a chain and the JobSpecification was built.
	return this.js;
}

// ************************************* Callbacks. ************************************************

private void treeReports_valueChanged(TreeSelectionEvent e)
{
	DefaultMutableTreeNode node =
		(DefaultMutableTreeNode)this.treeReports.getLastSelectedPathComponent();
	// The selection can be cleared, leaving no node; the previous state is then kept.
	if (node == null)
		return;
	Object nodeInfo = node.getUserObject();
	// Only chain nodes carry a Chain; the root and quick-report nodes hold strings, so selecting
	// either one switches to quick-report mode.
	if (nodeInfo instanceof Chain)
	{
        this.quickReport = false;
		this.currentChain = (Chain)nodeInfo;
        // Shows the chain's stored converter; the combo listener then writes that same id back
        // into the chain.
        this.storageFilterCombo.setSelectedItem(new StorageFilterID(currentChain.getStorageFilter()));
	}
    else
    {
        this.quickReport = true;
        this.currentChain = null;
    }
    
    this.enableControls();
}

private void fCancel_actionPerformed(ActionEvent e)
{
	this.isOk = false;
	this.setVisible(false);
}

/**
 * A quick report closes the dialog with isOk true and no validation or JobSpecification. Otherwise
 * the destination and its parameters are read, the input is validated (failure keeps the dialog
 * open), and the principal is added to the parameters.
 */
private void fRun_actionPerformed(ActionEvent e)
{
    if (this.isQuickReport())
    {
        this.isOk = true;
        this.setVisible(false);
        return;
    }
    
	// java.rmi.server.UID gives an identifier that is unique on the host that generates it.
	String jobId = new UID().toString();

    DestEnum dest = ((DestHandler)destinationCombo.getSelectedItem()).getDestType();
    
    Map destParams = this.prepareDestParams();
    
    if (!this.validateData())
        return;

    destParams.put("Principal", this.principal);
    
    Locale locale = (Locale)this.localeCombo.getSelectedItem();
    
	try {
        boolean useSort, useFilter, useColumns;
        // For an InternalChain the checkbox states are ignored and sort, filter and columns are
        // always used; enableControls disables those boxes to match.
        if (currentChain instanceof InternalChain)
        {
            useSort = true;
            useFilter = true;
            useColumns = true;
        }
        else
        {
            useSort = this.useSortCheck.isSelected();
            useFilter = this.useFilterCheck.isSelected();
            useColumns = this.useColumnsCheck.isSelected();    
        }
        
		this.js = new JobSpecification
		(jobId, this.currentChain, dest, destParams,
		 useSort, useFilter, useColumns, this.useSelectedRows.isSelected(),
		 this.selectedPKs, 
         locale, new EntityXPathFunctionLibrary(this.deskName),
         new ExplicitCancelMonitor(), null);
	}
	catch (ReportException ex)
	{
        // The error is shown over the parent frame, and the dialog stays open so the user can
        // change the options.
        MessageDialog.error(ex, parent);
        isOk = false;
        return;
	}
	this.isOk = true;
	this.setVisible(false);
}

/**
 * Runs two checks in order: a chain must be selected (error text from Msg0024 and Msg0045), then
 * the selected destination handler's validate must not throw. The first failure shows an error
 * dialog and returns false.
 */
private boolean validateData()
{
    // validate the chain
    
    boolean errors = false;
    ValidationException vex = new ValidationException
        (ResourceBundleHelper.getString(this.systemBundle, "Msg0024"));
        
    if (this.currentChain == null)
    {
        errors = true;
        vex.addField("Reports", 
                      ResourceBundleHelper.getString(systemBundle, "Reports"), 
                      ResourceBundleHelper.getString(systemBundle, "Msg0045"),
                      false);
    }
    
    if (errors)
    {
        MessageDialog.error(vex);
        return false;
    }
        
    // validate the destination
    
    try
    {
        ((DestHandler)destinationCombo.getSelectedItem()).validate();
    }
    catch (ValidationException e)
    {
        MessageDialog.error(e);
        return false;
    }    
    
    return true;
}

/**
 * Replaces the right side of the split pane with a panel holding the new handler's controls;
 * updateUI reapplies the look and feel to the split pane.
 */
protected void storageCombo_actionPerformed(ActionEvent e)
{
    DestHandler dh = (DestHandler)this.destinationCombo.getSelectedItem();

    this.split.setRightComponent(this.prepareDestPanel( dh.prepareControls() ));
    this.split.updateUI();
}

public boolean isQuickReport()
{
    return this.quickReport;    
}

/**
 * Quick-report mode disables the selected-rows box, the destination, converter and locale combos,
 * and the handler's controls. The sort, filter and column boxes are enabled only for a
 * non-internal chain while selected rows is unticked.
 */
private void enableControls()
{
    this.useSelectedRows.setEnabled(!this.quickReport);
    this.destinationCombo.setEnabled(!this.quickReport);
    this.storageFilterCombo.setEnabled(!this.quickReport);
    if (currentChain instanceof InternalChain || this.quickReport || this.useSelectedRows.isSelected())
    {
        this.useColumnsCheck.setEnabled(false);
        this.useFilterCheck.setEnabled(false);
        this.useSortCheck.setEnabled(false); 
    }
    else
    {
        this.useColumnsCheck.setEnabled(true);
        this.useFilterCheck.setEnabled(true);
        this.useSortCheck.setEnabled(true);    
    }
    this.localeCombo.setEnabled(!this.quickReport); 
    
    // DestHandler controls
    ((DestHandler)this.destinationCombo.getSelectedItem()).enableControls(!this.quickReport);
    
}

} // end of class ReportSelectDialog
