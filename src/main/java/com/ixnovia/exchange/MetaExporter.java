/*
 * Writes domain descriptions as XML through a StAX writer. Each writeNew call resets the shared
 * MetaAnalyser and analyses one record or unique key. It then writes one domain element per chain
 * link, taking each RecordMeta by name from the ContainerMeta the analyser was created from.
 * Element order follows the analyser's chain links.
 */
package com.ixnovia.exchange;

import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.MetaAnalyser;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.exchange.meta.TypeName2TypeId;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class MetaExporter {

    private final TypeName2TypeId typeNameToTypeId;
    
    private final XMLStreamWriter writer;
    
    private final ContainerMeta meta;
    private final MetaAnalyser analyser;

    public MetaExporter(XMLStreamWriter writer) {
        this.typeNameToTypeId = TypeName2TypeId.getDefault();
        this.writer = writer;
        this.meta = new ContainerMeta("meta-exporter");
        this.analyser = meta.createMetaAnalyzer();
    }
    
    public ContainerMeta getContainerMeta() {
        return meta;
    }

    /**
     * Emits domain, then fields with one empty field element each, then ukey with one empty name
     * element per key part; the three end calls close fields, ukey and domain in that order.
     */
    private void writeMeta(RecordMeta meta) throws XMLStreamException {
        String parent = meta.getParent();
        
        writer.writeStartElement("http://www.ixnovia.com/sync", "domain");
        writer.writeAttribute("name", meta.getName());
        // StAX applies each attribute to the element just started, so attributes must come before
        // any child element; parent is left out for a domain without one.
        if (parent != null) {
            writer.writeAttribute("parent", parent);
        }
        writer.writeStartElement("http://www.ixnovia.com/sync", "fields");
        for (FieldMeta fieldMeta : meta) {
            int type = fieldMeta.getType();
            writer.writeEmptyElement("http://www.ixnovia.com/sync", "field");
            writer.writeAttribute("name", fieldMeta.getName());
            writer.writeAttribute("type", typeNameToTypeId.idToName(type));
            // Simple fields carry their datatype, and reference, table and composite fields carry
            // the referenced domain's name. Binary fields get no extra attribute, and any other
            // type id throws.
            switch (type) {
                case Field.SIMPLE:
                    writer.writeAttribute("datatype", fieldMeta.getDatatype());
                    break;
                case Field.REFERENCE:
                    writer.writeAttribute("ref", fieldMeta.getReferencedDomain());
                    break;
                case Field.TABLE:
                    writer.writeAttribute("ref", fieldMeta.getReferencedDomain());
                    break;
                case Field.COMPOSITE:
                    writer.writeAttribute("ref", fieldMeta.getReferencedDomain());
                    break;
                case Field.BINARY:
                    break;
                default:
                    throw new RuntimeException("Unknown Type typeId='" + fieldMeta.getType() + "' field-name='" + fieldMeta.getName() + "'");
            }
        }
        writer.writeEndElement();
        writer.writeStartElement("http://www.ixnovia.com/sync", "ukey");
        for (int i = 0; i < meta.getUniqueKeySize(); i++) {
            String name = meta.getPartOfUniqueKey(i);
            writer.writeEmptyElement("http://www.ixnovia.com/sync", "name");
            writer.writeAttribute("value", name);
        }
        writer.writeEndElement();
        writer.writeEndElement();
    }
    
    private void writeAnalyser() throws XMLStreamException {
        // An empty analyser writes nothing.
        if (! analyser.isEmpty()) {
            for (MetaAnalyser.ChainLink link : analyser.chainLinks() ) {
                RecordMeta domainMeta = meta.getRecordMeta( link.getName() );
                writeMeta(domainMeta);
            }
        }
    }

    public void writeNewRecordMeta(Record record) throws XMLStreamException {
        // The analyser is shared by both entry points, so it is reset before each analysis.
        analyser.reset();
        analyser.analyse(record);
        writeAnalyser();
    }

    public void writeNewUniqueKeyMeta(UniqueKey key) throws XMLStreamException {
        analyser.reset();
        analyser.analyse(key);
        writeAnalyser();
    }
    
}
