package com.ixnovia.metadata;

/**
 * Told of each annotation set on an {@link Annotated} object.
 */
public interface AnnotatedListener {

    /**
     * @param source the annotated object
     * @param namespace the namespace, null for the default annotation
     * @param oldAnnotation the annotation replaced, null if there was none
     * @param newAnnotation the annotation set, null when it was removed
     */
    void onSet(Annotated source, String namespace, Object oldAnnotation, Object newAnnotation);
}
