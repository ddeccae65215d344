package com.nortetix.webassistant;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.nortetix.fmkit.types.FMData;
import com.nortetix.fmkit.types.FMType;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Calls WebAssistant's functions through the framework's entry, as FileMaker does, beside a loopback server. */
abstract class PluginTestCase {
    protected final WebAssistant plugin = new WebAssistant();
    protected LoopbackServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        server = new LoopbackServer();
        // Every test starts with errors captured, so failures report only through WALastError and
        // print nothing.
        call("WASetErrorCapture", "1");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** @return the function's result, null for none; fails when the call raises an error. */
    protected FMType call(String function, Object... arguments) {
        FMType[] result = new FMType[1];
        if (plugin.callFunction(function, data(arguments), result) != 0) {
            // A failing call's message is read through WALastError, itself a function call.
            fail(function + ": " + call("WALastError"));
        }
        return result[0];
    }

    /** @return the message of the error that the call must raise. */
    protected String error(String function, Object... arguments) {
        // Only a nonzero code is required. The message comes from WALastError afterwards.
        assertNotEquals(function + " raised no error", 0, plugin.callFunction(function, data(arguments), new FMType[1]));
        return call("WALastError").toString();
    }

    /** @return the Authorization header of HTTP Basic authentication. */
    protected static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    private static FMData[] data(Object[] arguments) {
        FMData[] data = new FMData[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            // Strings become text. Any other argument must already be FMData, or the cast throws.
            data[i] = arguments[i] instanceof String ? new FMData((String) arguments[i]) : (FMData) arguments[i];
        }
        return data;
    }
}
