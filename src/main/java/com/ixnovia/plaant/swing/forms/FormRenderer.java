/*
 * Builds a Swing ScreenForm from a declarative form model. produce walks the container tree
 * recursively and renders each container as tabs, stacked rows, side-by-side columns or a
 * label/field grid, the last three through HtmlLayout table strings. Each leaf component becomes
 * one Swing widget whose model is tied to the form and a database field id. While produce runs,
 * most editable widgets are inserted into a list sorted by tab index, which is then chained into a
 * closed focus ring. When a RecordTableModel has been set, a record mediator class chosen by a
 * system property is created and attached to the finished form. A global renderer state decides
 * whether listeners are wired (normal use), left off (preview) or routed through an offline
 * reference handler.
 */
package com.ixnovia.plaant.swing.forms;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.DbObjectsHolder;
import com.ixnovia.plaant.dbdef.FormDescriptor;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.dbdef.forms.FormComponent;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormsModelFactory;
import com.ixnovia.plaant.dbdef.forms.HorizontalAlignment;
import com.ixnovia.plaant.dbdef.forms.UIContainer;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorder;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorderType;
import com.ixnovia.plaant.dbdef.forms.Unit;
import com.ixnovia.plaant.dbdef.forms.VerticalAlignment;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.EmptyComponent;
import com.ixnovia.plaant.dbdef.forms.components.Label;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.BinaryContentComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabel;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabelPlaceType;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBoxType;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputUrl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.ReferenceButton;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBoxType;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectDate;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.Table;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableList;
import com.ixnovia.plaant.dbdef.forms.containers.Column;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.dbdef.forms.containers.Row;
import com.ixnovia.plaant.dbdef.forms.containers.Tab;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.swing.DateComboBox;
import com.ixnovia.plaant.swing.FormComponentFactory;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.swing.TabListField;
import com.ixnovia.plaant.swing.forms.layout.HtmlLayout;
import com.ixnovia.plaant.swing.model.ButtonModelImpl;
import com.ixnovia.plaant.swing.model.ComboBoxEditableModelImpl;
import com.ixnovia.plaant.swing.model.ComboBoxModelImpl;
import com.ixnovia.plaant.swing.model.DateComboBoxModelImpl;
import com.ixnovia.plaant.swing.model.DocumentImpl;
import com.ixnovia.plaant.swing.model.ListModelImpl;
import com.ixnovia.plaant.swing.model.MultiListModelImpl;
import com.ixnovia.plaant.swing.model.PlaantRadioButtonModel;
import com.ixnovia.plaant.swing.model.RadioButtons;
import com.ixnovia.plaant.swing.utils.UnitUtils;
import com.ixnovia.plaant.swing.widgets.BinDataField;
import com.ixnovia.plaant.swing.widgets.CustomMultiJList;
import com.ixnovia.plaant.swing.widgets.RefButtonAction;
import com.ixnovia.plaant.swing.widgets.RefCleanButtonAction;
import com.ixnovia.plaant.swing.widgets.RepeatedField;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;
import com.ixnovia.util.SingletonHashMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class FormRenderer { // NOPMD



	/**
	 * System property naming the RecordMediator class that produceScreenForm creates by
	 * reflection; DEFAULT_RECORD_MEDIATOR_IMPL is used when the property is unset.
	 */
	public static final String RECORD_MEDIATOR_IMPL_PROPERTY = "record.mediator.impl";
	public static final String DEFAULT_RECORD_MEDIATOR_IMPL = "com.ixnovia.plaant.swing.RecordMediatorImpl";

	// visual selection colors for disabled, non-editable fields of certain
	// types
	public static final String REF_FIELD_BG_COLOR = "#DDDDEE";
	public static final String COMPUTED_FIELD_BG_COLOR = "#EEEEFF";
	/**
	 * System properties that override the two default colors. Their values go through
	 * Color.decode, so a form like "#RRGGBB" works, and a malformed value makes the first
	 * constructor call throw NumberFormatException.
	 */
	public static final String REF_FIELD_BG_COLOR_PROP = "plaant.color.rfield";
	public static final String COMPUTED_FIELD_BG_COLOR_PROP = "plaant.color.cfield";
	
	/**
	 * Pixel width of the empty border placed on all four sides of the produced ScreenForm.
	 */
	public static final int FORM_MARGIN = 10;

	/**
	 * Maps a database field id to the RadioButtons group holding every radio button rendered for
	 * that field. addRadioButton creates it lazily and addFormItems clears it at its end, so
	 * grouping spans only one form container.
	 */
	private transient Hashtable radioButtons;
	private boolean isReadOnly;
	private RecordTableModel rtm;
	/**
	 * Primary key handed to the record mediator; set through bindMediatorToPrimaryKey and read
	 * only when produce creates a mediator.
	 */
	private PlaantUniqueKey boudPk;
	private Environment environment;
	/**
	 * Client resource bundle, assigned only by setEnvironment, so the constructor leaves it null.
	 * It feeds format-example tooltips, reference button tooltips and DateComboBox.
	 */
	private ResourceBundle bundle;
	/**
	 * One focus listener shared by every renderer and every widget they build; attached only
	 * outside preview state.
	 */
	private static final TabScroller scroller = new TabScroller();
	/**
	 * Exists only while produce runs: created empty, filled in tab order by the create methods,
	 * turned into the focus ring, then set to null so that later addTabOrder calls are ignored.
	 */
	private volatile ArrayList tabOrder; // ArrayList of TOEnvelope instances
	/**
	 * Background colors for referenced and computed fields. The first constructor decodes them
	 * once, and every later instance shares them as public statics.
	 */
	public static Color refFieldBgColor;
	public static Color computedFieldBgColor;
	/**
	 * Icons for the reference pick and clear buttons, loaded lazily. If loading throws, they stay
	 * null, the buttons are built without an icon, and the next constructor tries again.
	 */
	private static ImageIcon refIcon;
	private static ImageIcon refCleanIcon;

	/**
	 * Running counter that supplies the default tab index. Each field create method pre-increments
	 * it even when the component declares its own tab index, and produce never resets it.
	 */
	private int fieldCount;
	
	protected FormContainer formModel;	
	/**
	 * Handler required by reference buttons when the renderer state is offline edit;
	 * createRefButtonComponent throws IllegalStateException if it is still null at that point.
	 */
	protected ReferenceAssistent offLineEditHandler;
	/**
	 * Passed on to FormComponentFactory when it builds repeated forms and repeated tables
	 * (repeatedRecordAssistent) or tables (deskViewAssistent); this class never calls them itself.
	 */
	protected RepeatedRecordAssistent repeatedRecordAssistent;
	protected DeskViewAssistent deskViewAssistent;

	/**
	 * Used by the public constructor: stores the environment and does the one-time static color
	 * and icon setup. The null check on refFieldBgColor alone guards both colors because they are
	 * always set together.
	 */
	private FormRenderer(Environment environment) {
		this.environment = environment;
		if (refFieldBgColor == null) {
			refFieldBgColor = Color.decode(System.getProperty(REF_FIELD_BG_COLOR_PROP, REF_FIELD_BG_COLOR));
			computedFieldBgColor = Color.decode(System.getProperty(COMPUTED_FIELD_BG_COLOR_PROP, COMPUTED_FIELD_BG_COLOR));
		}
		if (refIcon == null) {
			try {
				refIcon = ImageLoader.get("general/Zoom16.gif");
				refCleanIcon = ImageLoader.get("general/Remove16.gif");
			} catch (Throwable th) {
				Log.err("Problem loading icons:" + th);
			}
		}
	}

	/**
	 * Stores the form model and the read-only flag for a later produce call. The model is not
	 * checked here; produce throws if it is null.
	 */
	public FormRenderer(FormContainer form, boolean readOnly,
			Environment environment) {
		this(environment);
		this.formModel = form;
		this.isReadOnly = readOnly;
	}


	/**
	 * Must be called before produce for a mediator to be attached; without a table model the
	 * produced form has no mediator.
	 */
	public void setRecordTableModel(RecordTableModel rtm) {
		this.rtm = rtm;
	}
	
	public ReferenceAssistent getOffLineEditHandler() {
		return offLineEditHandler;
	}

	public void setOffLineEditHandler(ReferenceAssistent offLineEditHandler) {
		this.offLineEditHandler = offLineEditHandler;
	}	

	/**
	 * Order matters: tabOrder must exist before produceScreenForm because every widget factory
	 * inserts into it, and setupTabOrder needs the complete list. Calling produce twice builds two
	 * separate forms, but fieldCount keeps growing, so the second form's default tab indexes
	 * continue where the first ended.
	 */
	public ScreenForm produce() {
		if (formModel == null) {
			throw new RuntimeException("form model is null !!");
		}

		// Initialize finish tab order list
		tabOrder = new ArrayList(50);

		// Create form panel
		ScreenForm sf = produceScreenForm();

		// Build tab order
		setupTabOrder(sf);

		// Reset finish tab order list
		tabOrder = null;
		return sf;
	}

	private ScreenForm produceScreenForm() {
		String deskClassName = formModel.getIdOfDesk();
		ScreenForm panel = new ScreenForm();
		// set margin around content
		panel.setBorder(BorderFactory.createEmptyBorder(FORM_MARGIN, FORM_MARGIN, FORM_MARGIN, FORM_MARGIN));
		// The whole container tree is turned into Swing components first, then added to the
		// ScreenForm under the "Center" constraint, inside the FORM_MARGIN border.
		JComponent content = producePanel(formModel, panel); // NOPMD
		panel.add(content, "Center");
		if (rtm != null) {
			try {
				// The class named by the system property, or the default, is loaded and created
				// through its no-argument constructor. Any failure, including a class that is not
				// a RecordMediator, is logged and rethrown as RuntimeException, which aborts
				// produce.
				RecordMediator mediator = (RecordMediator) Class.forName(
						System.getProperty(RECORD_MEDIATOR_IMPL_PROPERTY,
								DEFAULT_RECORD_MEDIATOR_IMPL)).newInstance();
				mediator.setPrimaryKeyBind(boudPk);
				mediator.setRecordTableModel(rtm);
				// Before being handed to the ScreenForm, the mediator gets the bound primary key
				// and the table model, is registered as a listener on the table model, and
				// receives the form's desk id as its table name.
				rtm.addRecordMediatorListener(mediator);
				mediator.setTableName(deskClassName);
				panel.setRecordMediator(mediator);
			} catch (Exception ex) {
				Log.err(ex);
				throw new RuntimeException("Unable to instantiate record mediator");
			}
		}

		return panel;
	}

	/**
	 * Container kind is judged from the first item only; an empty container matches none of the
	 * three tests and goes to addFormItems.
	 */
	private boolean containsRow(UIContainer cont) {
		return (cont.getItems().length > 0 && cont.getItems()[0] instanceof Row);
	}

	private boolean containsCol(UIContainer cont) {
		return (cont.getItems().length > 0 && cont.getItems()[0] instanceof Column);
	}

	private boolean containsTab(UIContainer cont) {
		return (cont.getItems().length > 0 && cont.getItems()[0] instanceof Tab);
	}

	// get panel for each tab or row or form
	private JPanel producePanel(UIContainer container, ScreenForm uip) {

		// Recursive step: each container becomes one new JPanel. addTabs, addRows and addCols call
		// back into producePanel for their children, so panel nesting follows the model's
		// container nesting.
		JPanel panel = new JPanel();

		// form can be composed from Tabs,Rows,Columns,or field types
		// we have to add Tabs only with addTab method and other components will
		// have in their umbrella
		if (containsTab(container)) {
			addTabs(container, panel, uip);
		} else if (containsRow(container)) {
			addRows(container, panel, uip);
		} else if (containsCol(container)) {
			addCols(container, panel, uip);
		} else {
			addFormItems(container, panel, uip);
		}

		// Applied to the same panel after its content is built; a null border leaves the panel's
		// default border untouched.
		UIContainerBorder border = container.getBorder();

		// if UIContainer have border
		if (border != null) {
			addBorder(border, panel, uip);
		}

		return panel;

	}

	/* Creates an empty border */
	private Border createEmptyBorder(UIContainerBorder border, boolean inner) {

		// inner selects the inner margin getters, otherwise the outer ones; both branches compute
		// the same way.
		if (inner) {

			int left = border.getMarginInnerLeft();
			Unit leftUnit = border.getMarginInnerLeftUnit();
			int right = border.getMarginInnerRight();
			Unit rightUnit = border.getMarginInnerRightUnit();
			int top = border.getMarginInnerTop();
			Unit topUnit = border.getMarginInnerTopUnit();
			int bottom = border.getMarginInnerBottom();
			Unit bottomUnit = border.getMarginInnerBottomUnit();

			// A side whose unit is null counts as 0 whatever its value; otherwise parseMeasure
			// turns value and unit into pixels.
			int l = (leftUnit != null ? UnitUtils.parseMeasure(left, leftUnit) : 0);
			int r = (rightUnit != null ? UnitUtils.parseMeasure(right,	rightUnit) : 0);
			int t = (topUnit != null ? UnitUtils.parseMeasure(top, topUnit) : 0);
			int b = (bottomUnit != null ? UnitUtils.parseMeasure(bottom, bottomUnit) : 0);

			// BorderFactory takes top, left, bottom, right, hence the t, l, b, r argument order.
			return BorderFactory.createEmptyBorder(t, l, b, r);
		} else {

			int left = border.getMarginOuterLeft();
			Unit leftUnit = border.getMarginOuterLeftUnit();
			int right = border.getMarginOuterRight();
			Unit rightUnit = border.getMarginOuterRightUnit();
			int top = border.getMarginOuterTop();
			Unit topUnit = border.getMarginOuterTopUnit();
			int bottom = border.getMarginOuterBottom();
			Unit bottomUnit = border.getMarginOuterBottomUnit();

			int l = (leftUnit != null ? UnitUtils.parseMeasure(left, leftUnit) : 0);
			int r = (rightUnit != null ? UnitUtils.parseMeasure(right, rightUnit) : 0);
			int t = (topUnit != null ? UnitUtils.parseMeasure(top, topUnit) : 0);
			int b = (bottomUnit != null ? UnitUtils.parseMeasure(bottom, bottomUnit) : 0);

			return BorderFactory.createEmptyBorder(t, l, b, r);
		}

	}

	/* Adds border to the JPanel */
	private void addBorder(UIContainerBorder border, JPanel panel, ScreenForm uip) {

		// Builds up to three layers: the visible border, optionally titled, an inner margin inside
		// it and an outer margin around it.
		Border b = null;
		Border compB;
		Border inb = null;
		Border outb = null;

		// if border have inner margin
		if (border.isMarginInnerEnabled()) {
			inb = createEmptyBorder(border, true);
		}

		// Any border type other than the four listed falls back to a zero-size empty border, so a
		// title or margins can still appear without a drawn line.
		if (border.getBorderType().equals(UIContainerBorderType.ETCHED)) {
			b = BorderFactory.createEtchedBorder();
		} else if (border.getBorderType().equals(UIContainerBorderType.SOLID)) {
			b = BorderFactory.createLineBorder(Color.darkGray);
		} else if (border.getBorderType().equals(UIContainerBorderType.RAISED)) {
			b = BorderFactory.createRaisedBevelBorder();
		} else if (border.getBorderType().equals(UIContainerBorderType.LOWERED)) {
			b = BorderFactory.createLoweredBevelBorder();
		} else {
			b = BorderFactory.createEmptyBorder();
		}

		// if border have outer margin
		if (border.isMarginOuterEnabled()) {
			outb = createEmptyBorder(border, false);
		}

		// if border have title
		if (border.getLocalizedTitle() != null) {
			String tStr = border.getLocalizedTitle();
			TitledBorder titB = BorderFactory.createTitledBorder(b, tStr);
			String col = border.getColorString();
			if (col != null && col.length() > 0) {
				titB.setTitleColor(Color.decode(col));
			}
			compB = titB;
		} else {
			compB = b;
		}

		// set margins
		if (inb != null) {
			// Nesting order: the inner margin sits inside the line and title, the outer margin
			// outside everything. With both margins the result is Compound(outer, Compound(titled,
			// inner)).
			compB = BorderFactory.createCompoundBorder(compB, inb);
		}
		if (outb != null) {
			compB = BorderFactory.createCompoundBorder(outb, compB);
		}

		panel.setBorder(compB);
	}

	private void addTabs(UIContainer container, JPanel panel, ScreenForm uip) {

		// Each child container becomes a tab page labelled with its localized title. Items that
		// are not containers are skipped, and a container item is cast to Tab, so every container
		// child here must be a Tab.
		JTabbedPane cards = new JTabbedPane();

		panel.setLayout(new BorderLayout());
		VisualItem[] items = container.getItems();

		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof UIContainer) {
				JPanel p = producePanel((UIContainer) items[i], uip);
				cards.addTab(((Tab) items[i]).getLocalizedTitle(), p);
			}
		}
		panel.add(cards, "Center");
	}

	/**
	 * Builds a one-column HtmlLayout table with one row per child Row. Cell i names component i,
	 * and the child panels are added under the same index string; three rows give rows=3 cols=1
	 * and constraints "0", "1" and "2".
	 */
	private void addRows(UIContainer container, JPanel panel, ScreenForm uip) {
		JPanel p;
		ArrayList pans = new ArrayList();
		StringBuffer buff = new StringBuffer();
		VisualItem[] items = container.getItems();
		for (int i = 0; i < items.length; i++) {
			// Every item is cast to Row, so a container whose first item is a Row must contain
			// only Rows.
			Row row = (Row) items[i];
			p = producePanel(row, uip);
			// A row's own alignment becomes horz= and vert= attributes on that row's cell; an
			// absent alignment adds nothing.
			String hfill = "";
			if (row.getHorizontalAlignment() != null) {
				hfill = " horz=" + row.getHorizontalAlignment().toString();
			}
			String vfill = "";
			if (row.getVerticalAlignment() != null) {
				vfill = " vert=" + row.getVerticalAlignment().toString();
			}

			String fill = hfill + vfill;
			buff.append("<tr><td component=" + i + fill + ">");
			pans.add(p);
		}

		// The container's alignment goes into the table tag rather than into any one cell.
		String chalign = null;
		String cvalign = null;
		if (container.getHorizontalAlignment() != null) {
			chalign = container.getHorizontalAlignment().toString();
		}

		if (container.getVerticalAlignment() != null) {
			cvalign = container.getVerticalAlignment().toString();
		}

		if (chalign != null) {
			chalign = " horz=" + chalign;
		} else {
			chalign = "";
		}

		if (cvalign != null) {
			cvalign = " vert=" + cvalign;
		} else {
			cvalign = "";
		}

		String cCellAlign = chalign + cvalign;

		// hgap and vgap are fixed at 2 for every generated table.
		panel.setLayout(new HtmlLayout("<table rows=" + items.length
				+ " cols=1 " + cCellAlign + " hgap=2 vgap=2>"
				+ buff.toString()));

		// Panels are added in list order, so the counter cidx reproduces the indices written into
		// the cell definitions.
		Iterator iter = pans.iterator();
		int cidx = 0;
		while (iter.hasNext()) {
			JPanel item = (JPanel) iter.next();
			panel.add((Component) item, Integer.toString(cidx));
			cidx++;
		}
	}

	/**
	 * Mirror of addRows laid out horizontally: a single table row, opened by the leading <tr>,
	 * with one cell per Column child and cols equal to the child count.
	 */
	private void addCols(UIContainer container, JPanel panel, ScreenForm uip) {
		JPanel p;
		ArrayList pans = new ArrayList();
		StringBuffer buff = new StringBuffer("<tr>");
		VisualItem[] items = container.getItems();
		for (int i = 0; i < items.length; i++) {
			// Every item is cast to Column, so a container whose first item is a Column must
			// contain only Columns.
			Column col = (Column) items[i];
			p = producePanel(col, uip);
			String hfill = "";
			if (col.getHorizontalAlignment() != null) {
				hfill = " horz=" + col.getHorizontalAlignment().toString();
			}
			String vfill = "";
			if (col.getVerticalAlignment() != null) {
				vfill = " vert=" + col.getVerticalAlignment().toString();
			}
			String fill = hfill + vfill;
			buff.append("<td component=" + i + fill + ">");
			pans.add(p);
		}

		String chalign = null;
		String cvalign = null;
		if (container.getHorizontalAlignment() != null) {
			chalign = container.getHorizontalAlignment().toString();
		}

		if (container.getVerticalAlignment() != null) {
			cvalign = container.getVerticalAlignment().toString();
		}

		if (chalign != null) {
			chalign = " horz=" + chalign;
		} else {
			chalign = "";
		}

		if (cvalign != null) {
			cvalign = " vert=" + cvalign;
		} else {
			cvalign = "";
		}

		String cCellAlign = chalign + cvalign;
		panel.setLayout(new HtmlLayout("<table cols=" + items.length + " rows="
				+ 1 + " " + cCellAlign + " hgap=2 vgap=2>" + buff.toString()));

		Iterator iter = pans.iterator();
		int cidx = 0;
		while (iter.hasNext()) {
			JPanel item = (JPanel) iter.next();
			panel.add((Component) item, Integer.toString(cidx));
			cidx++;
		}
	}

	/**
	 * Label use depends only on whether a label definition exists, not on its content.
	 */
	private boolean canHaveLabel(DbFieldComponent component) {
		return (component.getComponentLabel() != null);
	}

	// adds component to tab order (inserted ordered)
	public void addTabOrder(JComponent comp, int tabIndex) {
		if (tabIndex < 0 || comp == null || tabOrder == null)
			return; // no effort to use order
		TOEnvelope newTO = new TOEnvelope(tabIndex, comp);
		// Use insertion
		for (int i = 0; i < tabOrder.size(); i++) {
			TOEnvelope item = (TOEnvelope) tabOrder.get(i);
			if (item.compareTo(newTO) > 0) {
				tabOrder.add(i, newTO);
				return; // success
			}
		}
		// not found proper position up to this point -> append to the end
		tabOrder.add(newTO);
	}

	// include to tab order (at any point of loading form)
	private void includeInTabOrder(JComponent comp, int tabIndex) {
		if (tabIndex < 0 || comp == null)
			return; // no effort to use order
		TOEnvelope newTO = new TOEnvelope(tabIndex, comp);
		// Use insertion
		for (int i = 0; i < tabOrder.size(); i++) {
			TOEnvelope item = (TOEnvelope) tabOrder.get(i);
			if (item.compareTo(newTO) > 0) {
				tabOrder.add(i, newTO);
				return; // success
			}
		}
		// not found proper position up to this point -> append to the end
		tabOrder.add(newTO);
	}

	// builds up ring (tab order from tabOrder list
	private void setupTabOrder(ScreenForm frm) {
		// Walks the sorted list and links each component to the next. RepeatedField components get
		// explicit forward and backward links through setFocusTo and setFocusFrom; other
		// components use setNextFocusableComponent. The first component and the running last one
		// are recorded on the form.
		JComponent prev = null;
		Iterator it = tabOrder.iterator();
		while (it.hasNext()) {
			TOEnvelope item = (TOEnvelope) it.next();
			if (prev != null) {
				if (prev instanceof RepeatedField) {
					((RepeatedField) prev).setFocusTo(item.getComp());
				} else {
					prev.setNextFocusableComponent(item.getComp());
				}
				if (item.getComp() instanceof RepeatedField) {
					((RepeatedField) item.getComp()).setFocusFrom(prev);
				}
			} else {
				frm.setFirstFocusComponent(item.getComp());
			}
			prev = item.getComp();
			frm.setLastFocusComponent(prev);
		}
		// make this ring into tabbing ring
		JComponent cmpFirst = frm.getFirstFocusComponent();
		JComponent cmpLast = frm.getLastFocusComponent();
		if (cmpFirst != null && cmpLast != null) {
			cmpLast.setNextFocusableComponent(cmpFirst);
		}
	}

	/**
	 * Builds a repeated-records field inside a BorderLayout panel and gives it a tab index like
	 * the other fields. It passes true to RepeatedField, where createCompositeComponent passes
	 * false.
	 */
	private JComponent createRepeatComponent(RepeatedForm repeatedForm,
			ScreenForm uip) {
		String fieldId = repeatedForm.getDbFieldId();
		JPanel innerPanel = new JPanel(new BorderLayout());
		String formName = repeatedForm.getFormName();
		String refc = repeatedForm.getReferencedDeskId();
		RepeatedField repTxtFld = new RepeatedField(uip, fieldId, formName, true);
		repTxtFld.setDeskName(refc);
		int tabIndex = ++fieldCount;
		if (repeatedForm.getTabIndex() > 0)
			tabIndex = repeatedForm.getTabIndex();
		includeInTabOrder(repTxtFld, tabIndex);

		//init preview
		FormState stav = RendererStateHolder.getInstance().getState();
		if (stav.getStateId() == FormState.PREVIEW_ID) {
			try {
				Log.deb("fieldId is:" + fieldId);

				Form form = (Form) repeatedForm.getRootContainer();
				String deskId = form.getIdOfDesk();

				DbObjectsHolder dbObjectsHolder = (DbObjectsHolder) SingletonHashMap
						.getInstance().getObject(
								DbObjectsHolder.class.getName());
				Locale usedLocale = (Locale) SingletonHashMap.getInstance()
						.getObject(Locale.class.getName());
				ResourceBundle usedBundle = (ResourceBundle) SingletonHashMap
						.getInstance().getObject(
								ResourceBundle.class.getName());

				DbObject desk = dbObjectsHolder.getDbObject(deskId, null, null);
				DbField dbField = desk.getMember(fieldId);
				String reference = dbField.getRefClass();
				DbObject referencedDesk = dbObjectsHolder.getDbObject(reference,
						null, null);
				FormDescriptor formDescriptor = referencedDesk
						.getFormDescriptor(formName);
				if (formName == null) {
					throw new IllegalStateException("cannot find formame ["
							+ formName + "]");
				}
				Form localizedReferencedForm = (Form) formDescriptor.getForm()
						.getLocalizedClone(usedBundle, usedLocale);

				repTxtFld.buildPreviewRows(1, localizedReferencedForm);
			} catch (Exception e) {
				Log.err(e);
				throw new IllegalStateException(e.getMessage());
			}
		}
		innerPanel.add(repTxtFld, "Center");
		return innerPanel;
	}

	/**
	 * Same construction as createRepeatComponent, except that RepeatedField gets false and the
	 * component definition, and preview errors are prefixed with "[RENDERING COMPOSITE]".
	 */
	private JComponent createCompositeComponent(CompositeForm compositeForm,
			ScreenForm uip) {
		String fieldId = compositeForm.getDbFieldId();
		JPanel innerPanel = new JPanel(new BorderLayout());
		String formName = compositeForm.getFormName();
		String refc = compositeForm.getReferencedDeskId();		
		RepeatedField repTxtFld = new RepeatedField(uip, fieldId, formName, false);
		repTxtFld.setDeskName(refc);
		repTxtFld.setComponent(compositeForm);

		int tabIndex = ++fieldCount;
		if (compositeForm.getTabIndex() > 0)
			tabIndex = compositeForm.getTabIndex();
		includeInTabOrder(repTxtFld, tabIndex);

		// init preview
		FormState stav = RendererStateHolder.getInstance().getState();
		if (stav.getStateId() == FormState.PREVIEW_ID) {
			try {
				Log.deb("fieldId is:" + fieldId);

				Form form = (Form) compositeForm.getRootContainer();
				String deskId = form.getIdOfDesk();

				DbObjectsHolder dbObjectsHolder = (DbObjectsHolder) SingletonHashMap
						.getInstance().getObject(
								DbObjectsHolder.class.getName());
				Locale usedLocale = (Locale) SingletonHashMap.getInstance()
						.getObject(Locale.class.getName());
				ResourceBundle usedBundle = (ResourceBundle) SingletonHashMap
						.getInstance().getObject(
								ResourceBundle.class.getName());

				DbObject desk = dbObjectsHolder.getDbObject(deskId, null, null);
				DbField dbField = desk.getMember(fieldId);
				String reference = dbField.getRefClass();
				DbObject referencedDesk = dbObjectsHolder.getDbObject(reference,null, null);
				FormDescriptor formDescriptor = referencedDesk.getFormDescriptor(formName);
				Form localizedReferencedForm = (Form) formDescriptor.getForm().getLocalizedClone(usedBundle, usedLocale);
				repTxtFld.buildPreviewRows(1, localizedReferencedForm);
			} catch (Exception e) {
				Log.err(e);
				throw new IllegalStateException("[RENDERING COMPOSITE]"+e.getMessage());
			}
		}
		innerPanel.add(repTxtFld, "Center");
		return innerPanel;
	}

	/**
	 * Table-list field sized from the model, or 500 by 128 pixels by default. It never joins the
	 * tab order and gets no preview-dependent wiring.
	 */
	private JComponent createTablistComponent(TableList tabList, ScreenForm uip) {
		String id = tabList.getDbFieldId();
		JPanel innerPanel = new JPanel(new BorderLayout());

		TabListField innerTable = new TabListField(uip, id);
		String refc = tabList.getReferencedDeskId();
		String listFieldName = tabList.getListField();
		innerTable.setListFieldName(listFieldName);
		innerTable.setListName(tabList.getListName());
		innerTable.setDeskName(refc);
		int width = (tabList.getWidth() > 0 ? UnitUtils.parseMeasure(tabList
				.getWidth(), tabList.getWidthUnit()) : 500);
		int height = (tabList.getHeight() > 0 ? UnitUtils.parseMeasure(tabList
				.getHeight(), tabList.getHeightUnit()) : 128);
		Dimension dim = new Dimension(width, height);
		innerTable.setMinimumSize(dim);
		innerTable.setPreferredSize(dim);
		innerPanel.add(innerTable, "Center");
		return innerPanel;
	}

	/**
	 * Pick and clear buttons side by side in a horizontal BoxLayout; only the pick button joins
	 * the tab order and gets the focus scroller.
	 */
	private JComponent createRefButtonComponent(ReferenceButton refButton,ScreenForm uip) {
		String id = refButton.getDbFieldId();
		JButton butt = new JButton(refIcon);
		butt.setMargin(new Insets(0,0,0,0));
		JButton buttRefClean = new JButton(refCleanIcon); 
		buttRefClean.setMargin(new Insets(0,0,0,0));
		
		int tabIndex = ++fieldCount;
		final JPanel refContainer = new JPanel();
		refContainer.setLayout(new BoxLayout(refContainer, BoxLayout.X_AXIS));
		refContainer.add(butt);
		refContainer.add(buttRefClean);
				
		if (refButton.getTabIndex() > 0)
			tabIndex = refButton.getTabIndex();
		includeInTabOrder(butt, tabIndex);
		
		butt.setToolTipText(ResourceBundleHelper.getString(bundle, "ButtonDescRef"));
		buttRefClean.setToolTipText(ResourceBundleHelper.getString(bundle, "ButtonDescRefClear"));
		
		// The panel's preferred size is pinned to the natural size of the two buttons.
		Dimension dim = refContainer.getPreferredSize();
		int width = (refButton.getWidth() > 0 ? UnitUtils.parseMeasure(refButton.getWidth(), refButton.getWidthUnit()) : dim.width);
		int height = (refButton.getHeight() > 0 ? UnitUtils.parseMeasure(refButton.getHeight(), refButton.getHeightUnit()) : dim.height);
		refContainer.setPreferredSize(dim);
		String refClass = refButton.getReferencedDeskId();
		
		// Both actions get the form and the field id, and the pick action also receives the
		// referenced desk id; each action is given its own button.
		RefButtonAction act = new RefButtonAction(refClass, uip, id);
		act.setComponent(refButton);
		act.setRefButton(butt);
		
		RefCleanButtonAction actClean = new RefCleanButtonAction(uip, id);
		actClean.setComponent(refButton);
		actClean.setRefCleanButton(buttRefClean);

		// if offline
		FormState stav = RendererStateHolder.getInstance().getState();
		// Offline editing routes the pick action through offLineEditHandler, which
		// setOffLineEditHandler must have supplied beforehand.
		if (stav.getStateId() == FormState.OFF_LINE_EDIT_ID) {
			if (offLineEditHandler == null) {
				throw new IllegalStateException("offlineEditHandler MUST be set before !");
			}
			act.setOffLineHandler(offLineEditHandler);
		}

		// In preview no action or focus listeners are attached, so clicking the buttons does
		// nothing.
		if (stav.getStateId() != FormState.PREVIEW_ID) {
			butt.addActionListener(act);
			
			buttRefClean.addActionListener(actClean);
			
			butt.addFocusListener(scroller);
		}
		 
		return refContainer;
	}

	/**
	 * Placeholder panel used for spacer items and for fields hidden by missing access. A width or
	 * height of 0 or less becomes 1 pixel, so the cell keeps a size.
	 */
	private JComponent createEmptyComponent(FormComponent component) {
		JPanel emp = new JPanel();
		
		Dimension dim = new Dimension();
		int width = (component.getWidth() > 0 ? UnitUtils.parseMeasure(component.getWidth(), component.getWidthUnit()) : 1);
		int height = (component.getHeight() > 0 ? UnitUtils.parseMeasure(component.getHeight(), component.getHeightUnit()) : 1);
		
		dim.width = width;
		dim.height = height;
		
		emp.setMinimumSize(dim);
		emp.setPreferredSize(dim);
		
		return emp;
	}	


	/**
	 * Field whose value comes from a referenced record. It is shown in the reference color and
	 * never added to the tab order. Unless its predefined representation is TEXT_FIELD it is
	 * disabled, with black disabled text so the value stays readable.
	 */
	private JComponent createRefComponent(InputBox inputComp, ScreenForm uip) {

		String id = inputComp.getDbFieldId();

		JTextField tf = TextFieldFactory.create(environment, inputComp.getFieldType(), inputComp.getFormatPattern(), inputComp.getFormatPatternForInput());
		
		
		String toolTipText ="";
		if (inputComp.getLocalizedFieldHelp() != null) {
			toolTipText = inputComp.getLocalizedFieldHelp();
		}	
		//format example
        String formExample = new GenericFormatter(environment.getBrowser()).getFormatExample(inputComp, environment.getLocale(),bundle);
		// The tooltip combines field help with a format example; with no help text the result
		// starts with "..." followed by the example.
		if (formExample != null) {
			toolTipText = prepareToolTipText(toolTipText, formExample);
		}
		if (toolTipText.length() > 0) tf.setToolTipText(toolTipText);		
		
		
		// The DocumentImpl is the text model for the field id on this form and, outside preview,
		// also the key and focus listener. The guiObject property records the widget on the model.
		DocumentImpl model = new DocumentImpl(uip, id);
		model.putProperty("guiObject", tf);
		model.setFormatter(new GenericFormatter(environment.getBrowser()));

		tf.setBackground(refFieldBgColor);
		if (!inputComp.getFieldPredefinedRepresentation().equals(DbFieldRepresentation.TEXT_FIELD)) {
			tf.setEnabled(false);
			tf.setDisabledTextColor(Color.black);
		}
		
		FormState stav = RendererStateHolder.getInstance().getState();
		if (stav.getStateId() != FormState.PREVIEW_ID) {
			tf.addKeyListener(model);
			tf.addFocusListener(model);
		}
		
		model.setReferece(true);
		model.setComponent(inputComp);
		tf.setDocument(model);

		// Keeps the field's natural height and replaces only the width, which defaults to 128
		// pixels.
		Dimension dim = tf.getPreferredSize();
		int width = (inputComp.getWidth() > 0 ? UnitUtils.parseMeasure(inputComp
				.getWidth(), inputComp.getWidthUnit())
				: 128);
		dim.width = width;
		tf.setMinimumSize(dim);
		tf.setPreferredSize(dim);
		return tf;
	}

	/**
	 * Builds a combo box for the COMBO type, otherwise a scrolling list with single or multiple
	 * selection. Computed selects are disabled with the computed color and skip the tab order;
	 * referenced ones are disabled with the reference color but still join it.
	 */
	private JComponent createSelectComponent(SelectBox select, ScreenForm uip) {

		SelectBoxType type = select.getSelectBoxType();
		String id = select.getDbFieldId();
		boolean multi = select.isMultiselectionEnabled();
		String listName = select.getListName();

		// The counter is consumed before anything decides whether the widget joins the tab order,
		// so computed fields still use up a default index.
		int tabIndex = ++fieldCount;
		if (select.getTabIndex() > 0)
			tabIndex = select.getTabIndex();		
		
		if (type.equals(SelectBoxType.COMBO)) {

			boolean editAble = select.isEditable();
			JComboBox tf = new JComboBox();
			ComboBoxModelImpl model = null;
			// Editable combos get the editable model variant, which outside preview is also
			// registered as the combo's action listener.
			if (editAble) {
				tf.setEditable(true);
				model = new ComboBoxEditableModelImpl(uip, id, new DbListSource(environment), listName);
				model.setComponent(select);
			} else {
				model = new ComboBoxModelImpl(uip, id,
						new DbListSource(environment), listName);
				model.setComponent(select);
			}
			if (select.getLocalizedFieldHelp() != null) {
				tf.setToolTipText(select.getLocalizedFieldHelp());
			}

			if (select.isComputed()) {
				tf.setEnabled(false);
				tf.setBackground(computedFieldBgColor);
			} else { 
				if (select.isReferenced()) {
					tf.setEnabled(false);
					model.setReferece(true);
					tf.setBackground(refFieldBgColor);
				}

				includeInTabOrder(tf, tabIndex);
			}

			model.putProperty("guiObject", tf);
			tf.setModel(model);
			fixComboBoxBehavior(tf);

			FormState stav = RendererStateHolder.getInstance().getState();
			if (stav.getStateId() != FormState.PREVIEW_ID) {
				tf.addFocusListener(scroller);
			}

			Dimension dim = tf.getPreferredSize();
			int width = (select.getWidth() > 0 ? UnitUtils.parseMeasure(select
					.getWidth(), select.getWidthUnit())
					: 128);
			dim.width = width;
			tf.setPreferredSize(dim);
			
			// Outside preview the model becomes the popup listener and, for the editable variant,
			// also the action listener.
			if (stav.getStateId() != FormState.PREVIEW_ID) {
				tf.addPopupMenuListener(model);
				if (model instanceof ComboBoxEditableModelImpl) {
					tf.addActionListener((ComboBoxEditableModelImpl)model);
				}
			}

			return (JComponent) tf;

		} else { //LIST / TWO-ROW LIST
			JList tf = null;
			ListModelImpl model = null;
			// Single selection registers the model as selection listener; the multi-selection
			// branch uses CustomMultiJList and MultiListModelImpl without that registration.
			if (!multi) {
				tf = new JList();
				model = new ListModelImpl(uip, id,
						new DbListSource(environment), listName);
				tf.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				tf.addListSelectionListener(model);
			} else {
				tf = new CustomMultiJList();
				model = new MultiListModelImpl(uip, id,
						new DbListSource(environment), listName);

				tf.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			}

			if (select.getLocalizedFieldHelp() != null) {
				tf.setToolTipText(select.getLocalizedFieldHelp());
			}
			model.setComponent(select);

			if (select.isComputed()) {
				tf.setEnabled(false);
				tf.setBackground(computedFieldBgColor);
			} else {
				if (select.isReferenced()) {
					tf.setEnabled(false);
					tf.setBackground(refFieldBgColor);
				}
				includeInTabOrder(tf, tabIndex);
			}

			model.putProperty("guiObject", tf);
			tf.setModel(model);

			FormState stav = RendererStateHolder.getInstance().getState();
			if (stav.getStateId() != FormState.PREVIEW_ID) {
				tf.addFocusListener(scroller);
			}
			JScrollPane listScrollPane = new JScrollPane(tf);
			listScrollPane
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

			// A row count of 0 means 4 visible rows. The scroll pane keeps its natural height for
			// that row count, and only its width is overridden, 128 by default.
			int rows = select.getRows();
			if (rows == 0) {
				rows = 4;
			}
			
		    tf.setVisibleRowCount(rows);
		    
			Dimension dim = listScrollPane.getPreferredSize();
			dim.width = (select.getWidth() > 0 ? UnitUtils.parseMeasure(select
					.getWidth(), select.getWidthUnit()) : 128);
			
			listScrollPane.setMinimumSize(dim);
			listScrollPane.setPreferredSize(dim);
			
			return (JComponent) listScrollPane;
		}
	}

	/**
	 * Date picker combo whose model carries a formatter. Computed dates are disabled and left out
	 * of the tab order; the referenced status is not checked here.
	 */
	private JComponent createSelectDateComponent(SelectDate selectDate, ScreenForm uip) {
		String id = selectDate.getDbFieldId();
		
		int tabIndex = ++fieldCount;
		if (selectDate.getTabIndex() > 0)
			tabIndex = selectDate.getTabIndex();
		
		DateComboBox dcombo = new DateComboBox(bundle);
		DateComboBoxModelImpl model = new DateComboBoxModelImpl(uip, id);
		model.setFormatter(new GenericFormatter(environment.getBrowser()));
		model.setComponent(selectDate);
		if (selectDate.getLocalizedFieldHelp() != null) {
			dcombo.setToolTipText(selectDate.getLocalizedFieldHelp());
		}

		if (selectDate.isComputed()) {
			dcombo.setEnabled(false);
			dcombo.setBackground(computedFieldBgColor);
		} else {
			includeInTabOrder(dcombo, tabIndex);
		}

		model.putProperty("guiObject", dcombo);
		dcombo.setModel(model);
		fixComboBoxBehavior(dcombo);
		
		FormState stav = RendererStateHolder.getInstance().getState();
		if (stav.getStateId() != FormState.PREVIEW_ID) {
			dcombo.addFocusListener(scroller);
		}
		
		Dimension dim = dcombo.getPreferredSize();
		int width = (selectDate.getWidth() > 0 ? UnitUtils.parseMeasure(
				selectDate.getWidth(), selectDate.getWidthUnit()) : 128);
		dim.width = width;
		
		dcombo.setPreferredSize(dim);
		
		return (JComponent) dcombo;
	}

	/**
	 * The ButtonModelImpl holds the checkbox state and, outside preview, listens for item changes.
	 * Referenced checkboxes are disabled, tinted and flagged on the model, but still join the tab
	 * order.
	 */
	private JComponent createCheckComponent(CheckBox checkBox, ScreenForm uip) {
		String id = checkBox.getDbFieldId();
		JCheckBox tf = new JCheckBox("");
		
		if (checkBox.getLocalizedFieldHelp() != null) {
			tf.setToolTipText(checkBox.getLocalizedFieldHelp());
		}

		int tabIndex = ++fieldCount;
		if (checkBox.getTabIndex() > 0)
			tabIndex = checkBox.getTabIndex();
		
		ButtonModelImpl model = new ButtonModelImpl(uip, id);
		model.setComponent(checkBox);
		
		if (checkBox.isComputed()) {
			tf.setEnabled(false);
			tf.setBackground(computedFieldBgColor);
		} else {
			if (checkBox.isReferenced()) {
				tf.setEnabled(false);
				model.setReferece(true);
				tf.setBackground(refFieldBgColor);
			}
			includeInTabOrder(tf, tabIndex);
		}
		model.putProperty("guiObject", tf);
		tf.setModel(model);

		FormState stav = RendererStateHolder.getInstance().getState();
		if (stav.getStateId() != FormState.PREVIEW_ID) {
			tf.addItemListener(model);
			tf.addFocusListener(scroller);
		}
		return (JComponent) tf;
	}

	/**
	 * One JRadioButton per list value, fetched from the browser by the component's list name, laid
	 * out in a GridLayout and grouped by field id through addRadioButton. A RemoteException while
	 * fetching the values becomes an IllegalStateException.
	 */
	private JComponent createRadioComponent(RadioButtonsBox buttons, ScreenForm uip) {

		// Every button of the group is inserted with this one tab index, in value order.
		int tabIndex = ++fieldCount;
		if (buttons.getTabIndex() > 0)
			tabIndex = buttons.getTabIndex();	
		
		String id = buttons.getDbFieldId();
		List values;
		try {
			values = environment.getBrowser().getListValues(buttons.getListName());
		} catch (RemoteException ex) {
			Log.err(ex);
			throw new IllegalStateException(ex.getMessage());
		}
		int rows, cols;
		//virtual (not config.) grid
		int rowss = buttons.getRows();
		int colss = buttons.getColumns();
		if (rowss == 0) {
			if (colss == 0) {
				rows = values.size();
				cols = 1;
			} else {
				cols = colss;
				if (cols > values.size())
					cols = values.size();
				if (cols == 0)
					cols = 1;
				rows = values.size() / cols;
				rows = rows + ((values.size() % cols) > 0 ? 1 : 0);
			}
		} else {
			rows = rowss;
			if (rows > values.size())
				rows = values.size();
			if (rows == 0)
				rows = 1;
			cols = values.size() / rows;
			cols = cols + ((values.size() % rows > 0) ? 1 : 0);
		}

		
		GridLayout gl = new GridLayout(rows, cols);
		JPanel rbPlace = new JPanel();
		rbPlace.setLayout(gl);		
		Iterator it = values.iterator();
		boolean enabled = true;
		while (it.hasNext()) {
			ListValue lval = (ListValue) it.next();
			// Each button's model carries the list value, while the button text is that value's
			// name.
			PlaantRadioButtonModel rbModel = new PlaantRadioButtonModel(lval
					.getValue());
			JRadioButton rb = new JRadioButton(lval.getName());
			rbModel.putProperty("guiObject", rb);
			if (buttons.getLocalizedFieldHelp() != null) {
				rb.setToolTipText(buttons.getLocalizedFieldHelp());
			}
			
			// Computed buttons disable both widget and model, referenced ones disable only the
			// widget, and only the remaining ones join the tab order.
			if (buttons.isComputed()) {
				rb.setEnabled(false);
				rbModel.setEnabled(false);
				rb.setBackground(computedFieldBgColor);
			} else if (buttons.isReferenced()) {
				rb.setEnabled(false);
				rb.setBackground(refFieldBgColor);
			} else {
				includeInTabOrder(rb, tabIndex);
			}
			rb.setModel(rbModel);
			rbPlace.add(rb);
			FormState stav = RendererStateHolder.getInstance().getState();
			if (stav.getStateId() != FormState.PREVIEW_ID) {
				rb.addFocusListener(scroller);
			}						
			// Buttons for the same field id join one RadioButtons group, within the current
			// container only.
			addRadioButton(rb, id, uip, buttons);
		}
		return rbPlace;
	}

	/**
	 * Binary content field, 500 by 128 pixels unless the model gives a size; it gets no tab order
	 * entry.
	 */
	private JComponent createBinComponent(BinaryContentComponent binComp, ScreenForm uip) {
		String id = binComp.getDbFieldId();
		BinDataField bfield = new BinDataField(uip, id);
		bfield.setComponent(binComp);
		 
		Dimension dim = new Dimension();
		int width = (binComp.getWidth() > 0 ? UnitUtils.parseMeasure(
				binComp.getWidth(), binComp.getWidthUnit()) : 500);
		
		int height = (binComp.getHeight() > 0 ? UnitUtils.parseMeasure(
				binComp.getHeight(), binComp.getHeightUnit()) : 128);
		
		dim.width = width;
		dim.height = height;
		bfield.setMinimumSize(dim);
		bfield.setPreferredSize(dim);		
		return (JComponent) bfield;
	}

	/**
	 * The label text is either the field's localized human name or the label's own localized
	 * title, plus an optional colon. It is wrapped in <html> so that any markup in it is rendered.
	 */
	private JComponent createLabelComponent(DbFieldComponent fieldComponent) {
		DbFieldComponentLabel label = fieldComponent.getComponentLabel();
		String labStr = null;
		Color labelColor = null;
		if (label != null) {

			String color = label.getColorString();
			if (color != null && color.length() > 0) {
				labelColor = Color.decode(color);
			}

			if (label.isTitleFromFieldEnabled()) {
				labStr = label.getLocalizedDbFieldHumanName();
			} else {
				labStr = label.getLocalizedTitle();
			}

			labStr += (label.isColonEnabled() ? ":" : "");
		}

		JLabel lab = new JLabel("<html>"+labStr+"</html>");

		if (labelColor != null) {
			lab.setForeground(labelColor);
		}
		return (JComponent) lab;
	}

	/**
	 * Appends the format example to the help text. Plain help: "Amount" and "1,234.00" give
	 * "Amount...1,234.00". Help containing </html>: the example goes on a new line before the
	 * closing tag, so "<html>Amount</html>" gives "<html>Amount<br>...1,234.00</html>". Any text
	 * after the first </html> is dropped.
	 */
	private String prepareToolTipText(String humanHelp, String formatExample) {
		String retVal; 
		final String htmlEnd = "</html>";
		final String shift = "..."; 
		final String newLine = "<br>";
		int htmlPos = humanHelp.indexOf(htmlEnd);
		if (htmlPos == -1) {
			retVal = humanHelp + shift + formatExample;
		} else {
			retVal = humanHelp.substring(0, htmlPos); //without </html>
			retVal += newLine+shift+formatExample; //newLine = <br>
			retVal += htmlEnd;			
		}
		return retVal;		
	}
	
	/**
	 * Builds a single-line text field unless the model asks for more than one row or the LONGTEXT
	 * type; in that case it builds a wrapped text area in a scroll pane. A row count of 0 counts
	 * as 1.
	 */
	private JComponent createInputComponent(InputBox inputComp, ScreenForm uip) {

		String id = inputComp.getDbFieldId();

		InputBoxType type = inputComp.getInputBoxType();

		int tabIndex = ++fieldCount;
		if (inputComp.getTabIndex() > 0)
			tabIndex = inputComp.getTabIndex();

		int rows = inputComp.getRows();
		int irows = (rows != 0 ? rows : 1);

		// Example: rows 3 of any type give a text area three natural heights tall; rows 0 with
		// LONGTEXT give a text area of one natural height.
		if (irows <= 1 && !type.equals(InputBoxType.LONGTEXT)) {

			JTextField tf = TextFieldFactory.create(environment, inputComp.getFieldType(), inputComp.getFormatPattern(), inputComp.getFormatPatternForInput());
			DocumentImpl model = new DocumentImpl(uip, id);

			// Computed fields become read-only rather than disabled, so their text keeps its
			// normal color and stays selectable; they stay out of the tab order.
			if (inputComp.isComputed()) {
				tf.setEditable(false);
				tf.setBackground(computedFieldBgColor);
			} else { //editable field (maybe referenced)
				includeInTabOrder(tf, tabIndex);
			}

			model.putProperty("guiObject", tf);

			String toolTipText = "";
			if (inputComp.getLocalizedFieldHelp() != null) {
				toolTipText = inputComp.getLocalizedFieldHelp();
			}
			//format example
			String formExample = new GenericFormatter(environment.getBrowser()).getFormatExample(inputComp, environment.getLocale(),bundle);
			if (formExample != null) {
				toolTipText = prepareToolTipText(toolTipText, formExample);
			}
			if (toolTipText.length() > 0) tf.setToolTipText(toolTipText);
			
			
			model.setFormatter(new GenericFormatter(environment.getBrowser()));
			model.setComponent(inputComp);
			tf.setDocument(model);

			FormState stav = RendererStateHolder.getInstance().getState();
			if (stav.getStateId() != FormState.PREVIEW_ID) {
				tf.addFocusListener(model);
				tf.addKeyListener(model);
				tf.addFocusListener(scroller);
			}

			Dimension dim = tf.getPreferredSize();
			int width = (inputComp.getWidth() > 0 ? UnitUtils.parseMeasure(
					inputComp.getWidth(), inputComp.getWidthUnit()) : 128);
			dim.width = width;
			tf.setMinimumSize(dim);
			tf.setPreferredSize(dim);

			return (JComponent) tf;
		} 
		else {
			JTextArea tf = new JTextArea();

			// TAB and Shift+TAB move focus instead of being typed into the area
			HashSet hashSet = new HashSet();
			hashSet.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
			HashSet hashSet1 = new HashSet();
			hashSet1.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
					java.awt.event.InputEvent.SHIFT_MASK));
			tf.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
					hashSet);
			tf.setFocusTraversalKeys(
					KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, hashSet1);						

			if (inputComp.getLocalizedFieldHelp() != null) {
				tf.setToolTipText(inputComp.getLocalizedFieldHelp());
			}

			DocumentImpl model = new DocumentImpl(uip, id);

			if (inputComp.isComputed()) {
				tf.setEditable(false);
				tf.setBackground(computedFieldBgColor);
			} else { //editable field (maybe referenced)
				includeInTabOrder(tf, tabIndex);
			}

			model.putProperty("guiObject", tf);
			model.setFormatter(new GenericFormatter(environment.getBrowser()));
			model.setComponent(inputComp);
			tf.setDocument(model);

			FormState stav = RendererStateHolder.getInstance().getState();
			if (stav.getStateId() != FormState.PREVIEW_ID) {
				tf.addFocusListener(model);
				tf.addFocusListener(scroller);
				tf.addKeyListener(model);
			}

			// Word wrapping combined with an always-visible vertical scroll bar means long text
			// grows downward and never scrolls sideways.
			tf.setLineWrap(true);
			tf.setWrapStyleWord(true);

			JScrollPane areaScrollPane = new JScrollPane(tf);
			areaScrollPane
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

			Dimension dim = areaScrollPane.getPreferredSize();
			int width = (inputComp.getWidth() > 0 ? UnitUtils.parseMeasure(inputComp
					.getWidth(), inputComp.getWidthUnit())
					: 128);
			dim.width = width;
			// The height is the scroll pane's natural height times the row count, so 3 rows over a
			// 24-pixel natural height give 72.
			dim.height = irows * dim.height;
			areaScrollPane.setMinimumSize(dim);
			areaScrollPane.setPreferredSize(dim);

			return (JComponent) areaScrollPane;
		}
	}

	/**
	 * Built like a single-line InputBox, without the reference and multi-row branches.
	 */
	private JComponent createInputUrlComponent(InputUrl inputComp, ScreenForm uip) {

		String id = inputComp.getDbFieldId();
		int tabIndex = ++fieldCount;
		if (inputComp.getTabIndex() > 0) tabIndex = inputComp.getTabIndex();
		
		JTextField tf = TextFieldFactory.create(environment, inputComp.getFieldType(), inputComp.getFormatPattern(), inputComp.getFormatPatternForInput());
		DocumentImpl model = new DocumentImpl(uip, id);

		if (inputComp.isComputed()) {
			tf.setEditable(false);
			tf.setBackground(computedFieldBgColor);
		} else { //editable field (maybe referenced)
			includeInTabOrder(tf, tabIndex);
		}

		model.putProperty("guiObject", tf);

		String toolTipText = "";
		if (inputComp.getLocalizedFieldHelp() != null) {
			toolTipText = inputComp.getLocalizedFieldHelp();
		}
		//format example
		String formExample = new GenericFormatter(environment.getBrowser()).getFormatExample(inputComp, environment.getLocale(),bundle);
		if (formExample != null) {
			toolTipText = prepareToolTipText(toolTipText, formExample);
		}
		if (toolTipText.length() > 0) tf.setToolTipText(toolTipText);		
		
		model.setFormatter(new GenericFormatter(environment.getBrowser()));
		model.setComponent(inputComp);
		tf.setDocument(model);

		FormState stav = RendererStateHolder.getInstance().getState();
		if (stav.getStateId() != FormState.PREVIEW_ID) {
			tf.addFocusListener(model);
			tf.addKeyListener(model);
			tf.addFocusListener(scroller);
		}

		Dimension dim = tf.getPreferredSize();
		int width = (inputComp.getWidth() > 0 ? UnitUtils.parseMeasure(inputComp
				.getWidth(), inputComp.getWidthUnit())
				: 128);
		dim.width = width;
		tf.setMinimumSize(dim);
		tf.setPreferredSize(dim);
		
		return (JComponent) tf;
		
	}
	
	
	
	
	/**
	 * Built like a single-line input, except that no input format pattern is passed to
	 * TextFieldFactory.
	 */
	private JComponent createPasswordComponent(PasswordBox passComp, ScreenForm uip) {

		String id = passComp.getDbFieldId();

		int tabIndex = ++fieldCount;
		if (passComp.getTabIndex() > 0) tabIndex = passComp.getTabIndex();

		JTextField tf = TextFieldFactory.create(environment, passComp.getFieldType(), passComp.getFormatPattern(), null);
		DocumentImpl model = new DocumentImpl(uip, id);

		if (passComp.isComputed()) {
			tf.setEditable(false);
			tf.setBackground(computedFieldBgColor);
		} else { //editable field (maybe referenced)
			includeInTabOrder(tf, tabIndex);
		}

		model.putProperty("guiObject", tf);

		String toolTipText = "";
		if (passComp.getLocalizedFieldHelp() != null) {
			toolTipText = passComp.getLocalizedFieldHelp();
		}
		//format example
		String formExample = new GenericFormatter(environment.getBrowser()).getFormatExample(passComp, environment.getLocale(),bundle);
		if (formExample != null) {
			toolTipText = prepareToolTipText(toolTipText, formExample);
		}
		if (toolTipText.length() > 0) tf.setToolTipText(toolTipText);		
		
		model.setFormatter(new GenericFormatter(environment.getBrowser()));
		model.setComponent(passComp);
		tf.setDocument(model);

		FormState stav = RendererStateHolder.getInstance().getState();
		if (stav.getStateId() != FormState.PREVIEW_ID) {
			tf.addFocusListener(model);
			tf.addKeyListener(model);
			tf.addFocusListener(scroller);
		}

		Dimension dim = tf.getPreferredSize();
		int width = (passComp.getWidth() > 0 ? UnitUtils.parseMeasure(passComp
				.getWidth(), passComp.getWidthUnit())
				: 128);
		dim.width = width;
		tf.setMinimumSize(dim);
		tf.setPreferredSize(dim);		
		return (JComponent) tf;
	}	
	
	/**
	 * Lays out leaf components as a grid of logical cells. Items are grouped by column index in
	 * formMap, each column keeping model order, and the row count is the length of the longest
	 * column. Each logical column takes two table columns, one for a label and one for the field.
	 * Cells are named c1, c2 and so on in creation order, and the widgets are kept in a Hashtable
	 * under those names until HtmlLayout is built from the generated definition.
	 */
	private void addFormItems(UIContainer container, JPanel panel, ScreenForm uip)  {

		// used for creating tabel from containers
		StringBuffer tableDef = new StringBuffer();

		HashMap formMap = new HashMap();
		int numLogicColumns = 0;
		int numLogicRows = 0;
		int numColumns = 0;
		int numRows = 0;
		int cNum = 1;

		Hashtable components = new Hashtable();

		VisualItem[] items = container.getItems(); // get form items nodes

		// we need at first ensure that each item have column index
		// from range <1,...>
		// if it have default 0 or negative number we set
		// default column index which is 1
		// than we add index for each items in form container items into
		// ArrayList which is mapped to column index into HashMap collection
		for (int i = 0; i < items.length; i++) {
			FormComponent fcomp = (FormComponent) items[i];
			int colindex = fcomp.getColumnIndex();
			// A column index of 0 or less counts as column 1.
			if (colindex <= 0) {
				colindex = 1;
			}
			ArrayList column;
			if (formMap.containsKey(new Integer(colindex))) {
				column = (ArrayList) formMap.get(new Integer(colindex));
			} else {
				column = new ArrayList();
				formMap.put(new Integer(colindex), column);
			}
			column.add(new Integer(i));
		}
		
		// itColumns iterates over column indexes
		// We find maximum numLogicRows which will be high
		// of creating table under this formContainer
		// we also count logic columns
		Iterator itColumns = formMap.keySet().iterator();
		// Counts distinct column indexes and finds the longest column; items in columns 1, 1 and 2
		// give 2 logical columns and 2 logical rows.
		while (itColumns.hasNext()) {
			numLogicColumns++;
			Integer columnIndex = (Integer) itColumns.next();
			ArrayList column = (ArrayList)formMap.get(columnIndex);
			if (column.size() > numLogicRows) {
				numLogicRows = column.size();
			}
		}
		// in this build of table 1 logic column has 2 real columns (html table columns)
		// 1 for component label and 1 for component wich we want
		// to show to the client depending on what position of label
		// we specifies (LEFT or TOP)
		numRows = numLogicRows; 
		// Example: 2 logical columns and 3 logical rows give a table with rows=3 and cols=4.
		numColumns = numLogicColumns * 2;
		// accross of all logical rows
		for (int i = 1; i <= numLogicRows; i++) {
			tableDef.append("<tr>");
			// in this cycle we create tableDef for every row
			// of logic table which will be used for building
			// of real html table later
			boolean logicRowCreated = true;

			for (int j = 1; j <= numLogicColumns; j++) {
				
				// column indexes must form a sequence without "holes" ie.1,2,3..
				if (!formMap.containsKey(new Integer(j))) {
					// Indexes must run from 1 to n without gaps. Indexes {1, 3} give two logical
					// columns, so j = 2 is missing and rendering fails with
					// IllegalArgumentException.
					throw new IllegalArgumentException(":Column indexes not in proper sequence (i.e. 1,2,3,...).");
				}
				ArrayList column = (ArrayList) formMap.get(new Integer(j));
				FormComponent oneComp = null;
				
				// Shorter columns leave their lower rows empty; each such position becomes a blank
				// cell spanning both table columns.
				if (i <= column.size()) {
					int itemsNodesIndex = ((Integer) column.get(i-1)).intValue();
					oneComp = (FormComponent) items[itemsNodesIndex];
				} else {
					oneComp = null;
				}
				
				if (oneComp != null) {
					
					// by default we dont't want to use labels
					// until we define it
					boolean indent = oneComp.isIndented();
					VerticalAlignment valign = oneComp.getVerticalAlignment();
					HorizontalAlignment halign = oneComp.getHorizontalAlignment();
					
					String shalign = "";
					if (halign != null) {
						shalign = " horz=" + halign.toString();
					}
					String svalign = "";
					if (valign != null) {
						svalign = " vert=" + valign.toString();
					}

					String cellAlign = svalign + shalign;

					JComponent jcmpl = null;
					GridBagConstraints c = null;
					JPanel topLabelPanel = null;
					boolean useLabel = false;

					// for logical building of HTML table from insert ordered list
					boolean placeLabelTop = true;
					
					FormState stav = RendererStateHolder.getInstance().getState();
					if (oneComp instanceof DbFieldComponent) {
						DbFieldComponent dbFieldComp = (DbFieldComponent) oneComp; // NOPMD

						// Outside preview, a field the user lacks basic access to is replaced by
						// an EmptyComponent with the same layout attributes, so the grid keeps its
						// shape but shows neither label nor data.
						if ((!(dbFieldComp.hasBasicAccess()) && stav.getStateId() != FormState.PREVIEW_ID)) {
	
							EmptyComponent empty = FormsModelFactory.getInstance().createEmptyComponent();
							empty.copyAttributesFromItem(oneComp);
							oneComp = empty;
							useLabel = false;
						} else {
							if (dbFieldComp.getComponentLabel() != null) {
						
								jcmpl = createLabelComponent(dbFieldComp);
								DbFieldComponentLabelPlaceType placeType = dbFieldComp.getComponentLabel().getPlaceType();
								// Labels go on top unless the place type is explicitly LEFT; a
								// null place type keeps top placement.
								if (placeType != null && placeType.equals(DbFieldComponentLabelPlaceType.LEFT)) {
									placeLabelTop = false;
								}
							}						
							useLabel = canHaveLabel(dbFieldComp);
								
						}
					} else {
						useLabel = false;
					}

					String comp;

					// label can be placed either on top or on the left
					// newlogic for left and top oriented labels
					if (useLabel) {
						// Top label: one cell holds a GridBagLayout panel with the label at row 0
						// and the widget at row 1, both anchored west and not stretched. Without
						// indent the cell spans both table columns; with indent an empty cell
						// fills the label column first.
						if (placeLabelTop) {
							// flush, only one cell two rows
							if (indent) {
								tableDef.append("<td>");
							}
							comp = "c" + cNum;
							cNum++;
							tableDef.append("<td").append(cellAlign).append(
									" component=\"" + comp + "\""); // merge
											// with
											// label
											// row
							if (!indent) {
								tableDef.append(" colspan=\"2\"");
							}
							tableDef.append(">");
							// add container for stacked rows
							topLabelPanel = new JPanel();
							topLabelPanel.setLayout(new GridBagLayout());
							c = new GridBagConstraints();
							//We don't want the components stretched
							c.fill = GridBagConstraints.NONE;
							c.gridx = 0;

							c.gridy = 0;
							c.anchor = GridBagConstraints.WEST;
							topLabelPanel.add(jcmpl, c);// no stretch of label
						} else {
							// flush, label and component in two cells
							comp = "c" + cNum;
							cNum++;
							// Left label: the label takes its own name and cell, then the widget
							// takes the next name in the second cell, for example c4 for the label
							// and c5 for the field.
							components.put(comp, jcmpl);
							tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");

							comp = "c" + cNum;
							cNum++;
							tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");
						}
					} else {
						// add component into real html table
						if (indent) {
							tableDef.append("<td>");
						}

						comp = "c" + cNum;
						cNum++;
						tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\"");

						if (!indent) {
							tableDef.append(" colspan=\"2\"");
						}
						tableDef.append(">");
					}

					JComponent jcmp = null;

					// Dispatch on the concrete component type; an InputBox marked as referenced
					// takes the reference branch. Tables, repeated forms and repeated tables come
					// from FormComponentFactory, which gets this renderer and the matching
					// assistant. A type matching no branch leaves jcmp null, so its cell name is
					// written into the layout but no component is registered under it.
					if (oneComp instanceof InputBox) {
						InputBox input = (InputBox) oneComp;
						if (input.isReferenced()) {
							jcmp = createRefComponent(input, uip);
						} else {
							jcmp = createInputComponent(input, uip);
						}						
					} else if (oneComp instanceof PasswordBox) {
						PasswordBox input = (PasswordBox) oneComp;
						jcmp = createPasswordComponent(input, uip);
					}
					else if (oneComp instanceof InputUrl) {
						InputUrl input = (InputUrl) oneComp;
						jcmp = createInputUrlComponent(input, uip);
					} else if (oneComp instanceof SelectBox) {
						SelectBox sbox = (SelectBox) oneComp;
						jcmp = createSelectComponent(sbox, uip);
					} else if (oneComp instanceof SelectDate) {
						// SelectDateTime
						SelectDate sdate = (SelectDate) oneComp;
						jcmp = createSelectDateComponent(sdate, uip);
					} else if (oneComp instanceof Table) {
						Table table = (Table) oneComp;
						jcmp = FormComponentFactory.getInstance(this).createTableComponent(table, uip, deskViewAssistent);
					} else if (oneComp instanceof TableList) {
						TableList tabList = (TableList) oneComp;
						jcmp = createTablistComponent(tabList, uip);
					} else if (oneComp instanceof RepeatedForm) {
						RepeatedForm repForm = (RepeatedForm) oneComp;
						jcmp = FormComponentFactory.getInstance(this).createRepeatComponent(repForm, uip, repeatedRecordAssistent);
					} else if (oneComp instanceof RepeatedTable) {
						RepeatedTable repTable = (RepeatedTable) oneComp;
						jcmp = FormComponentFactory.getInstance(this).createRepeatedTableComponent(repTable, uip, repeatedRecordAssistent);
					} else if (oneComp instanceof CompositeForm) {
						CompositeForm compForm = (CompositeForm) oneComp;
						jcmp = createCompositeComponent(compForm, uip);
					} else if (oneComp instanceof ReferenceButton) {
						ReferenceButton refButton = (ReferenceButton) oneComp;
						jcmp = createRefButtonComponent(refButton, uip);
					} else if (oneComp instanceof CheckBox) {
						CheckBox checkBox = (CheckBox) oneComp;
						jcmp = createCheckComponent(checkBox, uip);
					} else if (oneComp instanceof RadioButtonsBox) {
						RadioButtonsBox radioButtons = (RadioButtonsBox) oneComp;
						jcmp = createRadioComponent(radioButtons, uip);
					} else if (oneComp instanceof BinaryContentComponent) {
						BinaryContentComponent binaryContentComponent = (BinaryContentComponent) oneComp;
						jcmp = createBinComponent(binaryContentComponent, uip);
					} else if (oneComp instanceof Label) {
						Label label = (Label) oneComp;
						// Standalone labels are wrapped in <html> like field labels and may carry
						// a foreground color decoded from their color string.
						jcmp = new JLabel("<html>"+label.getLocalizedTitle()+"</html>");
						if (label.getColorString() != null && label.getColorString().length() > 0) {
						   ((JLabel)jcmp).setForeground(Color.decode(label.getColorString()));
						}
					} else if (oneComp instanceof EmptyComponent) {
						EmptyComponent emptyComponent = (EmptyComponent) oneComp;
						jcmp = createEmptyComponent(emptyComponent);
					}

					// With a top label the label panel takes the widget's place, so the named cell
					// holds label and widget together.
					if (jcmp != null) {
						if (topLabelPanel != null) {
							// stack the component below its label
							c.gridy = 1;
							topLabelPanel.add(jcmp, c);
							jcmp = topLabelPanel;
						}
						components.put(comp, jcmp);
					}
				} else {
					tableDef.append("<td colspan=\"2\">");					
				}
			}
			
			// row is complete
			
		}

		// prepare container manager for table-rendering
		String chalign = null;
		String cvalign = null;
		if (container.getHorizontalAlignment() != null) {
			chalign = container.getHorizontalAlignment().toString();
		}

		if (container.getVerticalAlignment() != null) {
			cvalign = container.getVerticalAlignment().toString();
		}

		if (chalign != null) {
			chalign = " horz=" + chalign;
		} else {
			chalign = "";
		}

		if (cvalign != null) {
			cvalign = " vert=" + cvalign;
		} else {
			cvalign = "";
		}

		String cCellAlign = chalign + cvalign;

		panel.setLayout(new HtmlLayout("<table rows=" + numRows + " cols="
				+ numColumns + " " + cCellAlign + " hgap=2 vgap=2>"
				+ tableDef.toString()));

		// Each key matches a component name written into tableDef, and the component is added
		// under that name; the Hashtable's iteration order is arbitrary.
		Enumeration en = components.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();			
			Component item = (Component) components.get(key);
			panel.add(item, key);
		}

		// Ends radio grouping for this container; a later container starts a new map, so radios
		// with the same field id there form a separate group.
		radioButtons = null;

	}

	// groups radio buttons of one field together
	private void addRadioButton(JRadioButton rb, String id, ScreenForm frm,
			DbFieldComponent cmp) {
		// The first button for a field id creates the RadioButtons group with the form and the
		// component definition, and later buttons join it. The reference flag is applied again
		// from the component on every call.
		if (radioButtons == null) {
			radioButtons = new Hashtable();
		}
		RadioButtons bts;
		if (radioButtons.containsKey(id)) {
			bts = (RadioButtons) radioButtons.get(id);
			bts.add(rb);
		} else {
			bts = new RadioButtons(frm, id);
			bts.setComponent(cmp);
			bts.add(rb);
			radioButtons.put(id, bts);
		}
		bts.setReferece(((RadioButtonsBox) cmp).isReferenced());
	}

	/**
	 * Must be called before produce; only the mediator created during produce reads this key.
	 */
	public void bindMediatorToPrimaryKey(PlaantUniqueKey primaryKey) {
		boudPk = primaryKey;
	}

	/**
	 * Sets a client property that the combo's look-and-feel UI reads to choose how keyboard
	 * navigation behaves; used for both plain combos and date combos.
	 */
	private void fixComboBoxBehavior(JComponent jc) {
		jc.putClientProperty("JComboBox.lightweightKeyboardNavigation",	"Lightweight");
	}
	
	/**
	 * Replaces the environment and loads the client resource bundle for its bundle name and
	 * locale; this is the only place the bundle is set. A missing bundle makes
	 * ResourceBundle.getBundle throw MissingResourceException.
	 */
	public void setEnvironment(Environment environment) {
		this.environment = environment;	
    	this.bundle = ResourceBundle.getBundle(environment.getClientBundleName(), environment.getLocale());
	}

	public RepeatedRecordAssistent getRepeatedRecordAssistent() {
		return repeatedRecordAssistent;
	}

	public void setRepeatedRecordAssistent(
			RepeatedRecordAssistent repeatedRecordAssistent) {
		this.repeatedRecordAssistent = repeatedRecordAssistent;
	}

	public DeskViewAssistent getDeskViewAssistent() {
		return deskViewAssistent;
	}

	public void setDeskViewAssistent(DeskViewAssistent deskViewAssistent) {
		this.deskViewAssistent = deskViewAssistent;
	}

	/**
	 * Current value of the default tab index counter. Setting it to 10, for example, gives the
	 * next field without an explicit tab index the index 11.
	 */
	public int getFieldCount() {
		return fieldCount;
	}

	public void setFieldCount(int fcount) {
		fieldCount = fcount;
	}

}
