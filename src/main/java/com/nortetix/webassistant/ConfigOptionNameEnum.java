package com.nortetix.webassistant;

/**
 * An enum defining the valid configuration option names.
 */
public enum ConfigOptionNameEnum {
    /**
     * Each constant's spelling is its option name, so renaming one changes what name() returns and
     * what valueOf() accepts, case-sensitively.
     */
    easySSL /** Enables the use of any/all SSL connections. **/,
    connectionTimeout /** The connection timeout. **/,
    socketTimeout /** The socket timeout. **/,
    userAgent /** The http user-agent string to use for connections. **/,
    proxyHost /** the host to connect to in a proxy scenario **/,
    proxyPort /** the port on the proxyHost to connect to **/,
    proxyUsername /** set the username if the proxy is to use basic authentication **/,
    proxyPassword /** set the password if the proxy is to use basic authentication */
} // end ConfigOptionNameEnum
