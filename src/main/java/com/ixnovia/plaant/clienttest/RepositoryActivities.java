package com.ixnovia.plaant.clienttest;

import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.marshalling.UnmarshallFactory;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.impl.AbstractRepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.security.UserCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Example of the administration program's part: logs in to the repository the server links to
 * with the settings' credentials, lists the activities the session offers for a document and runs
 * one of them by its id.
 * <p>
 * Arguments: path [activity-id [input-file | tool]]. Without an id the activities are listed. An
 * input file that does not exist yet is written with the activity's input template, to be filled
 * in for the next run; "tool" runs the activity on its template edited by its own tool.
 */
public class RepositoryActivities {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("Arguments: path [activity-id [input-file | tool]]");
			System.exit(2);
		}
		int status = 0;
		RepositoryHandler session = null;
		try {
			session = open();
			// the activities that work on the current repository work on this one
			RepositoryController.attach();
			RepositoryController.addAndMakeCurrent(session);
			run(session, args);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			status = 2;
		} catch (Exception e) {
			e.printStackTrace();
			status = 1;
		} finally {
			RepositoryController.detach();
			if (session != null) {
				session.close();
			}
		}
		// the server's threads (the message broker among them) would keep the JVM running
		System.exit(status);
	}

	/**
	 * Loads the settings named by plaant.property.file (naming service, repository account) and
	 * logs in to the repository the server links to with that account.
	 */
	static RepositoryHandler open() throws Exception {
		Properties settings = new Properties();
		settings.load(RepositoryActivities.class.getClassLoader().getResourceAsStream(
				System.getProperty("plaant.property.file", "plaant-app.properties")));
		settings.putAll(System.getProperties());
		System.setProperties(settings);
		UserCredentials account = new UserCredentials(
				System.getProperty(AbstractRepositoryHandler.USER_PROPERTY),
				System.getProperty(AbstractRepositoryHandler.PASSWORD_PROPERTY));
		// the bean calls of the activities run as the account the example logs in with
		Hashtable env = new Hashtable();
		env.put(Context.SECURITY_PRINCIPAL, account.getName());
		env.put(Context.SECURITY_CREDENTIALS, account.getPassword());
		DocumentLink link = (DocumentLink)new InitialContext(env).lookup("java:comp/env/link/DocumentLink");
		return link.createSession(null, account);
	}

	static void run(RepositoryHandler session, String[] args) throws Exception {
		RepositoryDocument doc = session.getDocument(args[0]);
		if (doc == null) {
			throw new IllegalArgumentException("No document " + args[0]);
		}
		Set activities = session.getActivities(doc);
		ExecutableActivity act = null;
		for (Iterator it = activities.iterator(); it.hasNext();) {
			ExecutableActivity a = (ExecutableActivity)it.next();
			if (args.length == 1) {
				System.out.println(a.getId() + "\t" + a.getName() + (a.requiresInput(doc) ? " (reads input)" : "")
						+ "\n\t" + a.getDescription());
			} else if (a.getId().equals(args[1])) {
				act = a;
			}
		}
		if (args.length == 1) {
			return;
		}
		if (act == null) {
			throw new IllegalArgumentException("No activity " + args[1] + " offered for " + args[0]);
		}
		InputStream result;
		if (args.length > 2 && args[2].equals("tool")) {
			result = RepositoryUtils.executeActivity(doc, act, null);
		} else if (args.length > 2 && new File(args[2]).isFile()) {
			FileInputStream in = new FileInputStream(args[2]);
			try {
				result = act.execute(doc, in);
			} finally {
				in.close();
			}
		} else if (args.length > 2) {
			FileOutputStream out = new FileOutputStream(args[2]);
			try {
				out.write(RepositoryUtils.readString(act.getInputTemplate(doc), "UTF-8").getBytes("UTF-8"));
			} finally {
				out.close();
			}
			System.out.println("The input template of " + act.getName() + " is in " + args[2]
					+ "; fill it in and run again.");
			return;
		} else if (act.requiresInput(doc)) {
			throw new IllegalArgumentException(act.getName() + " reads input: give an input file"
					+ " (a missing one gets the input template)");
		} else {
			result = act.execute(doc, null);
		}
		if (result == null) {
			System.out.println(act.getName() + ": done");
		} else if (act.requiresMarshalling()) {
			Object out = UnmarshallFactory.newInstance().unmarshall(result);
			if (out instanceof Exception) {
				// the activity's error: printed, and the example ends with status 1
				throw (Exception)out;
			}
			System.out.println(out);
		} else {
			System.out.println(RepositoryUtils.readString(result, "UTF-8"));
		}
	}
}
