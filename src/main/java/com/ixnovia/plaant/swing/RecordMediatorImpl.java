package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.util.Log;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
 * Concrete default implementation of the {@link RecordMediator} interface
 */
public class RecordMediatorImpl implements RecordMediator
{
    private EventListenerList listeners;
    private String recordTableName;
    private RecordTableModel recordTableModel;
    private PlaantUniqueKey boundPk;
    private PlaantUniqueKey ownerPrimaryKey;
    private RecordConnector rcSaved;

    public RecordMediatorImpl()
    {
    }

    /**
     * Creates a new instance of RecordMediator for a given tableName.
     *
     * @param tableName table name.
     */
    public RecordMediatorImpl(String tableName)
    {
        recordTableName = tableName;
    }

    /**
     * Sets table name for this recordMediator.
     *
     * @param name table name.
     */
    public void setTableName(String name)
    {
        recordTableName = name;
    }
    
    /**
     * Sets a record table model for this recordMediator.
     */
    public void setRecordTableModel(RecordTableModel rtm) {
        recordTableModel = rtm;
    }

    /**
     * Returns the table model used by this Recordmediator.
     */    
    public RecordTableModel getRecordTableModel() {
        return recordTableModel;
    }
    
    /**
     * Adds a Record Mediator Listener to the listeners list.
     *
     * @param listener listener to be added.
     */
    public void addRecordMediatorListener(RecordMediatorListener listener)
    {
        if(listeners == null)
        {
            listeners = new EventListenerList();
        }

        listeners.add(RecordMediatorListener.class, listener);
    }

    /**
     * Removes a Record Mediator Listener from the listener list.
     *
     * @param listener listener to be removed.
     */
    public void removeRecordMediatorListener(RecordMediatorListener listener)
    {
        if(listeners != null)
        {
            listeners.remove(RecordMediatorListener.class, listener);
        }
    }

    /**
     * Informs all registered Record Mediator Listeners that a new record is to be visualized in the screen.
     *
     * @param rc RecordConnector that handles a record for which corresponding Listeners will be informed.
     */
    public void fireRecordActivated(RecordConnector rc)
    {
        if (rc == null)
            throw new RuntimeException("!!! Record Connector is null in RecordMediator.fireRecordActivated");
    
        if (listeners == null)
            return;
            
        rcSaved = rc;
        RecordMediatorEvent event = null;
        Object [] la = listeners.getListenerList();

        for(int i = la.length-2; i>=0; i-=2)
        {
            if(event == null)
                event = new RecordMediatorEvent(rc, this);
            event.setPrimaryKey(getPrimaryKeyBind());
            ((RecordMediatorListener)la[i+1]).recordActivated(event);
        }
    }


    /**
     * Informs all registered Record Mediator Listeners that the current record has been activated.
     * Take note : Record Connector is retrieved from the table model.
     */
    public void fireRecordActivated()
    {
        try {
            fireRecordActivated(getRecordConnector());
        } catch (RecordNotFoundException e) {
            Log.err(e);
        }
    }

    /**
     * Informs all registered Record Mediator Listeners that the current record has been modified.
     * Take note : Record Connector is retrieved from the table model.
     */
    public void fireRecordModified()
    {
        try {
            fireRecordModified(getRecordConnector());
        } 
        catch (RecordNotFoundException e) {
            Log.err(e);
        }
    }

    
    /**
     * Informs all registered Record Mediator Listeners that the record handled by the
     * Record Connector has been modified.
     *
     * @param rc RecordConnector whose corresponding record has been modified.
     */
    public void fireRecordModified(RecordConnector rc)
    {
        if (rc == null)
            throw new RuntimeException("!!! Record Connector is null in RecordMediator.fireRecordModified");
        RecordMediatorEvent event = null;
        
        rcSaved = rc;
        if(listeners == null){ return; }

        Object [] la = listeners.getListenerList();

        for(int i = la.length-2; i>=0; i-=2)
        {
            if(event == null)
            { event = new RecordMediatorEvent(rc, this); }

            ((RecordMediatorListener)la[i+1]).recordModified(event);
        }
    }

    /**
     * Informs all registered Record Mediator Listeners that the record handled by the
     * Record Connector has been deleted.
     *
     * @param rc RecordConnector whose corresponding record has been deleted.
     */
    public void fireRecordDeleted(RecordConnector rc)
    {
        RecordMediatorEvent event = null;

        if(listeners == null){ return; }

        Object [] la = listeners.getListenerList();

        for(int i = la.length-2; i>=0; i-=2)
        {
            if(event == null)
            { event = new RecordMediatorEvent(rc, this); }

            ((RecordMediatorListener)la[i+1]).recordDeleted(event);
        }
    }

    /**
     * Gets component to be displayed in RecordViewer for a given database fieldName.
     *
     * @param fieldName database field name.
     *
     * @return component to be placed in RecordViewer.
     */
    public JComponent getListenerComponent(String fieldName)
    {
        Object retVal = null;

        if(listeners == null){ return null; }

        Object [] la = listeners.getListenerList();

        for(int i = la.length-2; i>=0; i-=2)
        {
            retVal = ((RecordMediatorListener)la[i+1]).
                    getYourGuiComponent(fieldName);

            if(retVal != null && retVal instanceof JComponent) { break; }
        }

        return (JComponent)retVal;
    }


    ////////////////////////////////
    // methods to handle primaryKeyBind
    
    public void setPrimaryKeyBind(PlaantUniqueKey pk)
    { boundPk = pk; }

    public PlaantUniqueKey getPrimaryKeyBind()
    { return boundPk; }


    ////////////////////////////////////////
    // get current record properties       
    
    public RecordConnector getRecordConnector() throws RecordNotFoundException {
        RecordTableModel rtm = getRecordTableModel();
        if (rtm != null) {
            if (boundPk != null)
                rcSaved = rtm.getRecordConnector(boundPk);
            else 
                rcSaved = rtm.getRecordConnector();

            return rcSaved;
        }
        else
            return null;
    }

    public PlaantUniqueKey getOwnerPrimaryKey() { return ownerPrimaryKey; }

    public void setOwnerPrimaryKey(PlaantUniqueKey object) {
        ownerPrimaryKey = object;
    }

    public EventListenerList getListeners()
    {
        return listeners;
    }
}
