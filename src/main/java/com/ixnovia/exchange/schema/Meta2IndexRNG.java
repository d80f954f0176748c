/*
 * Writes a RELAX NG grammar through RNGSchemaWriter for an index document: a pe:index root with
 * any number of pe:entry elements, each tied to one record of the ContainerMeta. save fixes the
 * call order: open the schema, register namespace prefixes, write the start pattern, then the
 * defines, and close. Prefixes are set before any qualified element or attribute name is written.
 * Every begin call on the writer is closed by a matching end. The brace blocks only mirror that
 * nesting.
 */
package com.ixnovia.exchange.schema;

import com.ixnovia.exchange.DomainNamespaceMap;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.exchange.uitls.RNGRecordSchemaLS;
import com.ixnovia.exchange.uitls.RNGSchemaWriter;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Meta2IndexRNG {

  private final RNGSchemaWriter writer;

  public Meta2IndexRNG(XMLStreamWriter writer) {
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
    writer.setPrefix("pe", "http://www.vendor.example/plaant/exporter/2003");
    DomainNamespaceMap map = new DomainNamespaceMap();
    // Each record name doubles as a namespace URI, and DomainNamespaceMap supplies its prefix.
    for (RecordMeta domainMeta : containerMeta) {
      String nsuri = domainMeta.getName();
      String prefix = map.getPrefix(nsuri);
      writer.setPrefix(prefix, nsuri);
    }
  }

  /**
   * Start pattern: an index element holding any number of entry elements,
   * with one choice alternative per domain.
   */
  private void writeGrammarStart(ContainerMeta containerMeta) throws XMLStreamException {
    writer.beginStart();
    {
      writer.beginElement("pe:index");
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
    // The NCName is the name of the define that this entry's content refers to at the end of the
    // element.
    String ncname = writer.createNCName(name, name);
    writer.beginElement("pe:entry");
    {
      // Every entry carries an integer id and a domain attribute fixed to the record name. The
      // domain attribute is what ties the entry to one choice alternative.
      writer.beginAttribute("id");
      {
        writer.datatype("integer");
      }
      writer.end();
      writer.beginAttribute("domain");
      {
        writer.value("string", name);
      }
      writer.end();
      // An entry has either an integer cluster attribute or a defered attribute whose only allowed
      // value is true, never both.
      writer.beginRNGElement("choice");
      {
        writer.beginAttribute("cluster");
        {
          writer.datatype("integer");
        }
        writer.end();
        writer.beginAttribute("defered");
        {
          writer.value("boolean", "true");
        }
        writer.end();
      }
      writer.end();
      writer.ref(ncname);
    }
    writer.end();
  }

  private void writeGrammarDefines(ContainerMeta containerMeta) throws XMLStreamException {
    new RNGRecordSchemaLS(containerMeta.getConverterManager());
    throw new RuntimeException("NYI - chybna implementacia, je potrebne ju opravit");
  }

}
