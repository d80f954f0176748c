/*
 * Implements the shared behaviour of repository documents on top of a session handler and a
 * security subject configuration. Content reads such as bytes, DOM, SAX and links all go through
 * getInputStream, and writes go through getOutputStream(boolean); subclasses supply both. The
 * state machine and security calls are delegated to a SecuritySubjectImpl, which getSubject
 * creates lazily and rebuilds after a new model is set. Annotations are kept in two maps, and
 * transient entries hide stored ones.
 */
package com.ixnovia.repository.impl;

import com.ixnovia.active.ActiveConfiguration;
import com.ixnovia.active.ActivityGuard;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.model.PriorityCondition;
import com.ixnovia.model.StateConditionException;
import com.ixnovia.model.StateMachine;
import com.ixnovia.repository.DefaultRepositorySessionListener;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.RepositoryVisitor;
import com.ixnovia.security.Role;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySubjectAdministrator;
import com.ixnovia.security.SecuritySubjectConfiguration;
import com.ixnovia.security.impl.SecuritySessionImpl;
import com.ixnovia.security.impl.SecuritySubjectImpl;
import com.ixnovia.statemachine.StateMachineConfiguration;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.statemachine.StateMachineSession;
import com.ixnovia.statemachine.TransitionActivity;
import com.ixnovia.statemachine.impl.StateMachineAdministratorImpl;
import com.ixnovia.model.Stamp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of repository documents. It resolves path and name through the getPathInternal and
 * getNameInternal templates, reads content (bytes, DOM, SAX, links) through getInputStream, keeps
 * the annotations, and is the security subject and state machine of the document through a
 * SecuritySubjectImpl on its configuration.
 */
public abstract class AbstractDocument implements RepositoryDocument {

    /**
     * The session owning the document; it also serves as the security and state machine session.
     */
    protected RepositoryHandler handler;
    /**
     * The same object is returned as the active and the state machine configuration.
     */
    protected SecuritySubjectConfiguration config;
    /**
     * Set up in the constructor or lazily by getSubject; it stays null when the handler is not a
     * SecuritySessionImpl.
     */
    private SecuritySubjectImpl subject;

    private Object annotation;
    /**
     * Annotations by namespace that setAnnotation(String, Object) sets.
     */
    private final Map annotations = new HashMap();
    /**
     * In-memory annotations by namespace; getAnnotation(String) checks them first.
     */
    private final Map transientAnnotations = new HashMap();

    protected AbstractDocument() {
    }

    /**
     * The security subject of the document is set up here, so a model named in the configuration
     * must be registered in the session.
     */
    protected AbstractDocument(RepositoryHandler handler, SecuritySubjectConfiguration config)
        throws StateMachineException, NoSuchActivityException {
        this.handler = handler;
        this.config = config;
        // Without a SecuritySessionImpl handler or a configuration, no subject is created here;
        // getSubject then fails on use.
        if (handler instanceof SecuritySessionImpl && config != null) {
            subject = new SecuritySubjectImpl((SecuritySessionImpl)handler, config);
        }
    }

    /**
     * A model set through getMachineAdministrator drops the stored state; the subject is then set
     * up again, entering the initial state of the new model.
     */
    protected SecuritySubjectImpl getSubject() {
        // The subject is dropped when the configuration has a model id but no metastates, which is
        // the state a new model leaves behind.
        if (subject != null && config.getMetastates() == null && config.getModelId() != null) {
            subject = null;
        }
        if (subject == null) {
            // Every security and state machine call below goes through this method, so they all
            // throw IllegalStateException on a document without a security session.
            if (!(getRepositoryHandler() instanceof SecuritySessionImpl) || config == null) {
                throw new IllegalStateException("Document " + getId() + " has no security session");
            }
            try {
                subject = new SecuritySubjectImpl((SecuritySessionImpl)getRepositoryHandler(), config);
            } catch (StateMachineException e) {
                throw new IllegalStateException(e.toString());
            } catch (NoSuchActivityException e) {
                throw new IllegalStateException(e.toString());
            }
        }
        return subject;
    }

