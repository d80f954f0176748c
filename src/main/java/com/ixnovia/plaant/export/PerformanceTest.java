/*
 * Times two ways of streaming the same XML file at a fixed relative path, a SAX callback parser
 * and a StAX pull reader, and prints the elapsed milliseconds of each. Both hand every start
 * element's name to perform, so each run does the same string work per element. The tests assert
 * nothing: they pass unless opening or parsing throws, and the file must exist relative to the
 * working directory.
 */
package com.ixnovia.plaant.export;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import junit.framework.TestCase;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PerformanceTest extends TestCase
{
   public PerformanceTest() {  }

   public void testSAXPerformance() throws ParserConfigurationException, SAXException, IOException
   {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      SAXParser parser = spf.newSAXParser();

      InputStream is = new BufferedInputStream( new FileInputStream( "data/exportertest/output2.xml"));
      try {
      // The clock starts after the parser is built and the file is opened, so setup is not
      // counted.
      long ts = System.currentTimeMillis();
      parser.parse( is, new DefaultHandler() {
         public void startDocument() throws SAXException { }
         public void endDocument() throws SAXException { }
         public void startElement( String uri, String localName, String qName, Attributes attributes) throws SAXException {
            perform( qName);
         }
         public void endElement( String uri, String localName, String qName) throws SAXException { }
         public void characters( char[] ch, int start, int length) throws SAXException { }
      });
      System.out.println( System.currentTimeMillis() - ts);
      } finally { is.close(); }
   }

   public void testSTAXPerformance() throws XMLStreamException, FileNotFoundException
   {
      // Must be set before newInstance so the factory lookup picks this implementation class; the
      // property stays set for the rest of the JVM run.
      System.setProperty("javax.xml.stream.XMLInputFactory", "weblogic.xml.stax.XMLStreamInputFactory");
      XMLInputFactory factory = XMLInputFactory.newInstance();
      InputStream is = new BufferedInputStream( new FileInputStream( "data/exportertest/output2.xml"));
      try {
      XMLStreamReader parser = factory.createXMLStreamReader( is);
      try {
      long ts = System.currentTimeMillis();
      for(;;)
      {
         // The reader starts on START_DOCUMENT, so next is called before the first check, and the
         // loop ends once END_DOCUMENT has been read and hasNext is false.
         parser.next();
         if( parser.getEventType() == XMLStreamConstants.START_ELEMENT)
         {
            // A javax.xml.namespace.QName prints as "{uri}local" when a namespace is present, so
            // this string can differ from the prefixed qName that the SAX test passes.
            perform( parser.getName().toString());
         }
         if( !parser.hasNext()) break;
      }
      System.out.println( System.currentTimeMillis() - ts);
      } finally { parser.close(); }
      } finally { try { is.close(); } catch( IOException e) { } }
   }

   /**
    * Pure workload: builds 100 throwaway strings, such as "row0" through "row99", for each element
    * name.
    */
   private void perform( final String qName)
   {
      String[] ia = new String[100];
      for( int i = 0; i < 100; i++)
      {
         Integer ii = new Integer( i);
         ia[i] = qName + ii;
      }
   }
}
