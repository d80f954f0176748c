/*
 * Turns a reports XML document into a ReportsModelImpl. The stream is parsed with dom4j, and each
 * chain element under the root becomes a ChainImpl. Each of its device elements becomes a DevRef
 * carrying a data object that readParams builds from the param children. A parse failure or a
 * missing required attribute ends the read with ReportsModelFactoryException, and no partial model
 * is returned.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.metadata.DefaultMetadata;
import com.ixnovia.plaant.dbdef.chains.DevRef;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads a reports model document:
 * <pre>
 * &lt;reports&gt;
 *   &lt;chain name="Orders" bundleKey="Orders" storageFilter="plain"&gt;
 *     &lt;device class="com.ixnovia.reports.devices.PlaantBroker"&gt;
 *       &lt;param location="http://www.ixnovia.com/reports/device/plaantBroker/params/deskName"&gt;pkg.Orders&lt;/param&gt;
 *     &lt;/device&gt;
 *   &lt;/chain&gt;
 * &lt;/reports&gt;
 * </pre>
 * Each param becomes a string object annotated with its location, so devices find it with
 * FindObjectVisitor.findByLocation. bundleKey defaults to the name.
 */
public class ReportsModelFactoryImpl {

    public ReportsModel newReportsModel(InputStream is) throws ReportsModelFactoryException {
        Document doc;
        try {
            // External entities and external DTDs are switched off before reading, so the parser
            // does not fetch other resources named in the document; a parser that lacks one of
            // these features throws SAXException, which is reported like a parse failure.
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            doc = reader.read(is);
        } catch (DocumentException e) {
            throw new ReportsModelFactoryException("Cannot read the reports model", e);
        } catch (org.xml.sax.SAXException e) {
            throw new ReportsModelFactoryException("Cannot read the reports model", e);
        }
        ReportsModelImpl model = new ReportsModelImpl();
        // Only direct children named chain are read, in document order; other children and the
        // name of the root are not checked.
        Iterator chains = doc.getRootElement().elementIterator("chain");
        while (chains.hasNext()) {
            Element ce = (Element) chains.next();
            String name = ce.attributeValue("name");
            if (name == null) {
                throw new ReportsModelFactoryException("A chain has no name.");
            }
            // Missing attributes take defaults: a chain with only name="Orders" gets bundle key
            // "Orders" and storage filter "plain".
            ChainImpl chain = new ChainImpl(model, name, ce.attributeValue("bundleKey", name),
                    ce.attributeValue("storageFilter", "plain"));
            Iterator devices = ce.elementIterator("device");
            while (devices.hasNext()) {
                Element de = (Element) devices.next();
                String className = de.attributeValue("class");
                if (className == null) {
                    throw new ReportsModelFactoryException("A device of chain " + name + " has no class.");
                }
                // Fills the chain's refs list directly, keeping the order of the device elements.
                chain.refs.add(new DevRef(className, MarshallingUtils.newDataObject(readParams(de))));
            }
            model.chains.add(chain);
        }
        return model;
    }

    private Object[] readParams(Element de) {
        List params = de.elements("param");
        Object[] objs = new Object[params.size()];
        for (int i = 0; i < objs.length; i++) {
            Element pe = (Element) params.get(i);
            // Example: a param with location ".../deskName" and text "pkg.Orders" becomes the
            // string "pkg.Orders" with that location in its metadata; a param without a location
            // attribute gets null there.
            objs[i] = AnnotatedObjectFactory.annotate(MarshallingUtils.newStringObject(pe.getText()),
                    new DefaultMetadata(null, null, null, null, null, null, null, null, null, pe.attributeValue("location")));
        }
        return objs;
    }
}
