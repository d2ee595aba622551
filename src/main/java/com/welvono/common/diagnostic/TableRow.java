/*
 * One table row keyed by a lead number, holding a list of TableParam entries that starts empty.
 */
package com.welvono.common.diagnostic;

import java.util.ArrayList;
import java.util.List;

public class TableRow {

    private int leadNumber;
    private List<TableParam> tableParams = new ArrayList<>();

    public TableRow(int leadNumber) {
        this.leadNumber = leadNumber;
    }

    public void setLeadNumber(int leadNumber) {
        this.leadNumber = leadNumber;
    }

    /**
     * Replaces the list reference; a null argument makes getTableParams return null.
     */
    public void setTableParams(List<TableParam> tableParams) {
        this.tableParams = tableParams;
    }

    public int getLeadNumber() {
        return leadNumber;
    }

    public List<TableParam> getTableParams() {
        return tableParams;
    }
}
