/*
 * Checks error reporting and tag stripping. With error capture on, a failed call only sets the
 * last error. With capture off, the message also goes to standard error.
 */
package com.nortetix.webassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PluginTest extends PluginTestCase {
    @Test
    public void refusesRegistrationAndReportsTheLastError() {
        PrintStream standardError = System.err;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Standard error is swapped for a buffer and restored in finally, so printed error text
        // can be checked.
        System.setErr(new PrintStream(shown, true));
        try {
            error("WARegister", "ABC", "Someone");
            assertTrue(call("WALicenseInfo").toString().contains("unregistered"));
            assertEquals("", shown.toString());
            call("WASetErrorCapture", "0");
            assertEquals("Unsupported character set 'nope'", error("WASetCharacterSet", "nope"));
            assertTrue(shown.toString().contains("Unsupported character set 'nope'"));
        } finally {
            System.setErr(standardError);
        }
    }

    @Test
    public void stripsTagsAndComments() {
        String html = " <p>Hello \t <b>World</b></p><!-- a\ncomment -->\n\n<p>Next</p>";
        // Tags and the comment vanish, and runs of spaces and tabs become one space. The leading
        // space is trimmed, and each newline becomes CR.
        assertEquals("Hello World\r\rNext", call("WAStripTags", html).toString());
    }
}
