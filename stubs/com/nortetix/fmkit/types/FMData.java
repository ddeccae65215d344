// Stand-in for the maker's com.nortetix.fmkit.types.FMData, which cannot be had.
package com.nortetix.fmkit.types;

/** An argument as FileMaker passes it to a plug-in function: text, or a container. */
public class FMData {
    private final String text;
    private final FMBinary container;

    public FMData(String text) {
        this.text = text;
        this.container = null;
    }

    public FMData(FMBinary container) {
        this.text = null;
        this.container = container;
    }

    /** @return the text, or a container's file name, as FileMaker shows a container as text. */
    public String getStringData(Object context) {
        return container == null ? text : container.getFileName(context);
    }

    /** @return the container, or null for text. */
    public FMBinaryInterface getFMBinary(Object context) {
        return container;
    }
}
