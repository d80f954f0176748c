/*
 * Base for XML pool schemas that turns record fields into schema patterns in a dom4j tree. As
 * FieldVisitor, each field visit adds an element pattern, named prefix:localName, under the
 * Element passed as data and returns that same Element, so calls can be chained over a field
 * array. Reference, table and composite fields get a nested element for the referenced domain with
 * an integer pe:refid attribute. Simple fields hand off to their datatype, which calls back the
 * Datatypes.Visitor overloads to add the content pattern. Transient fields are skipped throughout.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public abstract class AbstractSchema implements Schema, FieldVisitor,Datatypes.Visitor {
    
    
    /**
     * Maps each schema type name back to a Datatypes constant; the names are the ones the datatype
     * visits write out, with xsd:anyURI standing for binary.
     */
    static final Map simpleTypesMap = new HashMap();
    static {
    simpleTypesMap.put("xsd:text",Datatypes.TEXT);
    simpleTypesMap.put("xsd:double",Datatypes.DOUBLE );
    simpleTypesMap.put("xsd:integer",Datatypes.INTEGER);
    simpleTypesMap.put("xsd:boolean",Datatypes.BOOLEAN);
    simpleTypesMap.put("xsd:date",Datatypes.DATE);
    simpleTypesMap.put("xsd:time",Datatypes.TIME);
    simpleTypesMap.put("xsd:decimal",Datatypes.DECIMAL);  
    simpleTypesMap.put("xsd:anyURI",Datatypes.BINARY); 
    }

    final XMLPoolConfiguration config;
    /**
     * These fields are left for subclasses to fill. nsCache in particular must be set before any
     * field visit, since each one asks it for namespace prefixes.
     */
    Document schema;
    RepositoryFolder pfolder;
    RepositoryDocument schemaDoc;        
    NSCache nsCache;   
    
    protected AbstractSchema(XMLPoolConfiguration config) {
        this.config = config;
    }
    

    /**
     * Example: a Double field "price" in a domain with prefix "a" yields <element
     * name="a:price"><data type="xsd:double"/></element>. The datatype visit receives fldType, not
     * newType, so the content pattern nests inside the field's element.
     */
    public Object visit(SimpleField sf, Object data){
        if(sf.isTransient()) return data;
        Element newType = (Element)data;
        String pref = nsCache.getPrefix(sf.getDomain().getQName());        
        Element fldType = newType.addElement("element");
        fldType.addAttribute("name",pref+":"+sf.getLocalName());        
        sf.getDataType().accept(sf,this,fldType);        
        return data;
    }
    
    /**
     * A reference is wrapped in "optional", so the referenced element may be missing. It holds
     * only the pe:refid attribute and is marked "empty", so it carries no content of its own.
     */
    public Object visit(ReferenceField rf, Object data){
        if(rf.isTransient()) return data;
        Element newType = (Element)data;
        String pref = nsCache.getPrefix(rf.getDomain().getQName());
        String rpref = nsCache.getPrefix(rf.getReferencedDomain().getQName());
        Element fldType = newType.addElement("element");
        fldType.addAttribute("name",pref+":"+rf.getLocalName());
        Element refType = fldType.addElement("optional").addElement("element");
        refType.addAttribute("name",rpref+":"+rf.getReferencedDomain().getLocalName());
        Element attr = refType.addElement("attribute");
        attr.addAttribute("name","pe:refid").addElement("data").addAttribute("type","xsd:integer");
        refType.addElement("empty");
        return data;
    }
    
    /**
     * The same shape as a reference but inside "zeroOrMore", allowing any number of referenced
     * elements, including none.
     */
    public Object visit(TableField tf, Object data){
        if(tf.isTransient()) return data;
        Element newType = (Element)data;
        String pref = nsCache.getPrefix(tf.getDomain().getQName());
        String rpref = nsCache.getPrefix(tf.getReferencedDomain().getQName());
        Element fldType = newType.addElement("element");
        fldType.addAttribute("name",pref+":"+tf.getLocalName());
        Element refType = fldType.addElement("zeroOrMore").addElement("element");
        refType.addAttribute("name",rpref+":"+tf.getReferencedDomain().getLocalName());
        Element attr = refType.addElement("attribute");
        attr.addAttribute("name","pe:refid").addElement("data").addAttribute("type","xsd:integer");
        refType.addElement("empty");
        return data;
    }
    
    /**
     * Unlike reference and table fields, the referenced element is added directly with no optional
     * or zeroOrMore wrapper, so exactly one is expected.
     */
    public Object visit(CompositeField cf, Object data){
        if(cf.isTransient()) return data;
        Element newType = (Element)data;
        String pref = nsCache.getPrefix(cf.getDomain().getQName());                
        String rpref = nsCache.getPrefix(cf.getReferencedDomain().getQName());
        Element fldType = newType.addElement("element");
        fldType.addAttribute("name",pref+":"+cf.getLocalName());
        Element refType = fldType.addElement("element");
        refType.addAttribute("name",rpref+":"+cf.getReferencedDomain().getLocalName());
        Element attr = refType.addElement("attribute");
        attr.addAttribute("name","pe:refid").addElement("data").addAttribute("type","xsd:integer");
        refType.addElement("empty");
        return data;
    }
    
    /**
     * Text content becomes a plain "text" pattern rather than a typed data pattern.
     */
    public Object visit(SimpleField sf, Datatypes.Text t, Object data) {
        Element fldType = (Element)data;
        fldType.addElement("text");
        return data;
    }
    
    public Object visit(SimpleField sf, Datatypes.Double d, Object data) {
        Element fldType = (Element)data;
        fldType.addElement("data").addAttribute("type","xsd:double");
        return data;
    }
    
    public Object visit(SimpleField sf, Datatypes.Integer i, Object data) {
        Element fldType = (Element)data;
        fldType.addElement("data").addAttribute("type","xsd:integer");
        return data;
    }
    
    public Object visit(SimpleField sf, Datatypes.Boolean b, Object data) {
        Element fldType = (Element)data;
        fldType.addElement("data").addAttribute("type","xsd:boolean");
        return data;
    }
    
    public Object visit(SimpleField sf, Datatypes.Date d, Object data) {
        Element fldType = (Element)data;
        fldType.addElement("data").addAttribute("type","xsd:date");
        return data;
    }
    
    public Object visit(SimpleField sf, Datatypes.Time t, Object data) {
        Element fldType = (Element)data;
        fldType.addElement("data").addAttribute("type","xsd:time");
        return data;
    }
    public Object visit(SimpleField sf, Datatypes.Decimal d, Object data) {
        Element fldType = (Element)data;
        fldType.addElement("data").addAttribute("type","xsd:decimal");
        return data;
    }
    
    /**
     * Binary values are declared as xsd:anyURI, matching the entry for BINARY in simpleTypesMap.
     */
    public Object visit(SimpleField sf, Datatypes.Binary b, Object data) {
        Element fldType = (Element)data;
        fldType.addElement("data").addAttribute("type","xsd:anyURI");
        return data;
    }
    
    /**
     * Binary fields add nothing to the schema and return null instead of the element passed in.
     */
    public Object visit(BinaryField bf, Object data) {
        return null;
    }   
    

}
