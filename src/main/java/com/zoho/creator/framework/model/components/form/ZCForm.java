package com.zoho.creator.framework.model.components.form;

import com.zoho.creator.framework.model.components.ZCComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * A form of an application.
 */
public class ZCForm extends ZCComponent {

    private List<ZCField> fields = new ArrayList<ZCField>();

    public List<ZCField> getFields() {
        return fields;
    }

    public void setFields(List<ZCField> fields) {
        this.fields = fields;
    }
}
