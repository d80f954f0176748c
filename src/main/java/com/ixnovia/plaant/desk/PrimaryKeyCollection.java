package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.PrimaryKeysCollectionState;
import com.ixnovia.plaant.metadata.Metadata;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Value of a collection field (TAB, CMP, multi REF): the primary keys of the member records in
 * order, and the index of the main one (-1 for none). A record read from the desk carries an
 * empty collection in state NOT_TOUCHED; its keys are fetched from the desk on first use and the
 * state becomes FETCHED. A client that edits the keys marks it GUI_FINISHED, after which the keys
 * held are used as they are.
 */
public class PrimaryKeyCollection implements Serializable, Cloneable {

    private ArrayList primaryKeys = new ArrayList();
    private int mainIndex = -1;
    private PrimaryKeysCollectionState state = PrimaryKeysCollectionState.NOT_TOUCHED;

    public void addPrimaryKey(PlaantUniqueKey puk) {
        primaryKeys.add(puk);
    }

    /**
     * Removes the key; the main index follows the main key, and is cleared when the main key
     * itself is removed.
     */
    public void removePrimaryKey(PlaantUniqueKey puk) {
        int index = primaryKeys.indexOf(puk);
        if (index < 0) return;
        primaryKeys.remove(index);
        if (index == mainIndex) {
            mainIndex = -1;
        } else if (index < mainIndex) {
            mainIndex--;
        }
    }

    public boolean hasPrimaryKey(PlaantUniqueKey puk) {
        return primaryKeys.contains(puk);
    }

    /**
     * Empties the collection, main index included.
     */
    public void resetPrimaryKeys() {
        primaryKeys.clear();
        mainIndex = -1;
    }

    /**
     * The keys held, as they are.
     */
    public List getPrimaryKeys() {
        return primaryKeys;
    }

    /**
     * The keys of the collection field fieldId of the record primaryKey. Keys not yet fetched are
     * read through the desk first. With metadata, the keys are read again filtered and ordered by
     * it and only returned; the collection keeps its own keys.
     */
    public List getPrimaryKeys(Desk desk, PlaantUniqueKey primaryKey, String fieldId, Metadata metadata) {
        if (!mustFetch(primaryKey, metadata)) {
            return primaryKeys;
        }
        try {
            return fetched(desk.getPKCollection(fieldId, primaryKey, metadata), metadata);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as {@link #getPrimaryKeys(Desk, PlaantUniqueKey, String, Metadata)}, called inside the
     * desk bean.
     */
    public List getPrimaryKeys(DeskEJB desk, PlaantUniqueKey primaryKey, String fieldId, Metadata metadata) {
        if (!mustFetch(primaryKey, metadata)) {
            return primaryKeys;
        }
        return fetched(desk.getPKCollection(fieldId, primaryKey, metadata), metadata);
    }

    private boolean mustFetch(PlaantUniqueKey primaryKey, Metadata metadata) {
        // a transient owner has no stored members to read
        if (primaryKey == null || primaryKey.isTransient()) return false;
        if (metadata != null) return true;
        return state.equals(PrimaryKeysCollectionState.NOT_TOUCHED);
    }

    private List fetched(PrimaryKeyCollection loaded, Metadata metadata) {
        if (metadata != null) {
            return loaded.getPrimaryKeys();
        }
        primaryKeys = new ArrayList(loaded.getPrimaryKeys());
        mainIndex = loaded.getMainIndex();
        state = PrimaryKeysCollectionState.FETCHED;
        return primaryKeys;
    }

    /**
     * The main key, or null when no valid main index is set.
     */
    public PlaantUniqueKey getMainPrimaryKey() {
        if (mainIndex < 0 || mainIndex >= primaryKeys.size()) return null;
        return (PlaantUniqueKey) primaryKeys.get(mainIndex);
    }

    public int getMainIndex() {
        return mainIndex;
    }

    public void setMainIndex(int mainIndex) {
        this.mainIndex = mainIndex;
    }

    public PrimaryKeysCollectionState getState() {
        return state;
    }

    public void setState(PrimaryKeysCollectionState state) {
        this.state = state;
    }

    /**
     * A copy with its own key list; the keys themselves are shared.
     */
    public Object clone() throws CloneNotSupportedException {
        PrimaryKeyCollection retval = (PrimaryKeyCollection) super.clone();
        retval.primaryKeys = (ArrayList) primaryKeys.clone();
        return retval;
    }

    public String toString() {
        return "PrimaryKeyCollection" + primaryKeys + " main=" + mainIndex + " " + state;
    }
}
