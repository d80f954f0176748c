/*
 * A modal Swing dialog that steps the user through the panels of a business method's wizard
 * definition, showing one card per panel in a CardLayout. Construction builds each card as a grid
 * of label and input rows, then fills every input from the wizard record connector's field
 * connectors. Next and Previous first write every input back to the connectors, let the wizard
 * model react through panelLeave, and reload every input; only then do they change the card, so
 * any failure keeps the user on the current step. The wizComponents map (field name to input) is
 * shared by the build, load and save steps, while panels, totalSteps and the 1-based currentStep
 * track the cards. isOK ends up true only when Finish closes the dialog.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;
import com.ixnovia.plaant.dbdef.BusinessMethodDescriptor;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.dbdef.WizardUI;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.DateComboBox;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.WizardControllerImpl;
import com.ixnovia.plaant.swing.forms.DbListSource;
import com.ixnovia.plaant.swing.forms.layout.HtmlLayout;
import com.ixnovia.plaant.swing.model.DateComboBoxModelImplForWizard;
import com.ixnovia.plaant.swing.widgets.FileTextField;
import com.ixnovia.plaant.ui.formatter.FormattingException;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.ui.table.StringMultiListField;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * The dialog is its own listener for the Cancel, Previous and Next buttons; actionPerformed tells
 * the three apart by event source.
 */
public class WizardView extends JDialog implements ActionListener {

    /**
     * nextBut's label is switched between Next and Finish by doStep and adjustWizardPanel, but
     * pressing it on the last step always finishes.
     */
    private JButton cancelBut, prevBut, nextBut;
    /**
     * Shows the "Step n Of m" text and may be hidden per panel.
     */
    private JLabel infoLabel;

    /**
     * Set to true only by doNext on the last step after a successful panel leave; Cancel, Escape
     * and the window close box set it to false.
     */
    public boolean isOK = false;

    /**
     * wzUI supplies the ordered panel and field definitions that every build, load and save loop
     * walks.
     */
    private WizardUI wzUI;
    private BusinessMethodDescriptor bm;
    private RecordTableModel rtm;

    private JPanel contentPanel, controlsPanel;
    private CardLayout contentLayout;
    private JPanel currentPanel;
    /**
     * Maps each field name to its input component. For LIST fields it holds the JList, not the
     * scroll pane around it, so load and save can cast it directly. The keys are field names
     * across all panels, so a name that appears on two panels keeps only the component built last.
     */
    private HashMap wizComponents = new HashMap();

    private HashMap wizardPanels = new HashMap();

    private WizardModel wizardModel;
    /**
     * Client bundle in the environment locale, used for the button labels, the step text and the
     * format-example tooltips.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

    /**
     * currentStep runs from 1 to totalSteps, while panels is indexed from 0, so step n is
     * panels.get(n - 1).
     */
    private int currentStep;
    private int totalSteps;

    /**
     * Cards in the order they were added; rebuilt together with contentPanel in rebuildWizard.
     */
    private List panels = new ArrayList();

    private WizardControllerImpl wizardController;
    /**
     * Source of the FieldConnector for each field name; refreshed from the controller in
     * rebuildWizard.
     */
    private RecordConnector wizardRecordConnector;

    /**
     * One formatter shared by text-field display, text-field parsing and the date combo model.
     */
    private GenericFormatter formatter = new GenericFormatter(Environment.get().getBrowser());

    /**
     * Owner for the panel-leave info message and for text parse errors, while the other error
     * dialogs are anchored to this dialog.
     */
    private Frame parent;

