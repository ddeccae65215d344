// Stand-in for the maker's com.nortetix.io.IOUtils, which cannot be had.
package com.nortetix.io;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    /** Reads all bytes of the stream, then closes it. */
    public static byte[] inputStreamAsBytes(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
