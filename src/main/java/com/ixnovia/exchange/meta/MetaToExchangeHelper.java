/*
 * Turns record metadata held in a ContainerMeta into exchange structures: domains, typed fields,
 * unique keys and whole records. Each path first looks a record up by name, failing with
 * MetaNotFoundException if it is not registered. It then reads a declared FieldMeta and checks its
 * type id before handing the domain, field name and resolved datatype or referenced domain to the
 * sync-info builder. Domains are built lazily through getDomain and cached by name, so parents and
 * referenced domains are created on first use and then shared by everything built later.
 * createRecord and createKey follow the inheritance chain so inherited fields attach to the domain
 * that declares them.
 */
package com.ixnovia.exchange.meta;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.sync.ExchangeAbstractField;
import com.ixnovia.exchange.sync.ExchangeCompositeField;
import com.ixnovia.exchange.sync.ExchangeDomain;
import com.ixnovia.exchange.sync.ExchangeRecord;
import com.ixnovia.exchange.sync.ExchangeReferenceField;
import com.ixnovia.exchange.sync.ExchangeSimpleField;
import com.ixnovia.exchange.sync.ExchangeTableField;
import com.ixnovia.exchange.sync.ExchangeUniqueKey;
import com.ixnovia.exchange.sync.FieldSyncInfo;
import com.ixnovia.exchange.sync.fieldinfo.DynamicFieldSyncInfoBbuilder;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.SimpleField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Helper class for converting ContainerMeta structures into ExchangeDomain structures
 * <p/>
 * ContainerMeta - keeps metadata related to domain records.
 * <p/>
 * ExchangeDomain - provides structure that allows navigating the meta-domain hierarchy
 */

