package com.zoho.creator.framework.model.components;

import com.zoho.creator.framework.model.ZCApplication;

/**
 * A form, report or page of an application, as its section list names it.
 */
public class ZCComponent {

    private ZCComponentType type = ZCComponentType.UNKNOWN;

    private ZCApplication zcApp;

    /** The position of the component in its section; -1 when not known. */
    private int sequenceNumber = -1;

    public ZCComponent() {
    }

    public ZCComponent(ZCApplication zcApp, ZCComponentType type, String componentName, String componentLinkName, int sequenceNumber) {
        this(zcApp, type, componentName, componentLinkName, sequenceNumber, null);
    }

    public ZCComponent(ZCApplication zcApp, ZCComponentType type, String componentName, String componentLinkName, int sequenceNumber, String queryString) {
        this.zcApp = zcApp;
        this.type = type;
        this.componentName = componentName;
        this.componentLinkName = componentLinkName;
        this.sequenceNumber = sequenceNumber;
        this.queryString = queryString;
        if (zcApp != null) {
            this.appOwner = zcApp.getAppOwner();
            this.appLinkName = zcApp.getAppLinkName();
        }
    }

    /** The application the component belongs to. */
    public ZCApplication getZcApp() {
        return zcApp;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    private String queryString;

    public ZCComponentType getType() {
        return type;
    }

    /** The query string that a link to this component carries. */
    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void setType(ZCComponentType type) {
        this.type = type;
    }

    private String appOwner;

    private String appLinkName;

    private String componentName;

    private String componentLinkName;

    private String componentID;

    private int offlineSetupType;

    public String getAppOwner() {
        return appOwner;
    }

    public void setAppOwner(String appOwner) {
        this.appOwner = appOwner;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public void setAppLinkName(String appLinkName) {
        this.appLinkName = appLinkName;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getComponentLinkName() {
        return componentLinkName;
    }

    public void setComponentLinkName(String componentLinkName) {
        this.componentLinkName = componentLinkName;
    }

    public String getComponentID() {
        return componentID;
    }

    public void setComponentID(String componentID) {
        this.componentID = componentID;
    }

    public int getOfflineSetupType() {
        return offlineSetupType;
    }

    public void setOfflineSetupType(int offlineSetupType) {
        this.offlineSetupType = offlineSetupType;
    }
}
