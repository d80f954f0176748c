/*
 * Shows the errors of a save or validation of a memory container's master record as a tree, with
 * an HTML details pane below it. initTreeModel starts at the master record, and collect descends
 * through table fields via FieldTypeSwitch, building ExceptionNodes. Corrector then prunes
 * branches that hold no error. Selecting a node shows its exception as HTML, and clicking a field
 * link stores the link's href in fieldName, sets isOK and disposes the dialog. perform returns
 * isOK, and getFieldName then gives the chosen field.
 */
package com.ixnovia.plaant.swing.dialogs.errors;

import com.ixnovia.plaant.desk.container.ErrorsMap;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantTableField;
import com.ixnovia.plaant.swing.dialogs.AbstractSimpleDialog;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.util.Log;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultTreeModel;

public class ErrorDialog extends AbstractSimpleDialog {

	private PlaantMemoryContainer memoryContainer;
	private PlaantContainerException exception;
	private ErrorsMap errorsMap;
	private Domain masterDomain;
	private JTree tree;
	private JEditorPane editorPane;
	private JSplitPane splitPane;
	/**
	 * Set only by the hyperlink handler, so it stays null if the dialog closes any other way.
	 */
	private String fieldName;
	
	public ErrorDialog(Frame parent, PlaantMemoryContainer memoryContainer, 
			PlaantContainerException exception, Domain masterDomain) {
		super(parent);
		this.memoryContainer = memoryContainer;
		this.exception = exception;
		this.masterDomain = masterDomain;
		// Read once here and used by collect and chybaNastalaJinde for every record lookup.
		errorsMap = this.exception.getErrorsMap();
	}


	protected JPanel createContentPanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		tree = new JTree();
		
		// This needs the tree to exist already, since it replaces the tree's model. On
		// ContainerException the error is logged and the tree shows only the dialog's exception.
		initTreeModel();
		tree.setCellRenderer(new ErrorsTreeCellRenderer());
		tree.addTreeSelectionListener(new TreeSelectionAdapter());
		splitPane.setTopComponent(tree);
		splitPane.setBottomComponent(createDetailsPanel());
		// The divider sits at 350 while no node is selected. The first selection moves it to 200
		// to give the details pane room.
		splitPane.setDividerLocation(350);
		

		panel.add(splitPane, BorderLayout.CENTER);
		
