// Stand-in for the maker's com.nortetix.fmkit.QuadChar, which cannot be had.
package com.nortetix.fmkit;

/** A four-character code, as FileMaker names plug-ins and container stream types. */
public class QuadChar {
    private final String code;

    public QuadChar(String code) {
        if (code == null || code.length() != 4) {
            throw new IllegalArgumentException("A QuadChar has four characters: " + code);
        }
        this.code = code;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof QuadChar && ((QuadChar) other).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }
}
