package com.zoho.creator.framework.model.components.form;

import com.zoho.creator.framework.model.ZCApplication;

import java.util.ArrayList;
import java.util.List;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;

/**
 * A form of an application.
 */
public class ZCForm extends ZCComponent {

    public ZCForm(ZCApplication zcApp, String componentName, String componentLinkName, int sequenceNumber) {
        super(zcApp, ZCComponentType.FORM, componentName, componentLinkName, sequenceNumber);
    }

    private final List<ZCField> fields = new ArrayList<>();

    public List<ZCField> getFields() {
        return fields;
    }
}
