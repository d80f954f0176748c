/*
 * Writes records as nested XML. Each record gets a numeric id the first time it is written, and
 * any later reference to the same unique key becomes an empty unique-key element carrying that id
 * instead of the full record. Ids are kept in a UniqueKeyMap for the life of the formater, so all
 * records written through one instance share one id space. formatClosure writes a closure root
 * only if it has no id yet. formatRecord writes fields through a RecordWriterHelper built around
 * this formater, and reference and table fields go back into formatRecord for records not yet
 * seen.
 */
package com.ixnovia.exchange.io.keys;

import com.ixnovia.exchange.getters.ReferenceGetter;
import com.ixnovia.exchange.io.AbstractClosureMerger;
import com.ixnovia.exchange.io.RecordWriter;
import com.ixnovia.exchange.io.RecordWriterMerger;
import com.ixnovia.exchange.io.RecordWriterMergerFactory;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.UniqueKeyMap;

import java.util.Collection;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class IdRefRecordFormater implements RecordFormater {
	
	/**
	 * Eine Optimierung: bereits exportierte Records (=Top-Level), werden nicht ein zweites Mal exportiert.
	 */
	private static final boolean SKIP_ALLREADY_EXPORTED_ROOT_RECORDS = true;
	
    /**
     * Shared with RecordWriter through getXMLStreamWriter.
     */
    private final XMLStreamWriter writer;

    private final RecordWriterHelper helper;
    /**
     * Maps each written record's unique key to its id; this class never removes entries.
     */
    private final UniqueKeyMap<String> ids;

    private int counter;

    public IdRefRecordFormater(XMLStreamWriter writer) {
        this.writer = writer;
        helper = new RecordWriterHelper(this);
        ids = new UniqueKeyMap<String>();
    }

    public XMLStreamWriter getXMLStreamWriter() {
        return writer;
    }

    public void clearPostedMeta() {
        helper.clearPostedMeta();
        
    }
    
    /**
     * The pre-increment makes the first id "1", the next "2", and so on.
     */
    private String nextId() {
        return Integer.toString(++counter);
    }
    
    private String getId(UniqueKey key) {
        return ids.get(key);
    }
    
    public boolean hasId(UniqueKey key) {
        return ids.containsKey(key);
    }

    /**
     * Registers a new id for the key. A key that already has an id means the record would be
     * written twice, which is rejected with a RuntimeException.
     */
    private String generateId(UniqueKey key) {
        if ( hasId(key) ) {
            throw new RuntimeException("Same key='" + key +"' twice.");     
        }
        String id = nextId();
        ids.put(key, id);
        return id;
    }

    public void formatRecord(Record record, Collection<Domain> initDomains, ReferenceGetter getter)
            throws XMLStreamException { 
        // The id is registered before any field is written, so a field that leads back to this
        // same record finds the id and writes a unique-key reference instead of recursing again.
        final String id = generateId(record.getKey());
        Domain domain = record.getDomain();
        String localName = domain.getQName();
        helper.writeStartElement(writer, domain, localName);
        // StAX allows attributes only right after a start element, so the id and meta attributes
        // must come before the fields.
        helper.writeIdAttr(writer, id);
        helper.writeRecordMetaAttrs(writer, record, initDomains);
        
        helper.acceptRecordFields(record, getter);
        helper.writeEndElement(writer);
        
    }
    
    public void formatClosure(AbstractClosureMerger.ClosureReferenceGetter closure) throws XMLStreamException {        
        
        Record root = closure.getRoot();
        Collection<Domain> usedDomains = closure.getUsedDomains();
        final UniqueKey key = root.getKey();
        // A null id means the root has not been written yet, either as a closure root or nested
        // inside an earlier one.
        final String id = getId(key);
		boolean rootNotYetExported = id == null;
        // With the flag set, only unseen roots are written, which also keeps formatRecord from
        // rejecting a duplicate key.
        if (!SKIP_ALLREADY_EXPORTED_ROOT_RECORDS || rootNotYetExported) {
            formatRecord(root, usedDomains, closure);
        }

    }

    public void formatSimpleField(Domain recordDomain, SimpleField field, boolean isPartOfUniqueKey) throws XMLStreamException {
        Domain domain = field.getDomain();
        String localName = field.getLocalName();
        Object value = field.getValue();
        // A null value gives an empty element that carries only the meta attributes.
        if (value == null) {
            helper.writeEmptyElement(writer, domain, localName);
            helper.writeSimpleFieldMetaAttrs(recordDomain, writer, field, isPartOfUniqueKey);
        } else {
	        helper.writeStartElement(writer, domain, localName);
	        helper.writeSimpleFieldMetaAttrs(recordDomain, writer, field, isPartOfUniqueKey);
	        Datatypes.Datatype dataType = field.getDataType();
	        helper.writeSimpleValue(writer, dataType, value);
	        helper.writeEndElement(writer);
        }
    }
    

    
    public void formatBinaryField(Domain domain, BinaryField field) {
        throw new RuntimeException("NYI");
    }

    /**
     * Writes an empty unique-key element, in the referenced key's domain, pointing at an id handed
     * out earlier.
     */
    private void exportRefId(Domain domain, String refid) throws XMLStreamException {
        helper.writeEmptyElement(writer, domain, "unique-key");
        helper.writeRefIdAttr(writer, refid);
    }

    /**
     * Example: the first reference to key K, not yet written, nests K's full record and gives it
     * the next id, say "3". A later reference to K writes only a unique-key element with ref id
     * "3".
     */
    private void exportReferencedRecord(
            ReferenceField field, ReferenceGetter getter) throws XMLStreamException {
        UniqueKey key = field.getKey();
        final String id = getId(key);
        if (id == null) {
            Record referencedRecord = getter.getReferencedRecord(field);
            // When the getter cannot supply the record, an error line is printed and nothing is
            // written inside the field element.
            if (referencedRecord == null) {
                System.err.println(IdRefRecordFormater.class
                        + ": Referenced-record is 'null'");
            } else {
                // Nested records pass null for the used domains, which only a closure root
                // receives.
                formatRecord(referencedRecord, null, getter);
            }
        } else {
            Domain domain = key.getDomain();
            exportRefId(domain, id);
        }
    }

    private void exportTableRecords(TableField field, ReferenceGetter getter)
            throws XMLStreamException {
        UniqueKey[] keys = field.getKeys();
        // Records are looked up by position, so index i of the array must match keys[i].
        RecordsArray tableRecords = getter.getTableRecords(field);
        for (int i = 0; i < keys.length; i++) {
            final UniqueKey key = keys[i];
            final String id = getId(key);
            if (id == null) {
                Record tableRecord = tableRecords.getRecord(i);
                // A missing record is reported and skipped, and the later entries are still
                // written.
                if (tableRecord == null) {
                    System.err.println(IdRefRecordFormater.class + ": Table-record index='"
                            + i + "' is 'null'");
                } else {
                    formatRecord(tableRecord, null, getter);
                }
            } else {
                Domain domain = key.getDomain();
                exportRefId(domain, id);
            }
        }
    }

    

    /**
     * @param recordDomain
     * @param referenceField
     * @param isPartOfUniqueKey
     * @param relationship
     * @throws XMLStreamException
     */
    public void formatReferenceField(Domain recordDomain,
            ReferenceField referenceField, boolean isPartOfUniqueKey,
            String relationship, ReferenceGetter getter) throws XMLStreamException {
        Domain domain = referenceField.getDomain();
        String localName = referenceField.getLocalName();

        UniqueKey key = referenceField.getKey();
        // Without a key the reference is empty and is written as an element with meta attributes
        // only.
        if (key == null) {
            helper.writeEmptyElement(writer, domain, localName);
            helper.writeReferenceFieldMetaAttrs(recordDomain, writer, referenceField,
                    isPartOfUniqueKey, relationship);
        } else {
            helper.writeStartElement(writer, domain, localName);
            helper.writeReferenceFieldMetaAttrs(recordDomain, writer, referenceField,
                    isPartOfUniqueKey, relationship);
            // Writes inside the field element either the full record or a unique-key reference.
            exportReferencedRecord(referenceField, getter);
            helper.writeEndElement(writer);
        }
    }
 
    public void formatCompositeField(Domain recordDomain,
            CompositeField field, boolean isPartOfUniqueKey,
            String relationship, ReferenceGetter getter) throws XMLStreamException {
        Domain domain = field.getDomain();
        String localName = field.getLocalName();

        UniqueKey key = field.getKey();
        if (key == null) {
            helper.writeEmptyElement(writer, domain, localName);
            helper.writeCompositeFieldMetaAttrs(recordDomain, writer, field,
                    isPartOfUniqueKey, relationship);
        } else {
            helper.writeStartElement(writer, domain, localName);
            helper.writeCompositeFieldMetaAttrs(recordDomain, writer, field,
                    isPartOfUniqueKey, relationship);
            // A composite field is handled the same way as a reference field.
            exportReferencedRecord(field, getter);
            helper.writeEndElement(writer);
        }
    }
    
    /**
     * @throws XMLStreamException
     */
    public void formatTableField(Domain recordDomain, TableField field, String relationship, ReferenceGetter getter)
            throws XMLStreamException {

        Domain domain = field.getDomain();
        String localName = field.getLocalName();

        UniqueKey[] keys = field.getKeys();

        // A null key array and an empty one both give an empty element.
        if (keys == null || keys.length == 0) {
            helper.writeEmptyElement(writer, domain, localName);
            helper.writeTableFieldMetaAttrs(recordDomain, writer, field, relationship);
        } else {
	        helper.writeStartElement(writer, domain, localName);
	        helper.writeTableFieldMetaAttrs(recordDomain, writer, field, relationship);
	        exportTableRecords(field, getter);
	        helper.writeEndElement(writer);
        }
    }
    
    /**
     * Merger factory that pairs each writer with a new IdRefRecordFormater, and so with a new id
     * space starting at "1".
     */
    public static class Factory implements RecordWriterMergerFactory {

        /**
         * @see com.ixnovia.exchange.io.RecordWriterMergerFactory#createMerger(XMLStreamWriter)
         */
        public RecordWriterMerger createMerger(XMLStreamWriter writer) {
            IdRefRecordFormater formater = new IdRefRecordFormater(writer);
            RecordWriter recordWriter = new RecordWriter(formater);
            return new RecordWriterMerger(recordWriter);
        }
        
    }

    
}
