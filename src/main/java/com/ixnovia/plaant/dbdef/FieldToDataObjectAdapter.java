/*
 * Converts a simple field's value into a marshalled data object by dispatching on the field's data
 * type through a visitor, then annotates the result with the field's local name. A null value gets
 * a default for its type, and binary fields are rejected. Any exception during conversion,
 * including a value of the wrong class, is rethrown wrapped in RuntimeException.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.SimpleField;

import java.util.Date;

public class FieldToDataObjectAdapter
{
  public static Object toMarshalled(SimpleField f, Object value)
  {
    Object result;
    try
    {
      // The visitor's third argument is the raw value, and each branch casts it to the class its
      // type expects: an Integer field needs an Integer, so a Long there fails with
      // ClassCastException.
      result = f.getDataType().accept(
                f, 
                new Datatypes.Visitor()
                {
                  // visit((SimpleField) field, dataType, data)-> dataObject
                  public Object visit(SimpleField sf, Datatypes.Text t, Object data)
                  {
                    // Any non-null value is accepted here and converted with toString.
                    if (data == null)
                      return MarshallingUtils.newStringObject("");
                    else
                      return MarshallingUtils.newStringObject(data.toString());
                  }
                   
                  public Object visit(SimpleField sf, Datatypes.Double d, Object data)
                  {
                    if (data == null)
                      return MarshallingUtils.newDoubleObject(0.0);
                    else
                      return MarshallingUtils.newDoubleObject(((Double)data).doubleValue());
                  }
                   
                  public Object visit(SimpleField sf, Datatypes.Integer i, Object data)
                  {
                    if (data == null)
                      return MarshallingUtils.newIntegerObject(0);
                    else
                      return MarshallingUtils.newIntegerObject(((Integer) data).intValue());
                  }
                   
                  public Object visit(SimpleField sf, Datatypes.Boolean b, Object data)
                  {
                    if (data == null)
                      return MarshallingUtils.getFalse();
                    else
                      return MarshallingUtils.getBooleanObject(((Boolean) data).booleanValue());
                  }
                   
                  public Object visit(SimpleField sf, Datatypes.Date d, Object data)
                  {
                    // With no value, the no-argument date object is used; Time fields are
                    // marshalled exactly like Date fields.
                    if (data == null)
                      return MarshallingUtils.newDateObject();
                    else
                      return MarshallingUtils.newDateObject((Date) data);
                  }
                   
                  public Object visit(SimpleField sf, Datatypes.Time t, Object data)
                  {
                    if (data == null)
                      return MarshallingUtils.newDateObject();
                    else
                      return MarshallingUtils.newDateObject((Date) data);
                  }
                   
                  public Object visit(SimpleField sf, Datatypes.Decimal d, Object data)
                  {
                    // Decimal values are expected as Double and are marshalled as doubles, so null
                    // becomes 0.0, the same as for Double.
                    if (data == null)
                      return MarshallingUtils.newDoubleObject(0.0);
                    else
                      return MarshallingUtils.newDoubleObject(((Double)data).doubleValue()); // NYI Decimal class
                  }
                   
                  public Object visit(SimpleField sf, Datatypes.Binary b, Object data)
                  {
                      // This exception is caught below and wrapped as well, so callers see a
                      // RuntimeException whose cause names the type.
                      throw new UnsupportedOperationException("Unsupported parameter type " + sf.getDataType());
                  }
                },
                value
              );
    }
    catch (Exception e) 
    {
      throw new RuntimeException(e);
    }
    
    // ANNOTATE with local name
    Object annot = MarshallingUtils.newStringObject(f.getLocalName());
    result = AnnotatedObjectFactory.annotate(result, annot);
    
    return result;
  }
}
