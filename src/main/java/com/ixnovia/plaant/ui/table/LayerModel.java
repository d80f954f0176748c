package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.BusinessMethod;
import com.ixnovia.plaant.dbdef.BusinessMethodDescriptor;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.env.WebEnvironment;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataChangedEvent;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.LayerRecordTableModelWebImpl;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This class represents Layer-Model for a particular form.
 *
 */
public class LayerModel {

    /**
     * Name of the desk being displayed.
     */
    public String deskName;

    /**
     * Human readable name of the desk being displayed.
     */
    String humanReadableName;

    private RecordTableModel recordTableModel;

    private Environment environment;

    private PlaantMemoryContainer plaantMemoryContainer;

    private boolean localChanges;


    /**
     * Constructor. Creates PLAANT layer model for the specified desk name.
     *
     * @param inDeskName the desk name for which to create the Layer Model
     * @param environment Current environment.
     * @param rtm Existing record table model to use, or <code>null</code> to create a new one.
     */
    public LayerModel(String inDeskName, Environment environment, RecordTableModel rtm) {
        this.environment = environment;
        deskName = inDeskName;
        try {
            // Without a supplied model, a new one is created and its metadata applied here. A
            // supplied model is used as it stands, and its metadata is not touched.
            if (rtm == null) {
                // Passing this as the source makes the factory pick a layer implementation. The
                // factory also keeps the model in its list for update propagation and release.
                recordTableModel = environment.getRecordTableModelFactory().getRecordTableModel(deskName, environment, this);
                Metadata metadata = getMetadata();
                Metadata metadataDirty = null;
                if (metadata.hasFilter()) {
                    // An interactive filter is not applied at once. The model gets a dirty clone
                    // of the metadata, and the request gets a URL that opens the filter-parameter
                    // wizard in the main window.
                    if (metadata.getFilter().isInteractive()) {
                        ResourceBundle bundle =
                            ResourceBundle.getBundle(
                                    Environment.get().getClientBundleName(),
                                    Environment.get().getLocale());
                        BusinessMethodDescriptor bm =
                            new BusinessMethodDescriptor(
                                    "com.ixnovia.plaant.metadata.FilterParametersInteractive",
                                    ResourceBundleHelper.getString(bundle, "InteractiveFilterParameters"),
                                    null,
                                    null);
                        bm.setSystemFunction(true);
                        bm.setOpenInMainWindow(true);
                        try {
                            // The clone, not the cached instance from getMetadata, becomes the
                            // model's dirty metadata.
                            metadataDirty = (MetadataImpl) metadata.clone();
                            // Example: for desk "Orders" and descriptor id X, the attribute is
                            // "plaant?deskName=Orders&wizardName=X&action=wizardInMainWindow&wizardInit=true".
                            // This branch casts the environment to WebEnvironment, so a non-web
                            // environment fails and the catch below rethrows the error.
                            String pars = "?deskName=" + getDeskName();
                            pars +=
                                "&"
                                + "wizardName"
                                + "="
                                + bm.getID()
                                + "&"
                                + "action"
                                + "="
                                + "wizardInMainWindow"
                                + "&"
                                + "wizardInit"
                                + "=true";
                            ((WebEnvironment)environment).getRequest().setAttribute("interactiveFilterUrl", "plaant" + pars);
                            ((WebEnvironment)environment).setBm(bm);
                        } catch (CloneNotSupportedException e) {
                            // This is wrapped unchecked, then logged and wrapped again by the
                            // outer catch.
                            throw new RuntimeException(e);
                        }

                        // Only the dirty copy is set on this path. metadataChanged is not called
                        // until the wizard has supplied the filter parameters.
                        recordTableModel.setMetadataDirty(metadataDirty);
                    } else {
                        recordTableModel.metadataChanged(metadata);
                    }
                } else {
                    recordTableModel.metadataChanged(metadata);
                }
            } else {
                recordTableModel = rtm;
            }
            // This runs for new and supplied models alike, so a supplied model is always rebound
            // to this layer model.
            recordTableModel.setLayerModel(this);
            // The layer implementations (Swing and web) also get this object as their container
            // layer model.
            if (recordTableModel instanceof LayerRecordTableModelWebImpl || recordTableModel instanceof com.ixnovia.plaant.ui.table.impl.LayerRecordTableModelImpl) {
                recordTableModel.setContainerLayerModel(this);
            }
        } catch (Exception ex) {
            // Any failure is logged and rethrown unchecked, so construction either completes or
            // yields no LayerModel.
            Log.err(ex);
            throw new RuntimeException(ex);
        }
    }


