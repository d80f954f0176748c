/*
 * Writes a record's fields into a dom4j tree as XML: each field visit creates an element named
 * prefix:localName and appends it to the parent element elm. Prefixes come from the NSCache.
 * Referenced records are written as empty elements whose pe:refid attribute is looked up, or
 * generated, through the Index. Simple fields pass their own new element as data to their
 * datatype, and the Datatypes.Visitor overloads set its text.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Dom4JFieldRenderer implements FieldVisitor,Datatypes.Visitor  {
    
    protected final Index  index;
    protected final NSCache nsCache;
    /**
     * Parent element that every rendered field is appended to; the field visits add to it and
     * never read it otherwise.
     */
    protected Element elm;
    protected final Set usedNS = new HashSet();
    
    public
    Dom4JFieldRenderer(NSCache nsCache, Element elm, Index index) {
        this.nsCache = nsCache;
        this.elm = elm;
        this.index = index;
    }
    
    /**
     * Example: field "owner" in prefix "a", referencing domain "Person" in prefix "b", with a key
     * indexed as 7, gives <a:owner><b:Person pe:refid="7"/></a:owner>. A null key leaves the inner
     * element without pe:refid.
     */
    public Object visit(ReferenceField rf, Object data){
        if(rf .isTransient()) return data;
        String nsPrefix = nsCache.getPrefix(rf.getDomain().getQName());
        String tagName = rf.getLocalName();
        Element prefelement = DocumentHelper.createElement(nsPrefix+":"+tagName);        
        String refPrefix = nsCache.getPrefix(rf.getReferencedDomain().getQName());
        Element refelm = DocumentHelper.createElement(refPrefix + ":" + rf.getReferencedDomain().getLocalName());
        if (rf.getKey() != null) {
            refelm.addAttribute("pe:refid",index.getRecordIdOrGenerate(rf.getKey()).toString());            
        }
        prefelement.add(refelm);
        elm.add(prefelement);        
        return data;
    }
    
    
    public Object visit(SimpleField sf, Object data){
        if(sf .isTransient()) return data;
        String nsPrefix = nsCache.getPrefix(sf.getDomain().getQName());
        String tagName = sf.getLocalName();
        Element selm = DocumentHelper.createElement(nsPrefix+":"+tagName);        
        // The datatype callback receives selm as data and fills in its text before it is attached
        // to elm.
        sf.getDataType().accept(sf, this, selm);  
        elm.add(selm);
        return data;        
    }
    
    /**
     * One referenced element is written per key, in array order, each with its own pe:refid; an
     * empty key array leaves an empty wrapper element.
     */
    public Object visit(TableField tf, Object data){
        if(tf .isTransient()) return data;
        String nsPrefix = nsCache.getPrefix(tf.getDomain().getQName());
        String tagName = tf.getLocalName();
        Element telm = DocumentHelper.createElement(nsPrefix+":"+tagName);        
        String refPrefix = nsCache.getPrefix(tf.getReferencedDomain().getQName());
        UniqueKey[] keys = tf.getKeys();
        for(int i=0; i<keys.length;i++){
            UniqueKey key = keys[i];
            Element relm = DocumentHelper.createElement(refPrefix+":"+tf.getReferencedDomain().getLocalName());
            relm.addAttribute("pe:refid",index.getRecordIdOrGenerate(key).toString());
            telm.add(relm);
        }
        elm.add(telm);        
        return data;
    }
    
    
    public Object visit(CompositeField cf, Object data){
        // A composite is written exactly like a single reference.
        return visit((ReferenceField)cf,data);        
    }
    public Object visit(SimpleField sf, Datatypes.Text t, Object data) {
        Element elm = (Element)data;
        // A null value leaves the element empty rather than writing the text "null".
        if(sf.getValue()!=null)elm.setText(sf.getValue().toString());
        return data;
    }
    public Object visit(SimpleField sf, Datatypes.Double d, Object data) {
        Element elm = (Element)data;
        if(sf.getValue()!=null)elm.setText(sf.getValue().toString());
        return data;
    }

    public Object visit(SimpleField sf, Datatypes.Integer i, Object data) {
        Element elm = (Element)data;
        if(sf.getValue()!=null)elm.setText(sf.getValue().toString());
        return data;
    }

    public Object visit(SimpleField sf, Datatypes.Boolean b, Object data) {
        Element elm = (Element)data;
        if(sf.getValue()!=null)elm.setText(sf.getValue().toString());
        return data;
    }

    public Object visit(SimpleField sf, Datatypes.Date d, Object data) {
        Element elm = (Element)data;
        // Dates are written as year-month-day with no time part, formatted in the JVM's default
        // time zone; a fresh formatter is created on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if(sf.getValue()!=null){
            String s = sdf.format((Date)sf.getValue());
            elm.setText(s);
        }
        return data;
    }

    public Object visit(SimpleField sf, Datatypes.Time t, Object data) {
        Element elm = (Element)data;
        // Times keep only the hours, minutes and seconds of the Date, in 24-hour form.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        if(sf.getValue()!=null){
            String s = sdf.format((Date)sf.getValue());
            elm.setText(s);
        }
        return data;
    }

    public Object visit(SimpleField sf, Datatypes.Decimal d, Object data){
        Element elm = (Element)data;
        if(sf.getValue()!=null)elm.setText(sf.getValue().toString());
        return data;
    }

    public Object visit(SimpleField sf, Datatypes.Binary b, Object data){
        // Binary-typed simple values cannot be rendered and throw UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * Binary fields write nothing and return null in place of the passed data.
     */
    public Object visit(BinaryField bf, Object data){
        return null;
    }
    
}
