package com.nortetix.webassistant;

import static org.junit.Assert.assertEquals;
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
        server.reply(200, "text/plain; charset=UTF-8", "café");
        assertEquals("café", call("WAGetURL", server.url("/form")).toString());
        assertEquals("x=caf%C3%A9", server.last().body);
    }

    @Test
    public void uploadsFilesUnderTheInputName() throws Exception {
        byte[] bytes = "picture bytes".getBytes(StandardCharsets.UTF_8);
        call("WASetInputValue", "upload", new FMData(FMBinary.fmBinaryForData(bytes, "pic.txt", null, null)));
        call("WASetInputValue", "note", "a text value");
        call("WAGetURL", server.url("/upload"));
        String body = server.last().body;
        assertTrue(body, body.contains("form-data; name=\"upload\"; filename=\"pic.txt\""));
        assertTrue(body, body.contains("picture bytes"));
        assertTrue(body, body.contains("form-data; name=\"note\"\r\n"));
        assertTrue(body, body.contains("a text value"));

        File file = folder.newFile("pic.txt");
        Files.write(file.toPath(), bytes);
        URL url = file.toURI().toURL();
        call("WAUploadFileAtURL", "upload", url.toString());
        call("WAGetURL", server.url("/upload"));
        body = server.last().body;
        assertTrue(body, body.contains("form-data; name=\"upload\"; filename=\"" + url.getFile() + "\""));
        assertTrue(body, body.contains("picture bytes"));
    }
}
