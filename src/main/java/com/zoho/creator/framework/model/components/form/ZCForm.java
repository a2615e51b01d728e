package com.zoho.creator.framework.model.components.form;

import com.zoho.creator.framework.model.ZCApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;

/**
 * A form of an application, or the form of a subform's rows (then baseSubFormField is the
 * subform field, and the form knows its owner and application by name only). It holds its fields,
 * buttons and rules as its meta gives them, and what the scripts that run on it leave: values on
 * the fields, an error, alerts and info messages, URLs to open, and whether to load it again.
 */
public class ZCForm extends ZCComponent {

    private final String appOwner;
    private final String appLinkName;
    private final boolean inputScanOnLoad;
    private final boolean hasOnLoad;
    private final String successMessage;
    private final String dateFormat;
    private final boolean quickForm;
    private final String nextUrlType;
    private final String nextUrlValue;
    private final boolean geoLocationEnabled;
    private final String timeZone;
    private final boolean locationInfoEnabled;

    public ZCForm(ZCApplication zcApp, String componentName, String componentLinkName, int sequenceNumber) {
        this(zcApp, null, null, componentName, componentLinkName, sequenceNumber, false, false, "", "",
                false, "", "", false, "", false);
    }

    /**
     * A form known by its owner's and application's names (a subform's form): inputScanOnLoad
     * and hasOnLoad tell whether scripts run on load, isQuickForm marks a quick form, nextUrl* is
     * where to go after a submit, geoLocation whether the location is taken with the record and
     * locationInfo whether it is asked for.
     */
    public ZCForm(String appOwner, String appLinkName, String componentName, String componentLinkName,
                  int sequenceNumber, boolean inputScanOnLoad, boolean hasOnLoad, String successMessage,
                  String dateFormat, boolean isQuickForm, String nextUrlType, String nextUrlValue,
                  boolean geoLocation, String timeZone, boolean locationInfo) {
        this(null, appOwner, appLinkName, componentName, componentLinkName, sequenceNumber, inputScanOnLoad,
                hasOnLoad, successMessage, dateFormat, isQuickForm, nextUrlType, nextUrlValue, geoLocation,
                timeZone, locationInfo);
    }

    /** A form of the given application; the arguments after the link names as above. */
    public ZCForm(ZCApplication zcApp, String appOwner, String appLinkName, String componentName,
                  String componentLinkName, int sequenceNumber, boolean inputScanOnLoad, boolean hasOnLoad,
                  String successMessage, String dateFormat, boolean isQuickForm, String nextUrlType,
                  String nextUrlValue, boolean geoLocation, String timeZone, boolean locationInfo) {
        super(zcApp, ZCComponentType.FORM, componentName, componentLinkName, sequenceNumber);
        this.appOwner = appOwner;
        this.appLinkName = appLinkName;
        this.inputScanOnLoad = inputScanOnLoad;
        this.hasOnLoad = hasOnLoad;
        this.successMessage = successMessage;
        this.dateFormat = dateFormat;
        this.quickForm = isQuickForm;
        this.nextUrlType = nextUrlType;
        this.nextUrlValue = nextUrlValue;
        this.geoLocationEnabled = geoLocation;
        this.timeZone = timeZone;
        this.locationInfoEnabled = locationInfo;
    }

    /** The owner's name as given, or else the application's owner. */
    @Override
    public String getAppOwner() {
        return appOwner != null ? appOwner : super.getAppOwner();
    }

    /** The application's link name as given, or else the application's. */
    @Override
    public String getAppLinkName() {
        return appLinkName != null ? appLinkName : super.getAppLinkName();
    }

    public boolean isInputScanOnLoad() {
        return inputScanOnLoad;
    }

