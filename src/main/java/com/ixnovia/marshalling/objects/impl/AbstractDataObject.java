package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.AbstractMarshalledObject;
import com.ixnovia.marshalling.InstanceTable;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.Visitor;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.Metadata;

import org.w3c.dom.Element;

/**
 * Base of the data objects. The content marshalled is the data in order; when unmarshalled
 * the object is created through a constructor taking the data or, lacking one, created empty
 * and given the data through {@link #addObject(Object)}.
 */
public abstract class AbstractDataObject extends AbstractMarshalledObject implements DataObject {

    static final long serialVersionUID = 1001L;

    public abstract Object[] getData();

    /**
     * Appends the object to the data.
     */
    public abstract void addObject(Object object) throws MarshallingException;

    /**
     * Replaces the object at the index; returns the object replaced.
     */
    public abstract Object setObject(int index, Object object) throws MarshallingException;

    public void setObject(String location, Object object) throws MarshallingException {
        Object[] data = getData();
        for (int i = 0; i < data.length; i++) {
            if (!(data[i] instanceof Annotated))
                continue;
            Object annotation = ((Annotated) data[i]).getAnnotation();
            if (annotation instanceof Metadata && location.equals(((Metadata) annotation).getLocation())) {
                setObject(i, AnnotatedObjectFactory.annotate(object, annotation));
                return;
            }
        }
        throw new MarshallingException("No object at the location " + location);
    }

    protected void marshallContent(Element parent, InstanceTable table) throws MarshallingException {
        Object[] data = getData();
        for (int i = 0; i < data.length; i++) {
            parent.appendChild(MarshallingUtils.marshall(data[i], parent.getOwnerDocument(), table));
        }
    }

    public void acceptChildren(Visitor visitor, Object data) {
        acceptAll(getData(), visitor, data);
    }
}
