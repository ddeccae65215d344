// Stand-in for the maker's com.nortetix.core.FeedbackException, which cannot be had.
package com.nortetix.core;

/** A checked exception whose message is meant for the user. */
public class FeedbackException extends Exception {
    public FeedbackException(String message) {
        super(message);
    }
}
