package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.job.Block;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Keeps the report in memory. The storage filter gives its form: "plain" joins the bytes of the
 * blocks, "xmlappender" puts the root element of each XML block under one report element.
 */
public class MemoryDestination implements Destination {

    private final String filter;
    private ByteArrayOutputStream plain;
    private Document xml;
    private byte[] result;

    public MemoryDestination(String filter) throws ReportException {
        if (!"plain".equals(filter) && !"xmlappender".equals(filter)) {
            throw new ReportException("Unknown storage filter: " + filter);
        }
        this.filter = filter;
        onInitialize();
    }

    public void onInitialize() throws ReportException {
        plain = new ByteArrayOutputStream();
        xml = DocumentHelper.createDocument(DocumentHelper.createElement("report"));
        result = null;
    }

    public void onData(Block block) throws ReportException {
        byte[] bytes = block.getBytes();
        if ("plain".equals(filter)) {
            plain.write(bytes, 0, bytes.length);
        } else if (bytes.length > 0) {
            try {
                SAXReader reader = new SAXReader();
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Element root = reader.read(new ByteArrayInputStream(bytes)).getRootElement();
                xml.getRootElement().add(root.detach());
            } catch (DocumentException e) {
                throw new ReportException(e);
            } catch (org.xml.sax.SAXException e) {
                throw new ReportException(e);
            }
        }
    }

    /**
     * Puts the received blocks into their final form, which getBytes returns.
     */
    public void onFinished() throws ReportException {
        if ("plain".equals(filter)) {
            result = plain.toByteArray();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("UTF-8");
            XMLWriter writer = new XMLWriter(bos, format);
            writer.write(xml);
            writer.close();
            result = bos.toByteArray();
        } catch (IOException e) {
            throw new ReportException(e);
        }
    }

    /**
     * Drops what has been received.
     */
    public void cancel() throws ReportException {
        onInitialize();
    }

    /**
     * The finished report; null until onFinished.
     */
    public byte[] getBytes() {
        return result;
    }

    /**
     * Writes the finished report to the stream and closes it.
     */
    public void writeTo(OutputStream os) throws IOException {
        try {
            os.write(getBytes());
        } finally {
            os.close();
        }
    }
}
