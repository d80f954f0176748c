/*
 * Prints a record tree as indented, XML-like text to a PrintStream, two spaces per nesting level.
 * As a record and field visitor, visiting a record writes its open tag, hands each field back to
 * this object, then writes the close tag. References, composites and tables recurse into their
 * keys or rows. The indentation counter is instance state, so dump builds a fresh dumper per call.
 */
package com.ixnovia.exchange.uitls;

import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.io.PrintStream;
import java.util.HashMap;

public class ExchangeRecordDumper implements RecordVisitor, FieldVisitor {
    private static final boolean      DUMP_TABLES = true;

    private final PrintStream         ps;
    private int                       tabs;
    /**
     * Holds a prefix per domain for element names; a domain without an entry is written by its
     * bare name.
     */
    private HashMap< Domain, String > prefixes    = new HashMap< Domain, String >();


    public ExchangeRecordDumper(PrintStream ps) {
        this.ps = ps;
    }


    private void inc() {
        ++tabs;
    }


    private void dec() {
        --tabs;
    }


    private void tab() {
        for ( int i = 0; i < tabs; ++i )
            ps.print( "  " );
    }


    @Override
    public Object visit(Record rc, Object data) {
        tab();
        Domain domain = rc.getDomain();
        String name = domain.getQName();
        String uri = name;

        String prefix = prefixes.get( domain );
        // The tag is "prefix:name" when the domain has a prefix, else the name alone, and the same
        // element name is reused for the closing tag.
        String elementName = prefix == null ? name : prefix + ":" + name;
        ps.println( "<" + elementName + ">" );
        // Fields are printed one level deeper; inc and dec must stay paired or every later line
        // shifts.
        inc();
        rc.acceptFields( this, null );
        dec();
        tab();
        ps.println( "</" + elementName + ">" );
        return null;
    }


    @Override
    public Object visit(SimpleField sf, Object data) {
        Domain domain = sf.getDomain();

        String prefix = prefixes.get( domain );
        String localName = sf.getLocalName();
        String elementName = prefix == null ? localName : prefix + ":" + localName;
        tab();
        ps.print( "<" + elementName + ">" );
        ps.print( sf.getValue() );
        ps.println( "</" + elementName + ">" );
        return null;
    }


    @Override
    public Object visit(ReferenceField rf, Object data) {

        Domain domain = rf.getDomain();
        String prefix = prefixes.get( domain );
        String localName = rf.getLocalName();
        String elementName = prefix == null ? localName : prefix + ":" + localName;
        tab();
        ps.println( "<" + elementName + ">" );
        inc();

        UniqueKey key = rf.getKey();
        // A reference prints the fields of its unique key nested inside, or the word NULL when
        // there is no key.
        if ( key != null ) key.acceptFields( this, null );
        else {
            tab();
            ps.println( "NULL" );
        }

        dec();
        tab();
        ps.println( "</" + elementName + ">" );

        return null;
    }


    @Override
    public Object visit(TableField tf, Object data) {
        Domain domain = tf.getDomain();
        String prefix = prefixes.get( domain );
        String localName = tf.getLocalName();
        String elementName = prefix == null ? localName : prefix + ":" + localName;
        tab();
        ps.println( "<" + elementName + ">" );
        inc();

        RecordsArray ra = tf.getTableRecordsArray();

        if ( ra != null ) {

            // Each non-null row is printed as a full nested record; a missing records array leaves
            // only the open and close tags.
            for ( int i = 0; i < ra.getSize(); ++i ) {
                Record rc = ra.getRecord( i );
                if ( rc != null ) this.visit( rc, data );
            }
        }

        dec();
        tab();
        ps.println( "</" + elementName + ">" );

        return null;
    }


    @Override
    public Object visit(CompositeField cf, Object data) {
        // Composite fields are printed exactly like reference fields, through their unique key.
        return visit( (ReferenceField)cf, data );
    }


    @Override
    public Object visit(BinaryField bf, Object data) {
        // Binary fields produce no output at all, not even tags.
        return null;
    }

    public static void dump(Record rc) {
        dump( System.out, rc );
    }


    public static void dump(PrintStream ps, Record rc) {
        ExchangeRecordDumper dumper = new ExchangeRecordDumper( ps );
        dumper.visit( rc, null );
    }

}
