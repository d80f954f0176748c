/*
 * Builds record table models, picking a Swing or web implementation from the environment's client
 * type and the kind of object asking, and records each model it returns. That record is then used
 * for two batch operations: handing queued news events to each sub-table or layer model whose desk
 * has messages, and asking every model to remove its remote desk.
 */
package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.desk.container.MessageQueue;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.swing.actions.HistoryAction;
import com.ixnovia.plaant.swing.widgets.RepeatedField;
import com.ixnovia.plaant.swing.widgets.ZoomTableField;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.ui.table.impl.LayerRecordTableModelImpl;
import com.ixnovia.plaant.ui.table.impl.SubRecordTableModelImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.LayerRecordTableModelWebImpl;
import com.ixnovia.plaant.www.SubRecordTableModelWebImpl;
import com.ixnovia.plaant.www.model.DeskModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Creates record table models. The implementation chosen depends on the
 * client type of the environment and on the calling object.
 */

public class RecordTableModelFactory {
    
    /**
     * Every model returned by getRecordTableModel, in creation order; nothing here removes
     * entries, so the list keeps growing for the life of the factory.
     */
    private ArrayList models = new ArrayList();

    public RecordTableModel getRecordTableModel(String deskName, Environment environment, Object source) {
        RecordTableModel rtm = null;
        // The client type must be non-null, and any value other than "java" or "web" is rejected
        // at the end. For example, LayerModel passes itself as the source, so it gets a
        // LayerRecordTableModelImpl on a Swing client or a LayerRecordTableModelWebImpl on a web
        // client.
        if (environment.getClientType().equals("java")) {
            if (source instanceof LayerModel) {
                rtm = new LayerRecordTableModelImpl(deskName, environment);
            } else if (source instanceof ZoomTableField) {
                rtm = new LayerRecordTableModelImpl(deskName, environment);
            } else if (source instanceof RepeatedField) {
                rtm = new SubRecordTableModelImpl(deskName, environment);
            } else if (source instanceof HistoryAction) {
                rtm = new LayerRecordTableModelImpl(deskName, environment);
            } else {
                // Thrown before the add, so a rejected caller leaves the list unchanged.
                throw new UnsupportedOperationException("Unsupported caller object:" + source);
            }
            models.add(rtm);
        } else if (environment.getClientType().equals("web")) {
            if (source instanceof LayerModel) { 
                rtm = new LayerRecordTableModelWebImpl(deskName, environment);
            } else if (source instanceof DeskModel) {
                rtm = new SubRecordTableModelWebImpl(deskName, environment);
            } else {
                // Unlike the Swing branch, a web client never rejects a caller: any source other
                // than a DeskModel gets a layer model.
                rtm = new LayerRecordTableModelWebImpl(deskName, environment);
            }
            models.add(rtm);
        } else {
            throw new UnsupportedOperationException("Unsupported client type:" + environment.getClientType());
        }
        return rtm;
    }

    /**
     * Passes the queued messages to the models, sub-table models first, then layer models.
     */
    public void propagateUpdateChanges(MessageQueue messageQueue) {
        if (messageQueue == null) {
            return;
        }
        Iterator it = models.iterator();
        while (it.hasNext()) {
            RecordTableModel rtm = (RecordTableModel)it.next();
            // Sub-table models get their messages in this first pass, before any layer model gets
            // the same events in the second pass; models of any other type are skipped in both
            // passes.
            if ((rtm instanceof SubRecordTableModelImpl) || (rtm instanceof SubRecordTableModelWebImpl)) {
                // The messages are looked up by a domain built from the desk's original name, not
                // from the name the model holds.
                String deskName = PlaantUtilities.getDeskOriginalName(rtm.getDeskName());
                List messages = messageQueue.getMessages(new DomainImpl(deskName));
                // A desk with no queued messages has no list, so that model is skipped.
                if (messages == null) {
                    continue;
                }
                Iterator iter = messages.iterator();
                while (iter.hasNext()) {
                    NewsEvent ne = (NewsEvent)iter.next(); 
                    rtm.rowUpdated(ne);
                }
            }
        }
        it = models.iterator();
        while (it.hasNext()) {
            RecordTableModel rtm = (RecordTableModel)it.next();
            if ((rtm instanceof LayerRecordTableModelImpl) || (rtm instanceof LayerRecordTableModelWebImpl)) {
                String deskName = PlaantUtilities.getDeskOriginalName(rtm.getDeskName());
                List messages = messageQueue.getMessages(new DomainImpl(deskName));
                if (messages == null) {
                    continue;
                }
                Iterator iter = messages.iterator();
                while (iter.hasNext()) {
                    NewsEvent ne = (NewsEvent)iter.next(); 
                    rtm.rowUpdated(ne);
                }
            }
        }
    }

    /**
     * Asks every model ever created to remove its remote desk; the list is not cleared afterwards,
     * so a later call reaches the same models again.
     */
    public void releaseResources() {
        Iterator it = models.iterator();
        while (it.hasNext()) {
            RecordTableModel rtm = (RecordTableModel)it.next();
            rtm.removeRemoteDesk();
        }
    }    
}
