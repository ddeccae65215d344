// Stand-in for the maker's com.nortetix.fmkit.PluginException, which cannot be had.
package com.nortetix.fmkit;

import com.nortetix.core.FeedbackException;

/** An error that a plug-in function reports to FileMaker with FileMaker's error code. */
public class PluginException extends FeedbackException {
    private final short errorCode;

    public PluginException(String message, short errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public short getErrorCode() {
        return errorCode;
    }
}
