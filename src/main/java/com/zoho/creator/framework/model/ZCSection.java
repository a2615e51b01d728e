package com.zoho.creator.framework.model;

import com.zoho.creator.framework.model.components.ZCComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A section of an application's menu.
 */
public class ZCSection {

    private List<ZCComponent> components = new ArrayList<ZCComponent>();

    private ZCApplication zcApp;
    private String sectionName;
    private String sectionLinkName;
    private boolean isHidden;
    private String componentId;
    private Date modifiedTime;
    /** Components the application can open by link name but the menu does not list. */
    private List<ZCComponent> hiddenComponents = new ArrayList<ZCComponent>();
    /** True when the section lists no visible component (all hidden, or none). */
    private boolean allComponentsHidden;
    /** True for the approvals section, whose components are the pending and completed lists. */
    private boolean isApprovals;
    /** The section's icon: its font glyph and icon type, and its icon class name. */
    private String iconUnicodeValue;
    private int iconType = 1;
    private String iconClassName;

    public ZCSection() {
    }

    /**
     * A section as the section list names it: its display name, link name, whether it is hidden,
     * its component id ("-1" when it has none) and when it was last modified (null if unknown).
     */
    public ZCSection(ZCApplication zcApp, String sectionName, String sectionLinkName, boolean isHidden, String componentId, Date modifiedTime) {
        this.zcApp = zcApp;
        this.sectionName = sectionName;
        this.sectionLinkName = sectionLinkName;
        this.isHidden = isHidden;
        this.componentId = componentId;
        this.modifiedTime = modifiedTime;
    }

    /** As the six-argument constructor, for a section that may be the approvals section. */
    public ZCSection(ZCApplication zcApp, String sectionName, String sectionLinkName, boolean isHidden, String componentId, Date modifiedTime, boolean isApprovals) {
        this(zcApp, sectionName, sectionLinkName, isHidden, componentId, modifiedTime);
        this.isApprovals = isApprovals;
    }

    public ZCApplication getZcApp() {
        return zcApp;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSectionLinkName() {
        return sectionLinkName;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public String getComponentId() {
        return componentId;
    }

    public Date getModifiedTime() {
        return modifiedTime;
    }

    public List<ZCComponent> getHiddenComponents() {
        return hiddenComponents;
    }

    public void setHiddenComponents(List<ZCComponent> hiddenComponents) {
        this.hiddenComponents = hiddenComponents;
    }

    public boolean isAllComponentsHidden() {
        return allComponentsHidden;
    }

    public void setAllComponentsHidden(boolean allComponentsHidden) {
        this.allComponentsHidden = allComponentsHidden;
    }

    /** Every component of the section, listed and hidden, as the same instances. */
    public List<ZCComponent> getComponentsWithSameInstance() {
        List<ZCComponent> all = new ArrayList<ZCComponent>(components);
        all.addAll(hiddenComponents);
        return all;
    }

    public boolean isApprovals() {
        return isApprovals;
    }

    public void setIconUnicodeValue(String iconUnicodeValue, int iconType) {
        this.iconUnicodeValue = iconUnicodeValue;
        this.iconType = iconType;
    }

    public String getIconUnicodeValue() {
        return iconUnicodeValue;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconClassName(String iconClassName) {
        this.iconClassName = iconClassName;
    }

    public String getIconClassName() {
        return iconClassName;
    }

    /** Adds the given components after those the section already lists. */
    public void addComponents(List<ZCComponent> components) {
        this.components.addAll(components);
    }

    public List<ZCComponent> getComponents() {
        return components;
    }

    public void setComponents(List<ZCComponent> components) {
        this.components = components;
    }

    /** The owner of the section's application. */
    public String getAppOwner() {
        return zcApp.getAppOwner();
    }

    /** The link name of the section's application. */
    public String getAppLinkName() {
        return zcApp.getAppLinkName();
    }
}