    /**
     * Get metadata (type of grid) for existing LayerModel.
     * <br>
     * If no metadata are cached for the desk, the default view is loaded (or new metadata
     * are created) and stored into the cache.
     *
     * @see Metadata
     */
    public Metadata getMetadata() {
        // The cache key is the desk name plus the default metadata extension. Every LayerModel for
        // the same desk in the same environment therefore shares one cached Metadata.
        String key = deskName + MetadataImpl.getMetadataNameDefaultExtension();
        Metadata metadata = MetadataImpl.getMetadata(key, environment);
        // Lookup order is the cache, then the stored default view, then fresh metadata. The result
        // is cached, so later calls return the same instance.
        if (metadata == null) {
            metadata = loadDefaultMetadata();
            if (metadata == null) {
                metadata = new MetadataImpl(deskName, environment);
            }
            if (metadata != null) {
                Log.deb("Creating metadata anew in LayerModel");
                MetadataImpl.setMetadata(key, metadata, environment);
            } else {
                Log.deb("Metadata null in LayerModel.getMetadata, key is : " + key);
            }
        }
        return metadata;
    }


    /**
     * Method for getting default metadata for model of the current desk.
     * Method returns <code>null</code> reference if no default metadata were defined.
     */
    private Metadata loadDefaultMetadata() {

        Metadata retval = null;
        DbBrowser dbb = environment.getBrowser();

        // A RemoteException is treated as "no default view", so getMetadata falls back to fresh
        // metadata. Other exceptions propagate to the caller.
        try {
            retval = dbb.loadDefaultView(deskName);
        } catch (RemoteException e) {
            Log.warn("Default metadata not loaded for " + deskName, e);
        }


        // The view name is blanked on the loaded default view before it is cached under the
        // default key.
        if (retval != null) {
            retval.setViewName("");
        }
        return (retval);
    }


    /**
     * Returns the desk name for this Layer-Model.
     *
     * @return Returns the desk name for this Layer model.
     */
    public String getDeskName() {
        return deskName;
    }


    /**
     * Returns a human-readable name for this Layer-Model.
     *
     * @return Returns a human-readable name for this Layer-Model.
     */
    public String getHumanReadableName() {
        return humanReadableName;
    }


    /**
     * Returns list of FORMs which belong to the current metadata.
     *
     * @return Collection of FORMs which belong to the current metadata.
     */
    public Collection getPanelNames() {
        List retList = null;
        retList = getMetadata().getPreferredFormsCatalogNodes();
        // This never returns null; an empty list is returned when the metadata defines no forms.
        return retList == null ? new ArrayList() : retList;
    }


    /**
     * Returns list of FUNCTIONs which belong to the current metadata.
     *
     * @return Collection of FUNCTIONs which belong to the current metadata.
     */
    public Collection getFunctionNames() {
        List retList = null;
        retList = getMetadata().getPreferredFuncCatalogNodes();
        // This never returns null; an empty list is returned when the metadata defines no
        // functions.
        return retList == null ? new ArrayList() : retList;
    }


    /**
     * Returns <code>BusinessMethod</code> belonging to the current Layer-Model
     * containing the provided ID. <code>null</code> is returned if the method could not be obtained.
     *
     * @param bmId ID of the requested business methods.
     * @return Business Method with the provided ID.
     * @see BusinessMethod
     */
    public BusinessMethod getBussinesMethod(String bmId) {
        BusinessMethod bm = null;
        try {
            DbBrowser dbb = environment.getBrowser();
            // The desk is looked up by its original name. Any failure, including a missing object,
            // is logged and yields null.
            DbObject di = dbb.findObject(PlaantUtilities.getDeskOriginalName(deskName));
            bm = di.getBussinesMethod(bmId);
        } catch (Exception ex) {
            Log.err(ex);
        }
        return bm;
    }


    /**
     * Returns record table model for this layer model.
     *
     * @return Returns record table model for this layer model.
     */

    public RecordTableModel getRecordTableModel() {
        return recordTableModel;
    }


    /**
     * Informs the given LayerModel that metadata has been changed. Does nothing.
     *
     * @param mche Event describing the change.
     */
    public void metadataChanged(MetadataChangedEvent mche) {
    }

    /**
     * Returns the container which holds the data for this Layer model.
     *
     * @return Container holding data for this Layer model.
     * @see PlaantMemoryContainer
     */
    public PlaantMemoryContainer getPlaantMemoryContainer() {
        return plaantMemoryContainer;
    }

    /**
     * Sets container for this Layer Model.
     *
     * @param container Container to set.
     */
    public void setPlaantMemoryContainer(PlaantMemoryContainer container) {
        plaantMemoryContainer = container;
    }

    public boolean isLocalChanges() {
        return localChanges;
    }

    public void setLocalChanges(boolean b) {
        localChanges = b;
    }
}
