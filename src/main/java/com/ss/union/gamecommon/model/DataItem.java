package com.ss.union.gamecommon.model;

/**
 * A named value, such as a stats parameter.
 */
public class DataItem {
    /**
     * Both fields are final, so an item never changes after construction.
     */
    public final String name;
    public final String value;

    public DataItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
