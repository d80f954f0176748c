/*
 * Shows the open panels as tabs and drives record activation when the user switches tabs. Panels
 * are added and removed through the controller's model as well as the tab pane, so removal indexes
 * reported by the model pick the tab to drop. Each tab change runs stateChanged, which reaches the
 * record table model through the controller's parent layer. It then sets the current panel index
 * and fires record activation, wrapped in a wait indicator and timing entries. hasForms and
 * openFirstForm treat index 0 as the list tab and later tabs as forms.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.util.Log;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ContentView extends JPanel implements ChangeListener{

    ContentController parentController;
    private JTabbedPane panelHolder;
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(),
                                                             Environment.get().getLocale());

    private JTable jtable;

    public ContentView(String deskName) {
        super(new BorderLayout());
        panelHolder = new JTabbedPane();
        panelHolder.addChangeListener(this);
        this.add(panelHolder,BorderLayout.CENTER);
    }

    public void setContentController(ContentController contentController) {
        parentController = contentController;
    }

    /**
     * Indexes at or above the tab count are ignored.
     */
    public void setSelectedTab(int selectedIndex){
        if(panelHolder.getTabCount() > selectedIndex){
            panelHolder.setSelectedIndex(selectedIndex);
        }
    }

    public void setTabsEnabled(boolean enabled){
        for(int i=0; i<panelHolder.getTabCount(); i++){
            panelHolder.setEnabledAt(i,enabled);
        }
    }

    /**
     * Adding the first tab to an empty JTabbedPane selects it and fires this method, so the
     * controller chain must be set before any panel is added. A RuntimeException is passed to the
     * critical exception handler instead of propagating.
     */
    public void stateChanged(ChangeEvent event) {
        try {
            // createMode lets openFirstForm activate a form tab while no record is selected in the
            // list.
            RecordTableModel rtm = parentController.parentController.getModel().getRecordTableModel();
            // form tabs are only activated when a record is selected, unless a new record is being created
            if ((createMode ||  panelHolder.getSelectedIndex()==0 || !rtm.getListSelectionModel().isSelectionEmpty())) {
                JRootPane rootPane = this.getRootPane();
                if (rootPane!=null) {
                    Dialogs.showWaitPlease(rootPane);
                }
                // The same event id ties the start entry to the end entry, which is recorded in
                // the finally block even if activation throws.
                int evtId = Environment.get().getTimeMeter().getEventId();
                Environment.get().getTimeMeter().addEventStart(evtId,"ContentView.stateChanged :" + rtm.getDeskName() + "," + panelHolder.getSelectedIndex());
                try {
                    rtm.setCurrentPanelIndex(panelHolder.getSelectedIndex());
                    rtm.fireRecordActivated(panelHolder.getSelectedIndex());
                } finally {
                    // Hiding the wait dialog in the finally block keeps it from staying up after
                    // an exception.
                    if (rootPane!=null) {
                        Dialogs.hideWaitPlease(rootPane);
                    }
                    Environment.get().getTimeMeter().addEventEnd(evtId,"");
                }
            }
        }
        catch(RuntimeException e) {
            Environment.get().getCriticalExceptionHandler().handleException(e);
        }

    }

    /**
     * The model and the tabs are appended in the same order, so for a newly listed panel the index
     * removePanel returns is its tab index.
     */
    public void addFormPanel(JComponent panel, CatalogNode formInfo, ScreenForm sf) {
        parentController.getModel().addPanel(formInfo, sf);
        panelHolder.addTab(formInfo.getHumanName(), panel);
        if (panel instanceof Table) {
            jtable =  ((Table)panel).getJTable();
            // A double-click in the table jumps to the first form tab when one exists, and that
            // selection change then runs stateChanged.
            jtable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if(e.getClickCount() == 2){
                        if(panelHolder.getTabCount() > 1){
                            panelHolder.setSelectedIndex(1);
                        }
                    }
                }
            });

        }
    }

    /**
     * True only while openFirstForm's setSelectedIndex runs; that call fires stateChanged
     * synchronously, so the record-selected check is bypassed for a new record.
     */
    private boolean createMode = false;

    public boolean openFirstForm() {
        if (panelHolder.getTabCount()>1) {
            createMode = true;
            panelHolder.setSelectedIndex(1);
            createMode = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the tab at the index the model reported; -1 means the panel was not listed, and no
     * tab is touched.
     */
    public void removeFormPanel(CatalogNode formInfo, RecordTableModel rtm) {
        int tabIdx = parentController.getModel().removePanel(formInfo, rtm);
        Log.deb("removing tab at idx : " + tabIdx);
        if (tabIdx!=-1) {
            panelHolder.removeTabAt(tabIdx);
        }
    }

    public void removeAllPanels(RecordTableModel rtm) {
        parentController.getModel().removeAllPanels(rtm);
        panelHolder.removeAll();
    }


    /**
     * True when at least one tab exists beyond the first.
     */
    public boolean hasForms() {
        return panelHolder.getTabCount() > 1;
    }

}
