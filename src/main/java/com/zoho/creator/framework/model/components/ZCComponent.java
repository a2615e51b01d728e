package com.zoho.creator.framework.model.components;

/**
 * A form, report or page of an application, as its section list names it.
 */
public class ZCComponent {

    private ZCComponentType type = ZCComponentType.UNKNOWN;

    public ZCComponentType getType() {
        return type;
    }
}
