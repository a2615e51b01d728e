package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.components.form.ZCChoice;
import com.zoho.creator.framework.model.components.form.ZCField;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of one field in a record: plain text, one choice, or a set of choices. A chosen
 * choice whose key is allowOtherChoiceKey means the user typed the value (otherChoiceValue).
 */
public class ZCRecordValue {

    /** The key of the "other" choice of a field that allows its own value. */
    public static final String allowOtherChoiceKey = "-1-zc-allow-other-choice";

    private final ZCField field;
    private String value = "";
    private ZCChoice choiceValue;
    private List<ZCChoice> choiceValues = new ArrayList<>();
    private String otherChoiceValue = "";

    public ZCRecordValue(ZCField field, String value) {
        this.field = field;
        this.value = value == null ? "" : value;
    }

    public ZCRecordValue(ZCField field, ZCChoice choiceValue) {
        this.field = field;
        this.choiceValue = choiceValue;
    }

    public ZCRecordValue(ZCField field, List<ZCChoice> choiceValues) {
        this.field = field;
        this.choiceValues = new ArrayList<>(choiceValues);
    }

    public static String getAllowOtherChoiceKey() {
        return allowOtherChoiceKey;
    }

    public ZCField getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public ZCChoice getChoiceValue() {
        return choiceValue;
    }

    public void setChoiceValue(ZCChoice choiceValue) {
        this.choiceValue = choiceValue;
    }

    public List<ZCChoice> getChoiceValues() {
        return choiceValues;
    }

    public void setChoiceValues(List<ZCChoice> choiceValues) {
        this.choiceValues = new ArrayList<>(choiceValues);
    }

    public String getOtherChoiceValue() {
        return otherChoiceValue;
    }

    public void setOtherChoiceValue(String otherChoiceValue) {
        this.otherChoiceValue = otherChoiceValue;
    }
}
