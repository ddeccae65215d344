/*
 * Covers what WAGetURL returns and what it leaves behind. The result is text or a container,
 * depending on the reply and options. The status and headers of the last reply stay readable until
 * WAReset. A saved copy of the page can go under the temporary directory, and Basic credentials
 * can be passed as options.
 */
package com.nortetix.webassistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortetix.fmkit.types.FMBinary;
import com.nortetix.fmkit.types.FMText;
import com.nortetix.io.IOUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class GetUrlTest extends PluginTestCase {
    @Test
    public void getsThePageAsText() {
        // No reply is queued, so the server's default HTML page answers.
        assertEquals("<html><head></head><body>page</body></html>", call("WAGetURL", server.url("/page"), "type=text").toString());
        assertEquals("GET", server.last().method);
        assertEquals("/page", server.last().uri);
    }

    @Test
    public void readsTheStatusAndHeadersOfTheReply() {
        server.reply(404, "text/plain", "missing", "X-Test", "yes");
        // A 404 is not an error for WAGetURL, and its body still comes back as the result.
        assertEquals("missing", call("WAGetURL", server.url("/gone")).toString());
        assertEquals("404", call("WAGetResponseCode").toString());
        // The server's header map stored the name as "X-test", and WAGetResponseHeader finds it in
        // any case.
        assertTrue(call("WAGetResponseHeaders").toString().contains("X-test=yes"));
        assertEquals("yes", call("WAGetResponseHeader", "x-TEST").toString());
        call("WAReset");
        assertEquals("", call("WAGetResponseCode").toString());
    }

    @Test
    public void savesThePageForViewing() throws Exception {
        assertEquals("The enable view option was not set at the start", error("WAReturnSavedPageURL"));
        String tempDir = System.getProperty("java.io.tmpdir");
        // The saved page goes under java.io.tmpdir, so that property points at the test's folder
        // and is put back in finally.
        System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
        try {
            String url = server.url("/saved/page");
            call("WAGetURL", url, "enableView=true");
            File saved = new File(call("WAReturnSavedPageURL").toString());
            assertTrue(saved.getPath().startsWith(folder.getRoot().getPath()));
            String page = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
            // The saved copy gains a base element pointing at the fetched URL, so relative links
            // in it still resolve there.
            assertEquals("<html><head> <base href=" + url + "></head><body>page</body></html>", page);
            // Dot segments in the path would place the saved file above the temporary directory,
            // and that is refused.
            String outside = server.url("/../../../../outside");
            assertEquals("The page for " + outside + " cannot be saved outside the temporary directory",
                    error("WAGetURL", outside, "enableView=true"));
        } finally {
            System.setProperty("java.io.tmpdir", tempDir);
        }
    }

    @Test
    public void getsAContainerNamedFromTheReplyOrTheUrl() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        // The reply with a disposition answers only the first request, and the plain reply answers
        // all later ones.
        server.reply(200, "image/png", png, "Content-Disposition", "attachment; filename=\"logo.png\"");
        server.reply(200, "image/png", png);
        FMBinary container = (FMBinary) call("WAGetURL", server.url("/images/pic"));
        assertEquals("logo.png", container.getFileName(null));
        assertArrayEquals(png, IOUtils.inputStreamAsBytes(container.getStreamForType(container.getBestQuadChar(null), null)));
        // Without a Content-Disposition the name falls back to the last path segment, and a
        // filename option overrides both.
        assertEquals("pic", ((FMBinary) call("WAGetURL", server.url("/images/pic"))).getFileName(null));
        assertEquals("chosen.png", ((FMBinary) call("WAGetURL", server.url("/images/pic"), "filename=chosen.png")).getFileName(null));
        assertTrue(call("WAGetURL", server.url("/images/pic"), "type=text") instanceof FMText);
    }

    @Test
    public void answersBasicAuthentication() {
        call("WAGetURL", server.url("/private"), "username=user", "password=secret");
        assertEquals(basic("user", "secret"), server.last().headers.getFirst("Authorization"));
        // The older positional form gives user and password as bare arguments after the URL.
        call("WAGetURL", server.url("/private"), "olduser", "oldsecret");
        assertEquals(basic("olduser", "oldsecret"), server.last().headers.getFirst("Authorization"));
    }
}