    /**
     * Fields are assigned before buildWizardUI because building and loading read bm, wzUI,
     * wizardModel and wizardRecordConnector.
     */
    public WizardView(Frame parent, WizardControllerImpl wizardController) {
        super(parent, true);
        bm = (BusinessMethodDescriptor) wizardController.getBusinessMethod();
        wzUI = bm.getWizardUI();
        wizardModel = wizardController.getWizardModel();
        this.wizardController = wizardController;
        wizardRecordConnector = wizardController.getWizardRecordConnector();
        this.parent = parent;
        // totalSteps starts at 0 and is raised by one for each card that addCustomStep adds during
        // the build.
        currentStep = 1;
        totalSteps = 0;

        buildWizardUI();

        // Escape is bound at the root pane with WHEN_IN_FOCUSED_WINDOW so it cancels the dialog
        // whichever input has focus.
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                doCloseWindow();
            }
        };
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        this.getRootPane().getActionMap().put("ESCAPE", escapeAction);

        // Fixed initial size of 640 by 480, centred over the parent frame.
        setSize(640, 480);
        setLocationRelativeTo(parent);
    }

    /**
     * Lays out the step cards in the centre and the status label and buttons along the bottom,
     * then shows step 1.
     */
    private void buildWizardUI() {
        // The business method's readable name may carry HTML, so tags are stripped before it
        // becomes the window title.
        setTitle(Messages.removeHtmlTags(bm.getHumanReadableName()));
        setResizable(true);
        getContentPane().setLayout(new BorderLayout());

        contentPanel = new JPanel();
        contentLayout = new CardLayout();
        contentPanel.setLayout(contentLayout);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 10, 4));
        getContentPane().add("Center", contentPanel);

        controlsPanel = new JPanel();
        controlsPanel.setLayout(new BoxLayout(controlsPanel, BoxLayout.X_AXIS));
        controlsPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        cancelBut = new JButton(ResourceBundleHelper.getString(bundle, "ButtonCancel"));
        prevBut = new JButton(ResourceBundleHelper.getString(bundle, "Previous"));
        nextBut = new JButton(ResourceBundleHelper.getString(bundle, "Next"));
        infoLabel = new JLabel();
        // The glue keeps infoLabel at the left and pushes the three buttons to the right, with
        // 10-pixel gaps between the buttons.
        controlsPanel.add(infoLabel);
        controlsPanel.add(Box.createHorizontalGlue());
        controlsPanel.add(cancelBut);
        controlsPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        controlsPanel.add(prevBut);
        controlsPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        controlsPanel.add(nextBut);
        cancelBut.addActionListener(this);
        prevBut.addActionListener(this);
        nextBut.addActionListener(this);
        getContentPane().add("South", controlsPanel);

        // Order matters: the cards must exist before loading, because each load method looks up
        // and casts its component from wizComponents. A lookup before the build would return null.
        buildWizardPanels();
        loadWizardPanelsFields();
        // Each addCustomStep call during the build already ran doStep, so the state is reset here
        // to the first card and refreshed once with the final totalSteps.
        currentStep = 1;
        contentLayout.first(contentPanel);
        doStep();

        // Closing the window through the title bar is handled the same way as Cancel.
        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);
    }

    /**
     * Routes the window-closing event to doCloseWindow, which clears isOK and hides the dialog.
     */
    class SymWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == WizardView.this) {
                doCloseWindow();
            }
        }
    }

    /**
     * Builds one card per WizardPanel in definition order. Each card is named after the panel
     * name, which doPanelLeave later passes to the model and rebuildWizard uses with
     * CardLayout.show.
     */
    private void buildWizardPanels() {
        for (Iterator itPanels = wzUI.getWizardPanels().iterator();
             itPanels.hasNext();) {

            WizardUI.WizardPanel wp = (WizardUI.WizardPanel) itPanels.next();
            JPanel panel = new JPanel();
            panel.setName(wp.getPanelName());
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Nesting: the title (name and description) goes inside the top row next to the wizard
            // icon, and that row is stacked above the scrollable field grid.
            JPanel panelTitle = producePanelTitle(wp);
            JPanel panelTop = producePanelTop(wp, panelTitle);
            JComponent panelPars = producePanelPars(wp);
            JPanel panelWizard = producePanelWizard(panelTop, panelPars);

            panel.setLayout(new BorderLayout());
            panel.add(panelWizard, "Center");
            addCustomStep(wp.getPanelName(), panel);
        }
    }

    /**
     * The value is rendered through the formatter in the environment locale. A hidden field is
     * disabled and blanked after the text is set, and saveTextFieldValue skips hidden fields, so
     * the blank is never parsed back into the connector.
     */
    private void loadTextField(String fldName, FieldConnector fc, DbField dbf) {
        JTextField tf = (JTextField) wizComponents.get(fldName);
        String tx = formatter.format(fc.getValue(), dbf, Environment.get().getLocale(), false);
        tf.setText(tx);
        if (SecurityApplication.isStateDependentHidden(fc)) {
            tf.setEnabled(false);
            tf.setText("");
        } else {
            tf.setEnabled(true);
            if (SecurityApplication.isStateDependentReadOnly(fc)) {
                tf.setEditable(false);
            } else {
                tf.setEditable(true);
            }
        }
    }

    /**
     * Selects the connector's value directly in the date combo; no hidden or read-only handling is
     * applied here.
     */
    private void loadComboDate(String fldName, FieldConnector fc, DbField dbf) {
        DateComboBox dateCombo = (DateComboBox) wizComponents.get(fldName);
        dateCombo.setSelectedItem(fc.getValue());
    }

    /**
     * A null value returns early, so the field keeps whatever text it already showed from an
     * earlier load.
     */
    private void loadFileTextField(String fldName, FieldConnector fc) {
        FileTextField ftf = (FileTextField) wizComponents.get(fldName);
        if (fc.getValue() == null)
            return;
        ftf.setTextFieldValue(fc.getValue().toString());
    }

    /**
     * The value must be null or a Boolean: null and false both leave the box unchecked, and any
     * other type fails the cast. Hidden boxes are disabled and made invisible, while read-only
     * boxes stay visible but disabled.
     */
    private void loadCheckBox(String fldName, FieldConnector fc) {
        boolean checked = false;
        if (fc.getValue() != null && ((Boolean) fc.getValue()).booleanValue()) {
            checked = true;
        }
        JCheckBox chb = (JCheckBox) wizComponents.get(fldName);
        chb.setSelected(checked);
        if (SecurityApplication.isStateDependentHidden(fc)) {
            chb.setEnabled(false);
            chb.setVisible(false);
        } else {
            chb.setEnabled(true);
            chb.setVisible(true);
            if (SecurityApplication.isStateDependentReadOnly(fc)) {
                chb.setEnabled(false);
            } else {
                chb.setEnabled(true);
            }
        }
    }

    /**
     * Fills the combo from a list source and selects the entry equal to the connector's value.
     * Both hidden and read-only fields end up disabled.
     */
    private void loadCombo(String fldName, FieldConnector fc, DbField dbf) {
        JComboBox cmbf = (JComboBox) wizComponents.get(fldName);
        // Items are cleared first because this method runs again after every successful panel
        // leave.
        cmbf.removeAllItems();
        // Connector properties can narrow the list: list.subset filters the items, list.name
        // overrides the DbField's list name, and list.source.custom replaces the default database
        // source.
        List listSubset = (List) fc.getProperty("list.subset");
        String listName = (String) fc.getProperty("list.name");
        ListSource listSourceCustom = (ListSource) fc.getProperty("list.source.custom");
        if (listName == null) {
            listName = dbf.getListName();
        }
        ListSource ls = listSourceCustom;
        if (ls == null) {
            ls = new DbListSource(Environment.get());
        }
        // Example: the source returns A, B and C, the subset is [A, C], and the value equals C.
        // The combo then holds A and C, and selIdx becomes 1.
        ListSourceItem[] items = ls.getList(listName);
        ArrayList listItems = new ArrayList();
        for (int i = 0; i < items.length; i++)
            if (listSubset == null || listSubset.contains(items[i])) {
                listItems.add(items[i]);
            }
        Iterator it = listItems.iterator();
        int i = 0;
        // If nothing matches the value, selIdx stays 0, so the first entry is shown selected. If
        // several entries match, the last one wins.
        int selIdx = 0;
        while (it.hasNext()) {
            ListSourceItem lsit = (ListSourceItem) it.next();
            if (lsit.equals(fc.getValue())) {
                selIdx = i;
            }
            cmbf.addItem(lsit);
            i++;
        }
        // setSelectedIndex(0) on an empty combo would be out of range, so an empty list leaves
        // nothing selected.
        if (listItems.size() != 0) {
            cmbf.setSelectedIndex(selIdx);
        }
        if (SecurityApplication.isStateDependentHidden(fc)) {
            cmbf.setEnabled(false);
        } else {
            cmbf.setEnabled(true);
            if (SecurityApplication.isStateDependentReadOnly(fc)) {
                cmbf.setEnabled(false);
            } else {
                cmbf.setEnabled(true);
            }
        }
    }

    /**
     * Multi-select counterpart of loadCombo. It uses the same list resolution, but a fresh
     * DefaultListModel is installed on each load, and the selection comes from the stored
     * multi-value rather than a single match. Hidden and read-only fields are both disabled.
     */
    private void loadList(String fldName, FieldConnector fc, DbField dbf) {
        JList lst = (JList) wizComponents.get(fldName);
        DefaultListModel lm = new DefaultListModel();
        lst.setModel(lm);
        List listSubset = (List) fc.getProperty("list.subset");
        String listName = (String) fc.getProperty("list.name");
        ListSource listSourceCustom = (ListSource) fc.getProperty("list.source.custom");
        if (listName == null) {
            listName = dbf.getListName();
        }
        ListSource ls = listSourceCustom;
        if (ls == null) {
            ls = new DbListSource(Environment.get());
        }
        ListSourceItem[] items = ls.getList(listName);

        ArrayList listItems = new ArrayList();
        for (int i = 0; i < items.length; i++)
            if (listSubset == null || listSubset.contains(items[i])) {
                listItems.add(items[i]);
            }
        Iterator it = listItems.iterator();
        int i = 0;
        int selIdx = 0;
        while (it.hasNext()) {
            ListSourceItem lsit = (ListSourceItem) it.next();
            if (lsit.equals(fc.getValue())) {
                selIdx = i;
            }
            lm.addElement(lsit);
            i++;
        }

        // The stored value has the form written by saveListValue through compressValue.
        // decompressValue turns it into a list, and each item whose getValue() is in that list is
        // selected. If the result is null, every row is left unselected.
        List vals = StringMultiListField.decompressValue(fc.getValue());
        ListSelectionModel lsm = lst.getSelectionModel();
        lsm.clearSelection();
        if (vals != null) {
            for (int j = 0; j < listItems.size(); j++) {
                ListSourceItem item = (ListSourceItem) listItems.get(j);
                String itemDbValue = item.getValue();
                if (vals.contains(itemDbValue)) {
                    lsm.addSelectionInterval(j, j);
                }
            }
        }

        if (SecurityApplication.isStateDependentHidden(fc)) {
            lst.setEnabled(false);
        } else {
            lst.setEnabled(true);
            if (SecurityApplication.isStateDependentReadOnly(fc)) {
                lst.setEnabled(false);
            } else {
                lst.setEnabled(true);
            }
        }
    }

    /**
     * Reloads every field of every panel, not just the visible one, so values changed by the model
     * on any panel show up. RADIO and unsupported representations have no loader and are left
     * untouched.
     */
    private void loadWizardPanelsFields() {
        for (Iterator itPanels = wzUI.getWizardPanels().iterator();
             itPanels.hasNext();) {
            WizardUI.WizardPanel wp = (WizardUI.WizardPanel) itPanels.next();
            for (Iterator itrFields = wp.getPanelFields().iterator();
                 itrFields.hasNext();) {
                DbField dbf = (DbField) itrFields.next();
                String fldName = dbf.getName();
                String fldHumanName = dbf.getHumanName() + ":";
                DbFieldRepresentation fldRepresentation = dbf.getRepresentation();

                FieldConnector fc = wizardRecordConnector.getFieldConnector(fldName);
                JComponent parComp = null;
                if (fldRepresentation.equals(DbFieldRepresentation.FILE_TEXT_FIELD)) {
                    loadFileTextField(fldName, fc);
                } else if (fldRepresentation.equals(DbFieldRepresentation.TEXT_FIELD) ||
                        fldRepresentation.equals(DbFieldRepresentation.TEXT_AREA)) {
                    loadTextField(fldName, fc, dbf);
                } else if (fldRepresentation.equals(DbFieldRepresentation.CHECK)) {
                    loadCheckBox(fldName, fc);
                } else if (fldRepresentation.equals(DbFieldRepresentation.COMBO)) {
                    loadCombo(fldName, fc, dbf);
                } else if (fldRepresentation.equals(DbFieldRepresentation.COMBO_DATE)) {
                    loadComboDate(fldName, fc, dbf);
                } else if (fldRepresentation.equals(DbFieldRepresentation.LIST)) {
                    loadList(fldName, fc, dbf);
                }
            }
        }
    }

    /**
     * Builds a two-column HtmlLayout grid with one row per field: a right-aligned label and then
     * the input. Constraint keys are numbered c1, c2, and so on, so three fields use c1 to c6,
     * with labels on the odd keys and inputs on the even keys. The grid sits in a scroll pane so
     * long panels can scroll.
     */
    private JComponent producePanelPars(WizardUI.WizardPanel wp) {
        JPanel panelPars = new JPanel();
        StringBuffer tableDef = new StringBuffer();
        HashMap components = new HashMap();
        int cNum = 0;
        int rowsNum = 0;
        String cellAlign = "";
        for (Iterator itrFields = wp.getPanelFields().iterator();
             itrFields.hasNext();) {
            DbField dbf = (DbField) itrFields.next();
            String fldName = dbf.getName();
            String fldHumanName = dbf.getHumanName() + ":";
            DbFieldRepresentation fldRepresentation = dbf.getRepresentation();

            // Each field opens a new row. The cell's component attribute names the key under which
            // the component is added below.
            tableDef.append("<tr>");
            cNum++;
            String comp = "c" + cNum;
            // The label text is the field's readable name plus a colon, with any HTML stripped.
            components.put(comp, new JLabel(Messages.removeHtmlTags(fldHumanName), SwingConstants.RIGHT));
            tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");

            JComponent parComp = null;
            if (fldRepresentation.equals(DbFieldRepresentation.FILE_TEXT_FIELD)) {
                parComp = new FileTextField(fldName, null);
                wizComponents.put(fldName, parComp);
            } else if (fldRepresentation.equals(DbFieldRepresentation.TEXT_FIELD) ||
                    fldRepresentation.equals(DbFieldRepresentation.TEXT_AREA)) {
                parComp = new JTextField(30);
                // When the formatter can describe the expected input format, that example becomes
                // the field's tooltip.
                String formExample = (new GenericFormatter(Environment.get().getBrowser())).getFormatExample(dbf, Environment.get().getLocale(), bundle);
                if (formExample != null) {
                    parComp.setToolTipText(formExample);
                }
                wizComponents.put(fldName, parComp);
            } else if (fldRepresentation.equals(DbFieldRepresentation.CHECK)) {
                parComp = new JCheckBox();
                wizComponents.put(fldName, parComp);
            } else if (fldRepresentation.equals(DbFieldRepresentation.COMBO)) {
                parComp = new JComboBox();
                wizComponents.put(fldName, parComp);
            } else if (fldRepresentation.equals(DbFieldRepresentation.LIST)) {
                // The layout receives the scroll pane with a 100 by 100 preferred size, while
                // wizComponents receives the inner JList that loadList and saveListValue cast to.
                JList lst = new JList();
                parComp = new JScrollPane(lst);
                parComp.setPreferredSize(new Dimension(100, 100));
                wizComponents.put(fldName, lst);
            } else if (fldRepresentation.equals(DbFieldRepresentation.RADIO)) {
                // RADIO and any other unknown representation get a plain label. These are stored
                // in wizComponents but skipped by both the load and save dispatch.
                parComp = new JLabel("Radio is unsupported yet!");
                wizComponents.put(fldName, parComp);
            } else if (fldRepresentation.equals(DbFieldRepresentation.COMBO_DATE)) {
                // The date combo uses a model built from the field definition and the shared
                // formatter. Its preferred width is fixed at 135 while the height is kept.
                parComp = new DateComboBox(bundle);
                DateComboBoxModelImplForWizard model = new DateComboBoxModelImplForWizard(dbf, formatter);
                ((DateComboBox) parComp).setModel(model);
                Dimension dim = parComp.getPreferredSize();
                dim.width = 135;
                parComp.setPreferredSize(dim);
                wizComponents.put(fldName, parComp);
            } else {
                parComp = new JLabel("Unsupported type:" + fldRepresentation);
                wizComponents.put(fldName, parComp);
            }
            cNum++;
            comp = "c" + cNum;
            tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");
            components.put(comp, parComp);
        }
        // The table header declares a fixed 16 rows and 2 columns with centred cells, whatever the
        // number of fields.
        String cCellAlign = "horz=CENTER vert=CENTER";
        panelPars.setLayout(new HtmlLayout("<table rows=16 cols=2 " + cCellAlign + " hgap=2 vgap=2>" +
                tableDef.toString()));
        // Components are added after setLayout so HtmlLayout can place each one by its cN key.
        // HashMap order does not matter because placement depends only on the key.
        for (Iterator it = components.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            Component item = (Component) components.get(key);
            panelPars.add(item, key);
        }
        return new JScrollPane(panelPars, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * Top row of a card: three left and top aligned cells holding the wizard.gif icon, a
     * 30-pixel-wide empty spacer, and the title panel.
     */
    private JPanel producePanelTop(WizardUI.WizardPanel wp, JPanel panelTitle) {
        JPanel panelTop = new JPanel();
        StringBuffer tableDef = new StringBuffer();
        HashMap row = new HashMap();
        int cNum = 1;
        HashMap components = new HashMap();
        String cellAlign = "";
        JPanel emp = new JPanel();
        Dimension dim = new Dimension();
        dim.setSize(30, 0);
        emp.setMinimumSize(dim);
        emp.setPreferredSize(dim);
        tableDef.append("<tr>");
        String comp = "c" + cNum;
        cNum++;
        components.put(comp, new JLabel(ImageLoader.get("wizard.gif")));
        cellAlign = " horz=LEFT vert=TOP";
        tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");

        comp = "c" + cNum;
        cNum++;
        components.put(comp, emp);
        tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");

        comp = "c" + cNum;
        cNum++;
        components.put(comp, panelTitle);
        tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");

        String cCellAlign = "horz=LEFT vert=TOP";
        panelTop.setLayout(new HtmlLayout("<table rows=1 cols=3 " + cCellAlign + " hgap=2 vgap=2>" + tableDef.toString()));
        for (Iterator it = components.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            Component item = (Component) components.get(key);
            panelTop.add(item, key);
        }
        return panelTop;
    }

    /**
     * Stacks the top row above the field grid in a one-column, two-row table.
     */
    private JPanel producePanelWizard(JPanel panelTop, JComponent panelPars) {
        JPanel panelContent = new JPanel();
        StringBuffer tableDef = new StringBuffer();
        HashMap row = new HashMap();
        int cNum = 1;
        HashMap components = new HashMap();
        String cellAlign = "";
        JPanel emp = new JPanel();
        Dimension dim = new Dimension();
        dim.setSize(0, 10);
        emp.setMinimumSize(dim);
        emp.setPreferredSize(dim);

        tableDef.append("<tr>");
        String comp = "c" + cNum;
        cNum++;
        components.put(comp, panelTop);
        tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");
        tableDef.append("<tr>");

        comp = "c" + cNum;
        cNum++;
        // vert=MAX horz=MAX on the second cell lets the field grid's scroll pane take the
        // remaining space in both directions.
        cellAlign = " vert=MAX horz=MAX";
        components.put(comp, panelPars);
        tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");

        String cCellAlign = "";
        panelContent.setLayout(new HtmlLayout("<table rows=2 cols=1 " + cCellAlign + " hgap=2 vgap=2>" +
                tableDef.toString()));
        for (Iterator it = components.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            Component item = (Component) components.get(key);
            panelContent.add(item, key);
        }
        return panelContent;
    }

    /**
     * Title block of four stacked cells: the panel's readable name, a 10-pixel spacer, the
     * description, and a second 10-pixel spacer.
     */
    private JPanel producePanelTitle(WizardUI.WizardPanel wp) {
        JPanel panelTitle = new JPanel();
        StringBuffer tableDef = new StringBuffer();
        HashMap row = new HashMap();
        int cNum = 1;
        HashMap components = new HashMap();
        String cellAlign = "";
        JLabel wizardPanelTitle = new JLabel(wp.getPanelHumanName());
        JTextArea wizardPanelDesc = new JTextArea();
        JPanel emp = new JPanel();
        Dimension dim = new Dimension();
        dim.setSize(0, 10);
        emp.setMinimumSize(dim);
        emp.setPreferredSize(dim);
        // The description is a read-only, word-wrapping text area with no border and the panel's
        // background, so it reads like a multi-line label at a preferred 500 by 60.
        wizardPanelDesc.setWrapStyleWord(true);
        wizardPanelDesc.setBorder(null);
        wizardPanelDesc.setEditable(false);
        wizardPanelDesc.setBackground(panelTitle.getBackground());
        wizardPanelDesc.setLineWrap(true);
        wizardPanelDesc.setText(wp.getDescription());
        wizardPanelDesc.setPreferredSize(new Dimension(500, 60));

        tableDef.append("<tr>");
        String comp = "c" + cNum;
        cNum++;
        components.put(comp, wizardPanelTitle);
        tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");
        tableDef.append("<tr>");

        comp = "c" + cNum;
        cNum++;
        components.put(comp, emp);
        tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");
        tableDef.append("<tr>");

        comp = "c" + cNum;
        cNum++;
        components.put(comp, wizardPanelDesc);
        tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");
        tableDef.append("<tr>");

        comp = "c" + cNum;
        cNum++;
        JPanel emp2 = new JPanel();
        emp2.setMinimumSize(dim);
        emp2.setPreferredSize(dim);
        components.put(comp, emp2);
        tableDef.append("<td").append(cellAlign).append(" component=\"" + comp + "\">");
        String cCellAlign = "horz=LEFT vert=TOP";
        panelTitle.setLayout(new HtmlLayout("<table rows=4 cols=1 " + cCellAlign + " hgap=2 vgap=2>" + tableDef.toString()));
        for (Iterator it = components.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            Component item = (Component) components.get(key);
            panelTitle.add(item, key);
        }
        return panelTitle;
    }

    /**
     * Only hides the dialog and marks it as not confirmed; it does not dispose it.
     */
    private void doCloseWindow() {
        isOK = false;
        setVisible(false);
    }

    public void actionPerformed(ActionEvent event) {
        Object object = event.getSource();
        if (object == cancelBut) {
            doCloseWindow();
        } else if (object == prevBut) {
            doPrev();
        } else if (object == nextBut) {
            doNext();
        }
    }

    /**
     * Runs before any step change: it saves all inputs, lets the model react to leaving the named
     * panel, and reloads all inputs. It returns false, and the caller stays on the step, if a text
     * value fails to parse or if panelLeave or the reload throws. Values already written to the
     * connectors keep their new values even when it fails.
     */
    private boolean doPanelLeave(String panelName) {
        try {

            // A parse failure has already been reported by saveTextFieldValue, so this step just
            // stops.
            boolean ok = updateWizardRecordConnector();

            if (!ok) {
                return false;
            }

            // A non-null message from the model is shown as information, and leaving the panel
            // still succeeds.
            WizardMessage wmsg = wizardModel.panelLeave(panelName);
            if (wmsg != null) {
                MessageDialog.info(wmsg.toHtmlString(), parent);
            }
            // The reload picks up any connector values the model changed during panelLeave.
            loadWizardPanelsFields();
            return true;
        } catch (WizardException wex) {
            MessageDialog.error(wex.getMessage(), this);
            return false;
        } catch (ValidationException vex) {
            MessageDialog.error(vex, this);
            return false;
        } catch (Exception er) {
            Log.err(er);
            MessageDialog.error(ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgApplicationError"), this);
            return false;
        }
    }

    /**
     * Returns null when currentStep is past the last card, for example step 3 with only 2 cards.
     * Callers then skip the panel leave.
     */
    private JPanel getCurrentPanel() {
        if (currentStep <= panels.size()) {
            return (JPanel) panels.get(currentStep - 1);
        }
        return null;
    }

    /**
     * Never returns less than 1, so with no cards the label reads "Of 1" and step 1 counts as the
     * last (Finish) step.
     */
    private int getStepsNumber() {
        if (totalSteps == 0) return 1;
        return totalSteps;
    }

    /**
     * Refreshes the step text, the Next or Finish label and the Previous enabled state for
     * currentStep. Per-panel overrides are applied after that.
     */
    private void doStep() {
        infoLabel.setText(ResourceBundleHelper.getString(bundle, "Step") + currentStep + " " + ResourceBundleHelper.getString(bundle, "Of") + " " + getStepsNumber());
        if (currentStep == getStepsNumber()) {
            nextBut.setText(ResourceBundleHelper.getString(bundle, "Finish"));
        } else {
            nextBut.setText(ResourceBundleHelper.getString(bundle, "Next"));
        }
        // Previous is disabled on step 1, so doPrev never moves below step 1.
        prevBut.setEnabled(currentStep > 1);
        // Must run last so a panel's forbid-finish flag can replace the Finish label set just
        // above.
        adjustWizardPanel();
    }

    /**
     * Finds the WizardPanel at the 1-based position currentStep and applies its flags for the info
     * label, the Previous button and the Finish label. If no panel has that position, nothing
     * changes.
     */
    private void adjustWizardPanel() {
        int counter = 0;
        for (Iterator itPanels = wzUI.getWizardPanels().iterator();
             itPanels.hasNext();) {
            WizardUI.WizardPanel wp = (WizardUI.WizardPanel) itPanels.next();
            counter++;
            if (counter != currentStep) continue;
            infoLabel.setVisible(!wp.isExcludeInfoLabel());
            prevBut.setVisible(!wp.isExcludePrevButton());
            // Only the label changes: doNext still treats the last step as finishing.
            if (wp.isForbidFinish())
                nextBut.setText(ResourceBundleHelper.getString(bundle, "Next"));
            break;
        }
    }

    private void doCancel(ActionEvent event) {
        doCloseWindow();
    }


    /**
     * Going back also saves and passes the panel leave, so an unparseable value blocks Previous as
     * well as Next.
     */
    private void doPrev() {
        if (getCurrentPanel() != null) {
            boolean ok = doPanelLeave(getCurrentPanel().getName());
            if (!ok) return;
        }
        doUndoStep();
        currentStep--;
        contentLayout.previous(contentPanel);
        doStep();
    }

    private void doUndoStep() {
    }

    /**
     * On the last step a successful panel leave sets isOK and hides the dialog. Otherwise the next
     * card is shown.
     */
    private void doNext() {
        if (getCurrentPanel() != null) {
            boolean ok = doPanelLeave(getCurrentPanel().getName());
            if (!ok) return;
        }
        if (currentStep == getStepsNumber()) {
            isOK = true;
            setVisible(false);
        } else {
            contentLayout.next(contentPanel);
            currentStep++;
            doStep();
        }
    }

    /**
     * Rebuilds every card from the current wizard definition and a freshly fetched record
     * connector, keeping the user on the same step when it still exists.
     */
    public void rebuildWizard() {
        // The card name is read before the cards are cleared, so the same card can be shown again
        // afterwards.
        String currName = getCurrentPanel().getName();
        // wizComponents is not cleared; building the new cards replaces the entries by field name.
        wizardRecordConnector = wizardController.getWizardRecordConnector();
        contentPanel.removeAll();
        totalSteps = 0;
        panels.clear();
        buildWizardPanels();
        loadWizardPanelsFields();
        // If the definition now has fewer steps than currentStep, the wizard restarts at step 1.
        // Example: on step 4 with 3 new cards, it goes back to step 1.
        if (currentStep > totalSteps) {
            currentStep = 1;
            contentLayout.first(contentPanel);
            doStep();
        } else if (currName != null) {
            contentLayout.show(contentPanel, currName);
        }

    }

// currentStep goes from 1 to totalSteps, but panels: 0..totalSteps-1

    private void addInfoStep(String inLabel, String inInfoText) {
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());
        JLabel info = new JLabel(inInfoText);
        infoPanel.add(info, "Center");
        contentPanel.add(inLabel, infoPanel);
        totalSteps++;
        panels.add(infoPanel);
        doStep();
        contentLayout.first(contentPanel);
    }

    private void addDefaultInputStep(String inLabel, String inInfoText) {
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());
        JLabel info = new JLabel(inInfoText);
        infoPanel.add(info, "North");
        contentPanel.add(inLabel, infoPanel);
        totalSteps++;
        panels.add(infoPanel);
        doStep();
    }

    /**
     * Registers a card under its name, appends it so its step number is its list index plus 1,
     * counts it, and refreshes the step text.
     */
    private void addCustomStep(String inLabel, JPanel inCustomStep) {
        contentPanel.add(inLabel, inCustomStep);
        totalSteps++;
        panels.add(inCustomStep);
        doStep();
    }

// Saving component values into the field connectors

    private boolean saveTextFieldValue(JComponent cmp, FieldConnector fc, DbField dbf) {
        // Hidden fields are skipped so the blank text set by loadTextField is never parsed into
        // the connector.
        boolean ok = true;
        if (SecurityApplication.isStateDependentHidden(fc)) {
            return ok;
        }
        String tx = ((JTextField) cmp).getText();
        try {
            // The text is parsed with the field definition, locale and bundle. A
            // FormattingException shows its message over the parent frame and leaves the connector
            // unchanged.
            fc.setValue((formatter.parse(tx, dbf, Environment.get().getLocale(), bundle)));
        } catch (FormattingException e) {
            MessageDialog.error(e.getMessage(), parent);
            ok = false;
        }
        return ok;
    }

    /**
     * Always writes a Boolean, so an unchecked box stores false rather than null.
     */
    private void saveCheckFieldValue(JComponent cmp, FieldConnector fc) {
        fc.setValue(((JCheckBox) cmp).isSelected() ? new Boolean(true) : new Boolean(false));
    }

    /**
     * With no selection the connector keeps its old value. Otherwise the selected item must be a
     * ListValue, and its database value is stored.
     */
    private void saveComboValue(JComponent cmp, FieldConnector fc) {
        if (((JComboBox) cmp).getSelectedItem() != null) {
            fc.setValue(((ListValue) ((JComboBox) cmp).getSelectedItem()).getDbValue());
        }

    }

    /**
     * Stores the model's first element, cast to Date, as the field value.
     */
    private void saveComboDateValue(JComponent cmp, FieldConnector fc) {
        Date val = (Date) ((DateComboBox) cmp).getModel().getElementAt(0);
        fc.setValue(val);
    }

    /**
     * Stores the getValue() of each selected ListSourceItem, joined by compressValue. With nothing
     * selected the stored value is null.
     */
    private void saveListValue(JComponent cmp, FieldConnector fc) {
        List selectedValues = new ArrayList();
        Object[] selItems = ((JList) cmp).getSelectedValues();
        for (int i = 0; i < selItems.length; i++)
            if (selItems[i] instanceof ListSourceItem) {
                selectedValues.add(((ListSourceItem) selItems[i]).getValue());
            }
        String val = compressValue(selectedValues);
        fc.setValue(val);
    }

    private void saveFileTextFieldValue(JComponent cmp, FieldConnector fc) {
        fc.setValue(((FileTextField) cmp).getTextFieldValue());
    }

    /**
     * Joins strings with ";" in list order, for example ["A", "B", "C"] gives "A;B;C" and ["A"]
     * gives "A". An empty list returns null, and a ";" inside a value is not escaped.
     */
    private String compressValue(List theValues) {
        String oneValue = null;
        for (Iterator it = theValues.iterator(); it.hasNext();) {
            String theValue = (String) it.next();
            if (oneValue == null) {
                oneValue = theValue;
                continue;
            }
            oneValue = oneValue + ";" + theValue;
        }
        return oneValue;
    }

    /**
     * Writes every field of every panel, not just the visible one, using the same representation
     * dispatch as loading. It returns false at the first text parse failure, and fields processed
     * before that point stay written.
     */
    private boolean updateWizardRecordConnector() {
        for (Iterator itPanels = wzUI.getWizardPanels().iterator();
             itPanels.hasNext();) {
            WizardUI.WizardPanel wp = (WizardUI.WizardPanel) itPanels.next();
            for (Iterator itrFields = wp.getPanelFields().iterator();
                 itrFields.hasNext();) {
                DbField dbf = (DbField) itrFields.next();
                String fldName = dbf.getName();
                String fldHumanName = dbf.getHumanName() + ":";
                DbFieldRepresentation fldRepresentation = dbf.getRepresentation();

                FieldConnector fc = wizardRecordConnector.getFieldConnector(fldName);
                JComponent cmp = (JComponent) wizComponents.get(fldName);
                if (fldRepresentation.equals(DbFieldRepresentation.FILE_TEXT_FIELD)) {
                    saveFileTextFieldValue(cmp, fc);
                } else if (fldRepresentation.equals(DbFieldRepresentation.TEXT_FIELD) ||
                        fldRepresentation.equals(DbFieldRepresentation.TEXT_AREA)) {
                    // Only text fields can fail here; the other savers always write or leave the
                    // value unchanged.
                    boolean ok = saveTextFieldValue(cmp, fc, dbf);
                    if (!ok) return false;
                } else if (fldRepresentation.equals(DbFieldRepresentation.CHECK)) {
                    saveCheckFieldValue(cmp, fc);
                } else if (fldRepresentation.equals(DbFieldRepresentation.COMBO)) {
                    saveComboValue(cmp, fc);
                } else if (fldRepresentation.equals(DbFieldRepresentation.COMBO_DATE)) {
                    saveComboDateValue(cmp, fc);
                } else if (fldRepresentation.equals(DbFieldRepresentation.LIST)) {
                    saveListValue(cmp, fc);
                }
            }
        }
        return true;
    }
}
