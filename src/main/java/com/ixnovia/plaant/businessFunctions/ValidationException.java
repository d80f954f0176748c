/*
 * Validation failure that gathers per-field errors and warnings as Field entries and can be tied
 * to a desk name and to a DbObject used to look up readable field names. Callers add fields one at
 * a time, or replace or append whole collections. isGravid tells whether any field was recorded,
 * and isWarning decides whether the whole failure counts only as a warning. toString joins the
 * message with the field list.
 */
package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.www.util.Messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ValidationException extends Exception
{
    /**
     * If null is set here, addField, appendFields and isGravid throw NullPointerException;
     * isWarning and toString check for null first.
     */
    private Collection fields = new ArrayList();
    private boolean warning;
    private String deskName;
    /**
     * Set only by the DbObject constructor and used only to turn field names into readable names.
     */
    private DbObject dbObject;
    

    public ValidationException(String message, Collection fields)
    {
        super(message);
        this.fields = fields;
    }

    public ValidationException(String message)
    {
        super(message);
    }

    public ValidationException(DbObject dbObject, String message)
    {
        super(message);
        this.dbObject = dbObject;
    }

    public void addField(String fieldName, String msg, boolean isWarning)
    {
        // The readable name is looked up now, so a dbObject given later cannot change it.
        String fieldHumanName = getDeskFieldHumanName(fieldName);
        fields.add(new Field(fieldName, fieldHumanName, msg, isWarning));
    }

    public void addField(String fieldName, String fieldHumanName, String msg, boolean isWarning)
    {
        fields.add(new Field(fieldName, fieldHumanName, msg, isWarning));
    }

    /**
     * Falls back in steps: a null name gives "!null!", and a missing dbObject or member keeps the
     * raw name; otherwise it uses the member's human name.
     */
    private String getDeskFieldHumanName(String fieldName)
    {
        String fieldHumanName = "!" + fieldName + "!";
        if(fieldName != null)
        {
          fieldHumanName = fieldName;      
          if(dbObject != null)
          {
              DbField dbf = dbObject.getMember(fieldName);
              if(dbf != null) fieldHumanName = dbf.getHumanName();
          }
        }
        return fieldHumanName; 
    }
    
    public void setFields(Collection fields)
    {
        this.fields = fields;
    }

    public void appendFields(Collection fields)
    {
        this.fields.addAll(fields);
    }

    public Collection getFields()
    {
        return fields;
    }

    /**
     * True as soon as one field is recorded, whether it is an error or a warning.
     */
    public boolean isGravid()
    {
        return ! fields.isEmpty();
    }

    public void setWarning(boolean warning)
    {
        this.warning = warning;
    }
    /**
     * An explicit flag wins. Otherwise the result is true only when the collection is non-empty
     * and every item is a Field marked as a warning, so a single error or a non-Field item makes
     * it false. An empty or null collection gives false.
     */
    public boolean isWarning()
    {
         if(warning) return true;
         if(getFields() == null) return false;
         Iterator it = getFields().iterator();
         if(! it.hasNext()) return false;
         while(it.hasNext())
         {
             Object item = it.next();
             if(!(item instanceof Field)) return false; 
             Field fld = (Field) item;
             if(!fld.warning) return false;
         }
         return true;
    }

    
    public String getDeskName()
    {
        return deskName;
    }
    public void setDeskName(String deskName)
    {
        this.deskName = deskName;
    }
    
    /**
     * For example, the message "Invalid" with an ArrayList holding one field gives "Invalid [Name:
     * required]", using the collection's own toString.
     */
    public String toString()
    {
        String retVal = getMessage();
        if(fields != null && !fields.isEmpty())
        {
            retVal += " " + fields;
        }
        return retVal;
    }    
    
    public static class Field implements Serializable
    {
        public String fieldName;
        public String fieldHumanName;
        public String msg;
        public boolean warning;
        
        public Field(String fieldName,  String fieldHumanName, String msg, boolean warning)
        {
            this.fieldName = fieldName;
            // HTML tags are removed only from the readable name; fieldName and msg are kept as
            // given.
            this.fieldHumanName = Messages.removeHtmlTags(fieldHumanName);
            this.msg = msg;
            this.warning = warning;
        }

        public String toString()
        {
            return fieldHumanName + ": " + msg;
         }

    }
}
