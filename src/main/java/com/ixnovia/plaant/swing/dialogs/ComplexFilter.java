/*
 * Modal dialog that edits the rules of a Metadata's filter and the result-set maximum size. The
 * constructor builds the fixed layout, and addRulePanels rebuilds one panel per rule from fFilter
 * after every change to the rule list (add, delete, move, column change). Each panel has a
 * RuleAction that holds its rule index and writes edits straight into fFilter, which is the
 * Metadata's own Filter object whenever that was non-null. Because edits land as they happen,
 * Cancel and window close only reset the flags and do not undo them. After the modal setVisible
 * returns, the caller reads isOK or isLess and then getFilter and getResultSetMaxSize.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterCriterium;
import com.ixnovia.plaant.metadata.FilterHelper;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.plaant.ui.formatter.FormattingException;
import com.ixnovia.util.Log;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Class that represents add/edit/delete filter dialog.
 */
public class ComplexFilter extends JDialog {
  /**
   * Action commands set on the per-rule buttons and combos in addRulePanels; RuleAction compares
   * against them to decide which edit to apply.
   */
  public static final String DELETE_CMD = "delete";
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

  /**
   * Result flags read by the caller after the modal dialog closes: doOK sets isOK, doLess sets
   * isLess, and doCloseWindow clears both.
   */
  public boolean isOK = false;
  public boolean isLess = false;
  /**
   * Holds the result-set maximum size as typed; it is parsed only when getResultSetMaxSize is
   * called.
   */
  JTextField fRsMaxSize;

  /**
   * Supplies the filter being edited and the fallback value for the maximum size when the text
   * field cannot be parsed.
   */
  Metadata fOriginalMetadata;
  /**
   * Edited in place by every do* method; the caller gets it back through getFilter.
   */
  Filter fFilter;

  /**
   * fDeleteExplicits exists only when the filter had explicit records at construction; otherwise
   * it stays null.
   */
  JButton
          fAddFilterButton,
          fDeleteExplicits,
          fCancel,
          fOK,
          fLess;

  /**
   * fPanelContainer holds the rule panels inside a scroll pane and is emptied and refilled by
   * addRulePanels; fExplPanel exists only with explicit records.
   */
  JPanel fExplPanel,
          fContentPanel,
          fPanelContainer;

  /**
   * Shared by formatFilterValue when filling the value text fields and by parseFilterString when
   * reading them back, so the shown and the parsed formats match.
   */
  Formatter formatter = new
    com.ixnovia.plaant.ui.formatter.GenericFormatter(Environment.get().getBrowser());

  Frame parent;
  /**
   * Replaced by a new list on each addRulePanels call; its being non-null is what makes later
   * calls clear fPanelContainer first.
   */
  java.util.List fPanels;

  // Stores lists for each field that has predefined list of values,
  // so that each list is fetched only once.
  Hashtable fListCache;

  /**
   * Passed to every ColumnChooserDialog so the offered columns come from this desk.
   */
  String deskName;

  /**
   * Locale-specific texts for all labels, tooltips, criterion and operator names, and messages in
   * the dialog.
   */
  private ResourceBundle bundle = ResourceBundle.getBundle(
  Environment.get().getClientBundleName(),
  Environment.get().getLocale());

