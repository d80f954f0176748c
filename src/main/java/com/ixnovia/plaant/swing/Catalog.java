/*
 * Shows a split panel with the desk catalog tree on the left and, on the right, a description area
 * above two tabs that keep ordered lists of chosen desks, business methods and forms.
 * setContext(name) rebuilds the tree, loads metadata through getMetadata and fills both lists from
 * it. Tree selections go to updateInfo, which enables tabs and buttons by node type. Button clicks
 * go through actionPerformed to the do* handlers, which change crossroadsData or formData, push
 * the list back into its JList, save with storeMetadata and then notify either the crossroads or
 * the LayerManagerController. The handlers rely on setContext having set context and both lists,
 * and the crossroads handlers also need setCrossroads to have been called.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Log;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Swing panel with the catalog of desks, functions and forms.
 * 
 */
public class Catalog extends JPanel implements ActionListener,
		TreeSelectionListener, ListSelectionListener {

	private static final String FUNCTION_TEXT_C = "FunctionsMayBeExecutedDireclyFromHereOrInsertedIntoCrossroads";
	private static final String FUNCTION_TEXT_D = "FunctionsMayBeExecutedDireclyFromHereOrInsertedIntoDeskAsAShortcut";
	private static final String DESK_TEXT_C = "DesksMayBeOpenedDireclyFromHereOrInsertedIntoCrossroads";
	private static final String DESK_TEXT_D = "DesksMayBeOpenedDireclyFromHereOrInsertedIntoDeskAsAShortcut";
	private static final String FORM_TEXT = "FormsInTheListWillBeAvailableToTheDeskUser";

	/**
	 * String used as an prefix for names of separator nodes
	 */
	public static final String SEPARATOR_PREFIX = "---";
	/**
	 * String used as an prefix for names of separator nodes by the web helper
	 */
	public static final String SEP_WEB_HELPER_PREFIX = "#s#";
	//control objects

	private JSplitPane binder;
	/**
	 * The same JTree instance is kept for the panel's whole life: setContext only replaces its
	 * model through buildCatalogTree(catalogTree), so the selection listener added in the
	 * constructor stays attached.
	 */
	private JTree catalogTree;
	private JScrollPane catalogScroll;
	private JPanel nodePanel;
	private JPanel infoPanel;
	private JLabel infoText;
	/**
	 * Border of the description panel; updateInfo rewrites its title to the text of the selected
	 * node.
	 */
	private TitledBorder itemInfo;
	private JTextArea help;
	/**
	 * Tabs are found again by their localized titles through indexOfTab, so the titles given in
	 * the constructor must come from the same bundle keys as those used in setContext and
	 * updateInfo.
	 */
	private JTabbedPane controller;
	private JPanel functions;
	private JPanel forms;
	private JTextArea functionInfo;
	private JTextArea formInfo;
	private JPanel buttonPane;

	//functions pane
	private JButton addButton;
	private JButton removeButton;
	private JButton addSeparatorButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JButton executeButton;
	//form pane
	private JButton addFormButton;
	private JButton removeFormButton;
	private JButton moveUpFormButton;
	private JButton moveDownFormButton;
	//eof control objects

	private JScrollPane cpScroll;
	private JScrollPane formScroll;

	private JPanel addCPanel;
	/**
	 * Name passed to setContext. The value "crossroads", in any letter case, selects crossroads
	 * mode, and any other value is treated as a desk name. It is null until setContext runs, and
	 * while it is null buildCatalogTree adds no desk-specific sections.
	 */
	private String context;
	/**
	 * Last node shown by updateInfo; doExecute acts on this node rather than reading the tree
	 * selection again.
	 */
	private CatalogNode currentNode;
	/**
	 * Supplied through setCrossroads; its installDesks and replaceDesk are called after changes in
	 * crossroads mode and from the execute button.
	 */
	private Crossroads crossroads;
	private JList crossroadsPreview;
	private JList formList;
	/**
	 * Backing list of crossroadsPreview. The JList gets an array snapshot through
	 * setListData(toArray()), so every change to this list is followed by a new setListData call.
	 */
	private List crossroadsData;
	/**
	 * Backing list of formList, kept in step with that JList in the same way as crossroadsData.
	 */
	private List formData;
	/**
	 * Loaded by setContext and written back, together with both lists, by storeMetadata.
	 */
	private Metadata metadata;
	/**
	 * Resolved once per panel for the default locale; every label, tooltip and tab title is read
	 * from it.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(Environment
			.get().getClientBundleName(), Locale.getDefault());

	/**
	 * Builds all components once. The tree is filled with the desk tree only, because context is
	 * still null here; setContext must be called later to load the lists.
	 */
	public Catalog() {
		super(new BorderLayout());

		// With a null argument buildCatalogTree creates a new JTree and registers this panel as
		// its selection listener.
		catalogTree = buildCatalogTree(null);
		catalogScroll = new JScrollPane(catalogTree,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Two equal rows: the description panel on top and the tabs below.
		nodePanel = new JPanel(new GridLayout(2, 1));
		infoPanel = new JPanel(new BorderLayout());
		help = new JTextArea();
		help.setEditable(false);
		help.setWrapStyleWord(true);
		help.setLineWrap(true);
		// The read-only text areas take the panel background so they look like labels rather than
		// input fields.
		Color bkC = infoPanel.getBackground();
		help.setBackground(bkC);
		JScrollPane helpScroll = new JScrollPane(help,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		itemInfo = new TitledBorder(new EtchedBorder(), ResourceBundleHelper.getString(bundle, "Description")
				+ ":");
		infoPanel.setBorder(itemInfo);
		infoPanel.add(helpScroll, BorderLayout.CENTER);
		controller = new JTabbedPane();
		// Both tab panels use the fixed-coordinate inner layouts defined below, which position
		// components through these fields and ignore the order in which they are added.
		functions = new JPanel(new CatalogLayout1());
		forms = new JPanel(new CatalogLayout2());
		// These tab titles must match the strings later passed to indexOfTab.
		controller.add(ResourceBundleHelper.getString(bundle, "DesksAndFunctions"),
				functions);
		controller.add(ResourceBundleHelper.getString(bundle, "Forms"), forms);

		//funkcie
		//executeButton
		executeButton = new JButton(Mnemonic
				.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "OpenExecute")));
		executeButton.setToolTipText(ResourceBundleHelper.getString(bundle, "OpenExecute"));
		executeButton.setMnemonic(Mnemonic
				.getMnemonic(ResourceBundleHelper.getString(bundle, "OpenExecute")));
		executeButton.addActionListener(this);
		functions.add(executeButton);
		//info
		functionInfo = new JTextArea();
		functionInfo.setText("");
		functionInfo.setEditable(false);
		functionInfo.setWrapStyleWord(true);
		functionInfo.setLineWrap(true);
		functionInfo.setBackground(bkC);
		functions.add(functionInfo);
		//addButton
		addButton = new JButton(Mnemonic
				.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "AddCrit")));
		addButton.setToolTipText(ResourceBundleHelper.getString(bundle, "AddCrit"));
		addButton.setMnemonic(Mnemonic
				.getMnemonic(ResourceBundleHelper.getString(bundle, "AddCrit")));
		addButton.addActionListener(this);
		functions.add(addButton);
		//removeButton
		removeButton = new JButton(Mnemonic
				.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "RemoveCrit")));
		removeButton.setToolTipText(ResourceBundleHelper.getString(bundle, "RemoveCrit"));
		removeButton.setMnemonic(Mnemonic
				.getMnemonic(ResourceBundleHelper.getString(bundle, "RemoveCrit")));
		removeButton.addActionListener(this);
		functions.add(removeButton);
		//addSeparatorButton
		addSeparatorButton = new JButton(Mnemonic
				.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "AddSeparator")));
		addSeparatorButton.setToolTipText(ResourceBundleHelper.getString(bundle, "AddSeparator"));
		addSeparatorButton.setMnemonic(Mnemonic
				.getMnemonic(ResourceBundleHelper.getString(bundle, "AddSeparator")));
		addSeparatorButton.addActionListener(this);
		functions.add(addSeparatorButton);
		//moveUpButton
		moveUpButton = new JButton(Mnemonic
				.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "Up")));
		moveUpButton.setToolTipText(ResourceBundleHelper.getString(bundle, "Up"));
		moveUpButton.setMnemonic(Mnemonic
				.getMnemonic(ResourceBundleHelper.getString(bundle, "Up")));
		moveUpButton.addActionListener(this);
		functions.add(moveUpButton);
		//moveDownButton
		moveDownButton = new JButton(Mnemonic
				.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "Down")));
		moveDownButton.setToolTipText(ResourceBundleHelper.getString(bundle, "Down"));
		moveDownButton.setMnemonic(Mnemonic
				.getMnemonic(ResourceBundleHelper.getString(bundle, "Down")));
		moveDownButton.addActionListener(this);
		functions.add(moveDownButton);

		//list
		crossroadsPreview = new JList();
		crossroadsPreview.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		crossroadsPreview.addListSelectionListener(this);
		cpScroll = new JScrollPane(crossroadsPreview,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		functions.add(cpScroll);
		//formuláre

		//info

		formInfo = new JTextArea();
		// Unlike functionInfo, which starts empty, the forms tab shows a fixed localized hint.
		formInfo
				.setText(ResourceBundleHelper.getString(bundle,
						"FormsInTheListWillBeAvailableToTheDeskUser"));
		formInfo.setEditable(false);
		formInfo.setLineWrap(true);
		formInfo.setWrapStyleWord(true);
		formInfo.setBackground(bkC);
		forms.add(formInfo);

		//addFormButton
		addFormButton = new JButton(Mnemonic
				.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "AddCrit")));
		addFormButton.setToolTipText(ResourceBundleHelper.getString(bundle, "AddCrit"));
		addFormButton.setMnemonic(Mnemonic
				.getMnemonic(ResourceBundleHelper.getString(bundle, "AddCrit")));
		addFormButton.addActionListener(this);
		forms.add(addFormButton);
		//removeFormButton
		removeFormButton = new JButton(Mnemonic
				.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "RemoveCrit")));
		removeFormButton.setToolTipText(ResourceBundleHelper.getString(bundle, "RemoveCrit"));
		removeFormButton.setMnemonic(Mnemonic
				.getMnemonic(ResourceBundleHelper.getString(bundle, "RemoveCrit")));
		removeFormButton.addActionListener(this);
		forms.add(removeFormButton);
		//moveFormUpButton
		moveUpFormButton = new JButton(Mnemonic
				.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "Up")));
		moveUpFormButton.setToolTipText(ResourceBundleHelper.getString(bundle, "Up"));
		moveUpFormButton.setMnemonic(Mnemonic
				.getMnemonic(ResourceBundleHelper.getString(bundle, "Up")));
		moveUpFormButton.addActionListener(this);
		// The form move buttons are created hidden, and no method here shows them; valueChanged
		// still tracks whether they are enabled.
		moveUpFormButton.setVisible(false);
		forms.add(moveUpFormButton);
		//moveFormDownButton
		moveDownFormButton = new JButton(Mnemonic
				.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "Down")));
		moveDownFormButton.setToolTipText(ResourceBundleHelper.getString(bundle, "Down"));
		moveDownFormButton.setMnemonic(Mnemonic
				.getMnemonic(ResourceBundleHelper.getString(bundle, "Down")));
		moveDownFormButton.addActionListener(this);
		moveDownFormButton.setVisible(false);
		forms.add(moveDownFormButton);

		//list
		formList = new JList();
		formList.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		formList.addListSelectionListener(this);
		formScroll = new JScrollPane(formList,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		forms.add(formScroll);

		nodePanel.add(infoPanel);
		nodePanel.add(controller);
		binder = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, catalogScroll,
				nodePanel);
		binder.setOneTouchExpandable(true);
		// Gives the tree 250 pixels at the left; one-touch arrows let the user collapse either
		// side.
		binder.setDividerLocation(250);
		add(binder, BorderLayout.CENTER);
	}

	/**
	 * 
	 * @param crossroads the crossroads updated by this catalog
	 */
	public void setCrossroads(Crossroads crossroads) {
		// Must be called before any action that reaches installDesks or replaceDesk.
		this.crossroads = crossroads;
	}

	/**
	 * Rebuilds the whole catalog tree and adjusts the data to a business method
	 * when necessary.
	 * @param name of the business method (dbobject name)
	 */
	public void setContext(String name) {
		// context must be assigned before buildCatalogTree runs, because that method reads it to
		// decide whether to add the business-method and form sections under the desk.
		context = name;
		Log.deb("building catalog for name : " + name);
		buildCatalogTree(catalogTree);
		// getMetadata also depends on context. A null preferred list becomes an empty ArrayList so
		// that the later add, contains and size calls work.
		metadata = getMetadata();
		crossroadsData = metadata.getPreferredFuncCatalogNodes();
		if (crossroadsData == null) {
			crossroadsData = new ArrayList();
		}
		crossroadsPreview.setListData(crossroadsData.toArray());
		formData = metadata.getPreferredFormsCatalogNodes();
		if (formData == null) {
			formData = new ArrayList();
		}
		formList.setListData(formData.toArray());
		// Start with the forms tab disabled and the functions tab selected; updateInfo changes
		// this when a tree node is chosen.
		int formsIdx = controller.indexOfTab(ResourceBundleHelper.getString(bundle,
				"Forms"));
		int funcIdx = controller
				.indexOfTab(ResourceBundleHelper.getString(bundle, "DesksAndFunctions"));
		controller.setEnabledAt(formsIdx, false);
		controller.setEnabledAt(funcIdx, true);
		controller.setSelectedIndex(funcIdx);

		// Separators and reordering are offered only in crossroads mode; in desk mode these
		// buttons are hidden.
		if (context.equalsIgnoreCase("crossroads")) {
			//if it's crossroads
			addSeparatorButton.setVisible(true);
			moveDownButton.setVisible(true);
			moveUpButton.setVisible(true);
		} else {
			addSeparatorButton.setVisible(false);
			moveDownButton.setVisible(false);
			moveUpButton.setVisible(false);
		}

		//turn all buttons off
		executeButton.setEnabled(false);
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
		addFormButton.setEnabled(false);
		removeFormButton.setEnabled(false);
		moveUpButton.setEnabled(false);
		moveDownButton.setEnabled(false);
		moveUpFormButton.setEnabled(false);
		moveDownFormButton.setEnabled(false);
		addSeparatorButton.setEnabled(false);

	}

	/**
	 * builds the whole tree from all sets of objects ang gives it to the catalog
	 */
	protected JTree buildCatalogTree(JTree tree) {
		// path stays null unless the desk node for the current context is found; only then is the
		// tree expanded and selected.
		TreePath path = null;
		//Create a tree that allows one selection at a time.
		DefaultMutableTreeNode top;
		JTree outTree = null;
		//get tree root
		try {
			// The root comes from the browser's desk tree. On RemoteException a single "empty"
			// node is used so that a tree can still be returned.
			top = (DefaultMutableTreeNode) Environment.get().getBrowser()
					.getDeskTree();
		} catch (RemoteException ex) {
			Log.err("Exception while getting DeskTree from browser:" + ex);
			top = new DefaultMutableTreeNode("empty");
		}

		// A new tree gets its attributes and listener here only once. A tree that is reused only
		// receives a new DefaultTreeModel, so its settings and listener are kept.
		if (tree == null) {
			outTree = new JTree(top);
			//Set up tree attributes.
			outTree.putClientProperty("JTree.lineStyle", "Angled");
			outTree.getSelectionModel().setSelectionMode(
					TreeSelectionModel.SINGLE_TREE_SELECTION);
			outTree.addTreeSelectionListener(this);
		} else {
			outTree = tree;
			DefaultTreeModel treeModel = new DefaultTreeModel(top);
			outTree.setModel(treeModel);
		}

		//add business methods, only when context is set
		if (context != null) {
			//if context is bm
			if (!context.equalsIgnoreCase("crossroads")) {
				// Desk mode only: the desk named by context gets its business-method and form
				// sections attached.
				try {
					//find the dbobject clicked 
					String origDBObject = PlaantUtilities.getDeskOriginalName(context);
					DbObject dbo = Environment.get().getBrowser()
							.findObject(origDBObject);
					Log.deb("found dbo : " + dbo);
					//add business methods
					DefaultMutableTreeNode bmt = (DefaultMutableTreeNode) dbo
							.getBusinessMethodTree();
					//add forms
					DefaultMutableTreeNode ft = (DefaultMutableTreeNode) dbo.getFormsTree();
					// The search walks the whole tree depth first and stops at the first node
					// whose CatalogNode name equals the original name. Every user object met on
					// the way is cast to CatalogNode.
					DefaultTreeModel tm = (DefaultTreeModel) outTree.getModel();					Enumeration children = top.depthFirstEnumeration();
					DefaultMutableTreeNode deskNode = null;
					
					while (children.hasMoreElements()) {
						DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) children
								.nextElement();
						CatalogNode node = (CatalogNode)treeNode.getUserObject();
						if (node.getName().equals(origDBObject)) {
							deskNode = treeNode;	
							break;
						}
					}
					// Sections go in at the top of the desk node: business methods at index 0 and
					// forms at index 1, or forms alone at index 0 when there is no business-method
					// tree. Inserting through the model fires the matching tree events.
					if (deskNode != null) {
						path = new TreePath(deskNode.getPath());
						//add bm section
						if (bmt != null) {
							tm.insertNodeInto(bmt, deskNode, 0);
							//add form section (probably) with desk
							if (ft != null)
								tm.insertNodeInto(ft, deskNode, 1);
						} else {
							//just form section is displayed
							if (ft != null)
								tm.insertNodeInto(ft, deskNode, 0);
						}
						tm.reload();
					}
				} catch (RemoteException ex) {
					Log.err("Exception while getting BFTree from browser:" + ex);
				}
			}
		}
		// addSelectionPath fires this panel's tree-selection listener when the selection changes,
		// so updateInfo runs for the desk node.
		if (path != null) {
			outTree.expandPath(path);
			outTree.addSelectionPath(path);
			outTree.scrollPathToVisible(path);
		}
		return outTree;

	}

	/**
	 * Updates information part for the given node
	 * @param node the node we display info for
	 */
	protected void updateInfo(CatalogNode node) {
		//get form tab info
		int formsIdx = controller.indexOfTab(ResourceBundleHelper.getString(bundle,
				"Forms"));
		//get funcs tab info
		int funcIdx = controller
				.indexOfTab(ResourceBundleHelper.getString(bundle, "DesksAndFunctions"));

		// Remembers the node for doExecute, then sets the description title and text.
		currentNode = node;
		itemInfo.setTitle(node.toString());
		// HTML tags are removed because the help area is a plain JTextArea.
		help.setText(Messages.removeHtmlTags(node.getHumanHelp()));
		// Types are matched ignoring case. A type other than the four below changes only the
		// title, the help text and currentNode, and leaves the tabs and buttons as they were.
		if (node.getType().equalsIgnoreCase("group")) {
			// Groups cannot be added or opened, so both tabs and the add and execute buttons are
			// switched off.
			controller.setEnabledAt(formsIdx, false);
			controller.setEnabledAt(funcIdx, false);
			addButton.setEnabled(false);
			addFormButton.setEnabled(false);
			executeButton.setEnabled(false);
		} else if (node.getType().equalsIgnoreCase("form")) {
			controller.setEnabledAt(formsIdx, true);
			controller.setEnabledAt(funcIdx, false);
			controller.setSelectedComponent(forms);
			addFormButton.setEnabled(true);
			executeButton.setEnabled(false);
			//if form is already included in list
			if ((addFormButton.isEnabled()) && (formData != null)
					&& (formData.contains(node))) {
				addFormButton.setEnabled(false);
			}
		} else if (node.getType().equalsIgnoreCase("desk")) {
			addFormButton.setEnabled(false);
			controller.setEnabledAt(formsIdx, false);
			controller.setEnabledAt(funcIdx, true);
			controller.setSelectedComponent(functions);
			// Info nodes can be neither added nor opened; other desks can be both.
			addButton.setEnabled(!node.getInfoNode());
			executeButton.setEnabled(!node.getInfoNode());
			//if desk is already included in list
			if ((addButton.isEnabled()) && (crossroadsData != null)
					&& (crossroadsData.contains(node))) {
				addButton.setEnabled(false);
			}
		} else if (node.getType().equalsIgnoreCase("businessMethod")) {
			controller.setEnabledAt(formsIdx, false);
			controller.setEnabledAt(funcIdx, true);
			controller.setSelectedComponent(functions);
			addButton.setEnabled(true);
			addFormButton.setEnabled(false);
			executeButton.setEnabled(false);
			//if function is already included in list
			if ((addButton.isEnabled()) && (crossroadsData != null)
					&& (crossroadsData.contains(node))) {
				addButton.setEnabled(false);
			}
		}
		revalidate();
		repaint();
		Log.deb("title changed : " + node.getHumanName() + " type : "
				+ node.getType());
	}

	/**
	 * Single selection event
	 * @param event event specification
	 */
	public void valueChanged(TreeSelectionEvent event) {
		// The node is null when the selection is cleared, and the event is then ignored.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) catalogTree
				.getLastSelectedPathComponent();

		if (node == null) {
			return;
		}

		Object nodeInfo = node.getUserObject();
		CatalogNode catalogNode = (CatalogNode) nodeInfo;
		updateInfo(catalogNode);
	}

	/**
	 * For any event from the preview list, remove and separator are enabled; doRemove and
	 * doAddSeparator themselves return when no row is selected.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == crossroadsPreview) {

			removeButton.setEnabled(true);
			addSeparatorButton.setEnabled(true);
			
			// Move buttons depend on position. With 3 rows: index 0 gives up off and down on,
			// index 1 gives both on, and index 2 gives down off and up on. With a single row at
			// index 0 both are off, and -1 (no selection) also turns both off.
			switch (crossroadsPreview.getSelectedIndex()) {
			case -1:
				moveDownButton.setEnabled(false);
				moveUpButton.setEnabled(false);
				break;
			case 0:
				//no upper rows
				moveUpButton.setEnabled(false);
				//if there are more rows too
				if (crossroadsData.size() > 1) {
					moveDownButton.setEnabled(true);
				} else {
					moveDownButton.setEnabled(false);
				}
				break;
			default:
				//last but not the only one
				if (crossroadsPreview.getSelectedIndex() == (crossroadsData
						.size() - 1)) {
					moveDownButton.setEnabled(false);
					//if more than 1 (means i'm not also the first (one-is-here) row)
					if (crossroadsPreview.getSelectedIndex() > 0) {
						moveUpButton.setEnabled(true);
					} else {
						moveUpButton.setEnabled(false);
					}
				} else {
					moveDownButton.setEnabled(true);
					moveUpButton.setEnabled(true);
				}
			}
		}
		if (e.getSource() == formList) {

			// Same position rules as above, applied to the form list and formData.
			removeFormButton.setEnabled(true);
			switch (formList.getSelectedIndex()) {
			case -1:
				moveDownFormButton.setEnabled(false);
				moveUpFormButton.setEnabled(false);
				break;
			case 0:
				//no upper rows
				moveUpFormButton.setEnabled(false);
				//if there are more rows too
				if (formData.size() > 1) {
					moveDownFormButton.setEnabled(true);
				} else {
					moveDownFormButton.setEnabled(false);
				}
				break;
			default:
				//last but not the only one
				if (formList.getSelectedIndex() == (formData.size() - 1)) {
					moveDownFormButton.setEnabled(false);
					//if more than 1 (means i'm not also the first (one-is-here) row)
					if (formList.getSelectedIndex() > 0) {
						moveUpFormButton.setEnabled(true);
					} else {
						moveUpFormButton.setEnabled(false);
					}
				} else {
					moveDownFormButton.setEnabled(true);
					moveUpFormButton.setEnabled(true);
				}
			}
		}
	}

	/**
	 * ActionEvent implementation
	 * @param event event specification
	 */
	public void actionPerformed(ActionEvent event) {
		// The buttons are distinct objects, so at most one branch matches a given event.
		Object object = event.getSource();

		if (object == addButton) {
			doAdd(event);
		}
		if (object == addSeparatorButton) {
			doAddSeparator(event);
		}
		if (object == removeButton) {
			doRemove(event);
		}
		if (object == moveDownButton) {
			doMoveDown(event);
		}
		if (object == moveUpButton) {
			doMoveUp(event);
		}
		if (object == executeButton) {
			doExecute(event);
		}
		if (object == addFormButton) {
			doAddForm(event);
		}
		if (object == removeFormButton) {
			doRemoveForm(event);
		}
		if (object == moveDownFormButton) {
			doMoveFormDown(event);
		}
		if (object == moveUpFormButton) {
			doMoveFormUp(event);
		}
	}

	/**
	 * Reads the tree selection again rather than using currentNode. It appends only non-info desks
	 * or business methods that are not already in the list.
	 */
	private void doAdd(ActionEvent event) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) catalogTree
				.getLastSelectedPathComponent();

		if (node == null) {
			return;
		}

		Object nodeInfo = node.getUserObject();
		CatalogNode catalogNode = (CatalogNode) nodeInfo;

		if (((catalogNode.getType().equals("desk")) || (catalogNode.getType()
				.equals("businessMethod")))
				&& (!catalogNode.getInfoNode())
				&& (!crossroadsData.contains(catalogNode))) {
			crossroadsData.add(catalogNode);
			crossroadsPreview.setListData(crossroadsData.toArray());

			// Saves first, then refreshes either the crossroads or the current layer's functions,
			// depending on the mode.
			storeMetadata();
			if (context.equalsIgnoreCase("crossroads")) {
				crossroads.installDesks();
			} else {
				LayerManagerController.getLayerManagerController(null)
						.updateFunctions();
			}
		}
		//show info
		updateInfo(catalogNode);
	}

	/**
	 * Needs a selected row. The separator is inserted at that index, which pushes the selected row
	 * down. Example: [A, B] with row 1 selected becomes [A, sep, B], and index 1, now the
	 * separator, is selected again.
	 */
	private void doAddSeparator(ActionEvent event) {
		String sepText = "";

		int sel = crossroadsPreview.getSelectedIndex();
		if (sel == -1) {
			return;
		}

		MessageDialog dlog = new MessageDialog(ResourceBundleHelper.getString(bundle, "Msg0020"),
				MessageDialog.INFO_MSG,
				MessageDialog.ASK,
				(JFrame) SwingUtilities.windowForComponent(this));
		dlog.show();

		// Only an "ok" reply continues. Input that is blank after trimming leaves the empty text;
		// otherwise the untrimmed input is used for both of the first two constructor arguments.
		if (dlog.reply().equals("ok")) {

			if (!dlog.input().trim().equals("")) {
				sepText = dlog.input();
			}
			//create CatalogNode for separator on selected position
			CatalogNode cn = new CatalogNode(sepText, sepText, "separator", false);
			crossroadsData.add(sel, cn);
			crossroadsPreview.setListData(crossroadsData.toArray());
			//set same position as beeing moved
			crossroadsPreview.setSelectedIndex(sel);

			storeMetadata();
			//update layer managers immediately
			crossroads.installDesks();
		}
	}

	private void doRemove(ActionEvent event) {
		// Removal is by value, so the first element equal to the selected one is removed.
		Object val = crossroadsPreview.getSelectedValue();
		if (val == null) {
			return;
		}

		crossroadsData.remove(val);
		crossroadsPreview.setListData(crossroadsData.toArray());
		storeMetadata();
		if (context.equalsIgnoreCase("crossroads")) {
			crossroads.installDesks();
		} else {
			LayerManagerController.getLayerManagerController(null)
					.updateFunctions();
		}
		// The remove and separator buttons stay disabled until the next list selection event.
		removeButton.setEnabled(false);
		addSeparatorButton.setEnabled(false);
	}

	/**
	 * Moves the selected row one place down. Example: size 4, row 2 is taken out and put back at
	 * index 3, then index 3 is selected.
	 */
	private void doMoveDown(ActionEvent event) {
		//get selected value index
		int sel = crossroadsPreview.getSelectedIndex();
		//if its not last
		if ((sel == -1) || (sel >= crossroadsData.size() - 1)) {
			return;
		}

		Object data = crossroadsData.get(sel);
		crossroadsData.remove(sel);
		crossroadsData.add(sel + 1, data);
		crossroadsPreview.setListData(crossroadsData.toArray());
		//set it on position moved
		crossroadsPreview.setSelectedIndex(sel + 1);

		storeMetadata();
		if (context.equalsIgnoreCase("crossroads")) {
			crossroads.installDesks();
		} else {
			LayerManagerController.getLayerManagerController(null)
					.updateFunctions();
		}
	}

	/**
	 * Mirror of doMoveDown. Example: row 2 moves to index 1. Row 0 and -1 return without change.
	 */
	private void doMoveUp(ActionEvent event) {
		//get selected value index
		int sel = crossroadsPreview.getSelectedIndex();
		//if its not first
		if ((sel == -1) || (sel == 0)) {
			return;
		}

		Object data = crossroadsData.get(sel);
		crossroadsData.remove(sel);
		crossroadsData.add(sel - 1, data);
		crossroadsPreview.setListData(crossroadsData.toArray());
		//set it on position moved
		crossroadsPreview.setSelectedIndex(sel - 1);

		storeMetadata();
		if (context.equalsIgnoreCase("crossroads")) {
			crossroads.installDesks();
		} else {
			LayerManagerController.getLayerManagerController(null)
					.updateFunctions();
		}
	}

	/**
	 * Only a desk that is not an info node is opened. The type check is case-sensitive here,
	 * unlike in updateInfo.
	 */
	private void doExecute(ActionEvent event) {
		//first check if its desk and not info
		if ((currentNode != null)
				&& (currentNode.getType().equals("desk") && (!currentNode
						.getInfoNode()))) {
			//show wait please
			Dialogs.showWaitPlease(getRootPane());
			String deskName = currentNode.getName();
			crossroads.replaceDesk(deskName);
			//hide wait please
			Dialogs.hideWaitPlease(getRootPane());
		}
	}

	/**
	 * Appends a form taken from the tree selection unless formData already contains it.
	 */
	private void doAddForm(ActionEvent event) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) catalogTree
				.getLastSelectedPathComponent();

		if (node == null) {
			return;
		}

		Object nodeInfo = node.getUserObject();
		CatalogNode catalogNode = (CatalogNode) nodeInfo;

		if (catalogNode.getType().equals("form")
				&& (!formData.contains(catalogNode))) {
			formData.add(catalogNode);
			formList.setListData(formData.toArray());

			storeMetadata();
			//update AFTER storing metadata too
			LayerManagerController.getLayerManagerController(null).addForm(
					catalogNode);
			LayerManagerController.getLayerManagerController(null)
					.updateFormsOrder(formData);
		}
		//show info
		updateInfo(catalogNode);
	}

	/**
	 * Removes the selected form by value, saves, and tells the layer manager which form was
	 * removed.
	 */
	private void doRemoveForm(ActionEvent event) {
		Object val = formList.getSelectedValue();
		if (val == null) {
			return;
		}

		formData.remove(val);
		formList.setListData(formData.toArray());
		storeMetadata();
		LayerManagerController.getLayerManagerController(null).removeForm(
				(CatalogNode) val);
		// Only the remove button is reset; the move buttons keep their current state.
		removeFormButton.setEnabled(false);
	}

	/**
	 * Form equivalent of doMoveDown. Example: size 3, row 1 moves to index 2; row 2 or -1 returns.
	 */
	private void doMoveFormDown(ActionEvent event) {
		//get selected value index
		int sel = formList.getSelectedIndex();
		//if its not last
		if ((sel == -1) || (sel >= formData.size() - 1)) {
			return;
		}

		Object data = formData.get(sel);
		formData.remove(sel);
		formData.add(sel + 1, data);
		formList.setListData(formData.toArray());
		//set it on position moved
		formList.setSelectedIndex(sel + 1);

		storeMetadata();
		LayerManagerController.getLayerManagerController(null).updateFormsOrder(
				formData);
	}

	/**
	 * Form equivalent of doMoveUp; row 0 or -1 returns.
	 */
	private void doMoveFormUp(ActionEvent event) {
		//get selected value index
		int sel = formList.getSelectedIndex();
		//if its not first
		if ((sel == -1) || (sel == 0)) {
			return;
		}

		Object data = formData.get(sel);
		formData.remove(sel);
		formData.add(sel - 1, data);
		formList.setListData(formData.toArray());
		//set it on position moved
		formList.setSelectedIndex(sel - 1);

		storeMetadata();
		LayerManagerController.getLayerManagerController(null).updateFormsOrder(
				formData);
	}

	/**
	 * Gets the metadata for current business mehod or root
	 * @return Metadata
	 */
	private Metadata getMetadata() {
		// In crossroads mode metadata is loaded through MetadataImpl under the context string as
		// given. Otherwise it is taken from the record table model of the current layer.
		String key = context;
		Metadata metadata = null;
		//if context is not crossroads
		if (!key.equalsIgnoreCase("crossroads")) {
			key += MetadataImpl.getMetadataNameDefaultExtension();
			metadata = LayerManagerController.getLayerManagerController(null)
					.getModel().getCurrentLayer().getModel()
					.getRecordTableModel().getMetadata();
		} else {
			metadata = MetadataImpl.getMetadata(key, Environment.get());
		}
		// A missing result becomes an empty MetadataImpl, so setContext can always call its
		// getters.
		if (metadata == null) {
			metadata = new MetadataImpl();
		}
		return metadata;
	}

	/**
	 * Writes both lists into the shared metadata and saves it. The key is context itself in
	 * crossroads mode, or context plus the default metadata extension otherwise.
	 */
	private void storeMetadata() {
		String mtdXml = null;
		String key = context;
		//if context is not crossroads
		if (!key.equalsIgnoreCase("crossroads")) {
			key += MetadataImpl.getMetadataNameDefaultExtension();
			//update the header !!
			metadata.touchMetadataViewName();
			LayerManagerController.getLayerManagerController(null).getModel()
					.getCurrentLayer().getModel().getRecordTableModel()
					.getTable().adjustTableHeader();
		}

		// Both lists are stored in full on every save, whichever list changed.
		metadata.setPreferredFuncCatalogNodes(crossroadsData);
		metadata.setPreferredFormsCatalogNodes(formData);

		MetadataImpl.setMetadata(key, metadata, Environment.get());
	}

	/**
	 * Places the functions tab at fixed coordinates from the functions panel bounds: the info text
	 * at the left under the execute button, a 95-pixel button column at x 230 with steps of 30,
	 * and the list filling the rest from x 330. Example: for a 640x200 panel the info area is
	 * 200x130 and the list is 300x180.
	 */
	class CatalogLayout1 implements LayoutManager {
		public void addLayoutComponent(String name, java.awt.Component comp) {

		}

		public void layoutContainer(java.awt.Container parent) {
			// Always lays out the functions panel through its fields; another parent is only
			// logged.
			if (parent != functions) {
				Log.deb("laying out wrong panel (Catalog)");
			}
			Rectangle parBounds = functions.getBounds();
			functionInfo.setBounds(10, 50, 200, parBounds.height - 70);
			executeButton.setBounds(10, 10, 150, 30);
			cpScroll.setBounds(330, 10, parBounds.width - 340,
					parBounds.height - 20);
			//control buttons
			addButton.setBounds(230, 10, 95, 20);
			removeButton.setBounds(230, 40, 95, 20);
			addSeparatorButton.setBounds(230, 70, 95, 20);
			moveUpButton.setBounds(230, 100, 95, 20);
			moveDownButton.setBounds(230, 130, 95, 20);
		}

		/**
		 * At 420 pixels wide the list is 420 - 340 = 80 pixels wide.
		 */
		public Dimension minimumLayoutSize(java.awt.Container parent) {
			return new Dimension(420, 150);
		}

		public Dimension preferredLayoutSize(java.awt.Container parent) {
			return new Dimension(640, 200);
		}

		/**
		 * Components are placed through the outer fields, so nothing is recorded when components
		 * are added or removed.
		 */
		public void removeLayoutComponent(java.awt.Component comp) {
		}

	}

	/**
	 * Same scheme for the forms tab, with no execute button, so the info text starts at y 10 and
	 * the four buttons step down 30 pixels from y 10. Example: a 640x200 panel gives a 200x130
	 * info area and a 300x180 list.
	 */
	class CatalogLayout2 implements LayoutManager {
		public void addLayoutComponent(String name, java.awt.Component comp) {

		}

		public void layoutContainer(java.awt.Container parent) {
			// Always lays out the forms panel through its fields; another parent is only logged.
			if (parent != forms) {
				Log.deb("laying out wrong panel (Catalog)");
			}
			Rectangle parBounds = forms.getBounds();
			formInfo.setBounds(10, 10, 200, parBounds.height - 70);
			formScroll.setBounds(330, 10, parBounds.width - 340,
					parBounds.height - 20);
			//control buttons
			addFormButton.setBounds(230, 10, 95, 20);
			removeFormButton.setBounds(230, 40, 95, 20);
			moveUpFormButton.setBounds(230, 70, 95, 20);
			moveDownFormButton.setBounds(230, 100, 95, 20);
		}

		/**
		 * Same size limits as the functions layout, so both tabs ask for the same space.
		 */
		public Dimension minimumLayoutSize(java.awt.Container parent) {
			return new Dimension(420, 150);
		}

		public Dimension preferredLayoutSize(java.awt.Container parent) {
			return new Dimension(640, 200);
		}

		public void removeLayoutComponent(java.awt.Component comp) {
		}

	}

}
