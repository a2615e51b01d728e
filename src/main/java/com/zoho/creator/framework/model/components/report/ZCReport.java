package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;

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
}
