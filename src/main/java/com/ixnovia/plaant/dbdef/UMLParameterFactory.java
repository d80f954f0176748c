package com.ixnovia.plaant.dbdef;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.NameRegister;
import com.ixnovia.model.Attribute;
import com.ixnovia.model.Classifier;
import com.ixnovia.model.Expression;
import com.ixnovia.repository.rscript.Interpreter;
import com.ixnovia.repository.rscript.InterpreterException;
import com.ixnovia.repository.rscript.ParseException;

import java.io.IOException;

/**
 * This class is responsible for creating and returning DataObjects.
 */
public class UMLParameterFactory {

    /**
     * Method return parameter, for the given attribute.
     * Method takes initial value from statement and processes it by plaant interpreter,
     * if there is no body in statement a default value
     * according to data type is returned.
     * Returned data objects contains name of the attribute in annotation.
     * @param attr UML attribute to process
     * @param context DataObject factory context.
     */
    public static Object getParameter(Attribute attr, NameRegister context) {

        try {
            // attr must have a type. A null type fails here with a NullPointerException, which is
            // not wrapped below.
            Classifier cls = attr.getType();
            String type = cls.getName();

            Expression initValueExpr = attr.getInitialValue();

            Object ret;

            // A null or empty body falls back to the per-type defaults. Any non-empty body goes to
            // the interpreter, whatever the attribute type is.
            if (initValueExpr != null && initValueExpr.getBody() != null && !"".equals(initValueExpr.getBody())) {
                Interpreter interpreter = new Interpreter(initValueExpr.getBody());
                interpreter.interpret();
                ret = interpreter.getReturnedObject();
            } else {
                // Type names are compared case-sensitively. Any unlisted type, including "Integer"
                // or "Double", gets an empty string object.
                if ("int".equals(type)) {
                    ret = MarshallingUtils.newIntegerObject(0);
                } else if ("boolean".equals(type)) {
                    ret = MarshallingUtils.getFalse();
                } else if ("String".equals(type)) {
                    ret = MarshallingUtils.newStringObject("");
                } else if ("double".equals(type)) {
                    ret = MarshallingUtils.newDoubleObject(0d);
                } else if ("date".equals(type)) {
                    ret = MarshallingUtils.newDateObject();
                } else {
                    ret = MarshallingUtils.newStringObject("");
                }
            }
            // Both branches are annotated with the attribute name, so the returned object carries
            // the name of the attribute it belongs to.
            ret = AnnotatedObjectFactory.annotate(ret, attr.getName());
            return ret;
        } catch (IOException e) {
            // Checked parse, interpreter and I/O failures are rethrown unchecked.
            throw new RuntimeException(e);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        } catch (InterpreterException e) {
            throw new RuntimeException(e);
        }
    }
}