    public boolean hasOnLoad() {
        return hasOnLoad;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public boolean isQuickForm() {
        return quickForm;
    }

    public String getNextUrlType() {
        return nextUrlType;
    }

    public String getNextUrlValue() {
        return nextUrlValue;
    }

    public boolean isGeoLocationEnabled() {
        return geoLocationEnabled;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean isLocationInfoEnabled() {
        return locationInfoEnabled;
    }

    // The fields: all of them (a section's fields included), those shown at the top level, and
    // by link name and by component id.
    private final List<ZCField> fields = new ArrayList<>();
    private List<ZCField> containerFields = new ArrayList<>();
    private HashMap<String, ZCField> fieldHashMap = new HashMap<>();
    private HashMap<Long, ZCField> fieldCompIDHashMap = new HashMap<>();
    private List<ZCField> fieldsWithInitialValue = new ArrayList<>();
    private List<ZCField> onLoadInputScanningList = new ArrayList<>();
    private final List<ZCButton> buttons = new ArrayList<>();
    private List<ZCRule> rules = new ArrayList<>();
    private ZCField baseSubFormField;
    private int formType = 1;

    public List<ZCField> getFields() {
        return fields;
    }

    /** Adds the fields; each learns that it belongs to this form. */
    public void addFields(List<ZCField> fieldsToAdd) {
        for (ZCField field : fieldsToAdd) {
            field.setBaseForm(this);
            fields.add(field);
        }
    }

    /** The fields shown at the top level (a section's fields are inside the section). */
    public List<ZCField> getContainerFields() {
        return containerFields;
    }

    public void setContainerFields(List<ZCField> containerFields) {
        this.containerFields = containerFields;
    }

    public HashMap<String, ZCField> getFieldHashMap() {
        return fieldHashMap;
    }

    public void setFieldHashMap(HashMap<String, ZCField> fieldHashMap) {
        this.fieldHashMap = fieldHashMap;
    }

    /** The fields by their component id (a subform's fields too). */
    public HashMap<Long, ZCField> getFieldCompIDHashMap() {
        return fieldCompIDHashMap;
    }

    public void setFieldCompIDHashMap(HashMap<Long, ZCField> fieldCompIDHashMap) {
        this.fieldCompIDHashMap = fieldCompIDHashMap;
    }

    /** The field with the given link name; null when the form has none. */
    public ZCField getZCFieldByLinkName(String linkName) {
        if (linkName == null) {
            return null;
        }
        ZCField field = fieldHashMap.get(linkName);
        if (field != null) {
            return field;
        }
        for (ZCField formField : fields) {
            if (linkName.equals(formField.getFieldName())) {
                return formField;
            }
        }
        return null;
    }

    /** The field with the given link name; null when the form has none. */
    public ZCField getField(String linkName) {
        return getZCFieldByLinkName(linkName);
    }

    /** The fields the meta gave an initial value (a subform's fields among a subform's form's). */
    public List<ZCField> getFieldsWithInitialValue() {
        return fieldsWithInitialValue;
    }

    public void setFieldsWithInitialValue(List<ZCField> fieldsWithInitialValue) {
        this.fieldsWithInitialValue = fieldsWithInitialValue;
    }

    /** The fields whose camera opens when the form loads. */
    public List<ZCField> getOnLoadInputScanningList() {
        return onLoadInputScanningList;
    }

    public void setOnLoadInputScanningList(List<ZCField> onLoadInputScanningList) {
        this.onLoadInputScanningList = onLoadInputScanningList;
    }

    public List<ZCButton> getButtons() {
        return buttons;
    }

    public void addButtons(List<ZCButton> buttonsToAdd) {
        buttons.addAll(buttonsToAdd);
    }

    public List<ZCRule> getRules() {
        return rules;
    }

    public void setRules(List<ZCRule> rules) {
        this.rules = rules;
    }

    /** For a subform's form, the subform field; null for any other form. */
    public ZCField getBaseSubFormField() {
        return baseSubFormField;
    }

    public void setBaseSubFormField(ZCField baseSubFormField) {
        this.baseSubFormField = baseSubFormField;
    }

    /** How the form is opened: 1 to add a record (the default), and the other access types. */
    public int getFormType() {
        return formType;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    // Properties of the form's meta.
    private boolean hasLookupField;
    private boolean hasSubForm;
    private int formLayoutType = 1;
    private ZCGeoFence geoFence;
    private boolean cardScannerEnabled;
    private String nextUrlWindowType = "";
    private boolean is24HourFormat;
    private boolean formHasAudioVideoFields;
    private boolean allowBulkSubmit;

    /** Whether a field of the form (of a section or subform too) is a lookup. */
    public boolean getHasLookupField() {
        return hasLookupField;
    }

    public void setHasLookupField(boolean hasLookupField) {
        this.hasLookupField = hasLookupField;
    }

    public boolean getHasSubForm() {
        return hasSubForm;
    }

    public void setHasSubForm(boolean hasSubForm) {
        this.hasSubForm = hasSubForm;
    }

    public int getFormLayoutType() {
        return formLayoutType;
    }

    public void setFormLayoutType(int formLayoutType) {
        this.formLayoutType = formLayoutType;
    }

    /** The area the form may be submitted from; null for anywhere. */
    public ZCGeoFence getGeoFence() {
        return geoFence;
    }

    public void setGeoFence(ZCGeoFence geoFence) {
        this.geoFence = geoFence;
    }

    public boolean isCardScannerEnabled() {
        return cardScannerEnabled;
    }

    public void setCardScannerEnabled(boolean cardScannerEnabled) {
        this.cardScannerEnabled = cardScannerEnabled;
    }

    /** Where the page after a submit opens. */
    public String getNextUrlWindowType() {
        return nextUrlWindowType;
    }

    public void setNextUrlWindowType(String nextUrlWindowType) {
        this.nextUrlWindowType = nextUrlWindowType;
    }

    public boolean is24HourFormat() {
        return is24HourFormat;
    }

    public void set24HourFormat(boolean is24HourFormat) {
        this.is24HourFormat = is24HourFormat;
    }

    public boolean getFormHasAudioVideoFields() {
        return formHasAudioVideoFields;
    }

    public void setFormHasAudioVideoFields(boolean formHasAudioVideoFields) {
        this.formHasAudioVideoFields = formHasAudioVideoFields;
    }

    /** Whether several records may be submitted at once. */
    public boolean getAllowBulkSubmit() {
        return allowBulkSubmit;
    }

    public void setAllowBulkSubmit(boolean allowBulkSubmit) {
        this.allowBulkSubmit = allowBulkSubmit;
    }

    // What the form's scripts leave.
    private String errorMessage = "";
    private final List<String> alertMessages = new ArrayList<>();
    private List<String> infos = new ArrayList<>();
    private String openUrl = "";
    private String openUrlWindowType = "";
    private String openUrlIframeName;
    private final List<ZCOpenUrl> openUrls = new ArrayList<>();
    private boolean reLoadForm;

    /** The errors of the last script, joined by ", " ("" for none). */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** The alerts the scripts asked for, in order, until they are shown and cleared. */
    public List<String> getAlertMessages() {
        return alertMessages;
    }

    /** The info messages of the last script. */
    public List<String> getInfos() {
        return infos;
    }

    public void setInfos(List<String> infos) {
        this.infos = infos;
    }

    /** The URL the last script task asked to open ("" for none), its window and iframe name. */
    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getOpenUrlWindowType() {
        return openUrlWindowType;
    }

    public void setOpenUrlWindowType(String openUrlWindowType) {
        this.openUrlWindowType = openUrlWindowType;
    }

    public String getOpenUrlIframeName() {
        return openUrlIframeName;
    }

    public void setOpenUrlIframeName(String openUrlIframeName) {
        this.openUrlIframeName = openUrlIframeName;
    }

    /** Every URL the scripts asked to open, in order. */
    public List<ZCOpenUrl> getOpenUrls() {
        return openUrls;
    }

    public void addOpenUrl(ZCOpenUrl zcOpenUrl) {
        openUrls.add(zcOpenUrl);
    }

    /** Whether a script asked to load the form again. */
    public boolean getReLoadForm() {
        return reLoadForm;
    }

    public void setReLoadForm(boolean reLoadForm) {
        this.reLoadForm = reLoadForm;
    }
}
