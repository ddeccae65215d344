/*
 * Checks that WAConfigure settings shape later WAGetURL calls. The loopback server plays the
 * proxy: it first demands proxy credentials with a 407 and then answers. A later request to the
 * server's own address arrives in path form with the default User-Agent.
 */
package com.nortetix.webassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigureTest extends PluginTestCase {
    @Test
    public void sendsThroughTheProxyWithTheConfiguredUserAgent() {
        String port = server.url("").replaceAll(".*:", "");
        assertEquals("WAConfigure cannot set 'proxyport' to '0': Not a valid port number", error("WAConfigure", "proxyPort", "0"));
        assertEquals("WAConfigure cannot set 'proxyport' to 'x': Not a valid port number", error("WAConfigure", "proxyPort", "x"));
        call("WAConfigure", "proxyHost", "127.0.0.1");
        call("WAConfigure", "proxyPort", port);
        call("WAConfigure", "proxyUsername", "proxyuser");
        call("WAConfigure", "proxyPassword", "secret");
        call("WAConfigure", "userAgent", "Configured/2.0");
        // Two replies are queued: the 407 answers only the first request and the 200 answers every
        // later one, so the credentials must go out on a retry.
        server.reply(407, "text/plain", "who are you?", "Proxy-Authenticate", "Basic realm=\"proxy\"");
        server.reply(200, "text/plain", "through the proxy");
        assertEquals("through the proxy", call("WAGetURL", "http://example.invalid/e").toString());
        assertEquals(2, server.requests.size());
        // A request sent through a proxy carries the full URL rather than just its path.
        assertEquals("http://example.invalid/e", server.last().uri);
        assertNull(server.requests.get(0).headers.getFirst("Proxy-Authorization"));
        assertEquals(basic("proxyuser", "secret"), server.last().headers.getFirst("Proxy-Authorization"));
        assertEquals("Configured/2.0", server.last().headers.getFirst("User-Agent"));

        call("WAGetURL", server.url("/direct"));
        assertEquals("/direct", server.last().uri);
        assertTrue(server.last().headers.getFirst("User-Agent").startsWith("360Works_WebAssistant/1.57 "));
    }
}
