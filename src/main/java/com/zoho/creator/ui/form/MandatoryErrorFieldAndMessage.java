/*
 * Holds a form field and its error text as a fixed pair, set once in the constructor and only read
 * back through the two getters.
 */
package com.zoho.creator.ui.form;

import com.zoho.creator.framework.model.components.form.ZCField;

/** A required field left empty, with the message that asks for its value. */
public class MandatoryErrorFieldAndMessage {

    private final ZCField mandatoryErrorFeild;
    private final String mandatoryErrorMessage;

    /**
     * Neither argument is checked, so a null field or message is stored as given and returned
     * unchanged.
     */
    public MandatoryErrorFieldAndMessage(ZCField mandatoryErrorFeild, String mandatoryErrorMessage) {
        this.mandatoryErrorFeild = mandatoryErrorFeild;
        this.mandatoryErrorMessage = mandatoryErrorMessage;
    }

    public ZCField getMandatoryErrorFeild() {
        return mandatoryErrorFeild;
    }

    public String getMandatoryErrorMessage() {
        return mandatoryErrorMessage;
    }
}
