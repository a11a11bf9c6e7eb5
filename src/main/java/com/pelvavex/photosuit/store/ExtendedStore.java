/*
 * Adds access to an Options object on top of Store.
 */
package com.pelvavex.photosuit.store;

public interface ExtendedStore extends Store {
    Options getOptions();
}
