package com.zoho.creator.framework.model.components.form;

/**
 * One part of a name or address field (prefix, first name, address line 1, ...), named by its
 * link name; a form script may disable or hide it on its own.
 */
public class ZCSubField {

    private final String subFieldLinkName;
    private boolean subFieldDisabled;
    private boolean subFieldHidden;

    public ZCSubField(String subFieldLinkName) {
        this.subFieldLinkName = subFieldLinkName;
    }

    public String getSubFieldLinkName() {
        return subFieldLinkName;
    }

    public boolean getSubFieldDisabled() {
        return subFieldDisabled;
    }

    public void setSubFieldDisabled(boolean subFieldDisabled) {
        this.subFieldDisabled = subFieldDisabled;
    }

    public boolean getSubFieldHidden() {
        return subFieldHidden;
    }

    public void setSubFieldHidden(boolean subFieldHidden) {
        this.subFieldHidden = subFieldHidden;
    }

    public boolean isSubFieldDisabled() {
        return subFieldDisabled;
    }

    public boolean isSubFieldHidden() {
        return subFieldHidden;
    }
}
