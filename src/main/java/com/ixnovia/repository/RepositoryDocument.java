package com.ixnovia.repository;

import com.ixnovia.model.StateMachine;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.statemachine.StateMachineSession;
import com.ixnovia.statemachine.impl.StateMachineAdministratorImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A document of a repository session. A document has a path, a name and an id, a parent folder,
 * a content that can be read and written as streams, bytes or DOM, and annotations. Every document
 * is a security subject and a state machine, so activities can be run on it.
 */
public interface RepositoryDocument extends SecuritySubject
{
  /**
   * Absolute path of the document, e.g. "/defs/desks/DesksList.xml"; the root folder is "/".
   */
  public String getPath();

  public String getName();

  public void setName(String name) throws IOException;

  public Object getId();

  /**
   * The folder holding this document, null for the root.
   */
  public RepositoryFolder getParentDocument() throws IllegalStateException, IOException;

  public RepositoryHandler getRepositoryHandler();

  /**
   * Creates a link from which a new session can be opened on this document.
   */
  public DocumentLink createDocumentLink();

  /**
   * Reads the content as a serialized link (see createDocumentLink) and returns it.
   */
  public DocumentLink resolveAsLink() throws IOException;

  public String getURL();

  public InputStream getInputStream() throws IOException;

  /**
   * Opens the content for writing; it replaces the content when the stream is closed.
   */
  public OutputStream getOutputStream() throws IOException;

  public OutputStream getOutputStream(boolean append) throws IOException;

  public byte[] getBytes() throws IOException;

  public Document getDOMDocument() throws IOException, ParserConfigurationException, SAXException;

  public void parse(DefaultHandler handler) throws IOException, ParserConfigurationException,
    SAXException;

  /**
   * Replaces the content of this document with the content of the given one.
   */
  public void copyContent(RepositoryDocument document) throws IOException, IllegalArgumentException;

  public Date getModificationDate();

  /**
   * Hands this document to the visitor. A folder calls visit(RepositoryFolder, Object) where the
   * visitor declares such a method, which then decides about descending through acceptChildren;
   * otherwise it calls visit(RepositoryDocument, Object) and then acceptChildren.
   */
  public void accept(RepositoryVisitor visitor, Object data);

  public Object getAnnotation();

  public Object getAnnotation(String namespace);

  public String[] getNamespaces();

  /**
   * Sets an annotation kept only in memory for this document; it is never stored.
   */
  public void setTransientAnnotation(String namespace, Object annotation);

  /**
   * The UML state machine model set on this document, null if none.
   */
  public StateMachine getMachineModel();

  public StateMachineAdministratorImpl getMachineAdministrator();

  public StateMachineSession getMachineSession();
}
