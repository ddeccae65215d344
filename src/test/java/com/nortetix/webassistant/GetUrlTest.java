package com.nortetix.webassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    @Test
    public void savesThePageForViewing() throws Exception {
        assertEquals("The enable view option was not set at the start", error("WAReturnSavedPageURL"));
        String tempDir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
        try {
            String url = server.url("/saved/page");
            call("WAGetURL", url, "enableView=true");
            File saved = new File(call("WAReturnSavedPageURL").toString());
            assertTrue(saved.getPath().startsWith(folder.getRoot().getPath()));
            String page = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
            assertEquals("<html><head> <base href=" + url + "></head><body>page</body></html>", page);
            String outside = server.url("/../../../../outside");
            assertEquals("The page for " + outside + " cannot be saved outside the temporary directory",
                    error("WAGetURL", outside, "enableView=true"));
        } finally {
            System.setProperty("java.io.tmpdir", tempDir);
        }
    }
}
