package com.zoho.creator.framework.model.components.form;

/**
 * The kinds of field a form holds.
 */
public enum ZCFieldType {
    SINGLE_LINE, MULTI_LINE, EMAIL, NUMBER, DECIMAL, PERCENTAGE, CURRENCY, PHONE_NUMBER, URL,
    DATE, DATE_TIME, TIME, DROPDOWN, RADIO, MULTISELECT, CHECKBOXES, DECISION_CHECK_BOX,
    USERS, USERS_MULTISELECT, EXTERNAL_FIELD, EXTERNAL_LINK, INTEGRATION, FORMULA, RICH_TEXT,
    NOTES, NAME, ADDRESS, PASSWORD, FILE_UPLOAD, IMAGE, SIGNATURE, AUDIO, VIDEO, SECTION,
    SUB_FORM, UNKNOWN;

    /** Fields whose value is one choice of a list. */
    public static boolean isSingleChoiceField(ZCFieldType type) {
        return type == DROPDOWN || type == RADIO || type == USERS || type == EXTERNAL_FIELD;
    }

    /** Fields whose value is a set of choices of a list. */
    public static boolean isMultiChoiceField(ZCFieldType type) {
        return type == MULTISELECT || type == CHECKBOXES || type == USERS_MULTISELECT;
    }
}
