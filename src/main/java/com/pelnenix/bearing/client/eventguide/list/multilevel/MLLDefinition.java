package com.pelnenix.bearing.client.eventguide.list.multilevel;

/**
 * Paging state of a multi-level list query: the offset of the page to load and
 * the total number of records of the query (negative until counted).
 */
public class MLLDefinition {

    private int offset;
    private int totalRecordsCount = -1;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotalRecordsCount() {
        return totalRecordsCount;
    }

    public void setTotalRecordCount(int totalRecordsCount) {
        this.totalRecordsCount = totalRecordsCount;
    }
}
