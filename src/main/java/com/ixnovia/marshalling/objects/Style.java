package com.ixnovia.marshalling.objects;

import com.ixnovia.metadata.Annotated;

import java.io.Serializable;

/**
 * How an object editor shows a value: its title and whether it may be edited. A style is
 * attached to the value as its annotation and is marshalled with it.
 */
public class Style implements Serializable {

    static final long serialVersionUID = 1001L;

    private String title;

    private boolean editable = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Attaches this style to the object; returns the annotated object.
     */
    public Object annotate(Object object) {
        return AnnotatedObjectFactory.annotate(object, this);
    }

    /**
     * Returns the style attached to the object, null when it has none.
     */
    public static Style getStyle(Object object) {
        if (!(object instanceof Annotated)) {
            return null;
        }
        Object annotation = ((Annotated) object).getAnnotation();
        return annotation instanceof Style ? (Style) annotation : null;
    }
}
