/*
 * Builds a Swing editor for the filter rules of the metadata held by a MetadataDialog, along with
 * a result-set size field and a simple-mode switch that is kept in the user preferences.
 * addRulePanels does all the drawing: it throws away every rule row and rebuilds one row per rule
 * from the current Filter, wiring each control to a RuleAction bound to that rule's index.
 * RuleAction reads the action command of the event source and calls one of the do* methods, which
 * change the FilterRule in the metadata and then call touchMetadataViewName on the dialog. Every
 * change that adds, removes, reorders or re-columns rules calls addRulePanels again, so the
 * indices held by RuleAction stay aligned with the rule list.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.metadata.AggregatedConditionColumn;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterCriterium;
import com.ixnovia.plaant.metadata.FilterHelper;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.forms.DbListSource;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.plaant.ui.formatter.FormattingException;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FilterPanel extends JPanel {
	/**
	 * Action commands set on the per-rule controls; RuleAction compares the source's command
	 * against them to pick the operation. EDIT_CMD is set on the edit button, but that button is
	 * handled by its own listener instead.
	 */
	public static final String DELETE_CMD = "delete";
	public static final String EDIT_CMD = "edit";
	public static final String UP_CMD = "up";
	public static final String DOWN_CMD = "down";
	public static final String PLUS_LEFT_PARTH_CMD = "plusLeftParth";
	public static final String MINUS_LEFT_PARTH_CMD = "minusLeftParth";
	public static final String PLUS_RIGHT_PARTH_CMD = "plusRightParth";
	public static final String MINUS_RIGHT_PARTH_CMD = "minusRightParth";
	public static final String SELECT_COLUMN_CMD = "selcol";
	public static final String OPERATOR_CMD = "op";
	public static final String CRITERIUM_CMD = "crit";
	public static final String VALUE_CMD = "val";
	public static final String INTERACTIVE_CMD = "interactive";
	public static final String IGNORE_UPPERCASE_CMD = "ignoreUppercase";
	/**
	 * Owner of the metadata being edited; every read and write of the filter, its rules and the
	 * result-set size goes through it, so the panel keeps no copy of the rules.
	 */
	private final MetadataDialog metadataDialog;

	JButton fAddFilterButton;
	JButton removeFilterButton;

	JTextField fRsMaxSize;

	/**
	 * Read by addRulePanels on each rebuild to decide which controls to show; toggling it stores
	 * the preference and rebuilds the rows.
	 */
	JCheckBox simpleMode;

	/**
	 * Vertical box holding one panel per rule, or the empty-state panel, cleared and refilled on
	 * every rebuild.
	 */
	JPanel fPanelContainer;

	/**
	 * Shared by addRulePanels, which formats stored values for display, and doSetValue, which
	 * parses typed text back into values.
	 */
	Formatter formatter;

	/**
	 * Parent frame
	 */

	Frame parent;

	/**
	 * The cache for lists 
	 */    
	Hashtable fListCache;
	
	/**
	 * Client resource bundle for the environment's locale; every label, tooltip and message key
	 * used in the panel is looked up here.
	 */
	private ResourceBundle bundle;

	/**
	 * The method loads simple mode flag from User Environment storage
	 *
	 * @return <code>boolean</code> value of flag
	 */
	private static boolean loadSimpleMode() {

		// Defaults to false: a missing preference, any value other than the exact string "true",
		// or an exception while reading all leave simple mode off.
		boolean retval = false;

		try {
			String ss = Environment.get().getPrefs().getString(
					"filter.simplemode", null);
			if ("true".equals(ss)) {
				retval = true;
			}
		} catch (Exception ex) {
			Log.err("Error retrieving the settings : " + ex);
		}

		return retval;
	}

	/**
	 * The method stores the simple mode flag into User Environment
	 *
	 */
	private static void storeSimpleMode(boolean sm) {

		try {
			// Written as "true" or "false" so that loadSimpleMode, which only accepts "true",
			// reads it back; a failure is logged and the toggle still applies for this session.
			Environment.get().getPrefs().setString("filter.simplemode",
					sm ? "true" : "false", null);
		} catch (Exception ex) {
			Log.err("Error storing the settings : " + ex);
		}
	}


	public FilterPanel(MetadataDialog metadataDialog) {
		// The formatter and bundle are set up first because the addRulePanels call further down
		// uses both.
		formatter = new GenericFormatter(Environment.get().getBrowser());
		bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
		this.metadataDialog = metadataDialog;
		setLayout(new BorderLayout(0, 0));

		// simpleMode must exist before the first addRulePanels call, which reads its state; its
		// initial state comes from the stored preference.
		simpleMode = new JCheckBox(ResourceBundleHelper.getString(bundle, "SimpleMode"));
		simpleMode.setSelected(loadSimpleMode());

		simpleMode.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				storeSimpleMode(simpleMode.isSelected());
				// Rebuild so every row picks up the new set of visible controls.
				addRulePanels();
			}
		});

		fPanelContainer = new JPanel();
		fPanelContainer.setLayout(new BoxLayout(fPanelContainer, BoxLayout.Y_AXIS));
		fPanelContainer.setAlignmentX(0.0f);
		JScrollPane scroll = new JScrollPane(fPanelContainer);
		scroll.setBorder(BorderFactory
				.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4),
				BorderFactory.createLoweredBevelBorder())
				);
		add(scroll, BorderLayout.CENTER);
		// First rendering of the rules; it depends on fPanelContainer and simpleMode, which are
		// both created above.
		addRulePanels();

		// add rsMaxSize
		JLabel lblRsMaxSize = new JLabel(ResourceBundleHelper.getString(bundle, "ResultSetMaxSize"));

		fRsMaxSize = new JTextField(String.valueOf(metadataDialog.getMetadata().getResultSetMaxSize()), 7);
		fRsMaxSize.setMaximumSize(new Dimension(100, fRsMaxSize
				.getPreferredSize().height));
		fRsMaxSize.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				try {
					// Parsed only when focus leaves the field. Non-numeric or empty text makes
					// Integer.valueOf throw; the exception is logged and the stored size stays
					// unchanged while the field keeps the rejected text.
					metadataDialog.getMetadata().setResultSetMaxSize(Integer.valueOf(fRsMaxSize.getText()).intValue());
					metadataDialog.touchMetadataViewName();
				} catch (Exception ex) {
					Log.err(ex);
				}

			}

		});

		// The same factory makes the empty-state button in addRulePanels, so both add buttons
		// behave alike.
		fAddFilterButton = createAddButton();
		removeFilterButton = new JButton(ImageLoader.get("filter_remove16.gif"));
		removeFilterButton.setMargin(new Insets(0, 0, 0, 0));
		removeFilterButton.setToolTipText(ResourceBundleHelper.getString(bundle, "RemoveAllActivity"));
		removeFilterButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				doRemoveAllRules();
			}

		});

		// Bottom bar: add and remove buttons on the left, with glue pushing the size field and the
		// simple-mode box to the right edge.
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		buttonPane.add(fAddFilterButton);
		buttonPane.add(Box.createRigidArea(new Dimension(4, 0)));
		buttonPane.add(removeFilterButton);
		buttonPane.add(Box.createGlue());
		buttonPane.add(lblRsMaxSize);
		buttonPane.add(Box.createRigidArea(new Dimension(2, 0)));
		buttonPane.add(fRsMaxSize);
		buttonPane.add(Box.createRigidArea(new Dimension(8, 0)));
		buttonPane.add(simpleMode);
		add(buttonPane, BorderLayout.SOUTH);
	}

	/**
	 * A click with Ctrl held makes doAddFilterRule open the aggregated-condition dialog instead of
	 * the column chooser; a plain click adds an ordinary column rule.
	 */
	private JButton createAddButton() {
		JButton butt = new JButton(ImageLoader.get("general/Add16.gif"));
		butt.setMargin(new Insets(0, 0, 0, 0));
		butt.setToolTipText(ResourceBundleHelper.getString(bundle, "AddCrit"));
		butt.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				// with Ctrl held an aggregated condition is added
				doAddFilterRule((event.getModifiers() & ActionEvent.CTRL_MASK) > 0);

			}
		});
		return butt;
	}

	/**
	 * Listener for one rule row. fIdx is the rule's position when the row was built, and it stays
	 * valid because every structural change rebuilds all rows. The two labels are the row's live
	 * parenthesis displays, and their text length is the parenthesis count written to the rule.
	 */
	class RuleAction implements ActionListener, FocusListener, ItemListener {

		int fIdx;
		JLabel leftParth;
		JLabel rightParth;

		public RuleAction(int ruleIdx, JLabel leftParth, JLabel rightParth) {
			fIdx = ruleIdx;
			this.leftParth = leftParth;
			this.rightParth = rightParth;
		}

		public void actionPerformed(ActionEvent event) {
			if (event.getSource() instanceof AbstractButton) {
				AbstractButton butt = (AbstractButton) event.getSource();
				if (butt.getActionCommand().equals(DELETE_CMD)) {
					doDeleteFilterRule(fIdx);
				} else if (butt.getActionCommand().equals(UP_CMD)) {
					doMoveRuleUp(fIdx);
				} else if (butt.getActionCommand().equals(DOWN_CMD)) {
					doMoveRuleDown(fIdx);
				} else if (butt.getActionCommand().equals(SELECT_COLUMN_CMD)) {
					doSelectColumn(fIdx);
				} else if (butt.getActionCommand().equals(PLUS_LEFT_PARTH_CMD)) {
					// The label text acts as the counter: for example "((" becomes "(((" and the
					// rule's left count is set to 3.
					leftParth.setText(leftParth.getText() + "(");
					doSetParenthesis(fIdx, true, leftParth.getText().length());
				} else if (butt.getActionCommand().equals(PLUS_RIGHT_PARTH_CMD)) {
					rightParth.setText(rightParth.getText() + ")");
					doSetParenthesis(fIdx, false, rightParth.getText().length());
				} else if (butt.getActionCommand().equals(MINUS_LEFT_PARTH_CMD)) {
					// Removal stops at an empty label, so the count never goes below 0; for
					// example ")" becomes "" and the right count becomes 0.
					String s = leftParth.getText();
					if (s.length() > 0) {
						s = s.substring(0, s.length() - 1);
						leftParth.setText(s);
						doSetParenthesis(fIdx, true, leftParth.getText().length());
					}
				} else if (butt.getActionCommand().equals(MINUS_RIGHT_PARTH_CMD)) {
					String s = rightParth.getText();
					if (s.length() > 0) {
						s = s.substring(0, s.length() - 1);
						rightParth.setText(s);
						doSetParenthesis(fIdx, false, rightParth.getText().length());
					}
				} else if (butt.getActionCommand().equals(INTERACTIVE_CMD)) {
					doSetInteractive(fIdx);
				} else if (butt.getActionCommand().equals(IGNORE_UPPERCASE_CMD)) {
					doSetIgnoreUppercase(fIdx);
				}
			}
		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			// A temporary focus loss, such as the window losing activation, is ignored; only a
			// permanent move of focus commits the text, which is parsed against the rule's current
			// column field.
			if (!e.isTemporary()) {
				doSetValue(fIdx, ((JTextField) e.getSource()).getText(), metadataDialog.getMetadata().getFilter().getRule(fIdx).getColumn().getDbField());
			}
		}

		public void itemStateChanged(ItemEvent evt) {
			if (evt.getSource() instanceof JComboBox) {
				// Only the SELECTED half of a selection change is handled, so one user choice
				// causes one update. Each combo's listener is attached after its initial
				// selection, so building a row does not write back to the rule.
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					JComboBox combo = (JComboBox) evt.getSource();
					if (combo.getActionCommand().equals(OPERATOR_CMD)) {
						// Combo indices 0 and 1 map to operator codes 1 and 2, matching
						// Filter.OP_NAMES[1] and [2]; for example picking the second entry stores
						// 2.
						doSetOperator(fIdx, combo.getSelectedIndex() + 1);
					}
					if (combo.getActionCommand().equals(CRITERIUM_CMD)) {
						doSetCriterium(fIdx, combo.getSelectedItem());
					}
					if (combo.getActionCommand().equals(VALUE_CMD)) {
						Object selItem = combo.getSelectedItem();
						String selVal = null;
						// List entries carry their database value; text typed into the editable
						// combo arrives as a plain object and is converted with toString before
						// parsing.
						if (selItem instanceof ListValue) {
							selVal = ((ListValue) selItem).getDbValue();
						} else {
							selVal = selItem.toString();
						}
						doSetValue(fIdx, selVal, metadataDialog.getMetadata().getFilter().getRule(fIdx).getColumn().getDbField());
					}
				}
			} else if (evt.getSource() instanceof JCheckBox) {
				// Only the boolean value checkbox reaches this branch, because the interactive and
				// ignore-uppercase boxes are wired through actionPerformed. The Boolean is stored
				// directly, without FilterHelper parsing.
				JCheckBox chck = (JCheckBox) evt.getSource();
				Boolean res = chck.isSelected() ? new Boolean(true) : new Boolean(false);
				metadataDialog.getMetadata().getFilter().getRule(fIdx).setValue(res);
				metadataDialog.touchMetadataViewName();

			}


		}
	}

	/**
	 * Returns true when there is no filter at all; only an existing filter that reports itself
	 * invalid shows the error message and returns false.
	 */
	boolean validateFilter() {
		if (metadataDialog.getMetadata().getFilter() != null
				&& !metadataDialog.getMetadata().getFilter().isValid()) {
			MessageDialog.error(ResourceBundleHelper.getString(bundle, "Msg0049"), 
					LayerManagerController.getLayerManagerController(null).getMainFrame());
			return false;
		}
		return true;
	}

	/**
	 * Add new rule
	 *
	 */
	private void doAddFilterRule(boolean aggregated) {
		// The filter is created on demand, so the first rule added to metadata without a filter
		// also creates its Filter.
		if (metadataDialog.getMetadata().getFilter() == null) {
			metadataDialog.getMetadata().setFilter(new Filter());
		}

		Column col = null;
		// Cancelling either dialog returns before a rule is added; an empty Filter created just
		// above stays in place.
		if (!aggregated) {
			ColumnChooserDialog chooser = new ColumnChooserDialog(metadataDialog, metadataDialog.getDeskName());
			chooser.show();
			if (!chooser.isOK) {
				return;
			}
			col = chooser.getChoosenColumn();
		} else {
			AggregatedConditionDialog chooser = new AggregatedConditionDialog(metadataDialog, new AggregatedConditionColumn(), metadataDialog.getDeskName());
			chooser.show();
			if (!chooser.isOK()) {
				return;
			}
			col = chooser.getAggregatedConditionColumn();
		}

		// A column whose field is not sort-enabled is refused with a warning; the same check
		// guards plain column changes in doSelectColumn.
		if (!col.getDbField().isSortEnabled()) {
			MessageDialog.warning(ResourceBundleHelper.getString(bundle, "Msg0022"), 
					LayerManagerController.getLayerManagerController(null).getMainFrame());
			return;
		}

		// List-type fields start with the value string "0" and every other field starts with null;
		// all other constructor arguments are identical.
		boolean isListType = col.getDbField().isListType();
		if (isListType) {
			metadataDialog.getMetadata().getFilter().addRule(
					new FilterRule(
					(byte) 1,
					0,
					col,
					(byte) 1,
					"0",
					0,
					false,
					false
					)
					);
		} else {
			metadataDialog.getMetadata().getFilter().addRule(
					new FilterRule(
					(byte) 1,
					0,
					col,
					(byte) 1,
					null,
					0,
					false,
					false
					)
					);
		}

		// The new rule is appended, and the rows are rebuilt so it gets its own RuleAction index.
		addRulePanels();
		metadataDialog.touchMetadataViewName();
	}

	/**
	 * @param idx
	 */
	private void doDeleteFilterRule(int idx) {
		// Removing a rule shifts later rules down by one, so the rows must be rebuilt to renumber
		// their RuleAction indices.
		metadataDialog.getMetadata().getFilter().removeRule(idx);
		addRulePanels();
		metadataDialog.touchMetadataViewName();
	}

	private void doRemoveAllRules() {
		// Only the rules are cleared. A filter with includes is replaced by a fresh Filter
		// carrying the same includes list; otherwise the filter is dropped and the panel shows its
		// empty state.
		if (metadataDialog.getMetadata().hasFilter()) {
			// the includes of the existing filter are kept
			Object incl = metadataDialog.getMetadata().getFilter().getIncludes();
			if (incl != null) {
				Filter fFilter = new Filter();
				fFilter.setIncludes((List) incl);
				metadataDialog.getMetadata().setFilter(fFilter);
			} else {
				metadataDialog.getMetadata().setFilter(null);
			}
		}
		addRulePanels();
		metadataDialog.touchMetadataViewName();
	}

	/**
	 * @param ruleIdx
	 * @param up
	 */
	protected void moveRule(int ruleIdx, boolean up) {
		// Filter.moveRule reorders the list; the rebuild then refreshes the rows, including up
		// being disabled on the first row and down on the last.
		metadataDialog.getMetadata().getFilter().moveRule(ruleIdx, up);
		addRulePanels();
		metadataDialog.touchMetadataViewName();
	}

	/**
	 * @param idx
	 */
	protected void doMoveRuleUp(int idx) {
		moveRule(idx, true);
	}

	/**
	 * @param idx
	 */
	protected void doMoveRuleDown(int idx) {
		moveRule(idx, false);
	}

	/**
	 * Parses the text into the field's typed value using the environment locale and the shared
	 * formatter. On a FormattingException an error is shown and the rule keeps its previous value,
	 * while the widget keeps the rejected text.
	 */
	protected void doSetValue(int idx, String value, DbField dbf) {
		try {
			metadataDialog.getMetadata().getFilter().getRule(idx).setValue(
					FilterHelper.parseFilterString(value, dbf, Environment
					.get().getLocale(), bundle, formatter));
			metadataDialog.touchMetadataViewName();
		} catch (FormattingException e) {
			MessageDialog.error(e.getMessage(), parent);

		}
	}

	/**
	 * Toggles from the rule's stored flag, not from the checkbox state; the two stay in step
	 * because the box was initialised from the same flag and each click fires once.
	 */
	protected void doSetInteractive(int idx) {
		metadataDialog.getMetadata().getFilter().getRule(idx).setInteractive(
				!metadataDialog.getMetadata().getFilter().getRule(idx)
				.isInteractive());
		metadataDialog.touchMetadataViewName();
	}

	protected void doSetIgnoreUppercase(int idx) {
		metadataDialog.getMetadata().getFilter().getRule(idx).setIgnoreUppercase(
				!metadataDialog.getMetadata().getFilter().getRule(idx)
				.isIgnoreUppercase());
		metadataDialog.touchMetadataViewName();
	}

	/**
	 * val is the full count, not a change by one; callers pass the label length after they have
	 * edited the label.
	 */
	protected void doSetParenthesis(int idx, boolean left, int val) {
		if (left) {
			metadataDialog.getMetadata().getFilter().getRule(idx).setLeftParenthesis(val);
		} else {
			metadataDialog.getMetadata().getFilter().getRule(idx).setRightParenthesis(val);
		}
		metadataDialog.touchMetadataViewName();
	}

	/**
	 * value is the operator code 1 or 2 computed in itemStateChanged from the combo index.
	 */
	protected void doSetOperator(int idx, int value) {
		metadataDialog.getMetadata().getFilter().getRule(idx).setLogicalOp((byte) value);
		metadataDialog.touchMetadataViewName();
	}

	/**
	 * Finds the position in Filter.CRIT_NAMES_ID whose id matches the chosen FilterCriterium and
	 * stores that position as the criterium code, the reverse of the lookup addRulePanels uses to
	 * fill the combo. The search starts at 1, so position 0 is never chosen; if nothing matches,
	 * the rule is unchanged but the dialog is still notified.
	 */
	protected void doSetCriterium(int idx, Object value) {
		if (value instanceof FilterCriterium) {
			for (int j = 1; j < Filter.CRIT_NAMES_ID.length; j++) {
				if (Filter.CRIT_NAMES_ID[j].equals(
						((FilterCriterium) value).getId())) {
					metadataDialog.getMetadata().getFilter().getRule(idx).setCriterium((byte) j);
					break;
				}
			}
			metadataDialog.touchMetadataViewName();

		} else {
			return;
		}
	}

	/**
	 * An aggregated rule reopens the aggregated dialog preloaded with its current column; any
	 * other rule opens the plain column chooser, and only that path checks sort-enabled. Only the
	 * column is replaced: the criterium and value stay as they were, and the rows are rebuilt.
	 */
	protected void doSelectColumn(int idx) {
		Column col = metadataDialog.getMetadata().getFilter().getRule(idx).getColumn();

		if (col instanceof AggregatedConditionColumn) { 
			AggregatedConditionDialog chooser = new AggregatedConditionDialog(metadataDialog, (AggregatedConditionColumn) col, metadataDialog.getDeskName());
			chooser.show();
			if (!chooser.isOK()) {
				return;
			}
			col = chooser.getAggregatedConditionColumn();
		} else { 
			ColumnChooserDialog dialog = new ColumnChooserDialog(metadataDialog, metadataDialog.getDeskName());
			dialog.show();
			if (!dialog.isOK) {
				return; // canceled
			}            
			col = dialog.getChoosenColumn();
			if (!col.getDbField().isSortEnabled()) {
				MessageDialog.warning(ResourceBundleHelper.getString(bundle, "Msg0022"), 
						LayerManagerController.getLayerManagerController(null).getMainFrame());
				return;
			}                    
		}
		metadataDialog.getMetadata().getFilter().getRule(idx).setColumn(col);
		addRulePanels();
		metadataDialog.touchMetadataViewName();
	}

	/**
	 * Rebuilds the whole rule area from the current filter. Each rule gets a GridBag panel with an
	 * operator combo on top (except the first rule) and, below it, a bordered grid whose first row
	 * holds headers and whose second row holds the editors. Simple mode hides the parenthesis,
	 * ignore-uppercase, move, delete, edit and interactive controls and disables the operator
	 * combo.
	 */
	private void addRulePanels() {
		removeExistingPanels();
		if (metadataDialog.getMetadata().getFilter() != null
				&& metadataDialog.getMetadata().getFilter().getRulesCount() != 0) {
			int count = metadataDialog.getMetadata().getFilter().getRulesCount();
			// These constraints are reused and changed as components are added; fill and gridwidth
			// are put back after each temporary change so that later cells are not affected.
			GridBagConstraints centerPaneConstraints = new GridBagConstraints();
			centerPaneConstraints.fill = GridBagConstraints.BOTH;
			centerPaneConstraints.anchor = GridBagConstraints.WEST;
			centerPaneConstraints.insets = new Insets(1, 1, 1, 1);

			// adding 1 rule per line
			GridBagConstraints ruleConstraints = new GridBagConstraints();
			ruleConstraints.anchor = GridBagConstraints.WEST;
			for (int i = 0; i < count; i++) {
				byte op = metadataDialog.getMetadata().getFilter().getRule(i).getLogicalOp();
				byte crit = metadataDialog.getMetadata().getFilter().getRule(i).getCriterium();
				Object val = metadataDialog.getMetadata().getFilter().getRule(i).getValue();
				String strVal = "";
				Column col = metadataDialog.getMetadata().getFilter().getRule(i).getColumn();
				DbFieldRepresentation dbfr = col.getDbField().getRepresentation();
				// Only these text-like representations show a formatted value; for every other
				// representation strVal stays empty.
				if (dbfr.equals(DbFieldRepresentation.TEXT_FIELD)
						|| dbfr.equals(DbFieldRepresentation.TEXT_AREA)
						|| dbfr.equals(DbFieldRepresentation.COMBO_DATE)) {

					strVal = FilterHelper.formatFilterValue(val, col
							.getDbField(), Environment.get().getLocale(),
							formatter);
				}

				String leftParthS = "";
				// The stored counts become repeated characters, for example a left count of 2
				// shows "((". RuleAction later reads the label length back as the count.
				for (int j = 0; j < metadataDialog.getMetadata().getFilter().getRule(i).getLeftParenthesis(); j++) {
					leftParthS = leftParthS + "(";
				}
				final JLabel leftParth = new JLabel();
				leftParth.setText(leftParthS);

				String rightParthS = "";
				for (int j = 0; j < metadataDialog.getMetadata().getFilter().getRule(i).getRightParenthesis(); j++) {
					rightParthS = rightParthS + ")";
				}
				final JLabel rightParth = new JLabel();
				rightParth.setText(rightParthS);

				boolean isListType = col.getDbField().isListType();

				// Add one rule--------------
				JPanel aPanel = new JPanel();
				aPanel.setLayout(new GridBagLayout());
				RuleAction action = new RuleAction(i, leftParth, rightParth);

				// The first rule has no preceding rule to join, so it gets no operator combo. The
				// selected index is op - 1, so op 2 selects the second entry.
				if (i > 0) {
					// add operator switch only for all rules except 1st one
					final JComboBox comboBox = new JComboBox();
					comboBox.addItem(ResourceBundleHelper.getString(bundle, Filter.OP_NAMES[1]));
					comboBox.addItem(ResourceBundleHelper.getString(bundle, Filter.OP_NAMES[2]));
					comboBox.setSelectedIndex(op - 1);
					comboBox.setActionCommand(OPERATOR_CMD);
					comboBox.addItemListener(action);
					if (simpleMode.isSelected()) {
						comboBox.setEnabled(false);
					} else {
						comboBox.setEnabled(true);
					}
					Dimension mdim = comboBox.getPreferredSize();
					mdim.width = 100;
					comboBox.setPreferredSize(mdim);
					ruleConstraints.gridy = 0;
					aPanel.add(comboBox, ruleConstraints);
				}

				// Header labels with fixed preferred widths: 5 for the parentheses and 150, 150
				// and 180 for column, condition and value. They share GridBag columns with the
				// editors below, so these widths feed the width of each shared column.
				JLabel labLeftParth = new JLabel() {

					public Dimension getPreferredSize() {
						Dimension dim = super.getPreferredSize();
						dim.width = 5;
						return dim;
					}
				};

				JLabel labColumn = new JLabel(ResourceBundleHelper.getString(bundle, "Column")) {

					public Dimension getPreferredSize() {
						Dimension dim = super.getPreferredSize();
						dim.width = 150;
						return dim;
					}            
				};
				JLabel labCondition = new JLabel(ResourceBundleHelper.getString(bundle, "Condition")) {

					public Dimension getPreferredSize() {
						Dimension dim = super.getPreferredSize();
						dim.width = 150;
						return dim;
					}            
				};
				JLabel labValue = new JLabel(ResourceBundleHelper.getString(bundle, "Value")) {

					public Dimension getPreferredSize() {
						Dimension dim = super.getPreferredSize();
						dim.width = 180;
						return dim;
					}            
				};

				JLabel labRightParth = new JLabel() {

					public Dimension getPreferredSize() {
						Dimension dim = super.getPreferredSize();
						dim.width = 5;
						return dim;
					}
				};


				JButton chooseColumn = new JButton(col.getColumnAlias());
				chooseColumn.setActionCommand(SELECT_COLUMN_CMD);
				chooseColumn.addActionListener(action);
				chooseColumn.setHorizontalAlignment(SwingConstants.LEFT);
				chooseColumn.setMargin(new Insets(0, 0, 0, 0));
				
				
				final JComboBox critCombo = new JComboBox();
				int[] critarray = null;
				// The criteria offered depend on the field. List and state-machine fields get
				// LIST_CRITERIA; otherwise boolean, numeric and timestamp types each get their own
				// set and everything else gets ALL_CRITERIA. Each entry pairs the id from
				// CRIT_NAMES_ID with its localized name, and the entry whose code equals the
				// rule's criterium is preselected.
				if (!isListType && !col.getDbField().isStateMachineType()) {
					if (col.getDbField().isBooleanType()) {
						critarray = Filter.BOOLEAN_CRITERIA;
					} else if (col.getDbField().isNumericType()) {
						critarray = Filter.NUMBER_CRITERIA;
					} else if (col.getDbField().isTimestampType()) {

						critarray = Filter.DATE_TIME_CRITERIA;
					} else {

						critarray = Filter.ALL_CRITERIA;
					}
				} else {
					critarray = Filter.LIST_CRITERIA;
				}
				for (int j = 0; j < critarray.length; j++) {
					FilterCriterium fc = new FilterCriterium(Filter.CRIT_NAMES_ID[critarray[j]],
							ResourceBundleHelper.getString(bundle, Filter.CRIT_NAMES[critarray[j]]));
					critCombo.addItem(fc);

					if (crit == critarray[j]) {
						critCombo.setSelectedItem(fc);
					}
				}

				critCombo.setActionCommand(CRITERIUM_CMD);
				critCombo.addItemListener(action);



				// value

				if (val instanceof Object[]
						&& ((Object[]) val).length > 0) {
					val = ((Object[]) val)[0];
				}

				JComponent value;
				// Chooses the editor: a checkbox for boolean fields, a text field committed on
				// focus loss for other plain fields, and an editable list combo for list and
				// state-machine fields.
				if (!isListType && !col.getDbField().isStateMachineType()) {
					if (col.getDbField().getType().equals(
							DbFieldType.BOOLEAN_TYPE)) {
						value = new JCheckBox();
						if (val != null && ((Boolean) val).booleanValue()) {
							((JCheckBox) value).setSelected(true);
						}
						((JCheckBox) value).setActionCommand(VALUE_CMD);
						((JCheckBox) value).addItemListener(action);
					} else {
						value = new JTextField();

						value
								.setPreferredSize(new Dimension(100, value.getPreferredSize().height));
						((JTextField) value)
								.setHorizontalAlignment(SwingConstants.LEFT);

						((JTextField) value).setText(strVal);
						((JTextField) value).setCaretPosition(0);
						((JTextField) value).setActionCommand(VALUE_CMD);
						((JTextField) value).addFocusListener(action);
					}
				} else {
					value = getValueCombo(col, val);
					((JComboBox) value).setActionCommand(VALUE_CMD);
					((JComboBox) value).addItemListener(action);
				}

				JCheckBox interactive = new JCheckBox(ResourceBundleHelper.getString(bundle, "Interactive"));
				interactive.addActionListener(action);
				interactive.setActionCommand(INTERACTIVE_CMD);
				interactive.setSelected(metadataDialog.getMetadata().getFilter().getRule(i).isInteractive());

				JCheckBox ignoreUppercase = new JCheckBox(ResourceBundleHelper.getString(bundle, "IgnoreUppercase"));
				ignoreUppercase.addActionListener(action);
				ignoreUppercase.setActionCommand(IGNORE_UPPERCASE_CMD);
				ignoreUppercase.setSelected(metadataDialog.getMetadata().getFilter().getRule(i).isIgnoreUppercase());

				JButton plusLeftParenthButt = new JButton(ImageLoader.get("brace_plus_left16.gif"));
				plusLeftParenthButt.setActionCommand(PLUS_LEFT_PARTH_CMD);
				plusLeftParenthButt.addActionListener(action);
				plusLeftParenthButt.setMargin(new Insets(0, 0, 0, 0));

				JButton minusLeftParenthButt = new JButton(ImageLoader.get("brace_minus_left16.gif"));
				minusLeftParenthButt.setActionCommand(MINUS_LEFT_PARTH_CMD);
				minusLeftParenthButt.addActionListener(action);
				minusLeftParenthButt.setMargin(new Insets(0, 0, 0, 0));

				JButton plusRightParenthButt = new JButton(ImageLoader.get("brace_plus_right16.gif"));
				plusRightParenthButt.setActionCommand(PLUS_RIGHT_PARTH_CMD);
				plusRightParenthButt.addActionListener(action);
				plusRightParenthButt.setMargin(new Insets(0, 0, 0, 0));

				JButton minusRightParenthButt = new JButton(ImageLoader.get("brace_minus_right16.gif"));
				minusRightParenthButt.setActionCommand(MINUS_RIGHT_PARTH_CMD);
				minusRightParenthButt.addActionListener(action);
				minusRightParenthButt.setMargin(new Insets(0, 0, 0, 0));

				JButton upButt = new JButton(ImageLoader.get("navigation/Up16.gif"));
				upButt.setActionCommand(UP_CMD);
				upButt.addActionListener(action);
				upButt.setEnabled(i > 0);
				upButt.setMargin(new Insets(0, 0, 0, 0));

				JButton downButt = new JButton(ImageLoader.get("navigation/Down16.gif"));
				downButt.setActionCommand(DOWN_CMD);
				downButt.addActionListener(action);
				downButt.setEnabled(i < count - 1);
				downButt.setMargin(new Insets(0, 0, 0, 0));

				JButton deleteButt = new JButton(ImageLoader.get("general/Remove16.gif"));
				deleteButt.setActionCommand(DELETE_CMD);
				deleteButt.addActionListener(action);
				deleteButt.setMargin(new Insets(0, 0, 0, 0));
				deleteButt.setPreferredSize(deleteButt.getMinimumSize());
				deleteButt.setMaximumSize(deleteButt.getMinimumSize());

				JButton editButt = new JButton(ImageLoader.get("general/Edit16.gif"));
				editButt.setActionCommand(EDIT_CMD);
				// Copied to a final local so that the anonymous listener captures this row's
				// index.
				final int ruleindex = i;
				editButt.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// value is a JTextField here because the edit button is only added to a
						// row whose editor is a text field.
						String textik = ((JTextField) value).getText();
						final FilterExpressionDialog chooser = new FilterExpressionDialog(metadataDialog,
								textik, metadataDialog.getDeskName(), true);
						chooser.show();
						if (chooser.isOK()) {
							((JTextField) value).setText(chooser.getText());
							doSetValue(
									ruleindex,
									chooser.getText(),
									metadataDialog.getMetadata().getFilter().getRule(ruleindex).getColumn().getDbField());
							metadataDialog.touchMetadataViewName();
						}
					}
				});
				editButt.setMargin(new Insets(0, 0, 0, 0));

				JPanel centerPanel = new JPanel();
				centerPanel.setLayout(new GridBagLayout());

				// First row: an optional plus button, the headers, and in full mode
				// ignore-uppercase, up and delete, with REMAINDER closing the row. In simple mode
				// the right-parenthesis label closes it instead.
				centerPaneConstraints.gridwidth = 1;
				if (!simpleMode.isSelected()) {
					centerPanel.add(plusLeftParenthButt, centerPaneConstraints);
				}
				centerPanel.add(labLeftParth, centerPaneConstraints);

				centerPanel.add(labColumn, centerPaneConstraints);
				centerPanel.add(labCondition, centerPaneConstraints);
				centerPanel.add(labValue, centerPaneConstraints);
				if (!simpleMode.isSelected()) {
					centerPanel.add(ignoreUppercase, centerPaneConstraints);
				}

				if (simpleMode.isSelected()) {
					centerPaneConstraints.gridwidth = GridBagConstraints.REMAINDER;
				}
				centerPanel.add(labRightParth, centerPaneConstraints);
				if (!simpleMode.isSelected()) {
					centerPanel.add(plusRightParenthButt, centerPaneConstraints);
					centerPanel.add(upButt, centerPaneConstraints);
					centerPaneConstraints.gridwidth = GridBagConstraints.REMAINDER;
					centerPaneConstraints.fill = GridBagConstraints.NONE;
					centerPanel.add(deleteButt, centerPaneConstraints);
					centerPaneConstraints.fill = GridBagConstraints.BOTH;
				}

				// second row
				centerPaneConstraints.gridwidth = 1;

				if (!simpleMode.isSelected()) {
					centerPanel.add(minusLeftParenthButt, centerPaneConstraints);
				}
				centerPanel.add(leftParth, centerPaneConstraints);
				centerPanel.add(chooseColumn, centerPaneConstraints);
				centerPanel.add(critCombo, centerPaneConstraints);
				centerPanel.add(value, centerPaneConstraints);
				if (!simpleMode.isSelected()) {
					if (value instanceof JTextField) {
						centerPaneConstraints.fill = GridBagConstraints.NONE;
						centerPanel.add(editButt, centerPaneConstraints);
						centerPaneConstraints.fill = GridBagConstraints.BOTH;
					} else {
						centerPanel.add(new JLabel(" "), centerPaneConstraints);
					}
				}
				if (simpleMode.isSelected()) {
					centerPaneConstraints.gridwidth = GridBagConstraints.REMAINDER;
				}
				centerPanel.add(rightParth, centerPaneConstraints);
				if (!simpleMode.isSelected()) {
					centerPanel.add(minusRightParenthButt);
					centerPanel.add(downButt);
					centerPaneConstraints.gridwidth = GridBagConstraints.REMAINDER;
					centerPanel.add(interactive, centerPaneConstraints);
				}
				centerPanel.setBorder(BorderFactory.createEtchedBorder());

				ruleConstraints.gridy = 1;
				aPanel.add(centerPanel, ruleConstraints);
				// Capping the maximum height at the minimum height stops the vertical BoxLayout
				// from stretching rule rows; the trailing vertical glue takes the extra space.
				aPanel.setMaximumSize(new Dimension(aPanel.getMaximumSize().width,
						aPanel.getMinimumSize().height));

				aPanel.setAlignmentX(.5f);
				fPanelContainer.add(aPanel);
			}// for
			// vertical glue to eat all vertical space
			fPanelContainer.add(Box.createVerticalGlue());

			fPanelContainer.revalidate();
			fPanelContainer.repaint();

			return;
		} else {

			// Empty state: a message plus its own add button, made by createAddButton so that
			// Ctrl-click works here too, with the width capped at the preferred width plus 2.
			JPanel aPanel = new JPanel();
			aPanel.setLayout(new BorderLayout());
			aPanel.add(new JLabel(ResourceBundleHelper.getString(bundle, "FilterDoesntContainAnyRulePressAddButtonBelow")));
			aPanel.setAlignmentX(.5f);
			JButton locAddFilterButton = createAddButton();

			aPanel.add(locAddFilterButton, BorderLayout.EAST);
			Dimension d = aPanel.getPreferredSize();
			d.width += 2;
			aPanel.setMaximumSize(d);
			fPanelContainer.add(Box.createRigidArea(new Dimension(0, 10)));
			fPanelContainer.add(aPanel);
			fPanelContainer.add(Box.createVerticalGlue());
			fPanelContainer.revalidate();
			fPanelContainer.repaint();
			return;
		}

	}

	private void removeExistingPanels() {
		// Discards the old rows together with the RuleActions attached to their controls, so no
		// old index is left in use after a rebuild.
		fPanelContainer.removeAll();
	}

	/**
	 * Returns an empty combo when the column has no field, the field has no list name, or the list
	 * source returns no list. Lists are loaded through DbListSource once per list name and kept in
	 * fListCache, a Hashtable created on first use that lasts as long as the panel, so later
	 * rebuilds reuse the loaded items.
	 */
	protected JComboBox getValueCombo(Column col, Object val) {
		DbField fld = col.getDbField();
		if (fld == null) {
			return new JComboBox();
		}
		String lname = fld.getListName();
		if (lname == null) {
			return new JComboBox();
		}

		if (fListCache == null) {
			fListCache = new Hashtable();
		}

		ListSourceItem[] list = null;
		if (fListCache.containsKey(lname)) {
			list = (ListSourceItem[]) fListCache.get(lname);
		} else {
			ListSource ls = new DbListSource(Environment.get());
			list = ls.getList(lname);
			fListCache.put(lname, list);
		}
		if (list == null) {
			return new JComboBox();
		}
		JComboBox combo = new JComboBox();
		// Editable so that a value not found in the list can still be shown and typed;
		// itemStateChanged then receives a plain object rather than a ListValue.
		combo.setEditable(true);

		for (int j = 0; j < list.length; j++) {
			combo.addItem(list[j]);
		}
		boolean set = false;
		// The stored value is matched with ListValue.equals; when nothing matches, it is set as a
		// free item of the editable combo.
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (((ListValue) combo.getItemAt(i)).equals(val)) {
				combo.setSelectedIndex(i);
				set = true;
				break;
			}
		}
		if (!set) {
			combo.setSelectedItem(val);
		}
		return combo;
	}

	/**
	 * Public way to rebuild the rows from the metadata as it now stands, without changing any
	 * rule.
	 */
	public void updateList() {
		addRulePanels();
	}
}
