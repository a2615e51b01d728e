package com.zoho.creator.framework.model.components.form;

/**
 * The kinds of field a form holds. A field's JSON names its kind by the number given with each
 * kind below ("type"; also "zia_base_field_type" and the types of "criteria_field_types"); a
 * number that names no kind gives UNKNOWN. A users field ("type" 18) is refined by
 * "field_select_type": 1 lets one user be chosen (USERS), 2 several (USERS_MULTISELECT).
 */
public enum ZCFieldType {
    SINGLE_LINE(1), MULTI_LINE(2), EMAIL(3), NUMBER(4), DECIMAL(5), PERCENTAGE(6), CURRENCY(7),
    PHONE_NUMBER(8), URL(9), DATE(10), DATE_TIME(11), TIME(12), DROPDOWN(13), RADIO(14),
    MULTISELECT(15), CHECKBOXES(16), DECISION_CHECK_BOX(17), USERS(18), USERS_MULTISELECT(19),
    EXTERNAL_FIELD(20), EXTERNAL_LINK(21), INTEGRATION(22), FORMULA(23), RICH_TEXT(24), NOTES(25),
    NAME(26), ADDRESS(27), PASSWORD(28), FILE_UPLOAD(29), IMAGE(30), SIGNATURE(31), AUDIO(32),
    VIDEO(33), SECTION(34), SUB_FORM(35),
    /** A field whose value AI works out from other fields; its JSON gives its base type. */
    ZIA(36),
    UNKNOWN(0);

    private final int code;

    ZCFieldType(int code) {
        this.code = code;
    }

    /** The kind that a field's JSON names by number; UNKNOWN for a number that names none. */
    public static ZCFieldType getFieldType(int code) {
        for (ZCFieldType type : values()) {
            if (type.code == code && type != UNKNOWN) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /** The kind of a users field by its select type: 2 for several users, else one user. */
    public static ZCFieldType getFieldTypeForUsersField(int selectType) {
        return selectType == 2 ? USERS_MULTISELECT : USERS;
    }

    /** Fields whose value is one choice of a list. */
    public static boolean isSingleChoiceField(ZCFieldType type) {
        return type == DROPDOWN || type == RADIO || type == USERS || type == EXTERNAL_FIELD
                || type == INTEGRATION;
    }

    /** Fields whose value is a set of choices of a list. */
    public static boolean isMultiChoiceField(ZCFieldType type) {
        return type == MULTISELECT || type == CHECKBOXES || type == USERS_MULTISELECT;
    }

    /** Fields whose value is a number. */
    public static boolean isNumberField(ZCFieldType type) {
        return type == NUMBER || type == DECIMAL || type == PERCENTAGE || type == CURRENCY;
    }

    /** Fields whose value is a picture (taken, chosen or uploaded). */
    public static boolean isPhotoField(ZCFieldType type) {
        return type == IMAGE;
    }

    /** Fields whose value is a file that is uploaded (a file, a picture, a recording). */
    public static boolean isMediaField(ZCFieldType type) {
        return type == FILE_UPLOAD || type == IMAGE || type == AUDIO || type == VIDEO;
    }

    /** Fields whose value AI works out from other fields. */
    public static boolean isZiaField(ZCFieldType type) {
        return type == ZIA;
    }

    /** Fields whose value is chosen from a list (one choice or several). */
    public static boolean isChoiceField(ZCFieldType type) {
        return isSingleChoiceField(type) || isMultiChoiceField(type);
    }
}
