package com.zoho.creator.framework.model.components.form;

import java.util.HashMap;
import java.util.List;

/**
 * The condition under which the tasks of one rule of a form run: the condition's text, the names
 * of the fields it reads, and when it is checked ("execute_on"). An empty condition applies to
 * every record (allRecordTask). The rule's open-URL, success-message and set-value tasks keep
 * what they do here: the URL, the message, and the values to set by field name.
 */
public class TaskCriteria {

    private final String condition;
    private final List<String> conditionFields;
    private final int executeOn;
    private boolean allRecordTask;
    private String openUrlValue;
    private String successMessageValue;
    private HashMap<String, String> setValuesHashMap = new HashMap<>();

    public TaskCriteria(String condition, List<String> conditionFields, int executeOn) {
        this.condition = condition;
        this.conditionFields = conditionFields;
        this.executeOn = executeOn;
    }

    public String getCondition() {
        return condition;
    }

    public List<String> getConditionFields() {
        return conditionFields;
    }

    public int getExecuteOn() {
        return executeOn;
    }

    public boolean getAllRecordTask() {
        return allRecordTask;
    }

    public void setAllRecordTask(boolean allRecordTask) {
        this.allRecordTask = allRecordTask;
    }

    public String getOpenUrlValue() {
        return openUrlValue;
    }

    public void setOpenUrlValue(String openUrlValue) {
        this.openUrlValue = openUrlValue;
    }

    public String getSuccessMessageValue() {
        return successMessageValue;
    }

    public void setSuccessMessageValue(String successMessageValue) {
        this.successMessageValue = successMessageValue;
    }

    public HashMap<String, String> getSetValuesHashMap() {
        return setValuesHashMap;
    }

    public void setSetValuesHashMap(HashMap<String, String> setValuesHashMap) {
        this.setValuesHashMap = setValuesHashMap;
    }
}