  /**
   * Builds, top to bottom: the prompt label, the scrolling rule list, the max-size row, and the
   * optional explicit-records warning, with the button row in the south. Listeners are attached
   * only after pack.
   */
  public ComplexFilter(Frame parent, Metadata mtd, String deskName) {
    super(parent, true);
    this.parent = parent;
    this.deskName = deskName;
    setTitle(ResourceBundleHelper.getString(bundle, "Filter"));
    setResizable(true);
    fOriginalMetadata = mtd;
    // When the metadata has no filter, a new Filter is made that is not attached to mtd, so the
    // caller must take the result from getFilter.
    fFilter = (mtd.getFilter() == null) ? new Filter() :
      mtd.getFilter();

    getContentPane().setLayout(new BorderLayout(0, 0));

    fContentPanel = new JPanel();
    fContentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    fContentPanel.setLayout(new BoxLayout(fContentPanel, BoxLayout.Y_AXIS));

    JLabel lab = new JLabel(ResourceBundleHelper.getString(bundle, "SelectRowsForFilter"));
    lab.setAlignmentX(Component.LEFT_ALIGNMENT);

    fContentPanel.add(lab);

    fContentPanel.add(Box.createRigidArea(new Dimension(0, 8)));

    fPanelContainer = new JPanel();

    fPanelContainer.setLayout(new BoxLayout(fPanelContainer, BoxLayout.Y_AXIS));
    fPanelContainer.setAlignmentX(Component.LEFT_ALIGNMENT);

    fContentPanel.add(new JScrollPane(fPanelContainer));

    // Must run after fPanelContainer exists and before the max-size row is added, so the rule list
    // sits above that row.
    addRulePanels();

    JLabel lblRsMaxSize = new JLabel(ResourceBundleHelper.getString(bundle, "ResultSetMaxSize"));
    fRsMaxSize = new JTextField(String.valueOf(fOriginalMetadata.getResultSetMaxSize()), 7);
    fRsMaxSize.setMaximumSize(new Dimension(100, fRsMaxSize.getPreferredSize().height));

    fContentPanel.add(Box.createRigidArea(new Dimension(0, 8)));

    JPanel pnMxSiz = new JPanel();
    pnMxSiz.setLayout(new BoxLayout(pnMxSiz, BoxLayout.X_AXIS));
    pnMxSiz.add(lblRsMaxSize);
    pnMxSiz.add(fRsMaxSize);
    fContentPanel.add(pnMxSiz);

    fCancel = new JButton();
    fCancel.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
    fCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
    fCancel.setToolTipText(ResourceBundleHelper.getString(bundle, "CloseWindowAndCancelChanges"));

    fOK = new JButton();
    fOK.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonOK")));
    fOK.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonOK")));
    fOK.setToolTipText(ResourceBundleHelper.getString(bundle, "CloseWindowAndApplyFilter"));

    fLess = new JButton(ResourceBundleHelper.getString(bundle, "LessPossibilities"));
    fLess.setToolTipText(ResourceBundleHelper.getString(bundle, "SwitchToSimpleFilter"));

    fAddFilterButton = new JButton(ResourceBundleHelper.getString(bundle, "AddCrit"));
    fAddFilterButton.setToolTipText(ResourceBundleHelper.getString(bundle, "AddRecordToFilterConditionList"));


    // The warning panel and its remove button are built only when the filter holds manually
    // included or excluded records.
    if (fFilter.hasExplicits()) {
      fExplPanel = new JPanel();
      fExplPanel.setBorder(BorderFactory.createEtchedBorder());
      fExplPanel.setLayout(new FlowLayout());

      lab = new JLabel(ResourceBundleHelper.getString(bundle, "WarningFilterContainsManuallyIncluded/excludedRecords"));
      fExplPanel.add(lab);

      fDeleteExplicits = new JButton(ResourceBundleHelper.getString(bundle, "RemoveCrit"));
      fDeleteExplicits.setEnabled(true);
      fExplPanel.add(fDeleteExplicits);

      fContentPanel.add(fExplPanel);
    }

    JPanel buttonPane = new JPanel();
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
    buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

    buttonPane.add(fLess);
    buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));

    buttonPane.add(fAddFilterButton);

    buttonPane.add(Box.createHorizontalGlue());

    buttonPane.add(fCancel);
    buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));

    buttonPane.add(fOK);

    getContentPane().add(fContentPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPane, BorderLayout.SOUTH);
    // pack runs before setLocationRelativeTo so the dialog is centred using its final size.
    pack();
    setLocationRelativeTo(parent);
    SymWindow aSymWindow = new SymWindow();
    addWindowListener(aSymWindow);
    SymAction aActions = new SymAction();
    fOK.addActionListener(aActions);
    fCancel.addActionListener(aActions);
    fLess.addActionListener(aActions);
    fAddFilterButton.addActionListener(aActions);

    // Same condition as at construction, because fDeleteExplicits is null when there are no
    // explicit records.
    if (fFilter.hasExplicits())
        fDeleteExplicits.addActionListener(aActions);
  }

  /**
   * Treats closing the window from its frame like pressing Cancel.
   */
  class SymWindow extends java.awt.event.WindowAdapter {
    public void windowClosing(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      if (object == ComplexFilter.this)
        doCloseWindow();
    }
  }

  /**
   * Clears both flags, so the caller sees neither OK nor a switch request.
   */
  void doCloseWindow() {
    isOK = false;
    isLess = false;
    setVisible(false);
  }

  /**
   * Handles only the dialog-level buttons; controls inside rule panels report to their own
   * RuleAction.
   */
  class SymAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent event) {
      Object object = event.getSource();
      if (object == fOK)
        doOK();
      else if (object == fCancel)
        doCloseWindow();
      else if (object == fLess)
        doLess();
      else if (object == fAddFilterButton)
        doAddFilterRule();
      else if (object == fDeleteExplicits)
              doDeleteExplicits();
    }
  }

  /**
   * Parses the text field on each call. Any failure, such as "abc" or an empty field, is logged
   * and the metadata's original size is returned. For example, "250" gives 250.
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
   * One instance per rule panel. fIdx is fixed when the panel is built, which stays correct
   * because every change that shifts indices rebuilds all panels with fresh indices.
   */
  class RuleAction implements java.awt.event.ActionListener,
    java.awt.event.FocusListener, java.awt.event.ItemListener {

    int fIdx;
    JLabel leftParth, rightParth;

    /**
     * The two labels are the visible parenthesis strings of the rule; their text length is the
     * count stored in the rule.
     */
    public RuleAction(int idx, JLabel leftParth, JLabel rightParth) {
      fIdx = idx;
      this.leftParth = leftParth;
      this.rightParth = rightParth;
    }

    public void actionPerformed(java.awt.event.ActionEvent event) {
      if (event.getSource() instanceof JButton) {
        JButton butt = (JButton) event.getSource();
        if (butt.getActionCommand().equals(DELETE_CMD)) doDeleteFilterRule(fIdx);
        else if (butt.getActionCommand().equals(UP_CMD)) doMoveRuleUp(fIdx);
        else if (butt.getActionCommand().equals(DOWN_CMD)) doMoveRuleDown(fIdx);
        else if (butt.getActionCommand().equals(SELECT_COLUMN_CMD)) doSelectColumn(fIdx);
        else if (butt.getActionCommand().equals(PLUS_LEFT_PARTH_CMD)) {
          // The full count is stored, not a change: a label reading "((" becomes "(((", and the
          // rule gets a left count of 3.
          leftParth.setText(leftParth.getText() + "(");
          doSetParenthesis(fIdx, true, leftParth.getText().length());
        } else if (butt.getActionCommand().equals(PLUS_RIGHT_PARTH_CMD)) {
          rightParth.setText(rightParth.getText() + ")");
          doSetParenthesis(fIdx, false, rightParth.getText().length());
        } else if (butt.getActionCommand().equals(MINUS_LEFT_PARTH_CMD)) {
          String s = leftParth.getText();
          // At zero nothing happens, so the count never goes below 0.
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
        }
      } else if (event.getSource() instanceof JCheckBox)
        doSetInteractive(fIdx);
    }

    public void focusGained(java.awt.event.FocusEvent e) {
    }

    /**
     * Only value text fields register this listener. Temporary focus loss, such as switching
     * windows, does not commit. The text is parsed against the field of the rule's current column.
     */
    public void focusLost(java.awt.event.FocusEvent e) {
      if (!e.isTemporary()) {
        doSetValue(fIdx, ((JTextField) e.getSource()).getText(),
          fFilter.getRule(fIdx).getColumn().getDbField());
      }
    }

    /**
     * Combos fire DESELECTED for the old item and SELECTED for the new one; only SELECTED is acted
     * on, so each change is applied once.
     */
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
      if (evt.getSource() instanceof JComboBox &&
        evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
        JComboBox combo = (JComboBox) evt.getSource();
        if (combo.getActionCommand().equals(OPERATOR_CMD)) {
          // The combo holds OP_NAMES[1] and OP_NAMES[2] in that order, so selected index 0 maps to
          // operator 1 and index 1 to operator 2.
          doSetOperator(fIdx, combo.getSelectedIndex() + 1);
        }
        if (combo.getActionCommand().equals(CRITERIUM_CMD)) {
          doSetCriterium(fIdx, combo.getSelectedItem());
        }
        if (combo.getActionCommand().equals(VALUE_CMD)) {
          // The list item's database value goes through the same parsing as typed text, so list
          // and text values end up stored the same way.
          doSetValue(fIdx, ((ListValue) combo.getSelectedItem()).getDbValue(),
            fFilter.getRule(fIdx).getColumn().getDbField());
        }
      } else if (evt.getSource() instanceof JCheckBox) {
        JCheckBox chck = (JCheckBox) evt.getSource();
        // A boolean value is stored as BigDecimal 1 or 0; addRulePanels later ticks the box when
        // the value's string is "1".
        java.math.BigDecimal res = chck.isSelected() ?
                new java.math.BigDecimal("1") : new java.math.BigDecimal("0");
        fFilter.getRule(fIdx).setValue(res);
      }
    }
  }

  /**
   * If validation fails, the error is shown and the dialog stays open with the flags unchanged.
   */
  void doOK() {
    if (!validateFilter())
      return;

    isOK = true;
    isLess = false;
    setVisible(false);
  }

  /**
   * Relies on Filter.isValid; the error is parented to the main frame, not to this dialog.
   */
  private boolean validateFilter() {
    if (!fFilter.isValid()) {
      MessageDialog.error(ResourceBundleHelper.getString(bundle, "Msg0049"),
              LayerManagerController.getLayerManagerController(null).getMainFrame());
      return false;
    }
    return true;
  }

  /**
   * Closes with isLess set, so the caller can tell this apart from OK and Cancel.
   */
  void doLess() {
    isOK = false;
    isLess = true;
    setVisible(false);
  }

  public Filter getFilter() {
    return fFilter;
  }

  // Filter manipulation functions

  private void doAddFilterRule() {
    if (fFilter == null) {
      fFilter = new Filter();
    }
    // show blocks until the modal chooser closes, so isOK and the chosen column are final when
    // read.
    ColumnChooserDialog chooser = new ColumnChooserDialog(this, deskName);
    chooser.show();
    if (chooser.isOK) {
      Column col = chooser.getChoosenColumn();
      // A column whose field is not sort-enabled is refused with a warning, and no rule is added.
      if (!col.getDbField().isSortEnabled()) {
        MessageDialog.warning(ResourceBundleHelper.getString(bundle, "Msg0022"),
                LayerManagerController.getLayerManagerController(null).getMainFrame());
        return;
      }

      boolean isListType = col.getDbField().isListType();

      // A new rule uses AND and the EQUAL criterion, with value "0" for list-type fields and null
      // otherwise.
      if (isListType)
        fFilter.addRule(new FilterRule(Filter.AND_OP, 0, col, Filter.EQUAL_CRIT,
          "0", 0, false, false));

      else
        fFilter.addRule(new FilterRule(Filter.AND_OP, 0, col, Filter.EQUAL_CRIT,
          null, 0, false, false));

      // Rebuilds all panels so the new rule appears and the up/down enabling of the former last
      // rule is updated.
      addRulePanels();
      pack();
    }
  }

  /**
   * Later rules shift down by one index, so the panels are rebuilt to give each RuleAction its new
   * index.
   */
  private void doDeleteFilterRule(int idx) {
    fFilter.removeRule(idx);
    addRulePanels();
    pack();
  }

  /**
   * Shared by the up and down handlers; the rebuild refreshes indices and the up/down button
   * states.
   */
  protected void moveRule(int ruleIdx, boolean up) {
    fFilter.moveRule(ruleIdx, up);
    addRulePanels();
    pack();
  }

  protected void doMoveRuleUp(int idx) {
    moveRule(idx, true);
  }

  protected void doMoveRuleDown(int idx) {
    moveRule(idx, false);
  }

  /*
   Sets value for a rule.
*/
  protected void doSetValue(int idx, String value, DbField dbf) {
    // On a FormattingException the error is shown and the rule keeps its previous value, while the
    // text field keeps what was typed.
    try {
      fFilter.getRule(idx).setValue(FilterHelper.parseFilterString(value,
        dbf, Environment.get().getLocale(), bundle, formatter));
    }
    catch (FormattingException e) {
      MessageDialog.error(e.getMessage(), parent);
    }
  }

  /*
   Sets interactive rule parameter.
*/
  protected void doSetInteractive(int idx) {
    // Toggles rather than reading the checkbox, so it depends on the checkbox having been set from
    // the rule when the panel was built.
    fFilter.getRule(idx).setInteractive(
      !fFilter.getRule(idx).isInteractive());
  }

  /*
   Sets the number of left or right parentheses of a rule.
*/
  protected void doSetParenthesis(int idx, boolean left, int val) {
    // val is the absolute count taken from the label length.
    if (left)
      fFilter.getRule(idx).setLeftParenthesis(val);
    else {
      fFilter.getRule(idx).setRightParenthesis(val);
    }
  }

  /*
   Sets the logical operator of a rule.
*/
  protected void doSetOperator(int idx, int value) {
    // Narrowed to byte, matching the byte type of getLogicalOp.
    fFilter.getRule(idx).setLogicalOp((byte) value);
  }

  /*
   Changes criterium for a rule.
*/
  protected void doSetCriterium(int idx, Object value) {
    // Values that are not FilterCriterium objects are ignored.
    if (!(value instanceof FilterCriterium))
      return;
    // Finds the criterion's position in CRIT_NAMES_ID by comparing ids, starting at index 1, so
    // index 0 is never chosen. If no id matches, the rule keeps its old criterium.
    for (int j = 1; j < Filter.CRIT_NAMES_ID.length; j++)
      if (Filter.CRIT_NAMES_ID[j].equals(
        ((FilterCriterium) value).getId())) {
        fFilter.getRule(idx).setCriterium((byte) j);
        break;
      }
  }

  /*
   Shows ColumnChooserDialog and changes column for a rule
   in case when user clicks OK in the dialog.
*/
  protected void doSelectColumn(int idx) {
    // Unlike adding a rule, this path refuses binary fields rather than fields without sort
    // support.
    ColumnChooserDialog dialog = new ColumnChooserDialog(this, deskName);
    dialog.show();
    if (dialog.isOK) {
      Column col = dialog.getChoosenColumn();
      if (col.getDbField().getType().equals(DbFieldType.BINARY_TYPE)) {
        // Show message
        String msg = "Sorry, binary field can't be used for filtering";
        JOptionPane.showMessageDialog(
                this,
                msg,
                Environment.get().getApplicationName(),
                JOptionPane.WARNING_MESSAGE);
        return;

      }
      // Only the column changes; the rule's value and criterium stay. The rebuild gives the panel
      // the value editor and criteria list that fit the new field type.
      fFilter.getRule(idx).setColumn(col);
      addRulePanels();
      pack();
    }
  }

  /**
   * Removes the warning panel after clearing the explicit records, so its button can no longer be
   * pressed.
   */
  protected void doDeleteExplicits() {
    fFilter.clearExplicits();
    fContentPanel.remove(fExplPanel);
    pack();
  }

  // Private methods
