/*
 * Supplies the activities offered for repository documents and keeps the state machine models of
 * peer folders in step. getActivities returns a fixed set of general activities, while
 * onGetActivities adds per-document ones: import and export activities for each peer under /peers,
 * and shutdown activities for user and role folders. When a model is set on a document below
 * /peers, onSetStateMachineModel climbs to that peer's top folder and pushes the model id onto the
 * eligible folders of its subtree through visitPeers and a PeerVisitor.
 */
package com.ixnovia.plaant.repository.config;

import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.model.PriorityCondition;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.repository.activities.ConsistencyCheckActivity;
import com.ixnovia.plaant.repository.activities.ConvertPrefsToRepositoryActivity;
import com.ixnovia.plaant.repository.activities.CreateImportDTDActivity;
import com.ixnovia.plaant.repository.activities.CreateImportXMLActivity;
import com.ixnovia.plaant.repository.activities.ExportDataActivity;
import com.ixnovia.plaant.repository.activities.ImportDataActivity;
import com.ixnovia.plaant.repository.activities.InitializePeersActivity;
import com.ixnovia.plaant.repository.activities.ManageTasksActivity;
import com.ixnovia.repository.DefaultRepositorySessionListener;
import com.ixnovia.repository.ListenerConfigurator;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.RepositoryVisitor;
import com.ixnovia.repository.impl.SystemListener;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.statemachine.StateMachine;
import com.ixnovia.statemachine.impl.AbstractStateVertexInstance;
import com.ixnovia.util.Log;
import com.ixnovia.util.thread.CallStack;

import java.io.IOException;
import java.util.Set;

public class PlaantConfig extends DefaultRepositorySessionListener
{
	/**
	 * Supplies the environment, alias and project for every activity built here; the constructor
	 * guarantees it is a JNDIConfig.
	 */
	JNDIConfig               config;
	/**
	 * Its identity name supplies the credentials for the task-management activity.
	 */
	RepositoryHandler        session;
	/**
	 * Built on the first call to getModel and reused afterwards; null until then.
	 */
	DbBrowserData            model;
	
	/**
	 * Constructs this config object for the specified
	 * <tt>session</tt>. The <tt>config</tt> must
	 * be an instance of {@link JNDIConfig}.
	 * @param session The session.
	 * @param config The configuration (<tt>JNDIConfig</tt>).
	 */
	public PlaantConfig(RepositoryHandler session,
	                    ListenerConfigurator config)
	{
		// Any other configurator type is rejected before any field is set, so a constructed
		// instance always holds a JNDIConfig.
		if(!(config instanceof JNDIConfig))
			throw new IllegalArgumentException("Only "
			                                   +JNDIConfig.class.getName()+
			                                   " instance accepted.");
		this.config = (JNDIConfig)config;
		this.session = session;
	}
	
	public String getAlias()
	{
		return(config.getAlias());
	}
	
	public ListenerConfigurator getConfigBean()
	{
		return(config);
	}
	
	public ExecutableActivity[] getActivities()
	{
		// Fresh instances are built on every call, and the config itself is listed first as an
		// activity of its own.
		return(new ExecutableActivity[]{config,
		       new LoadProjectActivity(config),
		       new LoadReportsActivity(config),
		       new LoadSecurityActivity(config),
		       new ReloadOnServerActivity(config),
		       new InitializePeersActivity(this),
		       new ConsistencyCheckActivity(config.getEnv()),
		       new ConvertPrefsToRepositoryActivity(config.getEnv()),
		       new ManageTasksActivity(config.getEnv(), 
		    		                   new UserCredentials(session.getIdentity().getName()))});
	}
	
