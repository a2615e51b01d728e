package com.zoho.creator.framework.model.components.form;

/**
 * A field of a form.
 */
public class ZCField {

    private String fieldName;

    private String displayName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
