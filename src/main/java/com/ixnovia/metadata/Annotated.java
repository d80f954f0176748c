package com.ixnovia.metadata;

/**
 * An object that carries annotations: one default annotation and any number of annotations
 * under namespaces. Listeners are told of every annotation set.
 */
public interface Annotated {

    Object getAnnotation();

    void setAnnotation(Object annotation);

    /**
     * Returns the annotation under the namespace; a null namespace reads the default annotation.
     */
    Object getAnnotation(String namespace);

    void setAnnotation(String namespace, Object annotation);

    /**
     * The namespaces with an annotation, in the order they were first set.
     */
    String[] getNamespaces();

    void addAnnotatedListener(AnnotatedListener l);

    void removeAnnotatedListener(AnnotatedListener l);

    /**
     * The object the annotations belong to.
     */
    Object getAnnotatedObject();
}
