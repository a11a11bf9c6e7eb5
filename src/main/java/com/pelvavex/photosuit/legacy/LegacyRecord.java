package com.pelvavex.photosuit.legacy;

/**
 * The old record type that Store still names; nothing implements it yet.
 */
public interface LegacyRecord {
}
