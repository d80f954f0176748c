/*
 * Checks that objects built with MarshallingUtils survive being written by
 * MarshallingUtils.createMarshallStream and read by UnmarshallFactory. It also checks that reading
 * refuses classes, beans and references the tests do not expect it to accept. Each test builds
 * values with the factory methods and passes them through roundTrip. It then compares the result
 * with the input or looks inside it. The titled helper attaches a Style so that tests can check an
 * annotation travels with its value. Failure cases expect MarshallingException, raised by
 * construction, by setObject or by unmarshalling.
 */
package com.ixnovia.marshalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.ArrayObject;
import com.ixnovia.marshalling.objects.BooleanObject;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.Style;
import com.ixnovia.marshalling.objects.impl.BeanMarshallerImpl;
import com.ixnovia.marshalling.objects.impl.FindObjectVisitor;
import com.ixnovia.metadata.DefaultMetadata;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Timestamp;

import javax.naming.NamingException;

import org.junit.Test;

public class MarshallingUtilsTest {

    /**
     * Each call uses a new unmarshaller, so identity between objects in the result can only come
     * from what the stream itself records, which testSharedObjectStaysShared relies on.
     */
    private static Object roundTrip(Object o) throws MarshallingException {
        return UnmarshallFactory.newInstance().unmarshall(MarshallingUtils.createMarshallStream(o));
    }

    /**
     * Callers must keep the object Style.annotate returns, cast back to its own type, rather than
     * o; only that returned object carries the title.
     */
    private static Object titled(Object o, String title) {
        Style s = new Style();
        s.setTitle(title);
        return s.annotate(o);
    }

    /** A data object of a string, a boolean, a number and an array comes back equal, styles kept. */
    @Test
    public void testDataObjectRoundTrip() throws Exception {
        // The two roles get different titles, so the check on elements[1] below shows that each
        // element kept its own Style, not just the first one.
        BooleanObject[] roles = new BooleanObject[] {
            (BooleanObject) titled(MarshallingUtils.getTrue(), "admin"),
            (BooleanObject) titled(MarshallingUtils.getFalse(), "user") };
        // The element class is enforced at construction: testArrayRejectsWrongElement shows that a
        // string element in a BooleanObject array throws.
        ArrayObject array = MarshallingUtils.newArrayObject(BooleanObject.class, 1, roles);
        // The string holds a '<', an '&', quotes and a newline, so equality after the round trip
        // covers their escaping in the stream.
        DataObject data = MarshallingUtils.newDataObject(new Object[] {
            MarshallingUtils.newStringObject("a < b & \"c\"\nline"), MarshallingUtils.getTrue(),
            MarshallingUtils.newDoubleObject(2.5), array });

        DataObject back = (DataObject) roundTrip(data);

        // Equality alone does not show that the styles came back, hence the title and value checks
        // on the second array element.
        assertEquals(data, back);
        Object[] elements = ((ArrayObject) back.getData()[3]).getElements();
        assertEquals("user", Style.getStyle(elements[1]).getTitle());
        assertFalse(((BooleanObject) elements[1]).getBoolean());
    }

    /** An object held twice is written once and read back as one instance. */
    @Test
    public void testSharedObjectStaysShared() throws Exception {
        Object s = MarshallingUtils.newStringObject("x");
        DataObject back = (DataObject) roundTrip(MarshallingUtils.newDataObject(new Object[] { s, s }));
        // assertSame rather than assertEquals, because two separate but equal strings would pass
        // an equality check and fail this one.
        assertSame(back.getData()[0], back.getData()[1]);
    }

    /** setObject by location keeps the metadata, so the new value is found at that location. */
    @Test
    public void testSetObjectByLocation() throws Exception {
        String loc = "http://example/params/deskName";
        Object old = MarshallingUtils.newStringObject("desk");
        old = AnnotatedObjectFactory.annotate(old,
                new DefaultMetadata("deskName", null, null, null, null, null, null, null, null, loc));
        DataObject data = MarshallingUtils.newDataObject(new Object[] { MarshallingUtils.getTrue(), old });

        // The replacement has no metadata of its own, so finding it by loc afterwards shows that
        // setObject carried the old element's metadata over to it.
        data.setObject(loc, MarshallingUtils.newStringObject("Orders"));

        // The search runs on the read-back copy, so the metadata must also survive marshalling;
        // exactly one hit means the old value was replaced, not kept alongside.
        Object[] found = FindObjectVisitor.findByLocation((DataObject) roundTrip(data), loc);
        assertEquals(1, found.length);
        assertEquals("Orders", found[0].toString());
    }

    @Test(expected = MarshallingException.class)
    public void testSetObjectUnknownLocationFails() throws Exception {
        DataObject data = MarshallingUtils.newDataObject(new Object[] { MarshallingUtils.getTrue() });
        // No element carries metadata, so no location can match, and setObject throws instead of
        // ignoring the call.
        data.setObject("http://example/none", MarshallingUtils.newStringObject(""));
    }

    @Test(expected = MarshallingException.class)
    public void testArrayRejectsWrongElement() throws Exception {
        MarshallingUtils.newArrayObject(BooleanObject.class, 1,
            new Object[] { MarshallingUtils.newStringObject("no") });
    }

    /** A failure result comes back as its exception; a file, which nothing here writes, is refused. */
    @Test
    public void testOnlyTheClassesWrittenHereAreDeserialized() throws Exception {
        NamingException e = new NamingException("DbBrowserBean");
        e.initCause(new IllegalStateException("down"));
        // The cause is of another class with its own message, so reading "down" back shows the
        // cause chain is rebuilt along with the outer NamingException.
        NamingException back = (NamingException) roundTrip(MarshallingUtils.newThrowableObject(e));
        assertEquals("down", back.getCause().getMessage());
        try {
            // java.io.File is Serializable, yet reading it back must fail; fail() marks the case
            // where it did not.
            roundTrip(MarshallingUtils.newSerializableObject(new File("a.txt")));
            fail();
        } catch (MarshallingException expected) {
        }
    }

    /** The value of a time field comes back as it was; a bean of another class is refused. */
    @Test
    public void testOnlyTimeValuesAreDecodedAsBeans() throws Exception {
        Timestamp time = new Timestamp(3600000L);
        // 500 nanoseconds is below one millisecond, so this part lives only in the nanos field;
        // equality shows the bean encoding keeps it.
        time.setNanos(500);
        assertEquals(new BeanMarshallerImpl(time), roundTrip(new BeanMarshallerImpl(time)));
        try {
            // Point is an ordinary bean class and not a time value, so reading it back as a bean
            // must be refused.
            roundTrip(new BeanMarshallerImpl(new Point(1, 2)));
            fail();
        } catch (MarshallingException expected) {
        }
    }

    @Test(expected = MarshallingException.class)
    public void testUnknownReferenceFails() throws Exception {
        // Id 7 is referenced but never defined earlier in the stream, so resolving it fails with
        // MarshallingException.
        UnmarshallFactory.newInstance().unmarshall(new ByteArrayInputStream("<ref idref=\"7\"/>".getBytes()));
    }
}
