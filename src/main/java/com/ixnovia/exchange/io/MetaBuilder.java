/*
 * Builds record metadata for exchange domains and keeps a ContainerMeta, a MetaToExchangeHelper
 * over that same ContainerMeta, and a domain-to-namespace map together. Domains are registered
 * through initDomain, directly or by parsing prefix chains resolved with a NamespaceContext.
 * Fields are then added to a registered domain with the init*Field methods. createFieldInfo later
 * reads a declared field back and turns it into a FieldSyncInfo chosen by the field's type, so
 * domains and fields must be set up before field info is requested.
 */
package com.ixnovia.exchange.io;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.DomainNamespaceMap;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.MetaToExchangeHelper;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.exchange.sync.ExchangeDomain;
import com.ixnovia.exchange.sync.FieldSyncInfo;
import com.ixnovia.exchange.sync.fieldinfo.DefaultFieldSyncInfo;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;

import java.util.StringTokenizer;

import javax.xml.namespace.NamespaceContext;

/**
 * A helper class that provides service methods that can be used to build both a ContainerMeta
 * and a MetaToExchangeHelper classes.
 */
public class MetaBuilder {

  /**
   * The ContainerMeta that we are configuring/building.
   */
  private final ContainerMeta meta;

  /**
   * The MetaToExchangeHelper that we are configuring/building.
   */
  private final MetaToExchangeHelper helper;

  /**
   * The domain-to-namespace mapping.
   */
  private final DomainNamespaceMap domainToNamespace = new DomainNamespaceMap();

  public MetaBuilder() {
    // Delegates with a freshly created ContainerMeta.
    this( new ContainerMeta() );
  }

  public MetaBuilder( ContainerMeta meta ) {
    this.meta = meta;
    // The helper wraps the same meta instance, so domains registered through the helper and
    // records read back from meta rest on one shared ContainerMeta.
    this.helper = new MetaToExchangeHelper( meta );

    // Compute the namespace map and register the prefixes
    for ( RecordMeta r : meta ) {
      String domainName = r.getName();
      // Each record's name is turned into its namespace URI; getPrefix's return value is dropped,
      // and the call is made only for its registering effect on the map.
      String nsuri = this.domainToNamespace.domain2nsuri( domainName );
      this.domainToNamespace.getPrefix( nsuri );
    }
  }

  public ContainerMeta getContainerMeta() {
    return this.meta;
  }

  public MetaToExchangeHelper getHelper() {
    return this.helper;
  }

  /**
   * The parent name may be null, as initChainLink passes for a link without a resolvable parent;
   * the record is returned so callers can go on to set keys or fields on it.
   */
  public RecordMeta initDomain( String parentName, String domainName ) {
    RecordMeta domainMeta = new RecordMeta( parentName, domainName );
    this.helper.addDomainMeta( domainMeta );
    return domainMeta;
  }

  public DomainNamespaceMap getDomainNamespaceMap() {
    return this.domainToNamespace;
  }

  /**
   * Handles one link of the form "domainPrefix parentPrefix", split at the first space: "b a"
   * gives domain prefix "b" and parent prefix "a", while "a" alone gives no parent. A leading
   * space (index 0) is not treated as a separator, so the whole string is used as the domain
   * prefix.
   */
  private void initChainLink( String domainPrefixes, NamespaceContext nscontext ) {
    String parentPrefix = null;

    int idx = domainPrefixes.indexOf( ' ' );
    if ( idx > 0 ) {
      parentPrefix = domainPrefixes.substring( idx + 1 );
      domainPrefixes = domainPrefixes.substring( 0, idx );
    }

    String domainURI = nscontext.getNamespaceURI( domainPrefixes );
    String domainName = this.domainToNamespace.nsuri2domain( domainURI );
    // The parent stays null when there is no parent prefix or the prefix resolves to no URI,
    // making the domain a root.
    String parentURI = ( parentPrefix == null ) ? null : nscontext.getNamespaceURI( parentPrefix );
    String parentName = ( parentURI == null ) ? null : this.domainToNamespace.nsuri2domain( parentURI );

    this.initDomain( parentName, domainName );
  }

  /**
   * Links are comma separated and registered left to right, so "a,b a" registers root domain a and
   * then b with parent a. StringTokenizer drops empty tokens but does not trim them, so a space
   * after a comma reaches initChainLink as a leading space.
   */
  public void initChain( String chainWidthPrefixes, NamespaceContext nscontext ) {
    StringTokenizer st = new StringTokenizer( chainWidthPrefixes, "," );
    while ( st.hasMoreTokens() ) {
      String domainPrefix = st.nextToken();
      this.initChainLink( domainPrefix, nscontext );
    }
  }

  public ExchangeDomain getDomain( String domainName ) {
    return this.helper.getDomain( domainName );
  }

