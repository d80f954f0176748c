/*
 * Supplies an application's task controller, backed by a "tasks" folder in the repository reached
 * through the initial document link. getAppTaskController opens a session with null arguments. It
 * reuses the folder if it exists and creates it if nothing has that name. It fails if a document
 * that is not a folder already holds the name. The session is closed in finally on every path.
 * Checked repository and security exceptions are rethrown wrapped in RuntimeException.
 */
package com.ixnovia.plaant.tasks;

import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.tasks.RepositoryTaskController;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.tasks.ApplicationAdapter;
import com.ixnovia.tasks.TaskController;
import com.ixnovia.tasks.TaskControllerException;

import java.io.IOException;
import java.io.Serializable;

public class PlaantApplicationAdapter implements ApplicationAdapter, 

	Serializable 
{
	final String appName;
	final DocumentLink initialLink;
	
	static final String TASKS_PATH = "tasks";
	
	public PlaantApplicationAdapter(
		String appName, DocumentLink initialLink
	) {
		this.appName = appName;
		this.initialLink = initialLink;
	}

	
	public String getAppName() {
		return appName;
	}


	public TaskController getAppTaskController() {
		RepositoryHandler session = null;
		
		try {
			session = initialLink.createSession(null, null);

			RepositoryDocument doc = session.getDocument(TASKS_PATH);
			
			if (doc instanceof RepositoryFolder) {
				return new RepositoryTaskController(
					doc.createDocumentLink());							
			}
			else if (doc != null) {
				// A document under this name that is not a folder cannot hold tasks, and it blocks
				// creating the folder.
				throw new TaskControllerException(
					"There already exist the document having the name '" +
					TASKS_PATH + "'");
			}
	
			return new RepositoryTaskController(
				session.createFolder(TASKS_PATH).createDocumentLink());			

		}
		catch(IOException e) {
			throw new RuntimeException(e);	
		} catch (NoSuchRoleException e) {
			throw new RuntimeException(e);	
		} catch (NoSuchUserException e) {
			throw new RuntimeException(e);	
		} finally {
			if (session != null) {
				session.close();
			}
		}

	}

}
