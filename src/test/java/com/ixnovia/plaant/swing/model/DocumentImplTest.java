package com.ixnovia.plaant.swing.model;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.env.SimpleEnvironment;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The text model of a numeric form field.
 */
public class DocumentImplTest {

    @Test
    public void aNegativeNumberIsShownInANumericField() throws Exception {
        DocumentImpl doc = englishNumericField();
        // as after the user typed -12.5 and left the field: the saved value is shown again
        doc.setValue(new BigDecimal("-12.5"));
        assertEquals("-12.5", doc.getText(0, doc.getLength()));
    }

    @Test
    public void aNumberWithACommaIsRejectedInAnEnglishNumericField() throws Exception {
        DocumentImpl doc = englishNumericField();
        // the user types 1,5 meaning one and a half: it must not be kept and saved as 1
        try {
            doc.insertString(0, "1,5", null);
            fail("1,5 was accepted");
        } catch (BadLocationException e) {
            assertEquals("", doc.getText(0, doc.getLength()));
        }
    }

    /** The text model of a numeric field of precision 10 and scale 2, without patterns, in English. */
    private DocumentImpl englishNumericField() {
        Environment.set(new SimpleEnvironment() {
            public Locale getLocale() {
                return Locale.ENGLISH;
            }
        });
        DbFieldComponent field = (DbFieldComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {DbFieldComponent.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("getFieldType"))
                            return DbFieldType.NUMERIC_TYPE;
                        if (m.getName().equals("getPrecision"))
                            return new Integer(10);
                        if (m.getName().equals("getScale"))
                            return new Integer(2);
                        return null;
                    }
                });
        DocumentImpl doc = new DocumentImpl();
        doc.putProperty("guiObject", new JTextField());
        doc.setComponent(field);
        doc.setFormatter(new GenericFormatter(null));
        return doc;
    }
}
