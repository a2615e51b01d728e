package com.zoho.creator.framework.model.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.zoho.creator.framework.model.ZCApplication;

/**
 * A form, report or page of an application, as its section list names it. Kotlin callers read
 * the application both as zCApp (the field) and as zcApp (getZCApp()). It travels in intents
 * (a download notification reopens its report) with its application and what names it.
 */
public class ZCComponent implements Parcelable {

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

    /** Hidden components are left out of the menu but can still be opened by link name. */
    private boolean isComponentHidden;
    /** A stateless form keeps no record: its submit only runs its script. */
    private boolean isStateLessForm;
    private boolean isNotificationEnabled;
    /** True when the component's meta and records are kept on the device for offline use. */
    private boolean shouldStoredInOffline;
    /** The default date that the section list gives the component; null when it gives none. */
    private String defaultDate;
    private String iconUnicodeValue;
    private int iconType = 1;
    private String iconClassName;
    // A map's settings: whether it is centred on its own location (latitude, longitude) rather
    // than the device's, the radius it shows ("100" unless set), and the radius's unit as the
    // server numbers it (1 unless set).
    private boolean isCustomLocation;
    private String mapRadius = "100";
    private double latitude;
    private double longitude;
    private int distanceUnit = 1;

    public boolean isComponentHidden() {
        return isComponentHidden;
    }

    public void setComponentHidden(boolean isComponentHidden) {
        this.isComponentHidden = isComponentHidden;
    }

    public boolean isStateLessForm() {
        return isStateLessForm;
    }

    public void setStateLessForm(boolean isStateLessForm) {
        this.isStateLessForm = isStateLessForm;
    }

    public boolean isNotificationEnabled() {
        return isNotificationEnabled;
    }

    public void setNotificationEnabled(boolean isNotificationEnabled) {
        this.isNotificationEnabled = isNotificationEnabled;
    }

    public boolean getShouldStoredInOffline() {
        return shouldStoredInOffline;
    }

    public void setShouldStoredInOffline(boolean shouldStoredInOffline) {
        this.shouldStoredInOffline = shouldStoredInOffline;
    }

    public String getDefaultDate() {
        return defaultDate;
    }

    public void setDefaultDate(String defaultDate) {
        this.defaultDate = defaultDate;
    }

    /** The component's icon: its font glyph and the icon type (1 unless set). */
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

    public String getIconClassName() {
        return iconClassName;
    }

    public void setIconClassName(String iconClassName) {
        this.iconClassName = iconClassName;
    }

    public boolean isCustomLocation() {
        return isCustomLocation;
    }

    public void setCustomLocation(boolean isCustomLocation) {
        this.isCustomLocation = isCustomLocation;
    }

    public String getMapRadius() {
        return mapRadius;
    }

    public void setMapRadius(String mapRadius) {
        this.mapRadius = mapRadius;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(int distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    protected ZCComponent(Parcel in) {
        this(in.readParcelable(ZCApplication.class.getClassLoader()), ZCComponentType.valueOf(in.readString()),
                in.readString(), in.readString(), in.readInt(), in.readString());
        componentID = in.readString();
        offlineSetupType = in.readInt();
        isComponentHidden = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(zCApp, flags);
        dest.writeString(type.name());
        dest.writeString(componentName);
        dest.writeString(componentLinkName);
        dest.writeInt(sequenceNumber);
        dest.writeString(queryString);
        dest.writeString(componentID);
        dest.writeInt(offlineSetupType);
        dest.writeInt(isComponentHidden ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZCComponent> CREATOR = new Creator<ZCComponent>() {
        @Override
        public ZCComponent createFromParcel(Parcel in) {
            return new ZCComponent(in);
        }

        @Override
        public ZCComponent[] newArray(int size) {
            return new ZCComponent[size];
        }
    };
    private com.zoho.creator.framework.model.components.page.ZCHtmlTag zcHtmlTag;
    private final java.util.List<ZCOpenUrl> openUrlList = new java.util.ArrayList<>();

    /** The page element whose link opened this component, if any. */
    public com.zoho.creator.framework.model.components.page.ZCHtmlTag getZcHtmlTag() {
        return zcHtmlTag;
    }

    public void setZcHtmlTag(com.zoho.creator.framework.model.components.page.ZCHtmlTag zcHtmlTag) {
        this.zcHtmlTag = zcHtmlTag;
    }

    /** The links still to open after this component (an open-URL list opens one at a time). */
    public void addOpenUrlList(java.util.List<ZCOpenUrl> openUrls) {
        openUrlList.addAll(openUrls);
    }

    /** A report of any kind (a list or a map). */
    public boolean isReportComponent() {
        return type == ZCComponentType.REPORT || type == ZCComponentType.MAP;
    }

    /** An HTML or ZML page. */
    public boolean isPageComponent() {
        return type == ZCComponentType.PAGE || type == ZCComponentType.ZML_PAGE;
    }
}
