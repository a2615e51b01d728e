package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.workflow.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an action (delete, duplicate, custom action, ...) on one record: whether it
 * failed, the server's message, the record's id and the tasks the server asks the app to do.
 */
public class RecordActionResult {

    private boolean error;
    private String message = "";
    private long recordId = -1L;
    private List<Task> taskActions = new ArrayList<>();

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public List<Task> getTaskActions() {
        return taskActions;
    }

    public void setTaskActions(List<Task> taskActions) {
        this.taskActions = taskActions;
    }
}
