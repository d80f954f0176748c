/*
 * Keeps one shared controller that manages a stack of desk layers shown in a single Swing view. A
 * LayerController is built once per desk name and cached in a registry. Pushing a layer puts it on
 * the model's stack and wires its content, control and status views into the shared
 * LayerManagerView. Popping re-attaches the views of the layer left on top. Form panels and
 * function actions of the current layer are rebuilt from its LayerModel. A LayerHost must be
 * registered before layers are pushed or popped, since both call its updateControls.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.ui.table.LayerModel;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class LayerManagerController{

	/**
	 * Stack of active layers; layerControllerExist reads its layers field directly.
	 */
	LayerManagerModel layerManagerModel;
	LayerManagerView layerManagerView;
	LayerHost layerHost;

	RefSelector selector;
      /**
       * Loaded per instance with the client bundle name and locale from Environment; supplies the
       * confirmation message and the table tab label.
       */
      private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().
																getClientBundleName(),Environment.get().getLocale());

  /**
   * Maps desk name to its cached LayerController; as a Hashtable it rejects null keys, so a null
   * desk name throws NullPointerException.
   */
  Hashtable layerRegistry;
	/**
	 * Shared instance, created lazily by get() or getLayerManagerController(); both accessors set
	 * this same field.
	 */
	private static  LayerManagerController layerManagerController;


	private LayerManagerController(){
		layerManagerModel = new LayerManagerModel();
		layerManagerView  = new LayerManagerView();
        layerRegistry  = new Hashtable();
	}

	public void setView(LayerManagerView inView){layerManagerView = inView;}
        /**
         * Returns the window containing the registered host, or null when no host is registered;
         * the host must be a JPanel or the cast fails.
         */
        public JFrame getMainFrame()
        {
          JPanel panel = (JPanel)getLayerHost();
          if ( panel != null )
             return (JFrame)SwingUtilities.windowForComponent(panel);

          return null;
        }
	public void setModel(LayerManagerModel inModel){layerManagerModel = inModel;}

	public boolean isTopLayer(){return layerManagerModel.isTopLayer();}
	public LayerManagerView getView(){return layerManagerView;}
	public LayerManagerModel getModel(){return layerManagerModel;}


	/**
	 * Returns the cached controller for the desk, building and caching one only on the first
	 * request. rtm is used only when building, so a later call with a different model gets the
	 * first controller back.
	 */
	public LayerController getLayerController(String deskName, RecordTableModel rtm)
	{
		LayerController lc=null;
		if(layerRegistry.containsKey(deskName))
		{
			lc = (LayerController) layerRegistry.get(deskName);
			Log.deb("Hola, nasel Layer:"+deskName+","+lc);
		}
		else
		{
			lc = buildLayerController(deskName, rtm);

			layerRegistry.put(deskName,lc);
			Log.deb("Vytvoril novej Layer:"+deskName+","+lc);
		}
		return lc;
	}

	/**
	 * Lookup only: unlike getLayerController it never builds, and returns null for an unknown
	 * desk.
	 */
	public LayerController findLayerController(String deskName)
	{
		LayerController lc=null;
		if(layerRegistry.containsKey(deskName))
		{
			lc = (LayerController) layerRegistry.get(deskName);
			Log.deb("Hola, nasel Layer:"+deskName+","+lc);
			return lc;
		}
		return null;
	}


	/**
	 * Checks the layers now on the stack, not the registry, and compares desk names
	 * case-sensitively, whereas hasLayer ignores case.
	 */
	public boolean layerControllerExist(String deskName){

		LayerController controller=null;
		int size = layerManagerModel.layers.size();
		for(int i = 0; i< size; i++){
			controller = (LayerController)layerManagerModel.layers.get(i);
			if(controller.getModel().getRecordTableModel().getDeskName().equals(deskName))
				 return true ;
		}
		return false;
	}

	/**
	 * Created on first use and reused for every reference selection after that.
	 */
	public RefSelector getRefSelector(){
		if(selector == null){
			 selector=new RefSelector();
		}
		return selector;
	}


	public void registerLayerHost(LayerHost inLayerHost){
		layerHost = inLayerHost;
	}


	/**
	 * The model push comes first so that peekLayer and updateControls see the new layer as
	 * current. The content view opens on its first tab and the desk is added to the status view.
	 * The shared control panel is then pointed at the layer's control view, content view and
	 * record table model before the named view is refreshed.
	 */
	public void pushLayer(LayerController inLayer) {
		inLayer.getModel();
		layerManagerModel.pushLayer(inLayer);

		ContentView cv = inLayer.getContentController().getView();
		cv.setSelectedTab(0);

		getView().addContentView(inLayer.getModel().deskName, cv);
		getView().getStatusView().addDesk(inLayer.getModel().deskName, inLayer.getModel().getRecordTableModel(),
																inLayer.getModel().getRecordTableModel().getListSelectionModel());
		getView().getControlPanel().setControlView(inLayer.getControlController().getView());
		getView().getControlPanel().setContentView(cv);
		getView().getControlPanel().setRecordTableModel(inLayer.getModel().getRecordTableModel());

		getView().setControlView(inLayer.getModel().getDeskName(), inLayer.getControlController().getView());


		getView().refreshView(inLayer.getModel().getDeskName());

		layerHost.updateControls();
	}


	/**
	 * paintImmediately paints the status view synchronously, so the message shows even while the
	 * caller keeps the event thread busy.
	 */
	public void displayStatusMessage(String msg)
	{
		StatusView sv = getLayerManagerController(null).getView().getStatusView();
		sv.setStatusInfo(msg);
		sv.paintImmediately(sv.getBounds());
	}


	/**
	 * Removes the top layer's status entry and pops it. The model returns the layer left on top,
	 * not the removed one, and that layer's views are re-attached. When the stack is now empty,
	 * null is returned, the views stay as they are and updateControls is not called. The stack
	 * must not be empty before the call.
	 */
	public LayerController popLayer() {

		LayerController returnLayer=null;
		layerManagerView.removeStatus();
		returnLayer = layerManagerModel.popLayer();
		if(returnLayer!=null){
			getView().setControlView(returnLayer.getModel().getDeskName(),returnLayer.getControlController().getView());
			getView().getControlPanel().setContentView(returnLayer.getContentController().getView());
			getView().getControlPanel().setControlView(returnLayer.getControlController().getView());
			getView().getControlPanel().setRecordTableModel(returnLayer.getModel().getRecordTableModel());
			layerManagerView.refreshView(returnLayer.getModel().getDeskName());
			layerHost.updateControls();
		}
		return returnLayer;
	}


	/**
	 * Returns true when there is no current layer, when it has no local changes, or when the user
	 * answers anything but yes. On yes, the result of the control panel's update action decides
	 * whether the caller may go on.
	 */
	public boolean handleCurrentLayerLocalChanges(){

			if(peekLayer() == null)
				return true;
			if(peekLayer().getModel().isLocalChanges()){
				MessageDialog dlog = new MessageDialog(ResourceBundleHelper.getString(bundle,"Msg0052"),
													   MessageDialog.QUESTION_MSG,
													   MessageDialog.YES_NO,
													   getMainFrame());
				dlog.show();
				if(dlog.reply().equals("yes")){
						return get().layerManagerView.getControlPanel().doUpdateAction(true);
				}
			}
			return true;
	}

	/**
	 * Pops until the stack is empty, removing one status entry per layer, then notifies the host
	 * once; unlike popLayer it re-attaches no views.
	 */
	public void popAllLayers() {

		while(peekLayer()!=null){
			layerManagerView.removeStatus();
			layerManagerModel.popLayer();
		}
		layerHost.updateControls();
	}


	public LayerController peekLayer() {

		LayerController returnLayer=null;
		returnLayer = layerManagerModel.getCurrentLayer();
		return returnLayer;
	}


	public boolean hasLayer(String name) {

		return layerManagerModel.hasLayer(name);
	}


	/**
	 * Sends the current record's primary key to the selector's listeners when select is true, or a
	 * null key when the selection is cancelled, then pops the layer. A true select requires a
	 * current layer. Selecting mode ends once no listener is left.
	 */
	public void doRefSelection(boolean select){
		RecordSelectedEvent rse = null;
		if(select){
			Object   prKey=null;
			LayerController lc=peekLayer();
			prKey = lc.getModel().getRecordTableModel().getCurrentPrimaryKey();
			Log.deb("primary key got from layer : "+prKey);
			rse = new RecordSelectedEvent(this,prKey,false);
		}
		else	rse = new RecordSelectedEvent(this,null,false);
		RefSelector rs = getRefSelector();
		rs.fireRecordSelected(rse);
		if(rs.noMoreListener()) rs.setSelecting(false);

		popLayer();
	}


	/**
	 * Detaches the remote desk of the layer's record table model before dropping the cached
	 * controller; an unknown desk name does nothing.
	 */
	public void removeLayerController(String deskName){

		LayerController lc=null;
		lc = (LayerController) layerRegistry.get(deskName);
		if ( lc != null )
		{
			lc.getModel().getRecordTableModel().removeRemoteDesk();
			layerRegistry.remove(deskName);
        }
	}
	/**
	 * Clears the cache without calling removeRemoteDesk on any layer.
	 */
	public void removeLayerControllers()
	{
		layerRegistry.clear();
	}

	/**
	 * Rebuilds the current layer's function actions; logs and does nothing when there is no layer.
	 */
	public void updateFunctions(){
		if(layerManagerModel != null &&	layerManagerModel.getCurrentLayer() != null){
			buildFunctions(layerManagerModel.getCurrentLayer().getModel(),layerManagerModel.getCurrentLayer().getControlController().getModel());
		}
		else{
			Log.deb("no layer to update at LMC");
		}
	}

	/**
	 * Rebuilds every form panel of the current layer, table first.
	 */
	public void updateForms(){
		if(layerManagerModel != null &&	layerManagerModel.getCurrentLayer() != null){
			buildFormPanels(layerManagerModel.getCurrentLayer().getModel(),layerManagerModel.getCurrentLayer().getContentController().getView());
		}
		else{
			Log.deb("no layer to update at LMC");
		}
	}

	/**
	 * Builds one form from the desk's original name and the form name, wraps it in a scroll pane
	 * and adds it to the current layer. A failure, including a panel that is not a ScreenForm, is
	 * logged and the form is skipped.
	 */
	public void addForm(CatalogNode formInfo){
		if(layerManagerModel != null &&	layerManagerModel.getCurrentLayer() != null){
			String deskOriginalName = PlaantUtilities.getDeskOriginalName(layerManagerModel.getCurrentLayer().getModel().getDeskName());
			String name = formInfo.getName();
			formInfo.getHumanName();
			try{
				JPanel panel = Environment.get().getPanelBuilder().build(deskOriginalName,
						                 name,
										 layerManagerModel.getCurrentLayer().getModel().getRecordTableModel());
				JScrollPane sp = new JScrollPane(panel,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				layerManagerModel.getCurrentLayer().getContentController().getView().addFormPanel(sp,formInfo,(ScreenForm)panel);
			}
			catch(Exception ex){
				Log.err("Panel : "+name+" can't be build : "+ex);
			}
		}
		else{
			Log.deb("no layer to add form into at LMC");
		}
	}




	public void  removeForm(CatalogNode formInfo){
		if(layerManagerModel != null &&	layerManagerModel.getCurrentLayer() != null){
			RecordTableModel rtm = layerManagerModel.getCurrentLayer().getModel().getRecordTableModel();
			layerManagerModel.getCurrentLayer().getContentController().getView().removeFormPanel(formInfo,rtm);
		}
		else{
			Log.deb("no layer to remove form from at LMC");
		}
	}


	public void  updateFormsOrder(List newOrder){



	}


	public void handleContentEvent(ContentEvent evt){

	}

	public void handleControlEvent(ControlEvent evt){
	Log.deb("tohle nekdo vola ????");
	}

	/**
	 * The new controller gets its parent and LayerModel before its content and control controllers
	 * are built. Each of those is filled with form panels or function actions before it is
	 * attached.
	 */
	protected LayerController buildLayerController(String deskName, RecordTableModel rtm)
	{

		LayerController outLayer= new LayerController();

		LayerModel layerModel = new LayerModel(deskName, Environment.get(), rtm);

		outLayer.setParentController(this);

		outLayer.setModel(layerModel);

		ContentController contentController =  outLayer.buildContentController();
		buildFormPanels(layerModel,contentController.getView());
		outLayer.setContentController(contentController);

		ControlController controlController = outLayer.buildControlController();
		buildFunctions(layerModel,controlController.getModel());
		outLayer.setControlController(controlController);

		return outLayer;
	}

	/**
	 * Reuses the table already held by the record table model, or makes a new one for this layer,
	 * and adds it as a panel labelled from the bundle.
	 */
	protected void buildFormTable(LayerModel layerModel, ContentView contentView)
	{

		Table table = layerModel.getRecordTableModel().getTable();
		if(table==null)
			{
				table = new Table(layerModel);
			}
		table.setContentView(contentView);
		contentView.addFormPanel(table,
									 new CatalogNode(ResourceBundleHelper.getString(bundle,"Table"),
													 "table",
													 "form",
													  false), null);
	}

	/**
	 * Clears existing panels, adds the table, then one scroll-wrapped panel per CatalogNode in the
	 * layer's panel names. Each panel is built in its own try block, so one failing form is logged
	 * and the rest are still added.
	 */
	protected void buildFormPanels(LayerModel layerModel, ContentView contentView)
	{
				String deskOriginalName = PlaantUtilities.getDeskOriginalName(layerModel.getDeskName());
				contentView.removeAllPanels(layerModel.getRecordTableModel());
				buildFormTable(layerModel,contentView);
				Iterator itr = layerModel.getPanelNames().iterator();
				while(itr.hasNext()){
					CatalogNode formInfo = (CatalogNode)itr.next();
					String name = formInfo.getName();
					formInfo.getHumanName();
					try{
						JPanel panel = Environment.get().getPanelBuilder().build(deskOriginalName,
								                                                 name,
																				 layerModel.getRecordTableModel());
						JScrollPane sp = new JScrollPane(panel,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
						contentView.addFormPanel(sp,formInfo,(ScreenForm)panel);
					}
					catch(Exception ex){
						Log.err("Panel : "+name+" can't be build : "+ex);
					}
				}
	}

	/**
	 * Requires a current layer, since getCurrentLayer() is dereferenced without a null check.
	 */
	public void removeAllForms(){
		LayerModel lm = layerManagerModel.getCurrentLayer().getModel();
		Iterator itr = lm.getPanelNames().iterator();
		while(itr.hasNext()){
			CatalogNode formInfo = (CatalogNode)itr.next();
			removeForm(formInfo);
		}
	}


	/**
	 * Like removeAllForms, requires a current layer; each form goes through addForm with its own
	 * error handling.
	 */
	public void addAllForms(){
		LayerModel lm = layerManagerModel.getCurrentLayer().getModel();
		Iterator itr = lm.getPanelNames().iterator();
		while(itr.hasNext()){
			CatalogNode formInfo = (CatalogNode)itr.next();
			addForm(formInfo);
		}
	}


	/**
	 * Clears existing actions, then maps each CatalogNode by type, ignoring case. businessMethod
	 * becomes a FunctionAction bound to the layer model, desk becomes a ShortcutAction, and any
	 * other type is skipped.
	 */
	protected void buildFunctions(LayerModel layerModel, ControlModel controlModel){
		controlModel.removeAllFunctions();
		Iterator itr = layerModel.getFunctionNames().iterator();

		while(itr.hasNext()){
			CatalogNode cn = (CatalogNode)itr.next();
			if(cn.getType().equalsIgnoreCase("businessMethod")){
				FunctionAction action = new FunctionAction(cn.getHumanName(),cn.getName(),layerModel,cn.getHumanHelp());
				controlModel.addFunctionAction(action);
			}
			else if(cn.getType().equalsIgnoreCase("desk")){
				ShortcutAction action = new ShortcutAction(cn.getHumanName(),cn.getName(),cn.getHumanHelp());
				controlModel.addFunctionAction(action);
			}
		}

	}

	/**
	 * Returns the shared instance, creating it on first use; the parent argument does not affect
	 * the result.
	 */
	public static LayerManagerController getLayerManagerController(JComponent parent)
	{
		if(layerManagerController == null){
			layerManagerController = new LayerManagerController();
		}
		return layerManagerController;
	}

        public static LayerManagerController get()
        {
          if(layerManagerController == null){
                layerManagerController = new LayerManagerController();
          }
          return layerManagerController;
        }



	public LayerHost getLayerHost(){
		return layerHost;
	}
}
