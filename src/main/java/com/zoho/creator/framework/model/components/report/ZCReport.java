package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.form.ZCField;

/**
 * A report of an application.
 */
public class ZCReport extends ZCComponent {

    private String baseRecordIdForRelatedDataBlockCase;

    public ZCReport(ZCApplication zcApp, String componentName, String componentLinkName, int sequenceNumber) {
        super(zcApp, ZCComponentType.REPORT, componentName, componentLinkName, sequenceNumber);
    }

    /** In a related-data block, the record of the parent report that the block belongs to. */
    public String getBaseRecordIdForRelatedDataBlockCase() {
        return baseRecordIdForRelatedDataBlockCase;
    }

    public void setBaseRecordIdForRelatedDataBlockCase(String recordId) {
        this.baseRecordIdForRelatedDataBlockCase = recordId;
    }

    // The form whose records the report lists, and for a calendar report the fields that give a
    // record its start and end dates (the same field when a record has one date).
    private String baseFormLinkName;
    private ZCField startDateField;
    private ZCField endDateField;

    public String getBaseFormLinkName() {
        return baseFormLinkName;
    }

    public void setBaseFormLinkName(String baseFormLinkName) {
        this.baseFormLinkName = baseFormLinkName;
    }

    public ZCField getStartDateField() {
        return startDateField;
    }

    public void setStartDateField(ZCField startDateField) {
        this.startDateField = startDateField;
    }

    public ZCField getEndDateField() {
        return endDateField;
    }

    public void setEndDateField(ZCField endDateField) {
        this.endDateField = endDateField;
    }
}