  public ExchangeDomain nsuri2domain( String nsuri ) {
    // Goes through the namespace map to get the domain name, then looks the domain up in the
    // helper.
    String domainName = this.domainToNamespace.nsuri2domain( nsuri );
    return this.getDomain( domainName );
  }

  public RecordMeta getDomainMeta( String domainName ) {
    return this.meta.getRecordMeta( domainName );
  }

  public void initUniqueKey( String domainName, String[] uniqueKeyNames ) {
    // The domain must already be registered, because the record lookup is used here without a null
    // check.
    RecordMeta domainMeta = this.getDomainMeta( domainName );
    domainMeta.setUniqueKeys( uniqueKeyNames );
  }

  public FieldMeta getFieldMeta( Domain domain, String localName ) {
    // The domain's QName serves as the record key; null is returned when no record is registered
    // under it or no such field is declared.
    String domainName = domain.getQName();
    RecordMeta domainMeta = this.getDomainMeta( domainName );
    if ( domainMeta != null ) {
      return domainMeta.getDeclaredFieldMeta( localName );
    }

    return null;
  }

  public FieldMeta initSimpleField( ExchangeDomain domain, String localName, String datatype ) {
    RecordMeta domainMeta = this.meta.getRecordMeta( domain );
    return domainMeta.addSimpleField( localName, datatype );
  }

  public FieldMeta initReferenceField( ExchangeDomain domain, String localName, ExchangeDomain referencedDomain ) {
    RecordMeta domainMeta = this.meta.getRecordMeta( domain );
    return domainMeta.addReferenceField( localName, referencedDomain.getQName() );
  }

  public FieldMeta initCompositeField( ExchangeDomain domain, String localName, ExchangeDomain referencedDomain ) {
    RecordMeta domainMeta = this.meta.getRecordMeta( domain );
    return domainMeta.addCompositeField( localName, referencedDomain.getQName() );
  }

  public FieldMeta initTableField( ExchangeDomain domain, String localName, ExchangeDomain referencedDomain ) {
    RecordMeta domainMeta = this.meta.getRecordMeta( domain );
    // field type 2: table
    FieldMeta fieldMeta = new FieldMeta( localName, Field.TABLE );
    fieldMeta.setReferencedDomain( referencedDomain.getQName() );
    domainMeta.addFieldMeta( fieldMeta );
    return fieldMeta;
  }

  public FieldSyncInfo createFieldInfo( String domainName, String fieldName ) {
    RecordMeta recordMeta = this.meta.getRecordMeta( domainName );
    // Unknown names fail fast, for example "Unknown field='order:id'" for a missing field id in
    // domain order.
    if ( recordMeta == null ) { throw new RuntimeException( "Unknown domain='" + domainName + "'" ); }
    FieldMeta fieldMeta = recordMeta.getDeclaredFieldMeta( fieldName );
    if ( fieldMeta == null ) { throw new RuntimeException( "Unknown field='" + domainName + ':' + fieldName + "'" ); }

    Domain domain = this.getDomain( domainName );
    String localName = fieldMeta.getName();

    // A field is transient only if it is one of the unique keys and the record marks its keys
    // transient: with keys {id} marked transient, id is transient and every other field is not.
    boolean isTransient = ( recordMeta.getIndexOfUniqueKey( fieldName ) >= 0 ) && recordMeta.isUniqueKeyTransient();

    int type = fieldMeta.getType();
    switch ( type ) {

      // simple
      case Field.SIMPLE:
        DatatypeConverterManager converterManager = this.meta.getConverterManager();
        String typename = fieldMeta.getDatatype();
        // The stored datatype name is resolved into a Datatype through the container's converter
        // manager.
        Datatypes.Datatype datatype = converterManager.getDatatype( typename );
        return DefaultFieldSyncInfo.createSimpleFieldInfo( domain, localName, isTransient, datatype );

      // reference
      case Field.REFERENCE: {
        // The referenced domain was stored as a QName when the field was added and is looked up
        // again through the helper.
        ExchangeDomain referencedDomain = this.getDomain( fieldMeta.getReferencedDomain() );
        return DefaultFieldSyncInfo.createReferenceFieldInfo( domain, localName, isTransient, referencedDomain );
      }

      // table
      case Field.TABLE: {
        ExchangeDomain referencedDomain = this.getDomain( fieldMeta.getReferencedDomain() );
        return DefaultFieldSyncInfo.createTableFieldInfo( domain, localName, isTransient, referencedDomain );
      }

      // composite
      case Field.COMPOSITE: {
        ExchangeDomain referencedDomain = this.getDomain( fieldMeta.getReferencedDomain() );
        return DefaultFieldSyncInfo.createCompositeFieldInfo( domain, localName, isTransient, referencedDomain );
      }

      // Any other type code is rejected, and the message carries the numeric type.
      default:
        throw new RuntimeException( "Unsupported type='" + type + "'" );
    }
  }

}
