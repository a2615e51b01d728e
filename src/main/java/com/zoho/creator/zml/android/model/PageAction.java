package com.zoho.creator.zml.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a button of a ZML page does: the action type (200 none, 201 run a function of the page,
 * 202/203/205 open a component or URL, 204 open the "url" parameter, 207 search into a report or
 * page), its parameters, the confirmation asked first, and the elements that the answer updates.
 */
public class PageAction {

    private final int actionType;
    private final String elementId;
    private final Map<String, Object> paramsMap = new HashMap<>();
    private boolean isExecuteAfterConfirmation = false;
    private String confirmationMessage;
    private String confirmButtonText;
    private String cancelButtonText;
    private final List<RelatedElement> relatedElements = new ArrayList<>();

    public PageAction(int actionType, String elementId) {
        this.actionType = actionType;
        this.elementId = elementId;
    }

    public int getActionType() {
        return actionType;
    }

    /** The id of the element (button) whose action this is. */
    public String getElementId() {
        return elementId;
    }

    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }

    public boolean isExecuteAfterConfirmation() {
        return isExecuteAfterConfirmation;
    }

    public void setExecuteAfterConfirmation(boolean executeAfterConfirmation) {
        isExecuteAfterConfirmation = executeAfterConfirmation;
    }

    public String getConfirmationMessage() {
        return confirmationMessage;
    }

    public void setConfirmationMessage(String confirmationMessage) {
        this.confirmationMessage = confirmationMessage;
    }

    public String getConfirmButtonText() {
        return confirmButtonText;
    }

    public void setConfirmButtonText(String confirmButtonText) {
        this.confirmButtonText = confirmButtonText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }

    /** The elements of the page that are fetched again after the action. */
    public List<RelatedElement> getRelatedElements() {
        return relatedElements;
    }
}
