/*
 * Contract for laying out records as XML. RecordWriter takes its stream from getXMLStreamWriter,
 * calls clearPostedMeta when a root element starts, and passes whole records or closures to
 * formatRecord and formatClosure. The per-field methods each write one field of a record in that
 * record's domain. A ReferenceGetter supplies the records behind reference, composite and table
 * fields.
 */
package com.ixnovia.exchange.io.keys;

import com.ixnovia.exchange.getters.ReferenceGetter;
import com.ixnovia.exchange.io.AbstractClosureMerger;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;

import java.util.Collection;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public interface RecordFormater {

	/**
	 * As an interface field this is implicitly public, static and final.
	 */
	boolean USE_QNAME_AS_RECORD_ELEMENT = true;
	
	/**
	 * Must return the writer this formater writes to, because RecordWriter writes the document
	 * frame to the same writer.
	 */
	public XMLStreamWriter getXMLStreamWriter();

	public void clearPostedMeta();

	public void formatSimpleField(Domain recordDomain, SimpleField field, boolean isPartOfUniqueKey) throws XMLStreamException ;
	
	public void formatBinaryField(Domain domain, BinaryField field) throws XMLStreamException;
	
    public void formatReferenceField(Domain recordDomain,
            ReferenceField referenceField, boolean isPartOfUniqueKey,
            String relationship, ReferenceGetter getter) throws XMLStreamException ;

    public void formatCompositeField(Domain recordDomain,
            CompositeField field, boolean isPartOfUniqueKey,
            String relationship, ReferenceGetter getter) throws XMLStreamException ;

    /**
     * @throws XMLStreamException
     */
    public void formatTableField(Domain recordDomain, TableField field, String relationship, ReferenceGetter getter)
            throws XMLStreamException ;

	/**
	 * @param record
	 * @param initDomains
	 * @param getter
	 * @throws XMLStreamException
	 */
	public void formatRecord(Record record, Collection<Domain> initDomains, ReferenceGetter getter) throws XMLStreamException;


	/**
	 * @param closure
	 * @throws XMLStreamException
	 */
	public void formatClosure(AbstractClosureMerger.ClosureReferenceGetter closure) throws XMLStreamException;

}
