package com.nortetix.webassistant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GetUrlTest extends PluginTestCase {
    @Test
    public void getsThePageAsText() {
        assertEquals("<html><head></head><body>page</body></html>", call("WAGetURL", server.url("/page"), "type=text").toString());
        assertEquals("GET", server.last().method);
        assertEquals("/page", server.last().uri);
    }
}
