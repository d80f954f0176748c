/*
 * Round-trips a section holding one StaticField through Java object streams. Save writes it, Load
 * reads it back into an empty Section, and the first loaded field must keep its text.
 */
package com.ixnovia.plaant.swing.quickreports;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SectionTest {

    /**
     * A label saved in a section is loaded back as a label with its text.
     */
    @Test
    public void labelSavedInASectionLoadsBack() throws Exception {
        Section section = new Section("header");
        StaticField label = new StaticField("title", null);
        label.setText("Orders");
        section.addField(label);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        section.Save(out);
        // Closing flushes the object stream's buffer, so toByteArray below holds everything Save
        // wrote.
        out.close();

        // The static version is set before Load and stays set for any later code in the same JVM.
        Form.gLoadingVersion = Form.koFormatVersion;
        Section loaded = new Section(null);
        loaded.Load(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
        assertEquals("Orders", ((StaticField) loaded.getFields().elementAt(0)).getText());
    }
}
