/*
 * Exercises how state set before WAGetURL shapes the next request: input values, raw POST and PUT
 * data, request headers, forms loaded from HTML and file uploads. Each test checks the method,
 * headers and body that the loopback server recorded. Input values turn a request into a POST, and
 * a multipart encoding or a container value turns it into form-data parts. WAReset drops the
 * headers and values set so far.
 */
package com.nortetix.webassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nortetix.fmkit.types.FMBinary;
import com.nortetix.fmkit.types.FMData;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FormTest extends PluginTestCase {
    @Test
    public void sendsFormValuesAndReadsTheReplyInTheCharacterSet() {
        assertEquals("Unsupported character set 'no-such-charset'", error("WASetCharacterSet", "no-such-charset"));
        call("WASetCharacterSet", "UTF-8");
        call("WASetInputValue", "x", "café");
        call("WASetInputValue", "missing");
        server.reply(200, "text/plain; charset=UTF-8", "café");
        assertEquals("café", call("WAGetURL", server.url("/form")).toString());
        assertEquals("POST", server.last().method);
        // In UTF-8 "é" is the two bytes C3 A9, percent-encoded here, and a value set with no
        // argument goes out as an empty "missing=".
        assertEquals("x=caf%C3%A9&missing=", server.last().body);
    }

    @Test
    public void sendsRawPostAndPutData() {
        call("WASetRawPostData", "{\"a\":1}");
        call("WAGetURL", server.url("/raw"));
        assertEquals("POST", server.last().method);
        assertEquals("{\"a\":1}", server.last().body);
        call("WASetRawPutData", "<put/>");
        call("WAGetURL", server.url("/raw"));
        assertEquals("PUT", server.last().method);
        assertEquals("<put/>", server.last().body);
    }

    @Test
    public void keepsRequestHeadersUntilReset() {
        call("WASetRequestHeader", "X-Token", "t1");
        call("WAGetURL", server.url("/a"));
        call("WAGetURL", server.url("/b"));
        assertEquals("t1", server.requests.get(0).headers.getFirst("X-Token"));
        assertEquals("t1", server.last().headers.getFirst("X-Token"));
        call("WASetInputValue", "q", "1");
        // WAReset drops both the header and the input value q=1, and with no input left the
        // request goes back to a bare GET of the path.
        call("WAReset");
        call("WAGetURL", server.url("/c"));
        assertNull(server.last().headers.getFirst("X-Token"));
        assertEquals("GET", server.last().method);
        assertEquals("/c", server.last().uri);
    }

    @Test
    public void loadsTheHiddenInputsOfAForm() {
        assertTrue(error("WALoadForm", "<p>no form</p>").startsWith("No <form> declaration exists in the HTML."));
        String html = "<html><form method=\"POST\" action=\"/submit\"><input type=\"hidden\" name=\"token\" value=\"abc\">"
                + "<input type=\"text\" name=\"q\" value=\"typed\"></form></html>";
        call("WALoadForm", html);
        call("WAGetURL", server.url("/submit"));
        assertEquals("POST", server.last().method);
        // Only the hidden input is sent, and the text input's typed value is left out.
        assertEquals("token=abc", server.last().body);
        // This reply stays queued for every later request, so the submit below also gets the page
        // back.
        server.reply(200, "text/html", html);
        // Given a URL instead of markup, WALoadForm fetches the page and reads its form the same
        // way.
        call("WALoadForm", server.url("/page-with-form"));
        call("WAGetURL", server.url("/submit"));
        assertEquals("/submit", server.last().uri);
        assertEquals("token=abc", server.last().body);
    }

    @Test
    public void sendsMultipartWhenTheEncodingSaysSo() {
        assertEquals("text/csv is not a supported encoding type", error("WAGetURL", server.url("/m"), "encoding=text/csv"));
        call("WASetInputValue", "a", "1");
        call("WAGetURL", server.url("/m"), "encoding=multipart/form-data");
        // The boundary value is not fixed by the test, so only the prefix is checked.
        assertTrue(server.last().headers.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        assertTrue(server.last().body.contains("form-data; name=\"a\""));
    }

    @Test
    public void uploadsFilesUnderTheInputName() throws Exception {
        byte[] bytes = "picture bytes".getBytes(StandardCharsets.UTF_8);
        // A container argument becomes a file part named after the input, with the container's
        // file name as its filename.
        call("WASetInputValue", "upload", new FMData(FMBinary.fmBinaryForData(bytes, "pic.txt", null, null)));
        call("WASetInputValue", "note", "a text value");
        call("WAGetURL", server.url("/upload"));
        String body = server.last().body;
        assertTrue(body, body.contains("form-data; name=\"upload\"; filename=\"pic.txt\""));
        assertTrue(body, body.contains("picture bytes"));
        // The CRLF right after the name shows that the text part carries no filename attribute.
        assertTrue(body, body.contains("form-data; name=\"note\"\r\n"));
        assertTrue(body, body.contains("a text value"));

        File file = folder.newFile("pic.txt");
        Files.write(file.toPath(), bytes);
        URL url = file.toURI().toURL();
        call("WAUploadFileAtURL", "upload", url.toString());
        call("WAGetURL", server.url("/upload"));
        body = server.last().body;
        // For an upload from a URL, the part's filename is the URL's whole path as getFile returns
        // it, not just its last segment.
        assertTrue(body, body.contains("form-data; name=\"upload\"; filename=\"" + url.getFile() + "\""));
        assertTrue(body, body.contains("picture bytes"));

        // A fresh model, outside the plug-in's state, uploads the same file under a name given
        // apart from the file's own.
        WebAssistantModel model = new WebAssistantModel();
        model.setUploadFile("upload", "alias.txt", file);
        model.getUrlContents(server.url("/upload"));
        body = server.last().body;
        assertTrue(body, body.contains("form-data; name=\"upload\"; filename=\"alias.txt\""));
        assertTrue(body, body.contains("picture bytes"));
    }
}
