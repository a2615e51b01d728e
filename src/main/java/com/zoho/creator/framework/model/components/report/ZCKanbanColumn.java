/*
 * Pairs a field name with a value for one kanban column; both are mutable strings that stay null
 * until their setters run.
 */
package com.zoho.creator.framework.model.components.report;

/**
 * A column of a kanban report.
 */
public class ZCKanbanColumn {

    private String fieldName;

    private String value;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
