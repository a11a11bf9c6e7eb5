package com.pelvavex.photosuit.store;

/**
 * A host and port that credentials can be scoped to.
 */
public interface Endpoint {

    String getHostName();

    int getPort();
}
