// Stand-in for the maker's com.nortetix.license.client.InvalidLicenseException, which cannot be had.
package com.nortetix.license.client;

/** Raised when a licence key is refused. */
public class InvalidLicenseException extends Exception {
    public InvalidLicenseException(String message) {
        super(message);
    }
}
