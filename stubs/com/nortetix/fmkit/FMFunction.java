// Stand-in for the maker's com.nortetix.fmkit.FMFunction, which cannot be had.
package com.nortetix.fmkit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a plug-in method as a function that FileMaker calculations can call. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FMFunction {
    String prototype() default "";

    String description() default "";

    String resultName() default "";

    boolean showInScriptSteps() default true;
}
