package com.ixnovia.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class keeping the annotations of an object. The listeners are transient, so a
 * deserialized object starts without any.
 */
public abstract class AnnotatedImpl implements Annotated, Cloneable, Serializable {

    static final long serialVersionUID = 1001L;

    private Object annotation;

    private Map annotations = new LinkedHashMap();

    private transient List listeners;

    public Object getAnnotation() {
        return annotation;
    }

    public void setAnnotation(Object annotation) {
        Object old = this.annotation;
        this.annotation = annotation;
        fireAnnotationSet(null, old, annotation);
    }

    public Object getAnnotation(String namespace) {
        if (namespace == null)
            return annotation;
        return annotations.get(namespace);
    }

    /**
     * A null annotation removes the namespace.
     */
    public void setAnnotation(String namespace, Object annotation) {
        if (namespace == null) {
            setAnnotation(annotation);
            return;
        }
        Object old;
        if (annotation == null)
            old = annotations.remove(namespace);
        else
            old = annotations.put(namespace, annotation);
        fireAnnotationSet(namespace, old, annotation);
    }

    public String[] getNamespaces() {
        return (String[]) annotations.keySet().toArray(new String[annotations.size()]);
    }

    public void addAnnotatedListener(AnnotatedListener l) {
        if (listeners == null)
            listeners = new ArrayList();
        listeners.add(l);
    }

    public void removeAnnotatedListener(AnnotatedListener l) {
        if (listeners != null)
            listeners.remove(l);
    }

    public Object getAnnotatedObject() {
        return this;
    }

    /**
     * Calls the listeners in the order they were added. A listener may remove itself meanwhile.
     */
    protected void fireAnnotationSet(String namespace, Object old, Object newAnnotation) {
        if (listeners == null)
            return;
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((AnnotatedListener) ls[i]).onSet(this, namespace, old, newAnnotation);
        }
    }

    /**
     * The copy gets its own annotation map and listener list; the annotations themselves are
     * shared.
     */
    protected Object clone() throws CloneNotSupportedException {
        AnnotatedImpl copy = (AnnotatedImpl) super.clone();
        copy.annotations = new LinkedHashMap(annotations);
        if (listeners != null)
            copy.listeners = new ArrayList(listeners);
        return copy;
    }
}
