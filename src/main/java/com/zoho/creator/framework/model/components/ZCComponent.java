package com.zoho.creator.framework.model.components;

import com.zoho.creator.framework.model.ZCApplication;

/**
 * A form, report or page of an application, as its section list names it. Kotlin callers read
 * the application both as zCApp (the field) and as zcApp (getZCApp()).
 */
public class ZCComponent {

    public final ZCApplication zCApp;
    private ZCComponentType type = ZCComponentType.UNKNOWN;
    private String componentName;
    private String componentLinkName;
    private int sequenceNumber = -1;
    private String queryString;
    private boolean isZMLInlineComponent = false;

    public ZCComponent() {
        this(null, ZCComponentType.UNKNOWN, null, null, -1);
    }

    public ZCComponent(ZCApplication zcApp, ZCComponentType type, String componentName, String componentLinkName, int sequenceNumber) {
        this.zCApp = zcApp;
        this.type = type;
        this.componentName = componentName;
        this.componentLinkName = componentLinkName;
        this.sequenceNumber = sequenceNumber;
    }

    public ZCComponent(ZCApplication zcApp, ZCComponentType type, String componentName, String componentLinkName, int sequenceNumber, String queryString) {
        this(zcApp, type, componentName, componentLinkName, sequenceNumber);
        this.queryString = queryString;
    }

    /** The position of the component in its section; -1 when not known. */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public ZCComponentType getType() {
        return type;
    }

    public ZCApplication getZCApp() {
        return zCApp;
    }

    public String getAppOwner() {
        return zCApp == null ? null : zCApp.getAppOwner();
    }

    public String getAppLinkName() {
        return zCApp == null ? null : zCApp.getAppLinkName();
    }

    public String getComponentName() {
        return componentName;
    }

    public String getComponentLinkName() {
        return componentLinkName;
    }

    /** The parameters that an open-URL gave the component ("a=1&b=2"), or null. */
    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    /** True for a component embedded in a ZML page. */
    public boolean isZMLInlineComponent() {
        return isZMLInlineComponent;
    }

    public void setZMLInlineComponent(boolean isZMLInlineComponent) {
        this.isZMLInlineComponent = isZMLInlineComponent;
    }

    private String componentID;
    private int offlineSetupType;

    public String getComponentID() {
        return componentID;
    }

    public void setComponentID(String componentID) {
        this.componentID = componentID;
    }

    /** How the component was set up for offline use (1 for the initial setup). */
    public int getOfflineSetupType() {
        return offlineSetupType;
    }

    public void setOfflineSetupType(int offlineSetupType) {
        this.offlineSetupType = offlineSetupType;
    }
}
