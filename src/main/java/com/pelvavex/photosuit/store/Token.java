package com.pelvavex.photosuit.store;

/**
 * A type that Store names; nothing implements it yet.
 */
public interface Token {
}
