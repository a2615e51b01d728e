package com.zoho.creator.framework.model.components.form;

/**
 * A button of a form: its display name, link name and kind. A quick form's button may have a
 * script that runs on click (onClickExists); a form's rules may show, hide or change a button
 * (buttonRule).
 */
public class ZCButton {

    private final String displayName;
    private final String linkName;
    private final ZCButtonType buttonType;
    private boolean onClickExists;
    private ZCRule buttonRule;

    public ZCButton(String displayName, String linkName, ZCButtonType buttonType) {
        this.displayName = displayName;
        this.linkName = linkName;
        this.buttonType = buttonType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLinkName() {
        return linkName;
    }

    public ZCButtonType getButtonType() {
        return buttonType;
    }

    public boolean getOnClickExists() {
        return onClickExists;
    }

    public void setOnClickExists(boolean onClickExists) {
        this.onClickExists = onClickExists;
    }

    /** The rule that the form's rules keep for this button; null when no rule names it. */
    public ZCRule getButtonRule() {
        return buttonRule;
    }

    public void setButtonRule(ZCRule buttonRule) {
        this.buttonRule = buttonRule;
    }

    // A click is under way: the button takes no second click until it ends.
    private boolean buttonClickDisabled;

    public boolean isButtonClickDisabled() {
        return buttonClickDisabled;
    }

    public void setButtonClickDisabled(boolean buttonClickDisabled) {
        this.buttonClickDisabled = buttonClickDisabled;
    }
}
