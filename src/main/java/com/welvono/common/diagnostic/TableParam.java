package com.welvono.common.diagnostic;

/**
 * One named value of a lead row in the automatic decision table.
 */
public class TableParam {

    private String name;
    private String value;

    public TableParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
