// Stand-in for the maker's com.nortetix.fmkit.types.FMNumber, which cannot be had.
package com.nortetix.fmkit.types;

/** A number result. */
public class FMNumber implements FMType {
    private final long number;

    public FMNumber(long number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return Long.toString(number);
    }
}
