/*
 * Checks the text escapers in Messages and the alert script that WebUtilities builds against fixed
 * inputs, with each assertion giving the exact expected output.
 */
package com.ixnovia.plaant.www.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MessagesTest {

    @Test
    public void filterEscapesMarkup() {
        // Each of the four markup characters becomes its entity, and the ampersand is not escaped
        // twice; null gives an empty string instead of an exception.
        assertEquals("&lt;b&gt;Tom &amp; &quot;Jerry&quot;&lt;/b&gt;",
                     Messages.filter("<b>Tom & \"Jerry\"</b>"));
        assertEquals("", Messages.filter(null));
    }

    @Test
    public void removeHtmlTagsKeepsTextAndLoneLessThan() {
        assertEquals("Name of the customer", Messages.removeHtmlTags("<html>Name of <i>the</i> customer<br/></html>"));
        // A lone less-than sign that opens no tag stays in the text.
        assertEquals("a < b", Messages.removeHtmlTags("a < b"));
    }

    @Test
    public void filterSpaceAndJSMessage() {
        assertEquals("a&nbsp;b", Messages.filterSpace("a b"));
        // the text sits in alert('...') inside a double-quoted setTimeout string
        assertEquals("it\\\\\\'s \\\"x\\\"", Messages.filterJSMessage("it's \"x\""));
    }

    @Test
    public void alertOfTwoMessagesKeepsTheScriptStringOnOneLine() {
        List messages = new ArrayList();
        messages.add("a");
        messages.add("b");
        // The expected script has two backslashes before n. The double-quoted setTimeout string
        // reduces them to one, and the alert string then reads that as a newline, so the script
        // itself has no raw line break.
        assertEquals("<script>setTimeout(\" alert('a\\\\nb')\",100);</script>", WebUtilities.createAlertBox(messages));
    }
}
