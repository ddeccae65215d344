// Stand-in for the maker's com.nortetix.fmkit.types.FMText, which cannot be had.
package com.nortetix.fmkit.types;

/** A text result; null stands for empty text. */
public class FMText implements FMType {
    private final String text;

    public FMText(Object context, String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public String toString() {
        return text;
    }
}
