// Stand-in for the maker's com.nortetix.fmkit.types.FMBinary, which cannot be had.
package com.nortetix.fmkit.types;

import com.nortetix.fmkit.QuadChar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/** A container value: one file's bytes under its file name. */
public class FMBinary implements FMType, FMBinaryInterface {
    private static final QuadChar FILE = new QuadChar("FILE");

    private final byte[] data;
    private final String fileName;
    private final QuadChar type;

    private FMBinary(byte[] data, String fileName, QuadChar type) {
        this.data = data;
        this.fileName = fileName;
        this.type = type == null ? FILE : type;
    }

    /** A container holding the bytes under that file name, as a stream of the given type (FILE when null). */
    public static FMBinary fmBinaryForData(byte[] data, String fileName, QuadChar type, Object context) {
        return new FMBinary(data, fileName, type);
    }

    @Override
    public List<QuadChar> getStreamTypes(Object context) {
        return data == null ? Collections.emptyList() : Collections.singletonList(type);
    }

    @Override
    public QuadChar getBestQuadChar(Object context) {
        return type;
    }

    @Override
    public InputStream getStreamForType(QuadChar streamType, Object context) {
        return data == null || !type.equals(streamType) ? null : new ByteArrayInputStream(data);
    }

    @Override
    public String getFileName(Object context) {
        return fileName;
    }

    @Override
    public String toString() {
        return fileName + " (" + (data == null ? 0 : data.length) + " bytes)";
    }
}
