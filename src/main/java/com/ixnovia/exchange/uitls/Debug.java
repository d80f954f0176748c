/*
 * Appends debug text to a log file, but only while the system property exchange.debug is "true" in
 * any case. Each print opens the print stream if needed, and a background thread closes it once a
 * second passes without further output. All stream and timer state is static and guarded by the
 * class lock. Records are first rendered to pretty-printed XML by a per-thread set of writers.
 */
package com.ixnovia.exchange.uitls;

import com.ixnovia.exchange.io.RecordWriter;
import com.ixnovia.plaant.sync.Record;

import java.io.CharArrayWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Debug {

    private static final String     NAME = "/d:/temp/io-debug.txt";

    private static PrintStream      ps;
    private static long             time;
    private static Thread           thread;

    /**
     * Each thread gets its own Writers, so the shared character buffer is never written by two
     * threads at once; if construction fails the value is null and record printing is skipped for
     * that thread.
     */
    private static ThreadLocal< Writers > writer = new ThreadLocal< Writers >() {

        protected Writers initialValue() {
            try {
                return new Writers();
            }
            catch ( XMLStreamException e ) {
                e.printStackTrace();
                return null;
            }
        }

    };


    private static synchronized void open() {
        if ( ps == null ) try {
            ps = new PrintStream( new FileOutputStream( NAME, true ) );
        }
        catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }
    }


    // closes the debug stream once no output arrived for a second
    private static synchronized void startAutoClose() {
        // Every print moves the deadline one second ahead, while one watcher thread keeps sleeping
        // until the deadline stops moving.
        time = System.currentTimeMillis() + 1000;

        if ( thread == null ) {
            thread = new Thread() {
                @Override
                public void run() {
                    for ( ;; ) {
                        long t;

                        synchronized ( Debug.class ) {
                            // The deadline is rechecked under the lock because a print may have
                            // extended it during the sleep; a deadline 300 ms away gives a 300 ms
                            // sleep, then a fresh check.
                            t = time - System.currentTimeMillis();

                            if ( t <= 0 ) {
                                close();
                                return;
                            }
                        }

                        try {
                            Thread.sleep( t );
                        }
                        catch ( InterruptedException e ) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            thread.start();
        }
    }


    public static synchronized void close() {
        if ( ps != null ) {
            // Clearing thread lets the next startAutoClose start a new watcher once the stream has
            // been closed.
            thread = null;
            ps.close();
            ps = null;
        }
    }


    public static synchronized void print(String m, String s) {
        if ( "true".equalsIgnoreCase( System.getProperty( "exchange.debug" ) ) ) {
            open();

            if ( ps != null && m != null ) ps.print( m );

            if ( ps != null && s != null ) ps.println( s );

            startAutoClose();
        }
    }


    public static void print(String m, byte[] bytes) {
        try {
            print( m, new String( bytes, "UTF-8" ) );
        }
        catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
    }


    public static void print(String m, Record r) {
        Writers w = writer.get();
        if ( w != null ) try {
            String s = w.toString( r );
            print( m, s );
        }
        catch ( XMLStreamException e ) {
            e.printStackTrace();
        }
    }


    public static void mark(String m) {
        // The cast selects the String overload, since a bare null would also match the byte[] and
        // Record overloads; only m is written, with no line break.
        print( m, (String)null );
    }

    static class Writers {
        private final CharArrayWriter     charArrayWriter;
        private final XMLStreamWriter     xmlStreamWriter;
        private final PrettyXMLStreamWriter prettyStreamWriter;
        private final RecordWriter        writer;


        public Writers() throws XMLStreamException {
            charArrayWriter = new CharArrayWriter();

            XMLOutputFactory output = XMLOutputFactory.newInstance();
            // Namespace repairing makes the writer add namespace declarations itself.
            output.setProperty( "javax.xml.stream.isRepairingNamespaces", Boolean.TRUE );
            xmlStreamWriter = output.createXMLStreamWriter( charArrayWriter );
            prettyStreamWriter = new PrettyXMLStreamWriter( xmlStreamWriter );
            writer = new RecordWriter( prettyStreamWriter );
        }


        public String toString(Record r) throws XMLStreamException {
            // The buffer is cleared first so the returned text holds just this record.
            charArrayWriter.reset();
            writer.writeDocument( r );
            return charArrayWriter.toString();
        }


        public void close() throws XMLStreamException {
            writer.close();
        }

    }

}
