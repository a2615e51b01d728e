/*
 * Keeps the field name of a report column; it stays null until setFieldName is called.
 */
package com.zoho.creator.framework.model.components.report;

/**
 * A column of a report.
 */
public class ZCColumn {

    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
