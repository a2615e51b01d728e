package com.zoho.creator.framework.model.components.form;

/**
 * The kinds of button a form shows, by the number a button's JSON gives as its "type": 1 submit,
 * 2 reset, 3 update (the submit of an edit form), 4 cancel.
 */
public enum ZCButtonType {
    SUBMIT(1), RESET(2), UPDATE(3), CANCEL(4);

    private final int code;

    ZCButtonType(int code) {
        this.code = code;
    }

    /** The kind that a button's JSON names by number; null for a number that names none. */
    public static ZCButtonType getButtonType(int code) {
        for (ZCButtonType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
