/*
 * Shows a modal dialog that edits one filter rule for a metadata object and, on OK, writes that
 * rule into a filter. The constructor seeds the shared fields fCol, fCriterium and fValue from the
 * filter's last rule or from the first sort-enabled column, then builds the editing row.
 * buildContentPanel rebuilds that row whenever the column changes, and RuleAction listeners push
 * control changes back into the shared fields and addTo. EnableButtons keeps the OK button and the
 * value field in step. After the dialog hides, callers read isOK and isMore, then getFilter and
 * getResultSetMaxSize; only OK runs PrepareFilter.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterCriterium;
import com.ixnovia.plaant.metadata.FilterHelper;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.forms.DbListSource;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.plaant.ui.formatter.FormattingException;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.util.Log;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SimpleFilter extends javax.swing.JDialog {

	/**
	 * Outcome flags for the caller: OK sets isOK, More sets isMore, and Cancel or closing the
	 * window clears both.
	 */
	public boolean isOK = false;
	public boolean isMore = false;
	
	/**
	 * Source of the existing filter, the column list and the default result-set size; never
	 * replaced after construction.
	 */
	MetadataImpl fOriginalMetadata;
	/**
	 * Starts as the metadata's own filter object when it has one, so with addTo set the new rule
	 * is appended to that same object; PrepareFilter replaces it with a new Filter otherwise.
	 */
	Filter fFilter;
	
	/**
	 * Maps a list name to its fetched ListSourceItem array; created lazily by getValueCombo.
	 */
	Hashtable fListCache;
	
	/**
	 * The rule being edited; fCriterium is an index into Filter.CRIT_NAMES_ID, and fValue is the
	 * parsed value or null.
	 */
	Column fCol;
	byte fCriterium;
	Object fValue;
	String deskName;
	
	JTextField fValueField;
	JTextField fRsMaxSize;
	JComboBox fValueCombo;
    JCheckBox fValueCheck;
	JComboBox fCrit;
	JButton fCancel;
	JButton fOK;
	JButton fMore;
	JButton fChooseColumn;
	JCheckBox fAddToCurrentFilter;
	/**
	 * Toggled by the checkbox's action events; tells PrepareFilter whether to keep the existing
	 * rules.
	 */
	boolean addTo;
	
	Formatter formatter = new GenericFormatter(Environment.get().getBrowser());
	
	JPanel fContentPanel;

	Frame	parent;
	boolean fIsListVal;
	
	private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

	/**
	 * Routes all three document events to change(), which does nothing here; buildContentPanel
	 * overrides it.
	 */
	class DocChanger implements DocumentListener{
		public void insertUpdate (DocumentEvent e) {
			change();
		}
		public void removeUpdate(DocumentEvent e) {
			change();
		}
		public void changedUpdate(DocumentEvent e) {
			change();
		}
		public void change() {
		}
	}
	
	public SimpleFilter(Frame parent, MetadataImpl mtd, String deskName) {
		super(parent, true);
		this.parent = parent;
		this.deskName = deskName;
		setTitle(ResourceBundleHelper.getString(bundle, "Filter"));
		setResizable(false);

		fOriginalMetadata = mtd;
		fFilter = mtd.getFilter() == null ? new Filter() : mtd.getFilter();
		
		fCol = null;
		// The last existing rule wins; with no rules, the first sort-enabled column gets criterion
		// 1 and no value. If no column is sort-enabled, fCol stays null and fCriterium keeps its
		// default of 0.
		int rulesCount = fFilter.getRulesCount();
		if (rulesCount > 0) {
			fCol = fFilter.getRule(rulesCount-1).getColumn();
			fCriterium = fFilter.getRule(rulesCount-1).getCriterium();
			fValue = fFilter.getRule(rulesCount-1).getValue();
		} else if (rulesCount == 0) {
			Columns cols = fOriginalMetadata.getColumns();
			for (int i = 0; i < cols.getColumnCount(); i++) {
				if (cols.getColumn(i).getDbField().isSortEnabled()) {
					fCol = cols.getColumn(i);
					fCriterium = 1;
					fValue = null;
					break;
				}
			}
		}

		getContentPane().setLayout(new BorderLayout(0,0));
		
		fContentPanel = new JPanel();
		fContentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		fContentPanel.setLayout(new GridBagLayout());
		// Must run before EnableButtons at the end, because it sets fIsListVal and creates
		// fValueField.
		buildContentPanel();
		
		fCancel = new javax.swing.JButton();
		fCancel.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
		fCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
		
		fOK = new javax.swing.JButton();
		fOK.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonOK")));
		fOK.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonOK")));

		fOK.setEnabled(false);
		
		fMore = new javax.swing.JButton(ResourceBundleHelper.getString(bundle, "More"));

		JPanel buttonBar = new JPanel();
		buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
		buttonBar.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		
		buttonBar.add(fMore);
		buttonBar.add(Box.createHorizontalGlue());
		buttonBar.add(fCancel);
		buttonBar.add(Box.createRigidArea(new Dimension(10,0)));
		buttonBar.add(fOK);
		
		getContentPane().add(fContentPanel, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
		
		// Overrides the disabled state set above: OK becomes enabled as soon as a column is known.
		EnableButtons();
		
		pack();
				
		setLocationRelativeTo(parent);
		
		// Listeners are attached only after layout; SymAction dispatches all three buttons.
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		SymAction aSymAction = new SymAction();
		fOK.addActionListener(aSymAction);
		fCancel.addActionListener(aSymAction);
		fMore.addActionListener(aSymAction);
	}

	/**
	 * OK depends only on a column being chosen; the text in the value field is not checked here.
	 */
	private void EnableButtons() {
		if (fIsListVal)
			fOK.setEnabled(fCol != null);
		else {
			// criteria 15 and 16 need no value
			boolean isValNeed = fCriterium != 15
								&& fCriterium != 16;
			if (fValueField != null)
				fValueField.setEnabled(isValNeed);
			fOK.setEnabled(fCol != null);
		}
	}
	
	/**
	 * Closing the window counts as Cancel.
	 */
	class SymWindow extends java.awt.event.WindowAdapter
	{
		
		public void windowClosing(java.awt.event.WindowEvent event){
			Object object = event.getSource();
			
			if (object == SimpleFilter.this)
				doCancel();
		}
	}

	class SymAction implements java.awt.event.ActionListener
	{
		
		public void actionPerformed(java.awt.event.ActionEvent event){
			Object object = event.getSource();
			
			if (object == fOK)
				doOK();
			else if (object == fCancel)
				doCancel();
			else if (object == fMore)
				doMore();
		}
	}

	/**
	 * The typed text is parsed once more only if the field belongs to the current panel and is
	 * enabled. A field left over from an earlier build, whose row was replaced by a combo or
	 * checkbox, has been removed from the panel and fails the parent check. If parsing fails, an
	 * error is shown and fValue keeps its previous value.
	 */
	void doOK() {
		if (fValueField != null && fValueField.getParent() == fContentPanel && fValueField.isEnabled())
			doSetValue(fValueField.getText());
		isOK = true;
		isMore = false;
		
		PrepareFilter();
		
		setVisible(false);
	}
	
	void doCancel() {
		isOK = false;
		isMore = false;
		
		setVisible(false);
	}
	
	void doMore() {
		isOK = false;
		isMore = true;
		
		setVisible(false);
	}

	/**
	 * A column without sorting enabled is rejected with a warning, and the current column,
	 * criterion and value stay as they were.
	 */
	void doChooseColumn() {
		ColumnChooserDialog dialog = new ColumnChooserDialog(this, deskName);
		dialog.show();
		if (dialog.isOK) {
			
			Column col = dialog.getChoosenColumn();
			if (!col.getDbField().isSortEnabled()) {
				MessageDialog.warning(ResourceBundleHelper.getString(bundle, "Msg0022"), LayerManagerController.getLayerManagerController(null).getMainFrame());
				return;
			}
			fCol = col;
			// The old value is dropped because it may not fit the new column's type. fCriterium is
			// kept only if it is in the new column's criteria list; otherwise buildContentPanel
			// sets it to the list's first entry.
			fValue = null;
			
			buildContentPanel();
			
			// The rebuilt row may need a different size.
			pack();
			
			EnableButtons();
		}
	}
	
	/**
	 * When addTo is off, only the includes list carries over into the new filter; in both cases
	 * the rule is appended with AND_OP.
	 */
	void PrepareFilter() {
		if (!addTo) {
			// Delete all rules.
			Object incl = fFilter.getIncludes();
			fFilter = new Filter();
			if (incl != null)
				fFilter.setIncludes((List)incl);
		}
		
		fFilter.addRule(new FilterRule(Filter.AND_OP, 0, 
			fCol, fCriterium, fValue, 0, false, false));
	}

	public Filter getFilter() {
		return fFilter;
	}
	
	/**
	 * Any failure to parse the text, such as "abc" or an empty field, is logged and falls back to
	 * the metadata's own size.
	 */
	public int getResultSetMaxSize() {
		try {
			return Integer.valueOf(fRsMaxSize.getText());
		} catch (Exception ex) {
			Log.err(ex);
			return fOriginalMetadata.getResultSetMaxSize();
		}
	}

    /**
     * Parses the text against the column's field type and the current locale; fCol must be
     * non-null here.
     */
    protected void doSetValue(String val) {

    	try {
			fValue = FilterHelper.parseFilterString(val, fCol.getDbField(), Environment.get().getLocale(), bundle, formatter);
    	} catch (FormattingException e) {
    		MessageDialog.error(e.getMessage(), this.parent);
		}

	    EnableButtons();
    }

    /**
     * Looks up the item's id in CRIT_NAMES_ID starting at index 1, so code 0 is never chosen; if
     * the id equals CRIT_NAMES_ID[3], fCriterium becomes 3. With no match, fCriterium is
     * unchanged.
     */
    protected void doSetCriterium(Object aCrit) {

    	if (aCrit instanceof FilterCriterium) {

    		for (int j = 1; j < Filter.CRIT_NAMES_ID.length; j++) {

    			if (Filter.CRIT_NAMES_ID[j].equals(((FilterCriterium)aCrit).getId())) {
					fCriterium = (byte)j;
					break;
    			}
    		}
    	}
		EnableButtons();
	}


	/**
	 * One instance is shared by every control of a single build and dispatches on the event's
	 * source type and action command.
	 */
	class RuleAction implements java.awt.event.ActionListener,
								  java.awt.event.FocusListener, 
								  java.awt.event.ItemListener
	{
		
		public void actionPerformed(java.awt.event.ActionEvent event){
			
			if (event.getSource() instanceof JButton) {
				JButton butt = (JButton)event.getSource();
				if (butt.getActionCommand().equals("selcol"))
					doChooseColumn();
			}
			else if (event.getSource() instanceof JCheckBox) {
				// Flipping rather than reading the box works because the box starts from addTo,
				// and setSelected fires no action event.
				addTo = !addTo;
			}
		}
		
		public void focusGained(java.awt.event.FocusEvent e) {}

		public void focusLost(java.awt.event.FocusEvent e) {
			// Temporary focus loss, for example to another window, is ignored, and with no column
			// there is no type to parse against.
			if (e.isTemporary() || fCol == null)
				return;
			doSetValue(((JTextField)e.getSource()).getText());
		}
		
		public void itemStateChanged(java.awt.event.ItemEvent evt) {
			if (evt.getSource() instanceof JComboBox) {
				// A selection change also fires DESELECTED for the old item; only SELECTED is
				// handled, so each change is processed once.
				if (evt.getStateChange() != java.awt.event.ItemEvent.SELECTED) 
					return;

				JComboBox combo = (JComboBox)evt.getSource();
				if (combo.getActionCommand().equals("crit")) {
					doSetCriterium(combo.getSelectedItem());
				}
				if (combo.getActionCommand().equals("val")) {
					// The list entry's database value goes through the same parser as typed text.
					doSetValue(((ListValue)combo.getSelectedItem()).getDbValue());
				}
				
			} else if (evt.getSource() instanceof JCheckBox) {
				JCheckBox chck = (JCheckBox)evt.getSource();
				// Stores 1 or 0 directly without parsing; the build step tests for "1" when it
				// preselects the box.
				BigDecimal res = new BigDecimal(chck.isSelected() ? "1" : "0");
			    fValue = res;
			    EnableButtons();
			}
		}
	
	}

	
	/**
	 * Removes every component and rebuilds the header, the rule row, the add-to checkbox and the
	 * size field, using GridBag REMAINDER to end each row.
	 */
	protected void buildContentPanel() {
		
		fContentPanel.removeAll();

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;

		RuleAction action = new RuleAction();

		// Row_0 - Header
		JLabel lab =  new JLabel(ResourceBundleHelper.getString(bundle, "SelectRowsForFilter"));
		c.gridwidth = GridBagConstraints.REMAINDER;
		fContentPanel.add(lab, c);
		fContentPanel.add(Box.createRigidArea(new Dimension(0,8)), c);

		// Row_1 - Columns Header
		c.gridwidth = 1;

		lab = new JLabel(ResourceBundleHelper.getString(bundle, "Column"));
		fContentPanel.add(lab, c);
		fContentPanel.add(Box.createRigidArea(new Dimension(10,0)), c);
		
		lab = new JLabel(ResourceBundleHelper.getString(bundle, "Condition"));
		fContentPanel.add(lab, c);
		fContentPanel.add(Box.createRigidArea(new Dimension(10,0)), c);
		
		// A fixed preferred width of 200 keeps the value column wide even though its label is
		// short.
		lab = new JLabel(ResourceBundleHelper.getString(bundle, "Value")) {
			public Dimension getPreferredSize() {
				Dimension dim = super.getPreferredSize();
				dim.width = 200;
				return dim;
			} 
		};
		c.gridwidth = GridBagConstraints.REMAINDER;
		fContentPanel.add(lab, c);
	
		// Row_2 - Data of the rule
		fIsListVal = false;
		if (fCol != null)
			fIsListVal = fCol.getDbField().isListType();
	
		c.gridwidth = 1;

		fChooseColumn = new JButton(fCol != null ? fCol.getDbField().toString() : ResourceBundleHelper.getString(bundle, "Select"));
		fChooseColumn.setActionCommand("selcol");
		fChooseColumn.addActionListener(action);
		fChooseColumn.setHorizontalAlignment(SwingConstants.LEFT);
		fChooseColumn.setMargin(new Insets(0,0,0,0));

		fContentPanel.add(fChooseColumn, c);
		fContentPanel.add(Box.createRigidArea(new Dimension(10,0)), c);
		
		fCrit = new javax.swing.JComboBox();
		
		// List columns are checked first, so they use LIST_CRITERIA even if the field also counts
		// as boolean or numeric; with no column, all criteria are offered.
		int[] critarray = null;
		if (fIsListVal)
        	critarray = Filter.LIST_CRITERIA;
		else if (fCol == null)
			critarray = Filter.ALL_CRITERIA;
		else if (fCol.getDbField().isBooleanType())
			critarray = Filter.BOOLEAN_CRITERIA;
		else if (fCol.getDbField().isNumericType())
			critarray = Filter.NUMBER_CRITERIA;
		else if (fCol.getDbField().isTimestampType())
			critarray = Filter.DATE_TIME_CRITERIA;
		else
			critarray = Filter.ALL_CRITERIA;

		boolean critFound = false;
        for (int j = 0; j < critarray.length; j++) {
            
        	// CRIT_NAMES_ID and CRIT_NAMES are both indexed by the criterion code: one supplies
        	// the item id, the other the bundle key for its label.
        	FilterCriterium fc = new FilterCriterium(Filter.CRIT_NAMES_ID[critarray[j]], ResourceBundleHelper.getString(bundle,Filter.CRIT_NAMES[critarray[j]]));
			fCrit.addItem(fc);
			// The selection is made before the item listener is attached at the end, so building
			// the combo does not call doSetCriterium.
			if (fCriterium == critarray[j]) {
				fCrit.setSelectedItem(fc);
				critFound = true;
			}

		}
		// The combo shows its first entry when the current code is not in the list.
		if (!critFound)
			fCriterium = (byte) critarray[0];

		fCrit.setActionCommand("crit");
		fCrit.addItemListener(action);

		fContentPanel.add(fCrit, c);
		fContentPanel.add(Box.createRigidArea(new Dimension(10,0)), c);
		
		c.gridwidth = GridBagConstraints.REMAINDER;

		//create text fields instead of formatted controls
		String strVal = null;
		// Only text-field and date-combo representations get a formatted starting text; other
		// columns start with an empty field.
		if (fCol != null && (fCol.getDbField().getRepresentation().equals(DbFieldRepresentation.TEXT_FIELD) || fCol.getDbField().getRepresentation().equals(DbFieldRepresentation.COMBO_DATE)))
			strVal = FilterHelper.formatFilterValue(fValue, fCol.getDbField(), Environment.get().getLocale(), formatter);

		// For an array value, only its first element is used to preselect a combo or checkbox; {a,
		// b} preselects a. An empty array is left as is.
		Object val = fValue;
		if (fValue instanceof Object[] && ((Object[]) fValue).length > 0)
			val = ((Object[]) fValue)[0];
		if (fIsListVal || (fCol != null && fCol.getDbField().isStateMachineType())) {
			fValueCombo = getValueCombo(fCol, val);
			fValueCombo.setActionCommand("val");
			fValueCombo.addItemListener(action);
			fContentPanel.add(fValueCombo, c);
			
		} else{
			if (fCol != null && fCol.getDbField().getType().equals(DbFieldType.BOOLEAN_TYPE)){
				fValueCheck = new JCheckBox();
				if(val != null && val.toString().equals("1"))
					fValueCheck.setSelected(true);
				fValueCheck.addItemListener(action);
				fContentPanel.add(fValueCheck, c);
			}
			else {
			
				fValueField = new JTextField();
				fValueField.setText(strVal);
				fValueField.setActionCommand("val");
				fValueField.addFocusListener(action);
	
				// Re-runs EnableButtons on every edit of the text.
				DocChanger changer = new DocChanger() {
					public void change() {
						EnableButtons();
					}
				};
				
				fValueField.getDocument().addDocumentListener(changer);

				fContentPanel.add(fValueField, c);
			}
		}
		
		fContentPanel.add(Box.createRigidArea(new Dimension(0,8)), c);
		fAddToCurrentFilter = new JCheckBox(ResourceBundleHelper.getString(bundle, "SearchInSelection"));
		fAddToCurrentFilter.setSelected(addTo);
		fAddToCurrentFilter.addActionListener(action);

		fContentPanel.add(fAddToCurrentFilter, c);
		
		JLabel lblRsMaxSize = new JLabel(ResourceBundleHelper.getString(bundle, "ResultSetMaxSize"));
		// Starts from the metadata's size and is read only by getResultSetMaxSize.
		fRsMaxSize = new JTextField(String.valueOf(fOriginalMetadata.getResultSetMaxSize()), 7);
		fContentPanel.add(lblRsMaxSize);
		fContentPanel.add(fRsMaxSize);
		
	}

    /**
     * Returns an empty combo when the field, its list name or the fetched list is null; otherwise
     * preselects the entry equal to val.
     */
    protected JComboBox getValueCombo(Column col, Object val) {
    	DbField fld = col.getDbField();
    	
    	if (fld == null)
    		return new JComboBox();
    	
    	String lname = fld.getListName();
    	
    	if (lname == null)
    		return new JComboBox();
    	
    	ListSourceItem[] list;

    	if (fListCache == null) 
    		fListCache = new Hashtable();

    	if (fListCache.containsKey(lname))
    		list = (ListSourceItem[])fListCache.get(lname);
    	else {
    		ListSource ls = new DbListSource(Environment.get());
    		list = ls.getList(lname);
    		// Null results are cached too, so a list that could not be loaded is not fetched again
    		// while this dialog lives.
    		fListCache.put(lname, list);
    	}
    	if (list == null)
    		return new JComboBox();

    	JComboBox combo = new JComboBox();
    	for (int j = 0; j < list.length; j++)
    		combo.addItem(list[j]);
    	
    	boolean set = false;
    	for (int i = 0; i < combo.getItemCount(); i++) {
    		if (((ListValue)(combo.getItemAt(i))).equals(val)) {
    			combo.setSelectedIndex(i);
    			set = true;
    			break;
    		}
    		
    	}
    	// Needed because adding the first item selects it; with no match, nothing is shown as
    	// selected.
    	if (!set)
        	combo.setSelectedIndex(-1);
    	
    	return combo;
    }

}