/*
  Displays the rules of an existing filter.
*/

  private void addRulePanels() {
    // Clears everything in fPanelContainer, including the empty-filter message, before building
    // again.
    if (fPanels != null)
      removeExistingPanels();
    fPanels = new java.util.ArrayList();

    // With no rules, only a hint message is shown and no RuleAction is created.
    if (fFilter == null
      || fFilter.getRulesCount() == 0) {

      JPanel aPanel = new JPanel();
      aPanel.setLayout(new BorderLayout());
      aPanel.add(new Label(ResourceBundleHelper.getString(bundle, "FilterDoesntContainAnyRulePressAddButtonBelow")));
      fPanelContainer.add(aPanel);

      return;
    }


    int count = fFilter.getRulesCount();
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;

    for (int i = 0; i < count; i++) {
      byte op = fFilter.getRule(i).getLogicalOp();
      byte crit = fFilter.getRule(i).getCriterium();
      Object val = fFilter.getRule(i).getValue();
      String strVal = "";
      Column col = fFilter.getRule(i).getColumn();

      com.ixnovia.plaant.dbdef.DbFieldRepresentation dbfr =
              col.getDbField().getRepresentation();

      // Only text-field and combo-date fields get a formatted string; strVal is used only by the
      // text-field editor below.
      if (dbfr.equals(com.ixnovia.plaant.dbdef.DbFieldRepresentation.TEXT_FIELD) ||
        dbfr.equals(com.ixnovia.plaant.dbdef.DbFieldRepresentation.COMBO_DATE))
        strVal = FilterHelper.formatFilterValue(val, col.getDbField(),
          Environment.get().getLocale(), formatter);

      String leftParthS = "";

      // Turns the stored counts into label text: a left count of 2 gives "((".
      for (int j = 0; j < fFilter.getRule(i).getLeftParenthesis(); j++)
        leftParthS += "(";

      JLabel leftParth = new JLabel();
      leftParth.setText(leftParthS);

      String rightParthS = "";

      for (int j = 0; j < fFilter.getRule(i).getRightParenthesis(); j++)
        rightParthS += ")";

      JLabel rightParth = new JLabel();
      rightParth.setText(rightParthS);

      boolean isListType = col.getDbField().isListType();


      JPanel aPanel = new JPanel();
      aPanel.setLayout(new BorderLayout());

      RuleAction action = new RuleAction(i, leftParth, rightParth);

      // Only rules after the first get an operator selector; stored operator 2 selects index 1.
      if (i > 0) {
        JComboBox comboBox = new JComboBox();
        comboBox.addItem(ResourceBundleHelper.getString(bundle, Filter.OP_NAMES[1]));
        comboBox.addItem(ResourceBundleHelper.getString(bundle, Filter.OP_NAMES[2]));
        // The selection is made before the item listener is added, so building the panel does not
        // write back to the rule.
        comboBox.setSelectedIndex(op - 1);
        comboBox.setActionCommand(OPERATOR_CMD);
        comboBox.addItemListener(action);

        aPanel.add(comboBox, BorderLayout.NORTH);
      }


      // The grid has three rows: header labels, then the rule's controls, then the button row.
      // Columns have gridwidth 1, and a REMAINDER cell ends each row.
      c.gridwidth = 1;

      JPanel centerPanel = new JPanel();
      centerPanel.setLayout(new GridBagLayout());


      // Fixed 5-pixel width so the header keeps a narrow column above the parenthesis labels.
      JLabel labLeftParth = new JLabel() {
        public Dimension getPreferredSize() {
          Dimension dim = super.getPreferredSize();
          dim.width = 5;
          return dim;
        }
      };

      centerPanel.add(labLeftParth, c);
      centerPanel.add(Box.createRigidArea(new Dimension(2, 0)), c);


      // The Column and Value headers are forced to 200 pixels wide, which sets the width of their
      // grid columns.
      JLabel lab = new JLabel(ResourceBundleHelper.getString(bundle, "Column")) {
        public Dimension getPreferredSize() {
          Dimension dim = super.getPreferredSize();
          dim.width = 200;
          return dim;
        }
      };

      centerPanel.add(lab, c);

      centerPanel.add(Box.createRigidArea(new Dimension(10, 0)), c);

      lab = new JLabel(ResourceBundleHelper.getString(bundle, "Condition"));
      centerPanel.add(lab, c);
      centerPanel.add(Box.createRigidArea(new Dimension(10, 0)), c);

      lab = new JLabel(ResourceBundleHelper.getString(bundle, "Value")) {
        public Dimension getPreferredSize() {
          Dimension dim = super.getPreferredSize();
          dim.width = 200;
          return dim;
        }
      };

      centerPanel.add(lab, c);
      centerPanel.add(Box.createRigidArea(new Dimension(2, 0)), c);

      c.gridwidth = GridBagConstraints.REMAINDER;

      JLabel labRightParth = new JLabel() {
        public Dimension getPreferredSize() {
          Dimension dim = super.getPreferredSize();
          dim.width = 5;
          return dim;
        }
      };
      centerPanel.add(labRightParth, c);

      c.gridwidth = 1;

      // Second grid row: left parentheses, column button, criterion combo, value editor, and right
      // parentheses.
      centerPanel.add(leftParth, c);
      centerPanel.add(Box.createRigidArea(new Dimension(2, 0)), c);

      JButton chooseColumn = new JButton(col.getDbField().toString());

      chooseColumn.setActionCommand(SELECT_COLUMN_CMD);
      chooseColumn.addActionListener(action);
      chooseColumn.setHorizontalAlignment(SwingConstants.LEFT);
      chooseColumn.setMargin(new Insets(0, 0, 0, 0));

      centerPanel.add(chooseColumn, c);
      centerPanel.add(Box.createRigidArea(new Dimension(10, 0)), c);

      JComboBox critCombo = new JComboBox();
      int critarray[] = null;

      // The criteria offered depend on the field type. List and state-machine fields share one
      // set, and any type not matched falls back to ALL_CRITERIA.
      if (isListType || col.getDbField().isStateMachineType()) {
        critarray = Filter.LIST_CRITERIA;

      } else if (col.getDbField().isBooleanType()) {
        critarray = Filter.BOOLEAN_CRITERIA;

      } else if (col.getDbField().isNumericType()) {
        critarray = Filter.NUMBER_CRITERIA;

      } else if (col.getDbField().isTimestampType()) {
        critarray = Filter.DATE_TIME_CRITERIA;

      } else {
        critarray = Filter.ALL_CRITERIA;
      }

      // Each entry pairs the criterion id with its localized name. The one equal to the rule's
      // criterium is selected; if none matches, the combo shows its first item while the rule
      // keeps its value.
      for (int j = 0; j < critarray.length; j++) {
        FilterCriterium fc = new FilterCriterium(
                Filter.CRIT_NAMES_ID[critarray[j]],
                ResourceBundleHelper.getString(bundle, Filter.CRIT_NAMES[critarray[j]]));
        critCombo.addItem(fc);
        if (crit == critarray[j])
          critCombo.setSelectedItem(fc);
      }

      critCombo.setActionCommand(CRITERIUM_CMD);
      // The listener is added after filling, so the selections made while filling do not call
      // doSetCriterium.
      critCombo.addItemListener(action);

      centerPanel.add(critCombo, c);
      centerPanel.add(Box.createRigidArea(new Dimension(10, 0)), c);

      // For an array value, only the first element is shown and matched.
      if (val instanceof Object[] && ((Object[]) val).length > 0) {
        val = ((Object[]) val)[0];
      }

      // The value editor depends on the field type: a list combo, a checkbox for boolean fields,
      // or otherwise a text field that commits on focus loss.
      if (isListType || col.getDbField().isStateMachineType()) {
        JComboBox value = getValueCombo(col, val);
        value.setActionCommand(VALUE_CMD);
        value.addItemListener(action);
        centerPanel.add(value, c);

      } else if (col.getDbField().getType().equals(DbFieldType.BOOLEAN_TYPE)) {
        JCheckBox value = new JCheckBox();
        if (val != null && val.toString().equals("1"))
          value.setSelected(true);
        value.setActionCommand(VALUE_CMD);
        value.addItemListener(action);
        centerPanel.add(value, c);

      } else {
        JTextField value = new JTextField();
        value.setText(strVal);

        value.setActionCommand(VALUE_CMD);
        value.addFocusListener(action);
        centerPanel.add(value, c);
      }

      centerPanel.add(Box.createRigidArea(new Dimension(2, 0)), c);

      // REMAINDER ends the control row with the right-parenthesis label. It stays set, so
      // ruleCtrlPanel below takes a row of its own.
      c.gridwidth = GridBagConstraints.REMAINDER;

      centerPanel.add(rightParth, c);

      JPanel ruleCtrlPanel = new JPanel();
      ruleCtrlPanel.setLayout(new BoxLayout(ruleCtrlPanel, BoxLayout.X_AXIS));
      ruleCtrlPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

      JCheckBox interactive = new JCheckBox(ResourceBundleHelper.getString(bundle, "Interactive"));
      interactive.addActionListener(action);
      // Sets the checkbox from the rule so the toggle in doSetInteractive stays in step.
      interactive.setSelected(fFilter.getRule(i).isInteractive());

      JButton plusLeftParenthButt = new JButton("+(");

      plusLeftParenthButt.setActionCommand(PLUS_LEFT_PARTH_CMD);
      plusLeftParenthButt.addActionListener(action);

      JButton minusLeftParenthButt = new JButton("-(");

      minusLeftParenthButt.setActionCommand(MINUS_LEFT_PARTH_CMD);
      minusLeftParenthButt.addActionListener(action);

      JButton plusRightParenthButt = new JButton("+)");

      plusRightParenthButt.setActionCommand(PLUS_RIGHT_PARTH_CMD);
      plusRightParenthButt.addActionListener(action);

      JButton minusRightParenthButt = new JButton("-)");

      minusRightParenthButt.setActionCommand(MINUS_RIGHT_PARTH_CMD);
      minusRightParenthButt.addActionListener(action);

      JButton upButt = new JButton(ResourceBundleHelper.getString(bundle, "Up"));

      upButt.setActionCommand(UP_CMD);
      upButt.addActionListener(action);
      // With three rules, the first can only move down, the last only up, and the middle one both
      // ways.
      upButt.setEnabled(i > 0);

      JButton downButt = new JButton(ResourceBundleHelper.getString(bundle, "Down"));
      downButt.setActionCommand(DOWN_CMD);
      downButt.addActionListener(action);
      downButt.setEnabled(i < count - 1);

      JButton deleteButt = new JButton(ResourceBundleHelper.getString(bundle, "RemoveCrit"));
      deleteButt.setActionCommand(DELETE_CMD);
      deleteButt.addActionListener(action);

      ruleCtrlPanel.add(Box.createHorizontalGlue());
      ruleCtrlPanel.add(interactive);
      ruleCtrlPanel.add(Box.createRigidArea(new Dimension(10, 0)));

      ruleCtrlPanel.add(plusLeftParenthButt);
      ruleCtrlPanel.add(Box.createRigidArea(new Dimension(10, 0)));
      ruleCtrlPanel.add(minusLeftParenthButt);
      ruleCtrlPanel.add(Box.createRigidArea(new Dimension(10, 0)));
      ruleCtrlPanel.add(plusRightParenthButt);
      ruleCtrlPanel.add(Box.createRigidArea(new Dimension(10, 0)));
      ruleCtrlPanel.add(minusRightParenthButt);
      ruleCtrlPanel.add(Box.createRigidArea(new Dimension(10, 0)));

      ruleCtrlPanel.add(upButt);
      ruleCtrlPanel.add(Box.createRigidArea(new Dimension(10, 0)));
      ruleCtrlPanel.add(downButt);
      ruleCtrlPanel.add(Box.createRigidArea(new Dimension(10, 0)));

      ruleCtrlPanel.add(deleteButt);

      centerPanel.add(ruleCtrlPanel, c);

      centerPanel.setBorder(BorderFactory.createEtchedBorder());

      aPanel.add(centerPanel, BorderLayout.CENTER);

      fPanelContainer.add(aPanel);
    }
  }

  /**
   * Empties the container; the old panels and their listeners are then no longer reachable from
   * the dialog.
   */
  private void removeExistingPanels() {
    fPanelContainer.removeAll();
  }

  /**
   * Returns an empty combo when the field, its list name, or the fetched list is missing. Fetched
   * lists are cached by list name, so each list is fetched at most once per dialog.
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

    ListSourceItem list[];

    if (fListCache.containsKey(lname)) {
      list = (ListSourceItem[]) fListCache.get(lname);
    } else {
      com.ixnovia.plaant.dbdef.ListSource ls = new com.ixnovia.plaant.swing.forms.DbListSource
              (Environment.get());

      list = ls.getList(lname);

      fListCache.put(lname, list);
    }

    if (list == null) {
      return new JComboBox();
    }

    JComboBox combo = new JComboBox();

    for (int j = 0; j < list.length; j++) {
      combo.addItem(list[j]);
    }

    boolean set = false;

    // Selects the first item that equals val. If none matches, the selection is set to -1 so
    // nothing is shown. The caller adds the item listener afterwards, so this selection writes
    // nothing back.
    for (int i = 0; i < combo.getItemCount(); i++) {
      if (((ListValue) combo.getItemAt(i)).equals(val)) {
        combo.setSelectedIndex(i);
        set = true;
        break;
      }
    }

    if (!set) {
      combo.setSelectedIndex(-1);
    }

    return combo;
  }



}
