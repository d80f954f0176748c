/*
 * Modal editor for an AggregatedConditionColumn: a combo picks the aggregate function, and two
 * buttons open one shared ColumnChooserDialog to pick the aggregated and the grouping column. Each
 * choice is written straight into the column object passed in, so that object holds the changes
 * even if the dialog is cancelled; isOK tells whether OK was clicked. After every change,
 * enableButtons recomputes whether OK may be pressed.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.metadata.AggregatedConditionColumn;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.swing.actions.DoClickAction;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AggregatedConditionDialog extends JDialog {

  private JButton buttonOK;
  private JButton buttonCancel;
  private JButton buttonGroupingColumn;
  private JComboBox comboAggregatedFunction;
  private JButton buttonAggregatedColumn;
  /**
   * Edited in place; getAggregatedConditionColumn returns this same object.
   */
  private AggregatedConditionColumn agcColumn;

  // true if and only if Ok button was clicked
  private boolean OK = false;

  private String deskName;
  /**
   * One chooser serves both column buttons, so it is created once in the constructor and reused.
   */
  ColumnChooserDialog chooser;

  private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(),
                                                           Environment.get().getLocale());

  public AggregatedConditionDialog(Dialog owner, AggregatedConditionColumn column, String deskName) throws
      HeadlessException {
    super(owner, true);

    agcColumn = column;
    this.deskName = deskName;
    String deskHumanName = "";

    chooser = new ColumnChooserDialog(this, deskName);

    // If looking up the desk's human-readable name fails for any reason, the error is logged and
    // the title falls back to the bare prefix followed by a space.
    try {
      //Get humanreadablename of desk here....
      deskHumanName = Environment.get().getBrowser().findObject(deskName).getHumanReadableName();

    } catch (Throwable e) {
      Log.err(e);
    }

    setTitle(ResourceBundleHelper.getString(bundle, "AggregatedConditionDialogTitle") + " " + deskHumanName);

    // Components are built here and the dialog is packed and centered on its owner, so callers
    // only need to show it.
    createContents();

    pack();
    setLocationRelativeTo(owner);
  }

  private void createContents() {
    getContentPane().setLayout(new BorderLayout());

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
    mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    mainPanel.add(new JLabel(ResourceBundleHelper.getString(bundle, "AggregatedFunction") + " "));

    comboAggregatedFunction = new JComboBox();
    // One localized entry per FUNC_NAMES key, in array order, so a combo index doubles as the
    // function code used by setAggregatedFunction and getAggregatedFunction.
    for (int i = 0; i < AggregatedConditionColumn.FUNC_NAMES.length; i++)
      comboAggregatedFunction.addItem(ResourceBundleHelper.getString(bundle,
                                                                     AggregatedConditionColumn.FUNC_NAMES[i]));
    comboAggregatedFunction.setSelectedIndex(agcColumn.getAggregatedFunction());
    // Only SELECTED events are acted on; a selection change also fires a DESELECTED event for the
    // old item, which is ignored.
    comboAggregatedFunction.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
          selectAggregatedFunction();
        }
      }
    });
    // Capping the maximum height at the minimum height keeps BoxLayout from stretching the combo
    // vertically while still letting it widen.
    Dimension oldMax = comboAggregatedFunction.getMaximumSize();
    Dimension oldMin = comboAggregatedFunction.getMinimumSize();
    comboAggregatedFunction.setMaximumSize(new Dimension(oldMax.width, oldMin.height));
    mainPanel.add(comboAggregatedFunction);

    mainPanel.add(new JLabel(" ( "));

    String aggregatedColumnName = getAggregatedColumnAlias();
    buttonAggregatedColumn = new JButton(new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        selectAggregatedColumn();
      }
    });
    buttonAggregatedColumn.setText(aggregatedColumnName);
    mainPanel.add(buttonAggregatedColumn);

    mainPanel.add(new JLabel(" ) " + ResourceBundleHelper.getString(bundle, "GroupedBy") + " "));

    String groupingColumnName = getGroupingColumnAlias();
    buttonGroupingColumn = new JButton(new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        selectGroupingColumn();
      }
    });
    buttonGroupingColumn.setText(groupingColumnName);
    mainPanel.add(buttonGroupingColumn);

    // Buttons at the bottom

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
    bottomPanel.setBorder(BorderFactory.createEtchedBorder());

    buttonOK = new JButton(new AbstractAction(ResourceBundleHelper.getString(bundle, "ButtonOK")) {
      public void actionPerformed(ActionEvent e) {
        // Hiding rather than disposing lets the modal show return while the dialog and its state
        // stay usable, so isOK can be read afterwards.
        setVisible(false);
        OK = true;
      }
    });
    getRootPane().setDefaultButton(buttonOK);
    buttonCancel = new JButton(new AbstractAction(ResourceBundleHelper.getString(bundle, "ButtonCancel")) {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        OK = false;
      }
    });
    DoClickAction.registerEscapeKeyStroke(buttonCancel);

    bottomPanel.add(Box.createHorizontalGlue());
    bottomPanel.add(buttonCancel);
    bottomPanel.add(Box.createHorizontalStrut(10));
    bottomPanel.add(buttonOK);
    bottomPanel.add(Box.createHorizontalStrut(10));

    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(bottomPanel, BorderLayout.SOUTH);

    // Called once here, so OK starts disabled unless the column passed in already meets the rules.
    enableButtons();
  }

  private void enableButtons() {
    boolean okEnabled = false;

    Column aggregatedColumn = agcColumn.getAggregatedColumn();
    Column groupingColumn = agcColumn.getGroupingColumn();

    // Example: with a grouping column set and the COUNT function, OK is enabled even with no
    // aggregated column. With another function, the aggregated column's database field must be
    // numeric, so a text column leaves OK disabled. With no grouping column, OK is always
    // disabled.
    if (groupingColumn != null) {
      // function index 0 needs no numeric aggregated column
      if (agcColumn.getAggregatedFunction() == AggregatedConditionColumn.COUNT)
        okEnabled = true;
      else if ( (aggregatedColumn != null) && aggregatedColumn.getDbField().isNumericType())
        okEnabled = true;

      else
        okEnabled = false;
    }
    else {
      okEnabled = false;
    }
    buttonOK.setEnabled(okEnabled);
  }

  private String getAggregatedColumnAlias() {
    Column aggregatedColumn = agcColumn.getAggregatedColumn();
    String aggregatedColumnName = null;
    if (aggregatedColumn != null) {
      aggregatedColumnName = aggregatedColumn.getColumnAlias();
    }
    else {
      aggregatedColumnName = ResourceBundleHelper.getString(bundle, "SelectColumn");
    }
    return aggregatedColumnName;
  }

  private String getGroupingColumnAlias() {
    Column groupingColumn = agcColumn.getGroupingColumn();
    String groupingColumnName = null;
    if (groupingColumn != null) {
      groupingColumnName = groupingColumn.getColumnAlias();
    }
    else {
      groupingColumnName = ResourceBundleHelper.getString(bundle, "SelectColumn");
    }
    return groupingColumnName;
  }

  private void selectGroupingColumn() {
    //call column chooser dialog

    chooser.show();
    // The chooser's isOK is read directly after its show returns; on cancel the grouping column
    // and button text stay as they were, but enableButtons still runs.
    if (chooser.isOK) {
      Column col = chooser.getChoosenColumn();
      agcColumn.setGroupingColumn(col);
      buttonGroupingColumn.setText(getGroupingColumnAlias());
    }
    enableButtons();
  }

  private void selectAggregatedColumn() {
    chooser.show();
    // Same chooser as for grouping; a cancel leaves the aggregated column untouched.
    if (chooser.isOK) {
      Column col = chooser.getChoosenColumn();
      agcColumn.setAggregatedColumn(col);
      buttonAggregatedColumn.setText(getAggregatedColumnAlias());
    }
    enableButtons();
  }

  private void selectAggregatedFunction() {
    // The selected index is stored as the function code, relying on combo order matching
    // FUNC_NAMES.
    agcColumn.setAggregatedFunction(comboAggregatedFunction.getSelectedIndex());
    enableButtons();
  }

  public AggregatedConditionColumn getAggregatedConditionColumn() {
    return agcColumn;
  }

  /**
   * True only when the dialog was last closed with OK; Cancel resets it to false.
   */
  public boolean isOK() {
    return OK;

  }
}