		return panel;
	}
	
	protected JPanel createDetailsPanel() {
		
		JPanel panel = new JPanel();
		
		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.addHyperlinkListener(new HyperlinkAdapter());
		
		// Hidden until the first tree selection gives it some text.
		editorPane.setVisible(false);
		HTMLEditorKit kit = new HTMLEditorKit();
		editorPane.setEditorKit(kit);
		
		panel.setLayout(new BorderLayout());
		JScrollPane spane = new JScrollPane(editorPane);
		spane.setBorder(null);
		panel.add(spane, BorderLayout.CENTER);
		
		return panel;
	}

	
	@SuppressWarnings("boxing")
	protected void initTreeModel(){

            try {
		PlaantUniqueKey key = memoryContainer.getMasterKey();
		Record rec = memoryContainer.get(key);
		ExceptionNode root = collect(rec, null);
		Corrector corrector = new Corrector();
		// Runs only after the whole tree is built, because pruning needs each node's final child
		// count.
		root.accept(corrector, null);
		DefaultTreeModel defaultTreeModel = new DefaultTreeModel(root);
		
		tree.setModel(defaultTreeModel);
            }catch (ContainerException e) {
                Log.err(e);
                tree.setModel(new DefaultTreeModel(new ExceptionNode(null, exception, String.valueOf(exception.getMessage()))));
            }
		
		
	}

	/**
	 * Gives the root node the first exception in the errors map, labelled with the master record's
	 * local name, and no children.
	 */
	protected ExceptionNode chybaNastalaJinde(Record rec) {
		
		Exception excp = errorsMap.getErrors()[0];
		
		return new ExceptionNode(null, excp, rec.getLocalName());				
	}
	
	
	/**
	 * When the master record has no error of its own, its fields are not visited, so its child
	 * records are never collected. A child record without an error gets a node with no exception,
	 * which Corrector removes if it has no children. A failure on one field is logged, and the
	 * remaining fields are still visited.
	 */
	protected ExceptionNode collect(Record rec, ExceptionNode parent) {
		
		Domain domain = rec.getDomain();
		UniqueKey uk = rec.getKey();
		
		Exception excp = errorsMap.getError(uk, domain);
		// Only the root falls back when it has no error of its own. Child records without an error
		// still get a node here.
		if(excp == null && parent == null) {
			return chybaNastalaJinde(rec);			
		}
		
		// The parent link is set here, but the parent adds this node to its own children in
		// FieldTypeSwitch.visit(TableField).
		ExceptionNode excpNode = new ExceptionNode(parent, excp, rec.getLocalName());
		FieldTypeSwitch objectSwitch = new FieldTypeSwitch(excpNode);
		
		Field[] flds = rec.getFields();
		for(int j = 0; j < flds.length; j++) {
			
			Field fld = flds[j];
			
			try {
			    fld.accept(objectSwitch, rec);
			}catch (Exception e) {
				 Log.err(e);
			}
			
		}

		return excpNode;
	}

	public boolean perform() {

		initUI();
		super.setSize(500, 400);
		super.setLocationRelativeTo(getParent());

		addWindowListener(new SymWindow());

		super.show();
		
		return isOK;
	}

	/**
	 * Turns table fields into child nodes of parent. Every other field kind returns null and adds
	 * nothing.
	 */
	class FieldTypeSwitch implements FieldVisitor {

		private ExceptionNode parent;
		
		public FieldTypeSwitch(ExceptionNode excpNode){
			super();
			this.parent = excpNode;
		}
		
		public Object visit(CompositeField cf, Object data) {
			
			return null;
		}

		public Object visit(ReferenceField rf, Object data) {
			
			return null;
		}

		public Object visit(SimpleField sf, Object data) {
			
			return null;
		}

		public Object visit(BinaryField bf, Object data) {
			
			return null;
		}

		public Object visit(TableField tf, Object data) {
			try {
				// Keys with no record in the container are skipped. A ContainerException becomes a
				// RuntimeException, which collect catches and logs, so the keys left in that table
				// field are not visited.
				UniqueKey[] uks = ((PlaantTableField) tf).getKeysInternal();
				for (int i = 0; i < uks.length; i++) {
					UniqueKey uk = uks[i];
					Record rec = memoryContainer.get(uk);
					if(rec != null) {
						ExceptionNode ch = collect(rec, parent);
						parent.addChild(ch);
					}
				}
				
			} catch (ContainerException e) {
				throw new RuntimeException(e);
			}
			return data;
		}
	}
	
	/**
	 * Post-order pruning: children are visited first, so a node left without children is then
	 * removed too. For example, in a chain A→B→C where no node has an exception, C is removed,
	 * then B, then A.
	 */
	class Corrector implements ExceptionNodeVisitor{

		public Object visit(ExceptionNode node, Object data) {

			node.acceptChildren(this, data);
			
			if(node.getExcp() == null && node.getChildCount() == 0) {
				ExceptionNode parent = (ExceptionNode) node.getParent();
				parent.removeChild(node);
			}
			
			return null;
		}
		
	}
	
	class TreeSelectionAdapter implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent e) {

			// The lead path is null when the selection is cleared, and the details pane is left as
			// it is.
			if (e.getNewLeadSelectionPath() == null) {
				return;
			}
			ExceptionNode exnode = (ExceptionNode) e.getNewLeadSelectionPath().getLastPathComponent();
			// A node with no exception yields an HTML body with no content.
			String str = ExceptionHTMLCreator.createHTML(exnode.getExcp());
			editorPane.setText(str);
			editorPane.setVisible(true);
			splitPane.setDividerLocation(200);
		}

	}
	
	class HyperlinkAdapter implements HyperlinkListener {
		
		@SuppressWarnings("boxing")
		public void hyperlinkUpdate(HyperlinkEvent e) {
			HyperlinkEvent.EventType type = e.getEventType();
			if (type == HyperlinkEvent.EventType.ACTIVATED) {
				String desc = e.getDescription();
				// The description is the href, which ExceptionHTMLCreator fills with the field's
				// fieldName.
				fieldName = desc;
				isOK = true;
				dispose();			
			}			
		}
	}


	public String getFieldName() {
		return fieldName;
	}
	

}
