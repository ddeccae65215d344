package com.nortetix.webassistant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormTest extends PluginTestCase {
    @Test
    public void sendsFormValuesAndReadsTheReplyInTheCharacterSet() {
        assertEquals("Unsupported character set 'no-such-charset'", error("WASetCharacterSet", "no-such-charset"));
        call("WASetCharacterSet", "UTF-8");
        call("WASetInputValue", "x", "café");
        server.reply(200, "text/plain; charset=UTF-8", "café");
        assertEquals("café", call("WAGetURL", server.url("/form")).toString());
        assertEquals("x=caf%C3%A9", server.last().body);
    }
}
