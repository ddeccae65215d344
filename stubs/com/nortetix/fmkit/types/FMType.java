// Stand-in for the maker's com.nortetix.fmkit.types.FMType, which cannot be had.
package com.nortetix.fmkit.types;

/** Any value that a plug-in function returns to FileMaker; its toString() is what FileMaker shows. */
public interface FMType {
}
