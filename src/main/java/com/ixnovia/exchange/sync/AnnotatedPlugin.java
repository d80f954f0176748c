/*
 * Stores annotations for one object: a single default annotation plus a map of annotations keyed
 * by namespace, and tells every registered listener after each set. A null namespace routes to the
 * default annotation, so get and set with a null namespace reach the same slot as the overloads
 * without one. Listeners are not serialized and start empty after deserialization. Clone and the
 * copy constructor give the new plugin its own map and listener list.
 */
package com.ixnovia.exchange.sync;

import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.AnnotatedListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AnnotatedPlugin implements Annotated, Cloneable, Serializable {
	private static final long serialVersionUID = 5102335969211020936L;
	private final Object annotatedObject;
	private Object defaultAnnotation;
	/**
	 * LinkedHashMap keeps namespaces in insertion order, and getNamespaces returns them in that
	 * order.
	 */
	private Map<String, Object> annotations;
	/**
	 * Transient: readObject gives a deserialized plugin a new, empty list.
	 */
	private transient List<AnnotatedListener> annotListeners;

    
    /**
     * Copies the namespace entries and the listeners of copy into this plugin's new collections;
     * the default annotation of copy is not carried over.
     */
    public AnnotatedPlugin(Object annotatedObject, AnnotatedPlugin copy) {
        this(annotatedObject);
        this.annotations.putAll(copy.annotations);
        this.annotListeners.addAll(copy.annotListeners);
    }


	public AnnotatedPlugin(Object annotatedObject) {
		this.annotatedObject = annotatedObject;
		annotations = new LinkedHashMap<String, Object>();
		annotListeners = new LinkedList<AnnotatedListener>();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		annotListeners = new LinkedList<AnnotatedListener>();
	}

	public Object getAnnotation() {
		return defaultAnnotation;
	}

	public void setAnnotation(Object annotation) {
		Object old = defaultAnnotation;
		defaultAnnotation = annotation;
		fireAnnotationSet(null, old, annotation);
	}

	public Object getAnnotation(String namespace) {
		if (namespace == null)
			return getAnnotation();
		return annotations.get(namespace);	
	}

	public void setAnnotation(String namespace, Object annotation) {
		// Only a null namespace with a null annotation goes to the default slot. A null annotation
		// with a namespace removes that entry instead, and listeners still receive the old value.
		if (annotation == null && namespace == null) {
			setAnnotation(annotation);
			return;
		}
		Object old = annotations.get(namespace);	
		if (annotation == null)
			annotations.remove(namespace);
		else
			annotations.put(namespace, annotation);
		fireAnnotationSet(namespace, old, annotation);
	}

	protected void fireAnnotationSet(String namespace, Object old, Object newAnnot) {
		// A listener that adds or removes listeners inside onSet makes this LinkedList iterator
		// throw ConcurrentModificationException.
		for (Iterator iterator = annotListeners.iterator(); iterator.hasNext();) {
			AnnotatedListener listener = (AnnotatedListener) iterator.next();
			listener.onSet(this, namespace, old, newAnnot);
		}
	}

	public Object getAnnotatedObject() {
		return annotatedObject;
	}

	public String[] getNamespaces() {
		return annotations.keySet().toArray(new String[ annotations.keySet().size() ]);
	}

	public void addAnnotatedListener(AnnotatedListener l) {
		annotListeners.add(l);
	}

	public void removeAnnotatedListener(AnnotatedListener l) {
		annotListeners.remove(l);
	}


    protected Object clone() throws CloneNotSupportedException {
        AnnotatedPlugin plugin = (AnnotatedPlugin) super.clone();
        plugin.annotations = new LinkedHashMap<String, Object>(this.annotations);
        plugin.annotListeners = new LinkedList<AnnotatedListener>(this.annotListeners);
        return plugin;
    }


}
