package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.AbstractMarshalledObject;
import com.ixnovia.marshalling.InstanceTable;
import com.ixnovia.marshalling.MarshallingException;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Element;

/**
 * Marshals a Java bean through its properties, in the form of java.beans.XMLEncoder.
 */
public class BeanMarshallerImpl extends AbstractMarshalledObject {

    static final long serialVersionUID = 1001L;

    private final Object bean;

    public BeanMarshallerImpl(Object bean) {
        this.bean = bean;
    }

    public Object getBean() {
        return bean;
    }

    public String toString() {
        return String.valueOf(bean);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof BeanMarshallerImpl))
            return false;
        Object other = ((BeanMarshallerImpl) obj).bean;
        return bean == null ? other == null : bean.equals(other);
    }

    public int hashCode() {
        return bean == null ? 0 : bean.hashCode();
    }

    protected void marshallContent(Element parent, InstanceTable table) throws MarshallingException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(bos);
        encoder.writeObject(bean);
        encoder.close();
        try {
            appendValue(parent, bos.toString("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new MarshallingException("Cannot encode the bean", e);
        }
    }

    public Class getObjectFactoryClass() {
        return Factory.class;
    }

    public static final class Factory extends AbstractMarshalledObject.Factory {
        public Object newObject(String className, Object[] args) throws MarshallingException {
            try {
                XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(((String) args[0]).getBytes("UTF-8")));
                Object bean = decoder.readObject();
                decoder.close();
                return new BeanMarshallerImpl(bean);
            } catch (UnsupportedEncodingException e) {
                throw new MarshallingException("Cannot decode the bean", e);
            }
        }

        public String getDefaultClass() {
            return BeanMarshallerImpl.class.getName();
        }
    }
}
