package com.ixnovia.plaant.swing.model;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.env.SimpleEnvironment;

import java.util.Locale;

import javax.swing.JRadioButton;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

/**
 * The radio buttons of a list field in a form.
 */
public class RadioButtonsTest {

    /**
     * A record whose field is empty, activated after one with "A", shows no button selected.
     */
    @Test
    public void anEmptyValueDeselectsThePreviousRecordsButton() {
        Environment.set(new SimpleEnvironment() {
            public Locale getLocale() {
                return Locale.ENGLISH;
            }
        });
        RadioButtons group = new RadioButtons();
        JRadioButton a = new JRadioButton("A");
        a.setModel(new PlaantRadioButtonModel("A"));
        group.add(a);
        JRadioButton b = new JRadioButton("B");
        b.setModel(new PlaantRadioButtonModel("B"));
        group.add(b);

        group.setValue("A");
        group.setValue(null);

        assertFalse(a.isSelected());
    }
}
