package com.zoho.creator.framework.model.components.form;

import com.zoho.creator.framework.model.components.report.ZCReport;

/**
 * A field of a form, or a column of a report (then baseView is the report it is shown in).
 */
public class ZCField {

    private final String fieldName;
    private ZCReport baseView;

    public ZCField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public ZCReport getBaseView() {
        return baseView;
    }

    public void setBaseView(ZCReport baseView) {
        this.baseView = baseView;
    }
}
