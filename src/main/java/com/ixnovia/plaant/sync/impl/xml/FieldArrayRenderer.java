/*
 * Writes field arrays as XML text into a StringBuffer. renderHeader opens a pe-prefixed root
 * element that declares each namespace in the NSCache under its prefix. renderBody wraps one
 * array's fields, rendered by FieldRenderer, in an element tagged with the domain's QName.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldArray;

public class FieldArrayRenderer {
    
    private final NSCache nsCache;    
       
    public FieldArrayRenderer(NSCache nsCache) {
        this.nsCache = nsCache;
    }
    
    public void renderBody(FieldArray fa, String elementName, StringBuffer sb){
        // The renderer writes straight into the same buffer, so the field output lands between the
        // opening and closing tags appended here.
        FieldRenderer renderer = new FieldRenderer(nsCache, sb,null);        
        sb.append("<"+elementName+" domain='").append(fa.getDomain().getQName()).append("'>");
        Field[]  flds = fa.getFields();
        for(int i=0; i < flds.length; i++){
            Field fld= flds[i];            
            fld.accept(renderer,null);
        }
        sb.append("</"+elementName+">\n");
    }
    
               
    public void renderHeader(StringBuffer sb, String elementName){
        // The opening tag is left unclosed by any end tag; the caller must append the matching
        // </pe:elementName> after the bodies.
        sb.append("<pe:"+elementName+" xmlns:pe='http://vendor.example/exporter/2003' ");
        String[] namespaces = nsCache.getAllNamespaces();
        for(int i=0; i< namespaces.length; i++){
            // Each namespace is declared with the prefix the cache assigns to it, the same
            // prefixes the field renderers use in element names.
            sb.append("xmlns:").append(nsCache.getPrefix(namespaces[i])).append("='").append(namespaces[i]).append("' ");
        }
        sb.append(">");
    }

}
