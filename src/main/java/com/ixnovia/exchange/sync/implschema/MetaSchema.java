/*
 * Backs the XML sync schema with container metadata stored as meta.xml in a repository project
 * folder. The constructor opens the folder, reads the metadata or starts empty, and derives a
 * builder, an analyser and a namespace cache from it. Domain, field and datatype questions then go
 * through the builder. addElement passes records and unique keys to the analyser, and flush writes
 * the metadata back to meta.xml.
 */
package com.ixnovia.exchange.sync.implschema;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.io.MetaBuilder;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.MetaAnalyser;
import com.ixnovia.exchange.meta.MetaNotFoundException;
import com.ixnovia.exchange.meta.MetaToExchangeHelper;
import com.ixnovia.exchange.schema.MetaXmlLS;
import com.ixnovia.exchange.sync.FieldSyncInfo;
import com.ixnovia.exchange.sync.fieldinfo.FieldSyncInfoCache;
import com.ixnovia.exchange.uitls.PrettyXMLStreamWriter;
import com.ixnovia.exchange.uitls.XmlStreamLS;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldArray;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.xml.NSCache;
import com.ixnovia.plaant.sync.impl.xml.Schema;
import com.ixnovia.plaant.sync.impl.xml.XMLPoolConfiguration;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class MetaSchema implements Schema {

    private final static String      META_XML_FILE_NAME = "meta.xml";

    private final MetaBuilder        builder;
    private final ContainerMeta      meta;
    private final MetaAnalyser       analyzer;
    private final NSCache            nscache;
    private final FieldSyncInfoCache infoCache          = new FieldSyncInfoCache();
    private final RepositoryFolder   pfolder;


    /**
     * Order matters: the folder is needed to load meta, and the builder, analyser and namespace
     * cache are all built from that same meta object, which flush later writes out.
     */
    public MetaSchema( XMLPoolConfiguration xmlpc ) throws IOException, NoSuchRoleException, NoSuchUserException, XMLStreamException {
        pfolder = initFolder( xmlpc );
        meta = loadMeta( pfolder );
        builder = new MetaBuilder( meta );
        analyzer = meta.createMetaAnalyzer();
        nscache = new MetaNSCache( builder.getDomainNamespaceMap() );
    }


    @Override
    public Domain getDomain(String domainName) throws ContainerException {
        // A missing domain reaches callers as a ContainerException wrapping the
        // MetaNotFoundException.
        try {
            return builder.getDomain( domainName );
        }
        catch ( MetaNotFoundException e ) {
            throw new ContainerException( e );
        }
    }


    private static RepositoryFolder initFolder(XMLPoolConfiguration xmlpc) throws IOException, NoSuchRoleException, NoSuchUserException {
        // Opens a repository session through the configuration's project link and takes its
        // current document as the project folder; a null document becomes an IOException.
        RepositoryHandler session = xmlpc.getProjectLink().createSession( null, null );
        RepositoryFolder pfolder = (RepositoryFolder)session.getCurrentDocument();
        if ( pfolder == null ) throw new IOException( "Project folder not exist" );
        return pfolder;
    }


    private static ContainerMeta loadMeta(RepositoryFolder pfolder) throws IOException, XMLStreamException {
        RepositoryDocument document = pfolder.getDocument( META_XML_FILE_NAME );

        // With no meta.xml yet, loading starts from empty metadata, and flush later creates the
        // file.
        if ( document == null ) {
            return new ContainerMeta();
        }

        InputStream inputStream = document.getInputStream();
        // The nested finally blocks close the XML reader first and the underlying stream last,
        // even when parsing fails.
        try {
            XMLStreamReader reader = XmlStreamLS.createXMLInputStreamReader( inputStream );
            try {
                return new MetaXmlLS().readDocument( reader );
            }
            finally {
                reader.close();
            }
        }
        finally {
            inputStream.close();
        }
    }


    @Override
    public Datatypes.Datatype getSimpleFieldDatatype(Domain domain, String fieldName) throws ContainerException {
        FieldMeta fieldMeta = builder.getFieldMeta( domain, fieldName );

        if ( fieldMeta == null ) throw new ContainerException( "Unknow Field{domain='" + domain.getQName() + "' field='" + fieldName + "'}" );
        // Only type 0 counts as a simple field here, as the error text states; its datatype name
        // is then resolved through the container's converter manager.
        if ( 0 != fieldMeta.getType() ) throw new ContainerException( "Field{domain='" + domain.getQName() + "' field='" + fieldName + "'} is not SIMPLE" );

        MetaToExchangeHelper helper = builder.getHelper();
        ContainerMeta containerMeta = helper.getContainerMeta();
        DatatypeConverterManager converterManager = containerMeta.getConverterManager();
        return converterManager.getDatatype( fieldMeta.getDatatype() );
    }


    // strips the "prefix:" part of a qualified field name
    private String removePrefix(String fpref) {
        // With no colon, indexOf gives -1 and substring(0) returns the whole name; for "ns:name"
        // the colon is at index 2 and the result is "name".
        int idx = fpref.indexOf( ':' );
        return fpref.substring( idx + 1 );
    }


    @Override
    public int getFieldType(Domain domain, String fpref) {
        String fieldName = removePrefix( fpref );
        FieldMeta fmeta = builder.getFieldMeta( domain, fieldName );
        return fmeta.getType();
    }


    @Override
    public Domain getReferencedDomain(Domain domain, String fieldName) throws ContainerException {
        // The prefix is stripped before lookup, and the field must exist and be a referenced type
        // before its target domain is fetched.
        String localFieldName = removePrefix( fieldName );
        FieldMeta fmeta = builder.getFieldMeta( domain, localFieldName );

        if ( fmeta == null ) throw new ContainerException( "Unknow Field{domain='" + domain.getQName() + "' field='" + localFieldName + "'}" );
        if ( !fmeta.isReferencedType() ) throw new ContainerException( "Field{domain='" + domain.getQName() + "' field='" + localFieldName + "'} is not REFERENCED-TYPE" );

        String refDomId = fmeta.getReferencedDomain();
        return builder.getDomain( refDomId );
    }


    @Override
    public void addElement(FieldArray fa) {
        // The analyser is reset first so its result covers only this element; records and unique
        // keys are the supported kinds, and anything else throws.
        analyzer.reset();

        if ( fa instanceof Record ) {
            analyzer.analyse( (Record)fa );
        }
        else if ( fa instanceof UniqueKey ) {
            analyzer.analyse( (UniqueKey)fa );
        }
        else {
            throw new RuntimeException( "Unsuported 'FieldArray instance'" );
        }

        // Non-empty analysis results are printed to standard output.
        if ( !analyzer.isEmpty() ) {
            System.out.println( "added: " + analyzer );
        }
    }


    @Override
    public NSCache getNSCache() {
        return nscache;
    }


    public void flush() throws Exception {
        // Reuses the existing meta.xml or creates it, then serializes the current metadata through
        // a pretty-printing writer; the writer is flushed before closing and the stream is closed
        // last.
        RepositoryDocument document = pfolder.getDocument( META_XML_FILE_NAME );

        if ( document == null ) {
            document = pfolder.createDocument( META_XML_FILE_NAME );
        }

        OutputStream outputStream = document.getOutputStream();
        try {
            XMLStreamWriter writer = XmlStreamLS.createXmlOutputStreamWriter( outputStream );
            try {
                new MetaXmlLS().writeDocument( new PrettyXMLStreamWriter( writer ), meta );
                writer.flush();
            }
            finally {
                writer.close();
            }
        }
        finally {
            outputStream.close();
        }
    }


    public FieldSyncInfo getFieldSyncInfo(String packageName, String name) {
        // The local cache is checked first; on a miss, the builder creates the info for this
        // package and name.
        FieldSyncInfo info = infoCache.getFieldSyncInfo( packageName, name );

        if ( info == null ) {
            info = builder.createFieldInfo( packageName, name );
        }

        return info;
    }


    public ContainerMeta getContainerMeta() {
        return meta;
    }

}
