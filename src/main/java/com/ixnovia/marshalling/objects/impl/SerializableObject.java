package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.AbstractMarshalledObject;
import com.ixnovia.marshalling.InstanceTable;
import com.ixnovia.marshalling.MarshallingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import org.w3c.dom.Element;

/**
 * Carries a serializable object, written as its Base64 serialized form. It is unmarshalled as
 * the object itself, not as this wrapper, when its classes are among those the factory reads.
 */
public class SerializableObject extends AbstractMarshalledObject {

    static final long serialVersionUID = 1001L;

    private final Object object;

    public SerializableObject(Object object) {
        this.object = object;
    }

    protected void marshallContent(Element parent, InstanceTable table) throws MarshallingException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            appendValue(parent, Base64.getEncoder().encodeToString(bos.toByteArray()));
        } catch (IOException e) {
            throw new MarshallingException("Cannot serialize " + object.getClass().getName(), e);
        }
    }

    public Class getObjectFactoryClass() {
        return Factory.class;
    }

    public static final class Factory extends AbstractMarshalledObject.Factory {
        /**
         * The classes written here besides exceptions: the project's own (styles, metadata,
         * repository configurations) and the JDK's values and collections they hold. Any other
         * class is refused.
         */
        private static final ObjectInputFilter CLASSES = ObjectInputFilter.Config.createFilter(
                "com.ixnovia.**;java.lang.*;java.util.*;java.math.*;javax.naming.*;!*");

        public Object newObject(String className, Object[] args) throws MarshallingException {
            try {
                byte[] data = Base64.getDecoder().decode((String) args[0]);
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
                // Failures are written as exceptions of any kind (newThrowableObject).
                ois.setObjectInputFilter(new ObjectInputFilter() {
                    public Status checkInput(FilterInfo info) {
                        if (info.serialClass() != null && Throwable.class.isAssignableFrom(info.serialClass()))
                            return Status.ALLOWED;
                        return CLASSES.checkInput(info);
                    }
                });
                return ois.readObject();
            } catch (IOException e) {
                throw new MarshallingException("Cannot deserialize the object", e);
            } catch (ClassNotFoundException e) {
                throw new MarshallingException("Cannot deserialize the object", e);
            }
        }

        public String getDefaultClass() {
            return SerializableObject.class.getName();
        }
    }
}
