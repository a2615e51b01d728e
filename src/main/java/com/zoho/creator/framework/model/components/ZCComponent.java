package com.zoho.creator.framework.model.components;

/**
 * A form, report or page of an application, as its section list names it.
 */
public class ZCComponent {

    private ZCComponentType type = ZCComponentType.UNKNOWN;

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
