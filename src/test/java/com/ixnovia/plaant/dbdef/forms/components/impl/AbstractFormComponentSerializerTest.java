/*
 * Writes an indented LabelImpl through its serializer, parses the XML with the standard DOM parser
 * and initializes a fresh LabelImpl from the root element. It then checks that the indented flag
 * survived.
 */
package com.ixnovia.plaant.dbdef.forms.components.impl;

import static org.junit.Assert.assertTrue;

import com.ixnovia.plaant.dbdef.forms.containers.impl.FormImpl;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class AbstractFormComponentSerializerTest {

    @Test
    public void indentedComponentIsReadBackIndented() throws Exception {
        LabelImpl label = new LabelImpl();
        label.setIndented(true);
        String xml = new LabelSerializerImpl(label).serializeToDOM4J().asXML();

        Element elm = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        LabelImpl readBack = new LabelImpl();
        // Initialization takes a containing form, so a bare FormImpl is supplied.
        readBack.initialize(elm, new FormImpl(), null);

        assertTrue(readBack.isIndented());
    }
}
