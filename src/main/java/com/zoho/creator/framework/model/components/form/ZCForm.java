package com.zoho.creator.framework.model.components.form;

import android.location.Location;

import com.zoho.creator.framework.model.ZCApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.BasicNameValuePair;
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    public boolean isGeoLocationEnabled() {
        return geoLocationEnabled;
    }

    public String getTimeZone() {
        return timeZone;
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

    public void setContainerFields(List<ZCField> containerFields) {
        this.containerFields = containerFields;
    }

    public HashMap<String, ZCField> getFieldHashMap() {
        return fieldHashMap;
    }

    public void setFieldHashMap(HashMap<String, ZCField> fieldHashMap) {
        this.fieldHashMap = fieldHashMap;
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

    /** Whether the form loads only where the device is within its geofence (the meta has one). */
    public boolean isGeoFenceEnabled() {
        return geoFence != null;
    }

    public void setCardScannerEnabled(boolean cardScannerEnabled) {
        this.cardScannerEnabled = cardScannerEnabled;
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

    public void setFormHasAudioVideoFields(boolean formHasAudioVideoFields) {
        this.formHasAudioVideoFields = formHasAudioVideoFields;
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

    // Where the form was opened from: a report to add a record to (viewForAdd), to edit a record
    // of (viewForEdit, the record viewForEditRecordID, "-1" for none) or to edit several records
    // of (viewForBulkEdit); or a lookup field whose "add new" form it is (baseLookupField).
    private ZCReport viewForAdd;
    private ZCReport viewForEdit;
    private ZCReport viewForBulkEdit;
    private String viewForEditRecordID = "-1";
    private final List<String> editRecordIds = new ArrayList<>();
    private ZCField baseLookupField;
    private Location geoLocation;
    private int fileUploaderThreadPoolSize = 1;

    public ZCReport getViewForAdd() {
        return viewForAdd;
    }

    public void setViewForAdd(ZCReport viewForAdd) {
        this.viewForAdd = viewForAdd;
    }

    public ZCReport getViewForEdit() {
        return viewForEdit;
    }

    public void setViewForEdit(ZCReport viewForEdit) {
        this.viewForEdit = viewForEdit;
    }

    public ZCReport getViewForBulkEdit() {
        return viewForBulkEdit;
    }

    public void setViewForBulkEdit(ZCReport viewForBulkEdit) {
        this.viewForBulkEdit = viewForBulkEdit;
    }

    public String getViewForEditRecordID() {
        return viewForEditRecordID;
    }

    public void setViewForEditRecordID(String viewForEditRecordID) {
        this.viewForEditRecordID = viewForEditRecordID == null ? "-1" : viewForEditRecordID;
    }

    /** Adds a record that the form edits (one for an edit, each chosen one for a bulk edit). */
    public void addEditRecord(String recordId) {
        if (recordId != null && !editRecordIds.contains(recordId)) {
            editRecordIds.add(recordId);
        }
    }

    /** For a lookup's "add new" form, the lookup field; null for any other form. */
    public ZCField getBaseLookupField() {
        return baseLookupField;
    }

    public void setBaseLookupField(ZCField baseLookupField) {
        this.baseLookupField = baseLookupField;
    }

    /** The device's location taken for the record; null while none is known. */
    public Location getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(Location geoLocation) {
        this.geoLocation = geoLocation;
    }

    /** How many of the form's files are uploaded at once when it is submitted. */
    public int getFileUploaderThreadPoolSize() {
        return fileUploaderThreadPoolSize;
    }

    /**
     * Whether this is the feedback form (the "Feedback" form of the "support" application of
     * "zoho1", as FormAPI.V1.newFileUploadURL knows it): its files and records go without the
     * user's credentials.
     */
    public boolean isFeedbackForm() {
        return "zoho1".equals(getAppOwner()) && "support".equals(getAppLinkName())
                && "Feedback".equals(getComponentLinkName());
    }

    /** The content of the file at path, to upload; null when there is no such file. */
    public static InputStream getFile(String path) {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * The values of the fields that filter the lookup's choices, as request parameters named by
     * those fields; none for a null field.
     */
    public List<BasicNameValuePair> getDependentFieldsValuesAsParams(ZCField lookupField) {
        List<BasicNameValuePair> params = new ArrayList<>();
        if (lookupField == null) {
            return params;
        }
        for (String dependentFieldName : lookupField.getLookupFilterFields()) {
            ZCField dependentField = getZCFieldByLinkName(dependentFieldName);
            if (dependentField == null) {
                continue;
            }
            ZCRecordValue recordValue = ZOHOCreatorFormUtil.getCurrentRecordValue(dependentField);
            if (recordValue != null) {
                ZOHOCreatorFormUtil.addFieldValueAsParam(dependentField, recordValue, params);
            }
        }
        return params;
    }

    /**
     * The form's values as the body of a script call of the V2 API, {"data": {field: value}},
     * each value in the shape the server's record JSON gives it: a choice as {"key", "value"}
     * (the typed text for the "other" choice), several as an array of those, a name's or
     * address's parts by their link names, a phone number with its dial code as
     * {"dial_code", "value"}, a URL as {"url", "title", "link_name"}, a file by the id the upload
     * gave it, and a subform as an array of rows ({"ID"} for a row the server holds). With
     * includeUnsavedSubformRows, a subform's row being added goes last.
     */
    public JSONObject getJsonDataForWorkflowActionV2(boolean includeUnsavedSubformRows) {
        JSONObject data = new JSONObject();
        try {
            for (ZCField field : fields) {
                if (field.getType() == ZCFieldType.SUB_FORM) {
                    JSONArray rows = new JSONArray();
                    for (ZCRecord row : field.getUpdatedAndAddedSubformEntries(includeUnsavedSubformRows)) {
                        JSONObject rowObject = new JSONObject();
                        if (!"0".equals(row.getRecordId())) {
                            rowObject.put("ID", row.getRecordId());
                        }
                        for (ZCRecordValue value : row.getValues()) {
                            putValue(rowObject, value.getField(), value);
                        }
                        rows.put(rowObject);
                    }
                    data.put(field.getFieldName(), rows);
                } else if (field.getRecordValue() != null) {
                    putValue(data, field, field.getRecordValue());
                }
            }
            return new JSONObject().put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putValue(JSONObject target, ZCField field, ZCRecordValue value) throws JSONException {
        ZCFieldType type = field.getType();
        String name = field.getFieldName();
        if (type == ZCFieldType.SECTION || type == ZCFieldType.NOTES || type == ZCFieldType.SUB_FORM) {
            return;
        }
        if (ZCFieldType.isMultiChoiceField(type)) {
            JSONArray choices = new JSONArray();
            for (ZCChoice choice : value.getChoiceValues()) {
                choices.put(choiceObject(choice.getKey(), choice.getValue()));
            }
            target.put(name, choices);
        } else if (ZCFieldType.isSingleChoiceField(type)) {
            ZCChoice choice = value.getChoiceValue();
            if (choice == null) {
                target.put(name, "");
            } else if (ZCRecordValue.allowOtherChoiceKey.equals(choice.getKey())) {
                target.put(name, choiceObject(value.getOtherChoiceValue(), value.getOtherChoiceValue()));
            } else {
                target.put(name, choiceObject(choice.getKey(), choice.getValue()));
            }
        } else if (type == ZCFieldType.NAME) {
            JSONObject parts = new JSONObject();
            putPart(parts, field.getPrefixLabelName(), value.getPrefixValue());
            putPart(parts, field.getFirstNameLabelName(), value.getFirstNameValue());
            putPart(parts, field.getLastNameLabelName(), value.getLastNameValue());
            putPart(parts, field.getSuffixLabelName(), value.getSuffixValue());
            target.put(name, parts);
        } else if (type == ZCFieldType.ADDRESS) {
            JSONObject parts = new JSONObject();
            putPart(parts, field.getAddressLine1LabelName(), value.getAddressLine1Value());
            putPart(parts, field.getAddressLine2LabelName(), value.getAddressLine2Value());
            putPart(parts, field.getDistrictCityLabelName(), value.getDistrictCityValue());
            putPart(parts, field.getStateProvinceLabelName(), value.getStateProvinceValue());
            putPart(parts, field.getPostalCodeLabelName(), value.getPostalCodeValue());
            putPart(parts, field.getCountryLabelName(), value.getCountryValue());
            putPart(parts, field.getLatitudeLabelName(), value.getLatitude());
            putPart(parts, field.getLongitudeLabelName(), value.getLongitude());
            target.put(name, parts);
        } else if (type == ZCFieldType.PHONE_NUMBER && !value.getDialCode().isEmpty()) {
            target.put(name, new JSONObject().put("dial_code", value.getDialCode()).put("value", value.getValue()));
        } else if (type == ZCFieldType.URL) {
            target.put(name, new JSONObject(value.getUrlValueForSubmit()));
        } else if ((type == ZCFieldType.IMAGE || type == ZCFieldType.SIGNATURE || type == ZCFieldType.FILE_UPLOAD
                || type == ZCFieldType.AUDIO || type == ZCFieldType.VIDEO) && !value.getFileValueId().isEmpty()) {
            target.put(name, value.getFileValueId());
        } else {
            target.put(name, value.getValue());
        }
    }

    private static JSONObject choiceObject(String key, String value) throws JSONException {
        return new JSONObject().put("key", key == null ? "" : key).put("value", value == null ? "" : value);
    }

    private static void putPart(JSONObject parts, String labelName, String value) throws JSONException {
        if (labelName != null && !labelName.isEmpty()) {
            parts.put(labelName, value);
        }
    }

    /** Runs the on-user-input script of a field of the subform row being entered (this is the subform's form). */
    public ZCActionResult onUserInputForSubFormField(ZCField field) throws com.zoho.creator.framework.exception.ZCException {
        return com.zoho.creator.framework.utils.ZOHOCreatorFormUtil.runSubFormFieldOnUserInput(this, field, false);
    }

    /** Runs the formulas (and dynamic choice lists) that depend on a field of the subform row being entered. */
    public ZCActionResult onUserInputForSubFormFieldForFormula(ZCField field, boolean isScriptFinished, boolean isFromLookup,
                                                               boolean isRowAdded) throws com.zoho.creator.framework.exception.ZCException {
        return com.zoho.creator.framework.utils.ZOHOCreatorFormUtil.runSubFormFieldOnUserInput(this, field, true);
    }
}
