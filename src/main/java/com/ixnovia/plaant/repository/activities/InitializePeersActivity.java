/*
 * Walks every DbObject definition in the configured Plaant model and prepares the peer repository
 * documents for the object, its members, its form descriptors and its business methods. For the
 * members, forms and methods, it creates a document in each peer. For every peer it visits, it
 * assigns the object's state machine model when the peer's model differs. The public
 * initializePeers attaches the repository controller for the whole walk and detaches it in a
 * finally block. The private overload does the per-object work and registers the model from
 * /defs/model.xml when the peer's session lacks it.
 */
package com.ixnovia.plaant.repository.activities;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.plaant.dbdef.BusinessMethodDescriptor;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.FormDescriptor;
import com.ixnovia.plaant.repository.config.PlaantConfig;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.statemachine.NoSuchModelExeption;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.statemachine.impl.UMLModelRegistry;
import com.ixnovia.util.Log;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Creates peer documents for all Plaant model elements.
 * 
 */
public class InitializePeersActivity implements ExecutableActivity {

	private final PlaantConfig config;
	
	public InitializePeersActivity(PlaantConfig config) {
		this.config = config;
	}

	private final static String TEMPLATE = "#Create peer documents for all Plaant model elements having no associated (peer) document.";

	public InputStream getInputTemplate(Active target) {
		// The template has two lines: the description, then TEMPLATE. getBytes without an argument
		// uses the platform default charset.
		String templ = "#Description:"+getDescription()+"\n"+TEMPLATE;
		return new ByteArrayInputStream(templ.getBytes());
	}

	/**
	 * Target and input are ignored. Any failure leaves initializePeers as an
	 * ExecutableActivityException, so "OK" is returned only after every object was processed.
	 */
	public InputStream execute(Active target, InputStream input) throws ExecutableActivityException {
		this.initializePeers();
		return new ByteArrayInputStream("OK".getBytes());
	}

	public void initializePeers() throws ExecutableActivityException {
		// attach comes before any repository access, and detach sits in the finally block, so the
		// two stay paired even when an object fails.
		RepositoryController.attach();
		try {
			// Each value is cast to DbObject, so any other element type stops the run with a
			// ClassCastException.
			Collection objects = config.getModel().getDefinitionsValues(null,null);
			for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
				DbObject dbObject = (DbObject) iterator.next();
				initializePeers(dbObject);
			}
		} catch (Exception e) {
			Log.err(e);
			throw new ExecutableActivityException(e);
		} finally {
			RepositoryController.detach();	
		}
	}

	private void initializePeers(DbObject desk) throws StateMachineException, NoSuchModelExeption, IOException, NoSuchActivityException {
		Log.deb("Initializing peer " + desk.getPath());
		RepositoryDocument peer = desk.getPeerDocument();
		String model = desk.getStateMachineModelName();
		// An empty model name is treated like no model, so neither registration nor model
		// assignment happens for this object or its members.
		if("".equals(model)) {
			model = null;
		}
		// Registration is tried only when the peer's session has not registered the model. If it
		// fails, model becomes null and none of this object's peers get a model assigned.
		if(model != null && !peer.getMachineSession().getMachineContainerAdministrator().hasModelRegistered(model)) {
			if(!registerMachineModel(desk)) {
				model = null;
			}
		}
		// The model is set only when the peer has none or its configured model id differs, so
		// peers already on this model are left as they are.
		if(model != null && (peer.getMachineModel() == null || !model.equals(peer.getMachineConfiguration().getModelId()))) {
			peer.getMachineAdministrator().setMachineModel(model);
		}

		// Members, forms and business methods follow the same steps. Each peer is cast to
		// RepositoryFolder, so these peers must be folders. A document "empty.cvs" is created in
		// it with flag true, then the same model comparison is applied.
		List members = desk.getMembers();
		for (Iterator iterator = members.iterator(); iterator.hasNext();) {
			DbField dbField = (DbField) iterator.next();
			Log.deb("Initializing peer " + dbField.getPath());
			peer = dbField.getPeerDocument();
			((RepositoryFolder)peer).createDocument("empty.cvs",true);
			if(model != null && (peer.getMachineModel() == null || !model.equals(peer.getMachineConfiguration().getModelId()))) {
				peer.getMachineAdministrator().setMachineModel(model);
			}
		}

		List forms = desk.getFormDescriptors();
		for (Iterator iterator = forms.iterator(); iterator.hasNext();) {
			FormDescriptor form = (FormDescriptor) iterator.next();
			Log.deb("Initializing peer " + form.getPath());
			peer = form.getPeerDocument();
			((RepositoryFolder)peer).createDocument("empty.cvs",true);
			if(model != null && (peer.getMachineModel() == null || !model.equals(peer.getMachineConfiguration().getModelId()))) {
				peer.getMachineAdministrator().setMachineModel(model);
			}
		}

		List methods = desk.getBussinesMethods();
		for (Iterator iterator = methods.iterator(); iterator.hasNext();) {
			BusinessMethodDescriptor method = (BusinessMethodDescriptor) iterator.next();
			Log.deb("Initializing peer " + method.getPath());
			peer = method.getPeerDocument();
			((RepositoryFolder)peer).createDocument("empty.cvs",true);
			if(model != null && (peer.getMachineModel() == null || !model.equals(peer.getMachineConfiguration().getModelId()))) {
				peer.getMachineAdministrator().setMachineModel(model);
			}
		}
	}

	/**
	 * Returns false without registering when /defs/model.xml is missing. Otherwise it registers
	 * the object's model name from that document and returns whether the registry then reports the
	 * name as valid.
	 */
	private boolean registerMachineModel(DbObject desk) throws IOException, NoSuchActivityException {
		RepositoryDocument model = RepositoryController.getDocument("/defs/model.xml");
		if(model == null) {
			Log.warn("/defs/model.xml not found, cannot register state machine model for the "+desk.getClassName()+" peer");
			return false;
		}
		// The registry is fetched from the current session by a fixed name and cast to
		// UMLModelRegistry.
		UMLModelRegistry reg = (UMLModelRegistry) RepositoryController.getCurrentSession().getMachineContainerAdministrator()
				.getModelRegistry("com.ixnovia.repository.impl.UMLModelsRegistry");
		reg.register("/defs/model.xml", null, desk.getStateMachineModelName(), null);
		return reg.isItemValid(desk.getStateMachineModelName());
	}
	

	public String getName() {
		return "InitializePeerDocuments";
	}

	public String getDescription() {
		return "Create peer documents for all elements in the Plaant model not having a peer document.";
	}

	public String getId() {
		return "com.ixnovia.repository.impl.plaant.activities.initializePeerDocuments";
	}

	/**
	 * With no input required and no activity tool, the activity runs directly through execute.
	 */
	public boolean requiresInput(Active target) {
		return false;
	}

	public boolean producesOutput(Active target) {
		return true;
	}

	public boolean requiresMarshalling() {
		return false;
	}

	public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor) {
		return null;
	}
}