	public Set onGetActivities(RepositoryDocument doc, Set activities)
	{
		try
		{
			RepositoryFolder p = doc.getParentDocument();
			// A document with no parent, such as the repository root, gets no additions.
			if(p == null)
			{
				return(activities);
			}
			String path = p.getPath();
			// Only direct children of /peers qualify, for example /peers/deskA, and the
			// .annotations entry there is excluded; the document name becomes the desk name for
			// all four import and export activities.
			if(path.equals("/peers") &&
			   (!doc.getName().equals(".annotations")))
			{
				String   deskName = doc.getName();
				activities.add(new CreateImportDTDActivity(config.getEnv(), deskName));
				activities.add(new CreateImportXMLActivity(config.getEnv(), deskName));
				activities.add(new ExportDataActivity(config.getEnv(),
				                                      deskName));
				activities.add(new ImportDataActivity(config.getEnv(),
				                                      deskName));
			}
			if(SystemListener.isUserFolder(doc))
			{
				activities.add(new ShutdownUserActivity(config,doc));
			}
			if(SystemListener.isRoleFolder(doc))
			{
				activities.add(new ShutdownRoleActivity(config,doc));
			}
			return(activities);
		}
		catch(IOException ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	public DbBrowserData getModel()
	{
		if(model == null)
		{
			model = new DbBrowserData(config.getProject(), false);
		}
		return(model);
	}

	private CallStack onSetStateMachineModelStack = CallStack.newInstance();
	
	public void onSetStateMachineModel(StateMachine sm,
	                                   com.ixnovia.model.StateMachine model)
	{
		// While one call is between enter and leave, further calls return at once, so the peer
		// updates made below cannot start a second synchronization.
		if(!onSetStateMachineModelStack.isEmpty())
			return;
		onSetStateMachineModelStack.enter(null);
		try
		{
			// The state machine must be a RepositoryDocument; the path check limits syncing to
			// documents under a peer and skips any path containing .annotations.
			final RepositoryDocument  doc = (RepositoryDocument)sm;
			String   path = doc.getPath();
			if(path.startsWith("/peers/") &&
			   (path.indexOf(".annotations")<0))
			{
				Log.prn("State machine model set - synchronizing associated peers...");
				visitPeers(doc, new PeerVisitor(doc)
				{
					protected Object process(RepositoryFolder f, Object data) throws Exception
					{
						// Annotation folders inside the peer are skipped, but the visitor still
						// descends into their children.
						if(f.getPath().indexOf(".annotations")>=0)
						{
							return(data);
						}
						// The guard-interpreter annotation is set before the model, and a null
						// model clears the folder's model id.
						f.setTransientAnnotation("com.ixnovia.statemachine.guard_interpreter",
										  		 AbstractStateVertexInstance.INTERPRETER_MODE_ALWAYS_RETURN_TRUE);
						f.getMachineAdministrator()
						        .setMachineModel(model != null ?
										         model.getId() : null);
						return(data);
					}
				}, null);
				Log.prn("done");
			}
		}
		finally
		{
			onSetStateMachineModelStack.leave();
		}
	}
	
	public void onStateConditionAdded(StateMachine sm,
	                                  PriorityCondition cond)
	{
	}

	public void onStateConditionRemoved(StateMachine sm,
	                                    PriorityCondition cond)
	{
	}

	public void onStateConditionChanged(StateMachine sm, PriorityCondition oldCond,PriorityCondition newCond)
	{
	}
	
	private void visitPeers(RepositoryDocument doc, RepositoryVisitor vis, Object data)
	{
		try
		{
			// Climbs until the parent is /peers, so /peers/deskA/x/y becomes /peers/deskA and that
			// whole peer subtree is visited; the caller's /peers/ prefix check ensures the climb
			// reaches /peers.
			while(!doc.getParentDocument().getPath().equals("/peers"))
			{
				doc = doc.getParentDocument();
			}
			doc.accept(vis, data);
		}
		catch(IOException ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Calls process on each folder of a peer tree except the initiating document and folders named
	 * forms, fields or methods; plain documents are ignored, and skipped folders are still
	 * descended into.
	 */
	private static abstract class PeerVisitor implements RepositoryVisitor
	{
		private final RepositoryDocument  initiative;

		public PeerVisitor(RepositoryDocument initiative)
		{
			super();
			this.initiative = initiative;
		}
		
		public void visit(RepositoryDocument doc, Object data)
		{
		}

		public void visit(RepositoryFolder folder, Object data)
		{
			String   name = folder.getName();
			if((!initiative.equals(folder)) &&
			   (!name.equals("forms")) &&
			   (!name.equals("fields")) &&
			   (!name.equals("methods")))
			{
				try
				{
					// The value process returns becomes the data passed to this folder's children;
					// checked exceptions are wrapped in a RuntimeException.
					data = process(folder, data);
				}
				catch(Exception ex)
				{
					throw new RuntimeException(ex);
				}
			}
			folder.acceptChildren(this, data);
		}
		
		protected abstract Object process(RepositoryFolder f,
		                                  Object data)
		throws Exception;
	}
}
