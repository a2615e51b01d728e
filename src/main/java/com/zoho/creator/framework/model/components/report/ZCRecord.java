package com.zoho.creator.framework.model.components.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A record of a form or report: its id as the server gives it ("0" for a record not saved yet,
 * such as a new subform row) and the values of its fields.
 */
public class ZCRecord {

    private final String recordId;
    private final List<ZCRecordValue> values;

    public ZCRecord(List<ZCRecordValue> values) {
        this("0", values);
    }

    public ZCRecord(String recordId, List<ZCRecordValue> values) {
        this.recordId = recordId;
        this.values = values == null ? new ArrayList<>() : values;
    }

    public String getRecordId() {
        return recordId;
    }

    public List<ZCRecordValue> getValues() {
        return values;
    }
}