public class MetaToExchangeHelper
        implements Serializable {

    private static final long serialVersionUID = -4500311293558137842L;

    /**
     * Filled only by getDomain; each name maps to one ExchangeDomain, so every field, key and
     * record this helper builds for that name shares the same instance.
     */
    private final HashMap<String, ExchangeDomain> domainsCache = new HashMap<String, ExchangeDomain>();
    /**
     * One builder serves all the create*Field methods; it receives the already resolved domain,
     * datatype or referenced domain.
     */
    private final DynamicFieldSyncInfoBbuilder infoBuilder = new DynamicFieldSyncInfoBbuilder();
    private final ContainerMeta containerMeta;

    public MetaToExchangeHelper(ContainerMeta containerMeta) {
        this.containerMeta = containerMeta;
    }

    /**
     * Starts from a freshly constructed ContainerMeta, to be filled through addDomainMeta.
     */
    public MetaToExchangeHelper() {
        this(new ContainerMeta());
    }

    public ContainerMeta getContainerMeta() {
        return containerMeta;
    }

    protected DatatypeConverterManager getConverterManager() {
        return containerMeta.getConverterManager();
    }

    /**
     * Delegates to the container and returns its result; domains already cached by getDomain are
     * not rebuilt afterwards.
     */
    public RecordMeta addDomainMeta(RecordMeta changes) {
        return containerMeta.addRecordMeta(changes);
    }

    /**
     * Every lookup by record name goes through here, so an unknown name surfaces as
     * MetaNotFoundException instead of a null.
     */
    private RecordMeta getDomainMeta(String name) {
        RecordMeta meta = containerMeta.getRecordMeta(name);
        if (meta == null) {
            throw new MetaNotFoundException("Domain name='" + name + "' is unknown.");
        }
        return meta;
    }

    /**
     * Returns null for a record without a parent, which ends the inheritance walk in createRecord;
     * a parent name that is not registered throws.
     */
    private RecordMeta getParentDomainMeta(RecordMeta meta) {
        String parent = meta.getParent();
        return parent == null ? null : getDomainMeta(parent);
    }

    /**
     * Looks only at fields declared on this record, not inherited ones, so callers must pass the
     * record that declares the field; createKey finds it through getDeclaringRecordMeta.
     */
    private FieldMeta getFieldMeta(RecordMeta meta, String name) {
        FieldMeta fieldMeta = meta.getDeclaredFieldMeta(name);
        if (fieldMeta == null) {
            throw new MetaNotFoundException("Field name='" + meta.getName() + ":" + name + "' is unknown.");
        }
        return fieldMeta;
    }

    private ExchangeDomain createDomainFromMeta(String name) {
        RecordMeta meta = getDomainMeta(name);
        String parentName = meta.getParent();
        // Resolving the parent through getDomain recurses up the chain: for C extends B extends A,
        // asking for C builds and caches A, then B, and the caller caches C last.
        ExchangeDomain parent = parentName == null ? null : getDomain(parentName);

        return new ExchangeDomain(parent, name);
    }

    /**
     * Returns only the domains created so far by getDomain, in HashMap order, as a new array.
     */
    public ExchangeDomain[] getDomains() {
        Collection<ExchangeDomain> values = domainsCache.values();
        return values.toArray(new ExchangeDomain[values.size()]);
    }

    /**
     * Obtain pre-constructed domain cached by given name, construct new one otherwise.
     */
    public ExchangeDomain getDomain(String name) {
        ExchangeDomain domain = domainsCache.get(name);
        // On a miss the domain is built from metadata; an unknown name throws before anything is
        // cached.
        if (domain == null) {
            domain = createDomainFromMeta(name);
            domainsCache.put(name, domain);
        }

        return domain;
    }

    /**
     * Convenience method to create ExchangeSimpleField on a given domain based on a field
     * definition from metadata referenced by domain's name.
     *
     * @param domain      domain to connect the field to
     * @param fieldName   name of the field to search in metadata referenced by domain's name
     * @param isTransient whether the field is a transient part of the unique key
     * @return reconstructed exchange field
     */
    public ExchangeSimpleField createSimpleField(ExchangeDomain domain,
                                                 String fieldName, boolean isTransient) {
        RecordMeta meta = getDomainMeta(domain.getQName());
        FieldMeta fieldMeta = getFieldMeta(meta, fieldName);
        // nameToId("simple") yields Field.SIMPLE, so this compares the stored type id with the
        // simple type id.
        if (fieldMeta.getType() != TypeName2TypeId.getDefault().nameToId(
                TypeName2TypeId.SIMPLE_TYPE_NAME)) {
            throw new RuntimeException("SIMPLE-TYPE is required.");
        }
        String datatypeName = fieldMeta.getDatatype();

        // The datatype is looked up through the container's converter manager by the name stored
        // in the field metadata.
        Datatypes.Datatype datatype = getConverterManager().getDatatype(datatypeName);
        FieldSyncInfo info = infoBuilder.getSimpleFieldSyncInfo(domain, fieldName, datatype,
                isTransient);

        return new ExchangeSimpleField(info);

    }

    /**
     * Same lookup and type check as createSimpleField, but carries the referenced domain instead
     * of a datatype.
     */
    public ExchangeReferenceField createReferenceField(ExchangeDomain domain,
                                                       String fieldName, boolean isTransient) {
        RecordMeta meta = getDomainMeta(domain.getQName());
        FieldMeta fieldMeta = getFieldMeta(meta, fieldName);

        if (fieldMeta.getType() != TypeName2TypeId.getDefault().nameToId(
                TypeName2TypeId.REFERENCE_TYPE_NAME)) {
            throw new RuntimeException("REFERENCE-TYPE is required.");
        }

        String refDomainName = fieldMeta.getReferencedDomain();
        // The referenced domain goes through getDomain, so it is built and cached here if not seen
        // yet, and an unregistered name throws MetaNotFoundException.
        Domain refDomain = getDomain(refDomainName);

        FieldSyncInfo info = infoBuilder.getReferenceFieldSyncInfo(domain, fieldName, refDomain,
                isTransient);
        return new ExchangeReferenceField(info);
    }

    /**
     * Works like createReferenceField, with the composite type id required.
     */
    public ExchangeCompositeField createCompositeField(ExchangeDomain domain,
                                                       String fieldName, boolean isTransient) {
        RecordMeta meta = getDomainMeta(domain.getQName());
        FieldMeta fieldMeta = getFieldMeta(meta, fieldName);

        if (fieldMeta.getType() != TypeName2TypeId.getDefault().nameToId(
                TypeName2TypeId.COMPOSITE_TYPE_NAME)) {
            throw new RuntimeException("COMPOSITE-TYPE is required.");
        }

        String refDomainName = fieldMeta.getReferencedDomain();
        Domain refDomain = getDomain(refDomainName);

        FieldSyncInfo info = infoBuilder.getCompositeFieldSyncInfo(domain, fieldName, refDomain,
                isTransient);
        return new ExchangeCompositeField(info);
    }

    /**
     * Works like createReferenceField, with the table type id required.
     */
    public ExchangeTableField createTableField(ExchangeDomain domain,
                                               String fieldName, boolean isTransient) {
        RecordMeta meta = getDomainMeta(domain.getQName());
        FieldMeta fieldMeta = getFieldMeta(meta, fieldName);

        if (fieldMeta.getType() != TypeName2TypeId.getDefault().nameToId(
                TypeName2TypeId.TABLE_TYPE_NAME)) {
            throw new RuntimeException("TABLE-TYPE is required.");
        }

        String refDomainName = fieldMeta.getReferencedDomain();
        Domain refDomain = getDomain(refDomainName);

        FieldSyncInfo info = infoBuilder.getTableFieldSyncInfo(domain, fieldName, refDomain,
                isTransient);
        return new ExchangeTableField(info);
    }

    public ExchangeAbstractField createField(ExchangeDomain domain,
                                             String fieldName, boolean isTransient) {
        RecordMeta meta = getDomainMeta(domain.getQName());
        FieldMeta fieldMeta = getFieldMeta(meta, fieldName);

        // Dispatches on the stored type id; each branch repeats the lookup and passes its own type
        // check. Any other id, binary included, reaches default and throws.
        switch (fieldMeta.getType()) {
            case Field.SIMPLE:
                return createSimpleField(domain, fieldName, isTransient);
            case Field.REFERENCE:
                return createReferenceField(domain, fieldName, isTransient);
            case Field.TABLE:
                return createTableField(domain, fieldName, isTransient);
            case Field.COMPOSITE:
                return createCompositeField(domain, fieldName, isTransient);
            default:
                throw new RuntimeException("type='" + fieldMeta.getType() + "' is unknown.");
        }
    }

    /**
     * Builds only the key fields, in key order. Each key part is created on the domain of the
     * record that declares it, so a key field inherited from a parent lands on the parent's
     * domain, while the key itself belongs to the requested domain.
     */
    public ExchangeUniqueKey createKey(String domainName) {
        RecordMeta meta = getDomainMeta(domainName);
        int uniqueKeySize = meta.getUniqueKeySize();
        ExchangeAbstractField[] uniqueKeyFields = new ExchangeAbstractField[uniqueKeySize];

        for (int i = 0; i < uniqueKeySize; i++) {
            String fieldName = meta.getPartOfUniqueKey(i);
            RecordMeta declaringRecordMeta = containerMeta.getDeclaringRecordMeta(domainName,
                    fieldName);
            ExchangeDomain domain = getDomain(declaringRecordMeta.getName());
            // The transient flag comes from the requested record and is the same for every key
            // part.
            boolean isTransient = meta.isUniqueKeyTransient();
            ExchangeAbstractField field = createField(domain, fieldName, isTransient);
            uniqueKeyFields[i] = field;
        }
        ExchangeDomain domain = getDomain(domainName);
        
        return new ExchangeUniqueKey(domain,uniqueKeyFields);
    }

    /**
     * Builds every field of the record and its ancestors, plus the unique key, in one pass.
     * Example: B extends A, B declares name, A declares id, and B's key is [id]; the fields come
     * out as [name, id], with name on domain B and id on domain A, and key slot 0 holds that same
     * id field object.
     */
    public ExchangeRecord createRecord(String domainName) {
        RecordMeta meta = getDomainMeta(domainName);

        ExchangeAbstractField[] uniqueKeyFields = new ExchangeAbstractField[meta.getUniqueKeySize()];
        final RecordMeta recordMeta = meta;

        List<ExchangeAbstractField> fieldsList = new ArrayList<ExchangeAbstractField>();
        // Walks from the requested record up to the root; each level adds its declared fields in
        // declaration order before moving to its parent.
        while (meta != null) {
            for (FieldMeta fieldMeta : meta) {
                ExchangeDomain domain = getDomain(meta.getName());

                String fieldName = fieldMeta.getName();
                // The index is looked up in the unique key of the requested record, so inherited
                // fields fill their key slots too. Slots no field matches stay null.
                int index = recordMeta.getIndexOfUniqueKey(fieldName);
                // Only fields in the requested record's key are marked transient, and only when
                // that record's key is transient; every other field gets false.
                boolean isTransient = recordMeta.isUniqueKeyTransient() && index >= 0;
                ExchangeAbstractField field = createField(domain, fieldName, isTransient);

                if (index >= 0) {
                    uniqueKeyFields[index] = field;
                }

                fieldsList.add(field);
            }

            // Returns null after the root, ending the loop; a parent name that is not registered
            // throws.
            meta = getParentDomainMeta(meta);
        }

        ExchangeAbstractField[] fields = fieldsList.toArray(new ExchangeAbstractField[fieldsList
                .size()]);

        // The domain, the key and the record all use the cached domain for the requested name.
        ExchangeDomain domain = getDomain(domainName);
        ExchangeUniqueKey uniqueKey = new ExchangeUniqueKey(domain, uniqueKeyFields);
        ExchangeRecord record = new ExchangeRecord(domain, fields, uniqueKey);

        return record;
    }

    /**
     * Parses the text with the converter for the field's own datatype and stores the resulting
     * object; the converter manager decides how malformed text is handled.
     */
    public void setSimpleValue(SimpleField field, String value) {
        Datatypes.Datatype dataType = field.getDataType();

        DatatypeConverterManager converterManager = getConverterManager();
        Object object = converterManager.fromString(dataType, value);

        field.setValue(object);
    }
}
