/*
 * Keyed record store: look up records by path or name, reach the root node, child nodes and an
 * editor, and add, replace or remove records or key/value pairs.
 */
package com.pelvavex.photosuit.store;

import com.pelvavex.photosuit.legacy.LegacyRecord;

public interface Store {

    Record get(String path);

    Record[] getAll(String name);

    boolean contains(String path);

    Record[] getEntries();

    Node getRoot();

    Node getChild(String name);

    Editor getEditor();

    @Deprecated
    LegacyRecord getLegacy();

    void add(Record record);

    void addAll(Record[] records);

    void replace(String keyValue, String value);

    @Deprecated
    void add(LegacyRecord record);

    void remove(Record record);

    void removeKey(String key);

    void put(String key, String value);
}
