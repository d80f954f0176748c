package com.ixnovia.marshalling.objects;

import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.AnnotatedImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Attaches an annotation to any object.
 */
public class AnnotatedObjectFactory {

    private AnnotatedObjectFactory() {
    }

    /**
     * An {@link Annotated} object gets the annotation and is returned. Any other object is
     * wrapped in a proxy implementing all its interfaces and {@link Annotated}, which passes the
     * calls of its interfaces to the object and keeps the annotation itself.
     */
    public static Object annotate(Object object, Object annotation) {
        if (object instanceof Annotated) {
            ((Annotated) object).setAnnotation(annotation);
            return object;
        }
        List interfaces = new ArrayList();
        for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
            Class[] is = c.getInterfaces();
            for (int i = 0; i < is.length; i++) {
                if (!interfaces.contains(is[i]))
                    interfaces.add(is[i]);
            }
        }
        interfaces.add(Annotated.class);
        ClassLoader loader = object.getClass().getClassLoader();
        if (loader == null)
            loader = AnnotatedObjectFactory.class.getClassLoader();
        Handler handler = new Handler(object);
        handler.setAnnotation(annotation);
        return Proxy.newProxyInstance(loader, (Class[]) interfaces.toArray(new Class[interfaces.size()]), handler);
    }

    /**
     * Keeps the annotations of the proxy and passes all other calls to the object.
     */
    private static final class Handler extends AnnotatedImpl implements InvocationHandler {

        private final Object target;

        Handler(Object target) {
            this.target = target;
        }

        public Object getAnnotatedObject() {
            return target;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object receiver = method.getDeclaringClass() == Annotated.class ? (Object) this : target;
            try {
                return method.invoke(receiver, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
