package com.nortetix.webassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GetUrlTest extends PluginTestCase {
    @Test
    public void getsThePageAsText() {
        assertEquals("<html><head></head><body>page</body></html>", call("WAGetURL", server.url("/page"), "type=text").toString());
        assertEquals("GET", server.last().method);
        assertEquals("/page", server.last().uri);
    }

    @Test
    public void readsTheStatusAndHeadersOfTheReply() {
        server.reply(404, "text/plain", "missing", "X-Test", "yes");
        assertEquals("missing", call("WAGetURL", server.url("/gone")).toString());
        assertEquals("404", call("WAGetResponseCode").toString());
        assertTrue(call("WAGetResponseHeaders").toString().contains("X-test=yes"));
        assertEquals("yes", call("WAGetResponseHeader", "x-TEST").toString());
        call("WAReset");
        assertEquals("", call("WAGetResponseCode").toString());
    }
}
