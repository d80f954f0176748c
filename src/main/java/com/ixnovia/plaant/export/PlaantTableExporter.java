/*
 * Exports records as dom4j documents shaped by the metadata's column list, and can describe that
 * shape as a DTD. The inner namespace cache maps each column once to an element name. The part
 * after the last dot becomes the local name. The declaring desk name plus '#' plus the part before
 * the dot becomes a namespace URI with a generated prefix such as ns0. The constructor fills the
 * cache for every column, so generateDTD and exportOneRecord use the same prefixes and elements in
 * column order. Values are written as raw text, as renderer-formatted text, or as URL text for
 * binary fields.
 */
package com.ixnovia.plaant.export;

import com.ixnovia.plaant.EnvironmentI;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.ui.table.PlaantTableFieldRenderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class PlaantTableExporter implements PlaantExporter
{
   private final EnvironmentI env;
   private final Metadata metadata;
   /**
    * One entry per column name; later lookups reuse these entries, so prefixes stay the same
    * across every export from this instance.
    */
   private final NSCache nsCache = new NSCache();
   private final String serverBaseURL;
   /**
    * When true, non-binary values go through the table renderer instead of toString.
    */
   private final boolean formatValues;
   /**
    * May be null, in which case binary fields are written as the plain primary key string.
    */
   private final URLEncoder urlEncoder;


   public PlaantTableExporter( Metadata metadata, PlaantExportConnector plaantConnector, Locale locale, boolean formatValues, URLEncoder urlEncoder)
   {
      this.metadata = metadata;
      // The locale set here is what the renderer receives through env when formatValues is on.
      this.env = new ExportEnvironment( plaantConnector);
      this.env.setLocale( locale);
      // Read once at construction; every exported document carries it as the server attribute.
      this.serverBaseURL = DbBrowserData.getServerBaseURL();
      this.formatValues = formatValues;
      this.urlEncoder = urlEncoder;

      // pre-populate the namespace cache, for export to DTD
      Columns cols = metadata.getColumns();
      int colCount = cols.getColumnCount();
      for( int colIndex = 0; colIndex < colCount; colIndex++) {
         Column col = cols.getColumn( colIndex);
         // The result is ignored; the call registers the entry and its namespace prefix as a side
         // effect.
         nsCache.getEntry( col);
      }
   }

   public String generateDTD() throws PlaantExporterException
   {
      StringBuffer dtdBuf = new StringBuffer();
      dtdBuf.append( "<!-- Generated with PlaantExporter v1.0 -->\n");
      // namespace prefixes are declared as parameter entities and attached to the root element
      StringBuffer nsEnts = new StringBuffer();
      // The exporter's own namespace gets its entity and its reference first, ahead of the column
      // namespaces.
      dtdBuf.append( "<!ENTITY % " + PLAANT_EXPORTER_2003_NS.getPrefix() + " 'xmlns:" + PLAANT_EXPORTER_2003_NS.getPrefix() + " CDATA #FIXED \"" + PLAANT_EXPORTER_2003_NS.getURI() + "\"'>\n");
      nsEnts.append( "%" + PLAANT_EXPORTER_2003_NS.getPrefix() + ";\n");
      // Follows HashMap iteration order, which is not column order.
      for( Iterator nsi = nsCache.uri2pref.entrySet().iterator(); nsi.hasNext();)
      {
         Map.Entry ent = (Map.Entry) nsi.next();
         String uri = (String) ent.getKey();
         String pref = (String) ent.getValue();
         dtdBuf.append( "<!ENTITY % " + pref + " 'xmlns:" + pref + " CDATA #FIXED \"" + uri + "\"'>\n");
         nsEnts.append( "%" + pref + ";\n");
      }
      // The root allows any number of rows, though exportOneRecord always writes exactly one.
      dtdBuf.append( "<!ELEMENT " + PLAANT_EXPORTER_2003_NS.getPrefix() + ":export (pe:row*)>\n");
      dtdBuf.append( "<!ATTLIST " + PLAANT_EXPORTER_2003_NS.getPrefix() + ":export\n");
      dtdBuf.append( nsEnts);
      // Required because exportOneRecord always sets it on the export element.
      dtdBuf.append( "server CDATA #REQUIRED\n");
      dtdBuf.append(">\n");

      // The row content is every column element in column order, for example "ns0:a,ns0:b,ns1:c".
      dtdBuf.append( "<!ELEMENT " + PLAANT_EXPORTER_2003_NS.getPrefix() + ":row (" + getRowElementContent() + ")>\n");
      Columns cols = metadata.getColumns();
      int colCount = cols.getColumnCount();
      for( int colIndex = 0; colIndex < colCount; colIndex++)
      {
         Column col = cols.getColumn( colIndex);
         NSCache.NSCacheEntry entry = nsCache.getEntry( col);
         dtdBuf.append( "<!ELEMENT " + entry.getElementName() + " (#PCDATA)>\n");
         dtdBuf.append( "<!ATTLIST " + entry.getElementName() + "\n");
         // The alias sits inside a single-quoted literal, so quotes, angle brackets and ampersands
         // are first turned into entities.
         dtdBuf.append( "localized CDATA #FIXED '" + WellFormUtils.wellFormAttribute( entry.getColumnAlias()) + "'\n");
         dtdBuf.append( ">\n");
      }

      return dtdBuf.toString();
   }

   /**
    * Joins the element names with commas and puts none after the last.
    */
   private String getRowElementContent() {
      Columns cols = metadata.getColumns();
      int colCount = cols.getColumnCount();
      StringBuffer sb = new StringBuffer();
      for( int colIndex = 0; colIndex < colCount; colIndex++)
      {
         Column col = cols.getColumn( colIndex);
         NSCache.NSCacheEntry entry = nsCache.getEntry( col);
         sb.append( entry.getElementName());
         if( colIndex < colCount -1) sb.append( ',');
      }
      return sb.toString();
   }

   public Document exportOneRecord( RecordConnector rc, int[] initialInstanceCounter) throws PlaantExporterException
   {
      // Each call builds a fresh document holding one export element with one row.
      Document doc = DocumentHelper.createDocument();

      Element exportElem = doc.addElement( new QName( "export", PLAANT_EXPORTER_2003_NS));
      exportElem.addAttribute( "server", this.serverBaseURL);

      // declare all column namespaces on the export element
      nsCache.appendNamespaceNodes( exportElem);

      Element rowElem = exportElem.addElement( new QName( "row", PLAANT_EXPORTER_2003_NS));
      // Group name and group value attributes appear only on grouped records.
      if( rc.isGrouped()) {
         rowElem.addAttribute( "group", rc.getGroupInfo().getGroupName());
         rowElem.addAttribute( "groupValue", rc.getGroupInfo().getGroupValue());
      }

      Columns cols = metadata.getColumns();
      int colCount = cols.getColumnCount();
      for( int colIndex = 0; colIndex < colCount; colIndex++)
      {
         Column col = cols.getColumn( colIndex);
         NSCache.NSCacheEntry entry = nsCache.getEntry( col);
         // Uses the cached local name and namespace, so the element matches the DTD's prefix:local
         // name.
         Element fieldElem = rowElem.addElement( new QName( entry.getLocalName(), entry.getNamespace()));
         fieldElem.addAttribute( "localized", col.getColumnAlias());
         DbField dbField = col.getDbField();
         // Looked up by the full column name, dots included, not by the local name.
         FieldConnector fc = rc.getFieldConnector( col.getColumnName());
         final Object v = fc.getValue();
         String value;
         // For binary fields the text is the BinaryData primary key, passed through urlEncoder if
         // one was given: key 42 with no encoder gives "42".
         if( dbField.getType().equals( DbFieldType.BINARY_TYPE)) {
            if( v != null) {
               BinaryData binValue = (BinaryData) v;
               Number pk = binValue.getPrimaryKey();
               try {
                  value = urlEncoder != null ? this.urlEncoder.encodeBinaryURL( pk.toString()) : pk.toString();
               }
               catch( IOException e) {
                  // Encoder failures surface as PlaantExporterException carrying the IOException
                  // as cause.
                  throw new PlaantExporterException( e);
               }
            }
            else
            {
               value = null;
            }
         }
         else
         {
            if( this.formatValues) {
               // This branch takes the renderer's text whatever v is; null handling is left to the
               // renderer.
               value = PlaantTableFieldRenderer.getFormattedColumnValue( dbField, fc, env, rc);
            }
            else {
               value = (v != null ? v.toString() : null);
            }
         }
         // A null value leaves the element empty but present with its localized attribute, so
         // every column element still appears in the row.
         if( value != null)
         {
            fieldElem.addText( value);
         }
      }

      return doc;
   }

   /**
    * Maps namespace URI to prefix and column name to entry, and caches the xmlns declaration
    * string.
    */
   private class NSCache
   {
      private final Map uri2pref = new HashMap();
      private final Map entries = new HashMap();
      /**
       * Reset whenever a new entry is added, so getNSDeclaration rebuilds it.
       */
      private String nsDecl = null;

      public NSCache() { }

      public NSCacheEntry getEntry( Column col)
      {
         String qname = col.getColumnName();
         String columnAlias = col.getColumnAlias();
         NSCacheEntry ent = (NSCacheEntry) entries.get( qname);
         // A repeat lookup returns the first entry for that column name, keeping its original
         // alias.
         if( ent != null) return ent;

         nsDecl = null; // invalidate cached nsDecl, if any

         // Example: column "addr.city" in desk "Cust" gives local name "city" and namespace
         // "Cust#addr"; column "name" gives "name" and "Cust#".
         int ldot = qname.lastIndexOf( '.');
         String local = ldot >= 0 ? qname.substring( ldot + 1) : qname;
         String declDesk = col.getDbField().getDeclaringDeskName();
         String namespace = ldot >= 0 ? declDesk + '#' + qname.substring( 0, ldot) : declDesk + '#';
         String pref = (String) uri2pref.get( namespace);
         if( pref == null) {
            // Entries are never removed, so the prefix counter only grows: the first new namespace
            // gets ns0 and the next ns1. Columns that share a namespace share its prefix.
            pref = "ns" + uri2pref.size();
            uri2pref.put( namespace, pref);
         }
         ent = new NSCacheEntry( qname, local, pref, namespace, columnAlias);
         entries.put( qname, ent);
         return ent;
      }

      public void appendNamespaceNodes( Element elem)
      {
         // Walks the entries, not uri2pref, so a namespace shared by several columns is added once
         // per column.
         for( Iterator iterator = entries.values().iterator(); iterator.hasNext();) {
            NSCacheEntry ent = (NSCacheEntry) iterator.next();
            elem.add( ent.getNamespace());
         }
      }

      /**
       * Builds text such as ' xmlns:ns0="Cust#addr"' from every URI and prefix pair and reuses it
       * until a new entry resets nsDecl.
       */
      public String getNSDeclaration()
      {
         if( nsDecl != null) return nsDecl;
         StringBuffer buffer = new StringBuffer();
         for( Iterator iterator = uri2pref.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry ent = (Map.Entry) iterator.next();
            buffer.append( " xmlns:").append( ent.getValue()).append( "=\"").append( ent.getKey()).append( "\"");
         }

         nsDecl = buffer.toString();
         return nsDecl;
      }

      /**
       * Immutable; its dom4j Namespace is obtained once in the constructor.
       */
      private class NSCacheEntry
      {
         private final String qName;
         private final String localName;
         private final String prefix;
         private final String uri;
         private final String columnAlias;
         private final Namespace ns;

         private NSCacheEntry( String qName, String localName, String prefix, String uri, String columnAlias)
         {
            this.qName = qName;
            this.localName = localName;
            this.prefix = prefix;
            this.uri = uri;
            this.columnAlias = columnAlias;
            ns = Namespace.get( prefix, uri);
         }

         public String getQName() {
            return qName;
         }

         public String getLocalName() {
            return localName;
         }

         public String getPrefix() {
            return prefix;
         }

         public Namespace getNamespace()
         {
            return ns;
         }

         public String getUri() {
            return uri;
         }

         public String getColumnAlias() {
            return columnAlias;
         }

         /**
          * Example: prefix ns0 and local name city give "ns0:city", the name used in the DTD.
          */
         public String getElementName() {
            return prefix + ':' + localName;
         }
      }
   }
}