    /**
     * Path of the document: the path of its configuration when that is a LazyConfiguration,
     * otherwise the parent's path joined with the name.
     */
    protected String getPathInternal() throws IOException {
        // A LazyConfiguration carries the full path, set when a folder creates the child.
        if (config instanceof LazyConfiguration) {
            return ((LazyConfiguration)config).getPath();
        }
        RepositoryFolder parent = getParentDocument();
        // Only the root has no parent, and its path is "/".
        if (parent == null) {
            return "/";
        }
        String pp = parent.getPath();
        // Example: parent "/defs" and name "x.xml" give "/defs/x.xml"; parent "/" and name "defs"
        // give "/defs".
        return (pp.endsWith("/") ? pp : pp + "/") + getNameInternal();
    }

    /**
     * The last segment of the path.
     */
    protected String getNameInternal() {
        // A trailing slash is dropped first: "/defs/desks/" gives "desks". The root "/" is kept as
        // it is and gives "".
        String p = getPath();
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public String getPath() {
        try {
            // getPath declares no checked exception, so an IOException becomes an
            // IllegalStateException.
            return getPathInternal();
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public String getName() {
        return getNameInternal();
    }

    public Object getId() {
        // The id is the path, so it changes when the document is renamed or moved.
        return getPath();
    }

    public RepositoryHandler getRepositoryHandler() {
        return handler;
    }

    public OutputStream getOutputStream() throws IOException {
        // false means the content is replaced, not appended to.
        return getOutputStream(false);
    }

    public byte[] getBytes() throws IOException {
        InputStream in = getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public Document getDOMDocument() throws IOException, ParserConfigurationException, SAXException {
        // A new namespace-aware factory is made for each call, and the stream is closed even when
        // parsing fails.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        InputStream in = getInputStream();
        try {
            return f.newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    public void parse(DefaultHandler dh) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(true);
        InputStream in = getInputStream();
        try {
            f.newSAXParser().parse(in, dh);
        } finally {
            in.close();
        }
    }

    public void copyContent(RepositoryDocument document) throws IOException, IllegalArgumentException {
        // A folder has no content of its own to copy.
        if (document instanceof RepositoryFolder) {
            throw new IllegalArgumentException(document.getPath() + " is a folder");
        }
        // The source is read fully before this document's output stream is opened, so copying a
        // document onto itself reads the old content first.
        byte[] bytes = document.getBytes();
        OutputStream out = getOutputStream(false);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public DocumentLink resolveAsLink() throws IOException {
        InputStream raw = getInputStream();
        try {
            // The content must be a Java-serialized object; a missing class or an object that is
            // not a DocumentLink is reported as an IOException.
            ObjectInputStream in = new ObjectInputStream(raw);
            return (DocumentLink)in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Document " + getPath() + " holds no link: " + e);
        } catch (ClassCastException e) {
            throw new IOException("Document " + getPath() + " holds no link: " + e);
        } finally {
            // Only the underlying stream is closed; the ObjectInputStream wraps it.
            raw.close();
        }
    }

    /**
     * A folder is handed to the visitor's visit(RepositoryFolder, Object) where it declares one;
     * otherwise visit(RepositoryDocument, Object) is called, then the children of a folder are
     * visited.
     */
    public void accept(RepositoryVisitor visitor, Object data) {
        // Only folders look for a folder-specific visit; plain documents go straight to
        // visit(RepositoryDocument, Object).
        if (this instanceof RepositoryFolder) {
            Method m = null;
            try {
                // getMethod finds only public methods, inherited ones included, with exactly these
                // parameter types.
                m = visitor.getClass().getMethod("visit", new Class[] {RepositoryFolder.class, Object.class});
            } catch (NoSuchMethodException e) {
                m = null;
            }
            if (m != null) {
                try {
                    // the visitor may be an anonymous or private class
                    m.setAccessible(true);
                    m.invoke(visitor, new Object[] {this, data});
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e.toString());
                } catch (InvocationTargetException e) {
                    // The visitor's own RuntimeException is rethrown unchanged; a checked
                    // exception is wrapped in an IllegalStateException.
                    Throwable t = e.getTargetException();
                    if (t instanceof RuntimeException) {
                        throw (RuntimeException)t;
                    }
                    throw new IllegalStateException(t.toString());
                }
                // The folder method steers the descent itself, so the children are not visited
                // here.
                return;
            }
            // Without a folder method, the folder is visited first and its children after it,
            // depth first.
            visitor.visit(this, data);
            ((RepositoryFolder)this).acceptChildren(visitor, data);
            return;
        }
        visitor.visit(this, data);
    }

    ///////////////////// annotations

    public Object getAnnotation() {
        return annotation;
    }

    public void setAnnotation(Object annotation) {
        this.annotation = annotation;
    }

    /**
     * A transient annotation hides a stored one of the same namespace.
     */
    public Object getAnnotation(String namespace) {
        // containsKey is used so that a transient null also hides a stored annotation.
        if (transientAnnotations.containsKey(namespace)) {
            return transientAnnotations.get(namespace);
        }
        return annotations.get(namespace);
    }

    public void setAnnotation(String namespace, Object annotation) {
        annotations.put(namespace, annotation);
    }

    public String[] getNamespaces() {
        // Namespaces set in both maps appear once; the HashSet gives no fixed order.
        Set s = new HashSet(annotations.keySet());
        s.addAll(transientAnnotations.keySet());
        return (String[])s.toArray(new String[s.size()]);
    }

    public void setTransientAnnotation(String namespace, Object annotation) {
        transientAnnotations.put(namespace, annotation);
    }

    ///////////////////// security subject and state machine

    public StateMachine getMachineModel() {
        try {
            // A model exception is turned into an IllegalStateException, as this method declares
            // none.
            return getSubject().getModel();
        } catch (StateMachineException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * A model set through the administrator is told to the session's listeners.
     */
    public StateMachineAdministratorImpl getMachineAdministrator() {
        // A new administrator is made on each call, bound to this document.
        return new StateMachineAdministratorImpl(this) {
            public void setMachineModel(String modelId) {
                super.setMachineModel(modelId);
                // Listeners are told after super.setMachineModel, so getMachineModel rebuilds the
                // subject and reports the new model.
                Object[] ls = getRepositoryHandler().getListeners(DefaultRepositorySessionListener.class);
                for (int i = 0; i < ls.length; i++) {
                    ((DefaultRepositorySessionListener)ls[i]).onSetStateMachineModel(AbstractDocument.this, getMachineModel());
                }
            }
        };
    }

    public StateMachineSession getMachineSession() {
        // The handler serves as the state machine session, and the two methods below return it as
        // the security session too.
        return getRepositoryHandler();
    }

    public SecuritySession getSession() {
        return getRepositoryHandler();
    }

    public SecuritySession getSecuritySession() {
        return getRepositoryHandler();
    }

    public SecuritySubjectAdministrator getSecurityAdministrator() {
        // This and the delegating methods below all go through getSubject and may throw
        // IllegalStateException.
        return getSubject().getSecurityAdministrator();
    }

    public TransitionActivity getTransition(String id) {
        return getSubject().getTransition(id);
    }

    public Role getOwnerRole() {
        return getSubject().getOwnerRole();
    }

    public PriorityCondition getActiveCondition() throws StateConditionException {
        return getSubject().getActiveCondition();
    }

    public Set getTransitions() {
        return getSubject().getTransitions();
    }

    public Stamp getStamp() {
        return getSubject().getStamp();
    }

    public ActiveConfiguration getConfiguration() {
        // The configuration is returned as it is, with no copy.
        return config;
    }

    public StateMachineConfiguration getMachineConfiguration() {
        return config;
    }

    public ActivityGuard getActivityGuard() {
        return getSubject().getActivityGuard();
    }
}
