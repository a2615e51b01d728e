package com.zoho.creator.framework.model.components.form;

/**
 * One field of the integrated service that an integration field shows in its choices ("display_fields"):
 * the field's link name and display name, and the operator its search criteria use.
 */
public class CombinedFieldForIntegration {

    private final String fieldLinkName;
    private final String fieldDisplayName;
    private final String criteriaOperator;

    public CombinedFieldForIntegration(String fieldLinkName, String fieldDisplayName, String criteriaOperator) {
        this.fieldLinkName = fieldLinkName;
        this.fieldDisplayName = fieldDisplayName;
        this.criteriaOperator = criteriaOperator;
    }

    public String getFieldLinkName() {
        return fieldLinkName;
    }

    public String getFieldDisplayName() {
        return fieldDisplayName;
    }

    public String getCriteriaOperator() {
        return criteriaOperator;
    }
}
