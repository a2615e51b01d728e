package com.zoho.creator.framework.model.components.form;

/**
 * One choice of a choice field: the key that is submitted and the value that is shown.
 */
public class ZCChoice {

    private String key;
    private String value;

    public ZCChoice(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The text a picker shows for the choice: its value. */
    public String getDisplayValue() {
        return value;
    }

    public void setDisplayValue(String displayValue) {
        this.value = displayValue;
    }

    /** The choice as a map of "key" and "value" (the form ZCRecordValue.getChoiceValue reads). */
    public java.util.Map<String, String> toMap() {
        java.util.Map<String, String> map = new java.util.HashMap<>();
        map.put("key", key);
        map.put("value", value);
        return map;
    }
}
