/*
 * Stores each task by writing it with Java object serialization into a document named by the task
 * id inside the linked folder, and rebuilds tasks by deserializing the folder's child documents.
 * Each public method opens a session with no credentials, works on the folder that session points
 * at and closes the session in a finally block. Failures reach callers as TaskControllerException.
 */
package com.ixnovia.repository.tasks;

import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.RepositoryVisitor;
import com.ixnovia.tasks.Task;
import com.ixnovia.tasks.TaskController;
import com.ixnovia.tasks.TaskControllerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps tasks as documents of a repository folder, one serialized Task per document, named by
 * the task id. Every call opens its own session on the folder link.
 */
public class RepositoryTaskController implements TaskController, Serializable {
    /**
     * The only state kept between calls; sessions are opened from it per call.
     */
    private final DocumentLink folderLink;

    public RepositoryTaskController(DocumentLink folderLink) {
        this.folderLink = folderLink;
    }

    public void addTask(Task task) {
        RepositoryHandler session = openSession();
        try {
            RepositoryDocument doc = getFolder(session).createDocument(task.getId());
            // The stream is closed in finally, so the document's output is closed even when
            // writing the task fails.
            ObjectOutputStream oos = new ObjectOutputStream(doc.getOutputStream());
            try {
                oos.writeObject(task);
            } finally {
                oos.close();
            }
        } catch (Exception e) {
            throw new TaskControllerException(e);
        } finally {
            session.close();
        }
    }

    public Task[] getTasks(final String user) {
        RepositoryHandler session = openSession();
        try {
            final List tasks = new ArrayList();
            // Each child passed to visit is read as a Task, so a child that does not deserialize
            // to a Task makes the whole listing fail.
            getFolder(session).acceptChildren(new RepositoryVisitor() {
                public void visit(RepositoryDocument doc, Object data) {
                    Task task = readTask(doc);
                    // A null user selects all tasks; otherwise only tasks whose credentials are
                    // set and carry exactly that name, so tasks without credentials appear only in
                    // the unfiltered list.
                    if (user == null || (task.getUserCredentials() != null && user.equals(task.getUserCredentials().getName()))) {
                        tasks.add(task);
                    }
                }
            }, null);
            return (Task[]) tasks.toArray(new Task[tasks.size()]);
        } catch (Exception e) {
            // A TaskControllerException thrown inside the visitor is caught here too and wrapped
            // once more.
            throw new TaskControllerException(e);
        } finally {
            session.close();
        }
    }

    public void removeTask(String taskId) {
        RepositoryHandler session = openSession();
        try {
            RepositoryFolder folder = getFolder(session);
            RepositoryDocument doc = folder.getDocument(taskId);
            // A missing id is reported as TaskControllerException, which the next catch rethrows
            // unchanged instead of wrapping.
            if (doc == null) {
                throw new TaskControllerException("No task " + taskId);
            }
            folder.deleteDocument(doc);
        } catch (TaskControllerException e) {
            throw e;
        } catch (Exception e) {
            throw new TaskControllerException(e);
        } finally {
            session.close();
        }
    }

    private RepositoryHandler openSession() {
        try {
            // Both arguments are null, so the session is opened without user credentials.
            return folderLink.createSession(null, null);
        } catch (Exception e) {
            throw new TaskControllerException(e);
        }
    }

    private static RepositoryFolder getFolder(RepositoryHandler session) {
        // The session's current document is expected to be the linked folder; a link to anything
        // else fails with ClassCastException, which the public methods wrap.
        return (RepositoryFolder) session.getCurrentDocument();
    }

    private static Task readTask(RepositoryDocument doc) {
        try {
            InputStream in = doc.getInputStream();
            try {
                // Reads a single object; the cast fails with ClassCastException when the document
                // holds something other than a Task.
                return (Task) new ObjectInputStream(in).readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new TaskControllerException(e);
        } catch (ClassNotFoundException e) {
            throw new TaskControllerException(e);
        }
    }
}
