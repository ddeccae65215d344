// Stand-in for the maker's com.nortetix.fmkit.types.FMBinaryInterface, which cannot be had.
package com.nortetix.fmkit.types;

import com.nortetix.fmkit.QuadChar;

import java.io.InputStream;
import java.util.List;

/** The streams of a container value, each under a four-character type. */
public interface FMBinaryInterface {
    /** @return the types of the container's streams, empty when it has none. */
    List<QuadChar> getStreamTypes(Object context);

    QuadChar getBestQuadChar(Object context);

    InputStream getStreamForType(QuadChar type, Object context);

    String getFileName(Object context);
}
