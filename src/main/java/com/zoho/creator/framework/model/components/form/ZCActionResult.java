/*
 * Holds the outcome of a form submit, script run or record action as a mutable bean that a parser
 * fills through setters and screens read through getters. No method derives one field from
 * another, so error, status and the messages are set independently and a caller must keep them
 * consistent. Most strings start as empty strings, so an isEmpty check needs no null guard. The
 * lists and map are held by reference: setters store the caller's object and getters return it, so
 * changes through either side show up here.
 */
package com.zoho.creator.framework.model.components.form;

import com.zoho.creator.framework.model.components.report.RecordActionResult;
import com.zoho.creator.framework.model.workflow.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The outcome of submitting a form, running its scripts or an action on records: success or
 * failure with its messages, the new record's id and lookup choice, the URL to open or pay at,
 * the per-field errors of a stateless form, and the results per record.
 */
public class ZCActionResult {

    /**
     * Starts false, so a result that is never marked reads as a success.
     */
    private boolean error;
    private String status = "";
    private String mainErrorMessage = "";
    private String successMessage = "";
    private String actionsSuccessMessage = "";
    /**
     * Starts null, unlike the other messages, so readers must check for null before using it.
     */
    private String paymentErrorMessage;
    private String paymentURL = "";
    private long successRecordID;
    /**
     * Null until a submit sets it.
     */
    private ZCChoice successLookUpChoiceValue;
    private String openUrlValue = "";
    private String openUrlWindowType = "";
    private String openUrlIframeName;
    /**
     * Starts as an empty map; the setter swaps in the caller's map without copying it.
     */
    private HashMap<String, String> statelessFormErrorResponseHashMap = new HashMap<>();
    /**
     * Starts empty so callers can iterate without a null check.
     */
    private List<RecordActionResult> recordActionResults = new ArrayList<>();
    private List<Task> connectionsTaskActions = new ArrayList<>();

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /** "Success", or "Failure" followed by the alert messages. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMainErrorMessage() {
        return mainErrorMessage;
    }

    public void setMainErrorMessage(String mainErrorMessage) {
        this.mainErrorMessage = mainErrorMessage;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    /** The message of the form's success action. */
    public String getActionsSuccessMessage() {
        return actionsSuccessMessage;
    }

    public void setActionsSuccessMessage(String actionsSuccessMessage) {
        this.actionsSuccessMessage = actionsSuccessMessage;
    }

    public String getPaymentErrorMessage() {
        return paymentErrorMessage;
    }

    public void setPaymentErrorMessage(String paymentErrorMessage) {
        this.paymentErrorMessage = paymentErrorMessage;
    }

    public String getPaymentURL() {
        return paymentURL;
    }

    public void setPaymentURL(String paymentURL) {
        this.paymentURL = paymentURL;
    }

    /** The id of the record the submit added or changed. */
    public long getSuccessRecordID() {
        return successRecordID;
    }

    public void setSuccessRecordID(long successRecordID) {
        this.successRecordID = successRecordID;
    }

    public void setSuccessLookUpChoiceValue(ZCChoice successLookUpChoiceValue) {
        this.successLookUpChoiceValue = successLookUpChoiceValue;
    }

    public String getOpenUrlValue() {
        return openUrlValue;
    }

    /**
     * The value stays "" unless set, so an empty check tells whether a URL was given.
     */
    public void setOpenUrlValue(String openUrlValue) {
        this.openUrlValue = openUrlValue;
    }

    public String getOpenUrlWindowType() {
        return openUrlWindowType;
    }

    public void setOpenUrlWindowType(String openUrlWindowType) {
        this.openUrlWindowType = openUrlWindowType;
    }

    public String getOpenUrlIframeName() {
        return openUrlIframeName;
    }

    /**
     * Only meaningful when the window type names an iframe; it stays null otherwise.
     */
    public void setOpenUrlIframeName(String openUrlIframeName) {
        this.openUrlIframeName = openUrlIframeName;
    }

    public void setStatelessFormErrorResponseHashMap(HashMap<String, String> statelessFormErrorResponseHashMap) {
        this.statelessFormErrorResponseHashMap = statelessFormErrorResponseHashMap;
    }

    public List<RecordActionResult> getRecordActionResults() {
        return recordActionResults;
    }

    /**
     * Stores the given list itself; passing null makes getRecordActionResults return null instead
     * of an empty list.
     */
    public void setRecordActionResults(List<RecordActionResult> recordActionResults) {
        this.recordActionResults = recordActionResults;
    }

    /** The connection tasks (authorizations) the server asks for. */
    public List<Task> getConnectionsTaskActions() {
        return connectionsTaskActions;
    }

    /**
     * Stores the given list itself; passing null makes getConnectionsTaskActions return null.
     */
    public void setConnectionsTaskActions(List<Task> connectionsTaskActions) {
        this.connectionsTaskActions = connectionsTaskActions;
    }
}
