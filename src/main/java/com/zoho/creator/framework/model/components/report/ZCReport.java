package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.form.ZCField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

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

    // The columns the report shows (fields of its base form, each with the report as its base
    // view), the records as last loaded, and its custom actions: workflow link name to the name
    // the user sees, in the report's order.
    private List<ZCField> fields = new ArrayList<>();
    private List<ZCRecord> records = new ArrayList<>();
    private LinkedHashMap<String, String> customActions = new LinkedHashMap<>();

    public List<ZCField> getFields() {
        return fields;
    }

    public void setFields(List<ZCField> fields) {
        this.fields = fields;
    }

    public List<ZCRecord> getRecords() {
        return records;
    }

    public void setRecords(List<ZCRecord> records) {
        this.records = records;
    }

    public LinkedHashMap<String, String> getCustomActions() {
        return customActions;
    }

    public void setCustomActions(LinkedHashMap<String, String> customActions) {
        this.customActions = customActions;
    }

    /** True while the report shows the copy of its records kept on the device (offline). */
    private boolean isShowingOfflineView;

    public boolean isShowingOfflineView() {
        return isShowingOfflineView;
    }

    public void setShowingOfflineView(boolean showingOfflineView) {
        this.isShowingOfflineView = showingOfflineView;
    }

    /**
     * The saved search that the report shows (a history entry's criteria, one "field<TAB>operator
     * value" a line), which its load sends to the server; null for all records.
     */
    private String searchCriteria;

    public String getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(String searchCriteria) {
        this.searchCriteria = searchCriteria;
    }
}
