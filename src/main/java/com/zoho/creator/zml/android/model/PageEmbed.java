package com.zoho.creator.zml.android.model;

/**
 * An embedded component: a form, report, page or record summary of an application (the page's
 * own when owner and application are empty), with its query parameters and height.
 */
public class PageEmbed extends PageElement {

    private final String appOwnerName;
    private final String appLinkName;
    private final String linkName;
    private final String type;
    private final String queryParams;
    /** For a record summary: the record's id. */
    private final String recLinkId;
    private String heightType = "auto";
    private int customHeight = -1;
    private String environment = "";

    public PageEmbed(String appOwnerName, String appLinkName, String linkName, String type, String queryParams, String recLinkId) {
        this.appOwnerName = appOwnerName;
        this.appLinkName = appLinkName;
        this.linkName = linkName;
        this.type = type;
        this.queryParams = queryParams;
        this.recLinkId = recLinkId;
    }

    public String getAppOwnerName() {
        return appOwnerName;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public String getLinkName() {
        return linkName;
    }

    /** "form", "report", "page" or "record_summary". */
    public String getType() {
        return type;
    }

    public String getQueryParams() {
        return queryParams;
    }

    public String getRecLinkId() {
        return recLinkId;
    }

    public String getHeightType() {
        return heightType;
    }

    public void setHeightType(String heightType) {
        this.heightType = heightType;
    }

    /** The height in dp, or -1 when none was given. */
    public int getCustomHeight() {
        return customHeight;
    }

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
