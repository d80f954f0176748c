package com.ixnovia.marshalling;

import com.ixnovia.marshalling.objects.Visitable;
import com.ixnovia.marshalling.objects.impl.AbstractDataObject;
import com.ixnovia.metadata.AnnotatedImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the marshallable objects. The element written is
 * <code>&lt;object class="..." factory="..."&gt;</code> holding first the annotations of the
 * object, each in an <code>&lt;annotation&gt;</code> element, then the content written by
 * {@link #marshallContent(Element, InstanceTable)}.
 */
public abstract class AbstractMarshalledObject extends AnnotatedImpl implements Marshalled, Visitable {

    static final long serialVersionUID = 1001L;

    public Element marshall(Document doc, InstanceTable table) throws MarshallingException {
        Element e = doc.createElement(MarshallingUtils.OBJECT);
        e.setAttribute(MarshallingUtils.CLASS, getClass().getName());
        e.setAttribute(MarshallingUtils.FACTORY, getObjectFactoryClass().getName());
        if (table != null)
            table.putNode(this, e);
        Object annotation = getAnnotation();
        if (annotation != null)
            e.appendChild(createAnnotation(doc, null, annotation, table));
        String[] namespaces = getNamespaces();
        for (int i = 0; i < namespaces.length; i++) {
            e.appendChild(createAnnotation(doc, namespaces[i], getAnnotation(namespaces[i]), table));
        }
        marshallContent(e, table);
        return e;
    }

    private static Element createAnnotation(Document doc, String namespace, Object annotation,
                                            InstanceTable table) throws MarshallingException {
        Element a = doc.createElement(MarshallingUtils.ANNOTATION);
        if (namespace != null)
            a.setAttribute(MarshallingUtils.NAMESPACE, namespace);
        a.appendChild(MarshallingUtils.marshall(annotation, doc, table));
        return a;
    }

    /**
     * Appends the content of this object to its element.
     */
    protected abstract void marshallContent(Element parent, InstanceTable table) throws MarshallingException;

    /**
     * Appends a text value; the factory receives it as a String (null stays null).
     */
    protected static void appendValue(Element parent, String value) {
        Document doc = parent.getOwnerDocument();
        if (value == null) {
            parent.appendChild(doc.createElement(MarshallingUtils.NULL));
        } else {
            Element v = doc.createElement(MarshallingUtils.VALUE);
            v.appendChild(doc.createTextNode(value));
            parent.appendChild(v);
        }
    }

    public void accept(Visitor visitor, Object data) {
        visitor.visit(this, data);
    }

    /**
     * This object has no children to visit.
     */
    public void acceptChildren(Visitor visitor, Object data) {
    }

    /**
     * Lets the visitor visit each of the objects: through accept where they are Visitable,
     * directly otherwise.
     */
    protected static void acceptAll(Object[] objects, Visitor visitor, Object data) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof Visitable)
                ((Visitable) objects[i]).accept(visitor, data);
            else
                visitor.visit(objects[i], data);
        }
    }

    /**
     * Factory creating the object through the public constructor taking the unmarshalled
     * content. A data object without such a constructor is created empty and the content is
     * added to it.
     */
    public abstract static class Factory extends AbstractObjectFactory {

        public Object newObject(String className, Object[] args) throws MarshallingException {
            try {
                Class cls = UnmarshallFactory.loadClass(className);
                Constructor[] cs = cls.getConstructors();
                for (int i = 0; i < cs.length; i++) {
                    if (accepts(cs[i].getParameterTypes(), args))
                        return cs[i].newInstance(args);
                }
                if (AbstractDataObject.class.isAssignableFrom(cls)) {
                    AbstractDataObject dobj = (AbstractDataObject) cls.getConstructor(new Class[0]).newInstance(new Object[0]);
                    for (int i = 0; i < args.length; i++) {
                        dobj.addObject(args[i]);
                    }
                    return dobj;
                }
                throw new MarshallingException("No constructor of " + className + " takes "
                                               + args.length + " unmarshalled arguments");
            } catch (ClassNotFoundException e) {
                throw new MarshallingException("Cannot load " + className, e);
            } catch (NoSuchMethodException e) {
                throw new MarshallingException("No constructor to create " + className, e);
            } catch (InstantiationException e) {
                throw new MarshallingException("Cannot create " + className, e);
            } catch (IllegalAccessException e) {
                throw new MarshallingException("Cannot create " + className, e);
            } catch (InvocationTargetException e) {
                throw new MarshallingException("Cannot create " + className, e.getTargetException());
            }
        }

        private static boolean accepts(Class[] types, Object[] args) {
            if (types.length != args.length)
                return false;
            for (int i = 0; i < types.length; i++) {
                if (args[i] == null) {
                    if (types[i].isPrimitive())
                        return false;
                } else if (!types[i].isInstance(args[i])) {
                    return false;
                }
            }
            return true;
        }
    }
}
