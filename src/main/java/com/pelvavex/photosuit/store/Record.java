package com.pelvavex.photosuit.store;

/**
 * One header of a response: its name and value.
 */
public class Record {

    public final String name;
    public final String value;

    public Record(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
