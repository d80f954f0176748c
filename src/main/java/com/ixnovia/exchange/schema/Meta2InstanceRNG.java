/*
 * Writes a RELAX NG grammar through RNGSchemaWriter for an export document: a pe:export root
 * holding any number of record elements, one element kind per record of the ContainerMeta. save
 * opens the schema, registers prefixes, writes the start pattern, then the defines, and closes the
 * schema. Each record element refers to the shared pe:id and pe:meta defines written by
 * writePEDefine, and to a per-record define written by RNGRecordSchemaLS. Every begin on the
 * writer is closed by a matching end.
 */
package com.ixnovia.exchange.schema;

import com.ixnovia.exchange.DomainNamespaceMap;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMetaFilter;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.exchange.uitls.RNGRecordSchemaLS;
import com.ixnovia.exchange.uitls.RNGSchemaWriter;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Meta2InstanceRNG {

  private final RNGSchemaWriter writer;

  public Meta2InstanceRNG(XMLStreamWriter writer) {
    this.writer = new RNGSchemaWriter(writer);
  }

  public void close() throws XMLStreamException {
    writer.close();
  }

  public void save(ContainerMeta containerMeta) throws XMLStreamException {
    writer.beginSchema();
    initPrefixes(containerMeta);
    writeGrammarStart(containerMeta);
    writeGrammarDefines(containerMeta);
    writer.endSchema();
  }

  private void initPrefixes(ContainerMeta containerMeta) throws XMLStreamException {
    // Prefixes must be registered before writeGrammarStart uses pe: and the record namespaces in
    // qualified names.
    writer.setPrefix("pe", "http://www.vendor.example/plaant/exporter/2003");
    DomainNamespaceMap map = new DomainNamespaceMap();
    for (RecordMeta domainMeta : containerMeta) {
      String nsuri = domainMeta.getName();
      String prefix = map.getPrefix(nsuri);
      writer.setPrefix(prefix, nsuri);
    }
  }

  private void writeGrammarStart(ContainerMeta containerMeta) throws XMLStreamException {
    writer.beginStart();
    {
      writer.beginElement("pe:export");
      {
        writer.beginRNGElement("zeroOrMore");
        {
          writer.beginRNGElement("choice");
          for (RecordMeta domainMeta : containerMeta) {
            writeRecordElement(domainMeta);
          }
          writer.end();
        }
        writer.end();
      }
      writer.end();
    }
    writer.end();
  }

  private void writeRecordElement(RecordMeta domainMeta) throws XMLStreamException {
    String name = domainMeta.getName();
    String ncname = writer.createNCName(name, name);
    // The element is named by the NCName made from the record name, and its content reuses that
    // NCName as a define name. Element name and define name are therefore the same string.
    writer.beginElement(ncname);
    {
      writer.ref("pe:id");
      // RELAX NG requires every ref to name an existing define, so this name must match the define
      // that writeDefine emits for the record.
      writer.ref(ncname);
      writer.ref("pe:meta");
    }
    writer.end();
  }

  private void writeGrammarDefines(ContainerMeta containerMeta) throws XMLStreamException {
    writePEDefine();
    RNGRecordSchemaLS rngRecordSchemaLS = new RNGRecordSchemaLS(containerMeta
        .getConverterManager());
    for (RecordMeta domainMeta : containerMeta) {
      // ACCEPT_ALL passes every field, so each record's define describes all of its fields.
      rngRecordSchemaLS.writeDefine(writer, domainMeta, FieldMetaFilter.ACCEPT_ALL);
    }
  }

  private void writePEDefine() throws XMLStreamException {
    // pe:id defines an integer attribute also named pe:id, and pe:meta defines an element with
    // string content. Both names are the ones writeRecordElement refers to.
    writer.beginDefine("pe:id");
    {
      writer.beginAttribute("pe:id");
      {
        writer.datatype("integer");
      }
      writer.end();
    }
    writer.end();
    writer.beginDefine("pe:meta");
    {
      writer.beginElement("pe:meta");
      {
        writer.datatype("string");
      }
      writer.end();
    }
    writer.end();
  }

}
