/*
 * Shows a footer that stacks one row per open desk: addDesk appends a row below the last and
 * removeDesk takes the last one off. level is the index of the top row, and layers keeps the rows
 * in the same order as deskPanel's components, so both must change together. Each row is indented
 * by one trace icon per level and, when given a RecordTableModel, shows text for its selected
 * record.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.ui.table.RecordTableModelEvent;
import com.ixnovia.plaant.ui.table.RecordTableModelListener;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * Footer view
 */
public class StatusView
extends JPanel
{
    /** Status controller */
    StatusController parentController;
    /** Operation panel */
    JPanel operationPanel;
    /** Status text panel */
    JPanel deskPanel;

    private JLabel header;
    private JLabel textLine = new JLabel();
    private JPanel textPanel;
    /**
     * -1 while no desk is shown; otherwise equals layers.size() - 1.
     */
    private int level=-1;
    /**
     * Shared by every row: anchored west with full horizontal weight; only gridy changes, and
     * GridBagLayout keeps its own copy at each add.
     */
    private GridBagConstraints c;

    public static ImageIcon TRACE_ICON = ImageLoader.get("navigation/traceMark.gif");

    private ArrayList layers = new ArrayList();

    public StatusView()
    {
        super(new BorderLayout());
        setBorder( BorderFactory.createEtchedBorder() );

        deskPanel = new JPanel();
        deskPanel.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        
        add("Center", deskPanel);
    }
    /** Set status controller */
    public void setStatusController(StatusController statusController)
        { parentController = statusController; }

    public void setStatusInfo( String inText )
    {
        textLine.setText(inText);
    }

    public JPanel getPanel()
    {
        return this;
    }
    public void updateDeskInfo(String inDeskInfo)
    {
    }
    
    /**
     * A RecordTableModel inModel gives the row its desk name and selected record. When inModel is
     * null (the one-argument overload) the row takes the desk name from inDeskName and shows no
     * record. inMasterModel is not used.
     */
    public void addDesk(String inDeskName,TableModel inModel,ListSelectionModel inMasterModel)
    {
        // level is raised before the row is built because StatusRow reads it for its indent: the
        // first desk gets level 0 and no icons, the third gets two.
        level++;
        c.gridy = level;
        // inModel must be a RecordTableModel or null, or the cast throws.
        StatusRow statusRow = new StatusRow(inDeskName, (RecordTableModel)inModel);
        layers.add(statusRow);
        deskPanel.add(statusRow,c);
        deskPanel.validate();
    }
    public void addDesk(String inDeskName)
    {   
        addDesk(inDeskName,null,null);
    }

    /**
     * Needs at least one row, as level -1 makes layers.get fail; the row's listener is removed
     * before the row leaves the panel.
     */
    public void removeDesk()
    {
        ((StatusRow)layers.get(level)).preDestroy();
        layers.remove(level);
        deskPanel.remove(level);
        deskPanel.validate();
        level--;
    }

    class StatusRow
    extends JPanel
    implements RecordTableModelListener
    {
        RecordTableModel rtm;
        JLabel fldName;
        JLabel fldValue = new JLabel();

        StatusRow(String deskName, RecordTableModel rtm)
        {
            // Registers as listener so selection changes in the model update fldValue; preDestroy
            // removes it.
            if (rtm != null) rtm.addRecordTableModelListener(this);
            this.rtm=rtm;
            FlowLayout fl = new FlowLayout();
            fl.setVgap(0);
            setLayout(fl);
            for (int i=0; i<level; i++) {
                add(new JLabel(TRACE_ICON));
            }
            
            // The name comes from the model when there is one, else from deskName; if the remote
            // lookup of its readable name fails, the original name is shown.
            String deskHumanName,deskOriginalName = PlaantUtilities.getDeskOriginalName(rtm != null ? rtm.getDeskName() : deskName);
            try{
                deskHumanName = Environment.get().getBrowser().findObject(deskOriginalName).getHumanReadableName();
            } catch (RemoteException ex) {
                deskHumanName = deskOriginalName;
                Log.err("Exception while getting DeskHumanName:"+ex);
            }
            fldName = new JLabel(deskHumanName);
            
            add(fldName);
            add(fldValue);
        }

        public void preDestroy(){
           if (rtm != null) rtm.removeRecordTableModelListener(this);
        }

        public void recordTableModelChanged(RecordTableModelEvent e)
        {
            switch (e.getEventType()) {
                // selection changed
                case RecordTableModelEvent.SELECTED_ROW_CHANGED:{

                    // A non-empty representative is prefixed with a dash, e.g. Order 12 becomes -
                    // Order 12; a blank one clears the label.
                    String rep = getCurrentRowRepresentative(e.getSelectedRow()).trim();
                    String sep;
                    if (rep != null && rep.length()!=0) {
                        sep = "- ";
                    } else
                        sep = "";

                    fldValue.setText(sep+rep);
                    break;
                }
                // should listen for some other events too!

                default:break;
            }
        }

        /**
         * Needs rtm to be set.
         */
        public String getCurrentRowRepresentative(int row)
        {
            return rtm.getRowRepresentative(row);
        }
    }
}
