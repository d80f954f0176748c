package com.ixnovia.exchange.sync;

import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.AnnotatedListener;

import java.io.Serializable;

/**
 * Place holder interface for annotated object that do not really
 * support annotations.
 * 
 */
public class NoAnnotations 
    implements Annotated, Serializable
{
  private static final long serialVersionUID = 633693155388814637L;
  /**
   * One shared instance serves every field and record. All mutators do nothing, so sharing it
   * cannot carry state between them.
   */
  public static final NoAnnotations INSTANCE = new NoAnnotations();

  /**
   * A single zero-length array is returned on every call. It has no elements to change, so sharing
   * it is harmless.
   */
  private static final String[] NO_NAMESPACES = new String[0];

  /** singleton, use {@link #INSTANCE} */
  private NoAnnotations() {}

  /**
   * {@inheritDoc}
   */
  public Object getAnnotation() { return null; }

  /**
   * {@inheritDoc}
   */
  public Object getAnnotation(String annotID) { return null; }

  /**
   * {@inheritDoc}
   */
  public void setAnnotation(Object annotation) { }

  /**
   * {@inheritDoc}
   */
  public void setAnnotation(String annotID, Object annotation) { }

  /**
   * {@inheritDoc}
   */
  public String[] getNamespaces() { 
    return NO_NAMESPACES;
  }

  /**
   * {@inheritDoc}
   */
  public void addAnnotatedListener(AnnotatedListener l) { }

  /**
   * {@inheritDoc}
   */
  public void removeAnnotatedListener(AnnotatedListener l)  { }

  /**
   * {@inheritDoc}
   */
  public Object getAnnotatedObject() { return null; }
}
