/*
 * Store with options that also exposes a token and an active flag.
 */
package com.pelvavex.photosuit.store;

public interface Account extends ExtendedStore {

    Token getToken();

    boolean isActive();

}
