/*
 * Handles the view requests of one desk: each request is checked against path and name rules, then
 * a stored view definition (metadata) is loaded, used, saved, removed, or a folder is created,
 * through the environment's browser. performUpdate first makes sure the desk has a metadata model
 * flagged for views, then dispatches the action string to one of five action methods, each of
 * which calls validate before touching storage. The last loaded or used path is kept so
 * saveMetadata can later write the edited definition back. setModelManager must be called before
 * any action, because every storage call goes through the model manager.
 */
package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.www.Model;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.event.ViewsRequestEvent;
import com.ixnovia.plaant.www.model.view.ViewsView;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class ViewsModel implements Model {
    private DeskModel deskModel;
    private ModelManager modelManager;
    private ResourceBundle bundle;
    private ViewsView viewsView;
    /**
     * Set by loadView and useView before the load itself, so it holds the requested path even when
     * loading fails; saveMetadata writes to it.
     */
    private String lastLoadedViewPath;
    
    private static final String EDIT_VIEW="editView";
    private static final String REMOVE_VIEW="removeView";
    private static final String USE_VIEW="useView";
    private static final String SAVE_VIEW="saveView";
    private static final String CREATE_VIEW_FOLDER="createViewFolder";
    
    public ViewsModel(DeskModel dmm, ResourceBundle bundle) {
        deskModel = dmm;
        this.bundle = bundle;
        viewsView = new ViewsView();
        viewsView.setBundle(bundle);
        viewsView.setDmm(dmm);
    }

    public void removeView(String viewName, String selectedViewPath, boolean isFolder) throws ValidationException {
        try {
            // Only the path rules of validate apply to removal, and the whole selected path is
            // handed to deleteMetadata.
            validate(REMOVE_VIEW, isFolder, selectedViewPath, viewName);

            modelManager.getEnvironment().getBrowser().deleteMetadata(selectedViewPath);
        } catch (RemoteException ex) {
            Log.err(ex);
            throw new RuntimeException(ex);
        }
    }

    public void loadView(String viewName, String selectedViewPath, boolean isFolder) throws ValidationException {
        try {
            validate(EDIT_VIEW, isFolder, selectedViewPath, viewName);
            
            lastLoadedViewPath = selectedViewPath;
            Metadata mtd = modelManager.getEnvironment().getBrowser().loadMetadata(selectedViewPath);
            // The loaded definition goes into the metadata model for editing; useView is the
            // action that applies a definition to the desk.
            deskModel.getMetadataModel().setMetadata(mtd);
        } catch (RemoteException ex) {
            Log.err(ex);
            throw new RuntimeException(ex);
        }
    }
    
    public void useView(String viewName, String selectedViewPath, boolean isFolder) throws ValidationException {
        try {
            validate(USE_VIEW, isFolder, selectedViewPath, viewName);
            
          lastLoadedViewPath = selectedViewPath;
       Metadata mtd = modelManager.getEnvironment().getBrowser().loadMetadata(selectedViewPath);
            deskModel.storeMetadata(mtd);
            // After the definition is stored on the desk, the desk model registered under this
            // desk name is dropped from the model manager.
            modelManager.removeDeskModel(deskModel.getRecordTableModel().getDeskName());
        } 
        // the RemoteException is reported to the caller as a validation error
        catch (RemoteException ex) {
			// Unlike the other actions, no log entry is written here.
			throw new ValidationException(bundle.getString("Msg0074"));
        }
    }
    
    public void saveView(String viewName, String selectedViewPath, boolean isFolder) throws ValidationException {
        try {
            validate(SAVE_VIEW, isFolder, selectedViewPath, viewName);
            
            // A clone of the desk's current definition is saved at the selected folder path joined
            // to the new name with '/', e.g. folder 'views/mine' and name 'sales' give
            // 'views/mine/sales'.
            Metadata mtd = (Metadata)deskModel.getMetadata().clone();
            modelManager.getEnvironment().getBrowser().saveMetadata(
                    selectedViewPath+"/"+viewName, mtd);
            mtd.setViewName(viewName);
        } catch (RemoteException e) {
            Log.err(e);
            throw new RuntimeException(e);
        } catch (CloneNotSupportedException e) {
            Log.err(e);
            throw new RuntimeException(e);
        }
    }
    
    //saves the view definition of the model under the last loaded view path
    public void saveMetadata() {
        try {
            // Without a prior loadView or useView there is no target, so nothing is written.
            if (this.lastLoadedViewPath == null) {
				Log.err("lastLoadedViewPath is null, the view was not saved");            	
				return;
            }
            
            Metadata mtd = deskModel.getMetadataModel().getMetadata();
            modelManager.getEnvironment().getBrowser().saveMetadata(
                    this.lastLoadedViewPath, mtd);
        }  catch (Exception ex) {
            Log.err(ex);
            throw new RuntimeException(ex);
        }
    }
    
    public void createViewFolder(String viewName, String selectedViewPath, boolean isFolder) throws ValidationException {
        try {
            validate(CREATE_VIEW_FOLDER, isFolder, selectedViewPath, viewName);
            
            // Created as a child of the selected folder; validate has already required a folder
            // selection and a non-empty name.
            modelManager.getEnvironment().getBrowser().createMetadataFolder(selectedViewPath+"/"+viewName);
        } catch (RemoteException ex) {
            Log.err(ex);
            throw new RuntimeException(ex);
        }
    }

    public void setModelManager(ModelManager manager) {
        this.modelManager = manager;
        viewsView.setMm(modelManager);
    }

    public ViewsView getViewsView() {
        return viewsView;
    }
    
    /**
     * Rules are checked in order and the first failing one throws with its bundle message, so a
     * request breaking several rules reports only the first.
     */
    private void validate(String type, boolean isFolder, String selectedViewPath, String viewName) throws ValidationException {
        
        // Every action except using is refused when the path contains 'publicViews', so public
        // views can be used but not edited, saved into, removed or given folders.
        if (!type.equals(USE_VIEW) && selectedViewPath != null) {
            if (selectedViewPath.indexOf("publicViews") != -1) {
                throw new ValidationException(bundle.getString("Msg0068"));
            }
        }
        
        // Saving and folder creation need a non-empty new name and a selected folder as target.
        if ( (type.equals(SAVE_VIEW) || type.equals(CREATE_VIEW_FOLDER)) && (viewName == null || viewName.length() <= 0 || !isFolder)) {
            
            throw new ValidationException(bundle.getString("Msg0070"));
        }
        
        if ( (type.equals(CREATE_VIEW_FOLDER)) && (viewName == null || viewName.length()<=0 || !isFolder)) {
            
            throw new ValidationException(bundle.getString("Msg0070"));
        }
        // Editing and using need a selected view, not a folder, with a name.
        if ( (type.equals(EDIT_VIEW) || type.equals(USE_VIEW)) && (isFolder || viewName == null || viewName.length() == 0) ) {
            throw new ValidationException(bundle.getString("Msg0067"));
        }
        if (type.equals(REMOVE_VIEW)) {
            if (selectedViewPath.length()<=0) {
                throw new ValidationException(bundle.getString("Msg0067"));
            }
            // StringTokenizer skips empty parts, so 'a/b/c' and '/a/b/c' both give 3 tokens and
            // are refused, while 'a/b/c/d' gives 4 and passes.
            StringTokenizer st = new StringTokenizer(selectedViewPath, "/");
            if (st.countTokens()==3) {
                throw new ValidationException(bundle.getString("Msg0069"));
            }
        }
    }
    
    public void performUpdate(RequestEvent event) throws ValidationException {
        ViewsRequestEvent viewsRequestEvent = (ViewsRequestEvent)event;
        
        // A view-flagged metadata model is created when none exists or the current one is not for
        // views.
        if (deskModel.getMetadataModel() == null || !deskModel.getMetadataModel().isForView()) {
            deskModel.createMetadataModel();
            deskModel.getMetadataModel().setForView(true);
        }
        
        String action = viewsRequestEvent.getAction();
        // Save and folder creation take the new name from the event, the others the selected view
        // name; an unknown action only leaves the metadata model prepared.
        if (action.equals("viewsEdit")) {
            loadView(viewsRequestEvent.getViewName(), viewsRequestEvent.getViewPath(), viewsRequestEvent.isFolder());
        } else if (action.equals("viewsSave")) {
            saveView(viewsRequestEvent.getNewViewName(), viewsRequestEvent.getViewPath(), viewsRequestEvent.isFolder());
        } else if (action.equals("viewsCreateFolder")) {
            createViewFolder(viewsRequestEvent.getNewViewName(), viewsRequestEvent.getViewPath(), viewsRequestEvent.isFolder());
        } else if (action.equals("viewsRemove")) {
            removeView(viewsRequestEvent.getViewName(), viewsRequestEvent.getViewPath(), viewsRequestEvent.isFolder());
        }  else if (action.equals("viewsUse")) {
            useView(viewsRequestEvent.getViewName(), viewsRequestEvent.getViewPath(), viewsRequestEvent.isFolder());
        }
        
    }
}
