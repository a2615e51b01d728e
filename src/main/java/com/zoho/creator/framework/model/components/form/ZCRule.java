package com.zoho.creator.framework.model.components.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a form's rules do around one field or button. A condition field's rule names the fields
 * its conditions read (conditionFieldsObjects) and the fields and buttons its tasks change
 * (taskFields, taskButtons); a task field's rule names the condition fields it depends on
 * (parentFieldsList) and, by task type, the criteria under which each of its tasks runs. Open-URL
 * and success-message tasks keep their criteria in their own lists.
 */
public class ZCRule {

    private final List<ZCField> taskFields = new ArrayList<>();
    private final List<ZCButton> taskButtons = new ArrayList<>();
    private final List<ZCField> parentFieldsList = new ArrayList<>();
    private List<ZCField> conditionFieldsObjects = new ArrayList<>();
    private final Map<Integer, List<TaskCriteria>> taskCriteriaByType = new LinkedHashMap<>();
    private final List<TaskCriteria> openUrlTaskList = new ArrayList<>();
    private final List<TaskCriteria> successMessageTaskList = new ArrayList<>();
    private boolean openUrlTask;
    private boolean successMessageTask;

    public ZCRule() {
    }

    /** The fields the rule's tasks change; the list itself, not a copy. */
    public List<ZCField> getTaskFields() {
        return taskFields;
    }

    /** Adds the fields not listed yet. */
    public void addToTaskFields(List<ZCField> fields) {
        addMissing(taskFields, fields);
    }

    /** The buttons the rule's tasks change. */
    public List<ZCButton> getTaskButtons() {
        return taskButtons;
    }

    /** Adds the buttons not listed yet. */
    public void addToTaskButtons(List<ZCButton> buttons) {
        addMissing(taskButtons, buttons);
    }

    /** The condition fields that the tasks on this rule's field depend on. */
    public List<ZCField> getParentFieldsList() {
        return parentFieldsList;
    }

    /** Adds the fields not listed yet. */
    public void addParentFieldsList(List<ZCField> fields) {
        addMissing(parentFieldsList, fields);
    }

    /** The fields that the conditions of the rule read. */
    public List<ZCField> getConditionFieldsObjects() {
        return conditionFieldsObjects;
    }

    public void setConditionFieldsObjects(List<ZCField> conditionFieldsObjects) {
        this.conditionFieldsObjects = conditionFieldsObjects == null ? new ArrayList<>() : conditionFieldsObjects;
    }

    /** Records that a task of the given type runs under the given criteria (once per criteria). */
    public void addTaskCriteria(int taskType, TaskCriteria taskCriteria) {
        List<TaskCriteria> criteriaList = taskCriteriaByType.get(taskType);
        if (criteriaList == null) {
            criteriaList = new ArrayList<>();
            taskCriteriaByType.put(taskType, criteriaList);
        }
        if (!criteriaList.contains(taskCriteria)) {
            criteriaList.add(taskCriteria);
        }
    }

    /** The criteria of the tasks of the given type, in the order the rules gave them. */
    public List<TaskCriteria> getTaskCriteria(int taskType) {
        List<TaskCriteria> criteriaList = taskCriteriaByType.get(taskType);
        return criteriaList == null ? new ArrayList<>() : criteriaList;
    }

    public boolean getOpenUrlTask() {
        return openUrlTask;
    }

    public void setOpenUrlTask(boolean openUrlTask) {
        this.openUrlTask = openUrlTask;
    }

    public void addOpenUrlTaskList(TaskCriteria taskCriteria) {
        if (!openUrlTaskList.contains(taskCriteria)) {
            openUrlTaskList.add(taskCriteria);
        }
    }

    public boolean getSuccessMessageTask() {
        return successMessageTask;
    }

    public void setSuccessMessageTask(boolean successMessageTask) {
        this.successMessageTask = successMessageTask;
    }

    public void addSuccessMessageTaskList(TaskCriteria taskCriteria) {
        if (!successMessageTaskList.contains(taskCriteria)) {
            successMessageTaskList.add(taskCriteria);
        }
    }

    private static <T> void addMissing(List<T> list, List<T> toAdd) {
        if (toAdd == null) {
            return;
        }
        // A copy, since a caller may pass this rule's own list.
        for (T item : new ArrayList<>(toAdd)) {
            if (!list.contains(item)) {
                list.add(item);
            }
        }
    }
}
