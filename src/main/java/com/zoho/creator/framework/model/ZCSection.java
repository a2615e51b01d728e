package com.zoho.creator.framework.model;

import com.zoho.creator.framework.model.components.ZCComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of an application's menu.
 */
public class ZCSection {

    private List<ZCComponent> components = new ArrayList<ZCComponent>();

    public List<ZCComponent> getComponents() {
        return components;
    }

    public void setComponents(List<ZCComponent> components) {
        this.components = components;
    }
}
