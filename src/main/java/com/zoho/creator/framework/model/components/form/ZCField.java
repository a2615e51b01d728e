package com.zoho.creator.framework.model.components.form;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A field of a form, or a column of a report (then baseView is the report it is shown in).
 */
public class ZCField {

    private final String fieldName;
    private final ZCFieldType type;
    private final String displayName;
    private ZCReport baseView;
    private ZCRecordValue recordValue;
    private String externalFieldType = "";
    private String moduleType = "";
    private List<String> lookupFilterFields = new ArrayList<>();

    public ZCField(String fieldName, ZCFieldType type, String displayName) {
        this.fieldName = fieldName;
        this.type = type;
        this.displayName = displayName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public ZCFieldType getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ZCReport getBaseView() {
        return baseView;
    }

    public void setBaseView(ZCReport baseView) {
        this.baseView = baseView;
    }

    public ZCRecordValue getRecordValue() {
        return recordValue;
    }

    public void setRecordValue(ZCRecordValue recordValue) {
        this.recordValue = recordValue;
    }

    /** For an integration field, the service it looks up ("" for none). */
    public String getExternalFieldType() {
        return externalFieldType;
    }

    public void setExternalFieldType(String externalFieldType) {
        this.externalFieldType = externalFieldType;
    }

    /** For an integration field, the module of the service ("Users", ...). */
    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    /** The fields whose values filter this lookup's choices. */
    public List<String> getLookupFilterFields() {
        return lookupFilterFields;
    }

    public void setLookupFilterFields(List<String> lookupFilterFields) {
        this.lookupFilterFields = lookupFilterFields;
    }

    // Parts of a name or address field: whether each part is shown, its display name, and its
    // link name (the key of the part in the field's value). Each link name set adds a sub-field.
    private final List<ZCSubField> zcSubFieldsList = new ArrayList<>();
    private List<ZCChoice> prefixValues = new ArrayList<>();
    private boolean captureGeoCoordinates;
    private boolean prefix;
    private boolean suffix;
    private boolean firstName;
    private boolean lastName;
    private boolean addressLine1;
    private boolean addressLine2;
    private boolean districtCity;
    private boolean stateProvince;
    private boolean postalCode;
    private boolean country;
    private String prefixDisplayName = "";
    private String prefixLabelName = "";
    private String suffixDisplayName = "";
    private String suffixLabelName = "";
    private String firstNameDisplayName = "";
    private String firstNameLabelName = "";
    private String lastNameDisplayName = "";
    private String lastNameLabelName = "";
    private String addressLine1DisplayName = "";
    private String addressLine1LabelName = "";
    private String addressLine2DisplayName = "";
    private String addressLine2LabelName = "";
    private String districtCityDisplayName = "";
    private String districtCityLabelName = "";
    private String stateProvinceDisplayName = "";
    private String stateProvinceLabelName = "";
    private String postalCodeDisplayName = "";
    private String postalCodeLabelName = "";
    private String countryDisplayName = "";
    private String countryLabelName = "";
    private String latitudeDisplayName = "";
    private String latitudeLabelName = "";
    private String longitudeDisplayName = "";
    private String longitudeLabelName = "";

    /** The parts of a name or address field, one per link name, in the order they were set. */
    public List<ZCSubField> getZcSubFieldsList() {
        return zcSubFieldsList;
    }

    private void addSubField(String linkName) {
        if (linkName == null || linkName.isEmpty()) {
            return;
        }
        for (ZCSubField subField : zcSubFieldsList) {
            if (linkName.equals(subField.getSubFieldLinkName())) {
                return;
            }
        }
        zcSubFieldsList.add(new ZCSubField(linkName));
    }

    public void setPrefixValues(List<ZCChoice> prefixValues) {
        this.prefixValues = prefixValues;
    }

    /** For an address field, whether its coordinates are taken (from the address if not given). */
    public boolean isCaptureGeoCoordinates() {
        return captureGeoCoordinates;
    }

    public void setCaptureGeoCoordinates(boolean captureGeoCoordinates) {
        this.captureGeoCoordinates = captureGeoCoordinates;
    }

    public boolean isPrefix() {
        return prefix;
    }

    public void setPrefix(boolean prefix) {
        this.prefix = prefix;
    }

    public boolean isSuffix() {
        return suffix;
    }

    public void setSuffix(boolean suffix) {
        this.suffix = suffix;
    }

    public boolean isFirstName() {
        return firstName;
    }

    public void setFirstName(boolean firstName) {
        this.firstName = firstName;
    }

    public boolean isLastName() {
        return lastName;
    }

    public void setLastName(boolean lastName) {
        this.lastName = lastName;
    }

    public boolean isAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(boolean addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public boolean isAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(boolean addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public boolean isDistrictCity() {
        return districtCity;
    }

    public void setDistrictCity(boolean districtCity) {
        this.districtCity = districtCity;
    }

    public boolean isStateProvince() {
        return stateProvince;
    }

    public void setStateProvince(boolean stateProvince) {
        this.stateProvince = stateProvince;
    }

    public boolean isPostalCode() {
        return postalCode;
    }

    public void setPostalCode(boolean postalCode) {
        this.postalCode = postalCode;
    }

    public boolean isCountry() {
        return country;
    }

    public void setCountry(boolean country) {
        this.country = country;
    }

    public void setPrefixDisplayName(String prefixDisplayName) {
        this.prefixDisplayName = prefixDisplayName;
    }

    public String getPrefixLabelName() {
        return prefixLabelName;
    }

    public void setPrefixLabelName(String prefixLabelName) {
        this.prefixLabelName = prefixLabelName;
        addSubField(prefixLabelName);
    }

    public void setSuffixDisplayName(String suffixDisplayName) {
        this.suffixDisplayName = suffixDisplayName;
    }

    public String getSuffixLabelName() {
        return suffixLabelName;
    }

    public void setSuffixLabelName(String suffixLabelName) {
        this.suffixLabelName = suffixLabelName;
        addSubField(suffixLabelName);
    }

    public void setFirstNameDisplayName(String firstNameDisplayName) {
        this.firstNameDisplayName = firstNameDisplayName;
    }

    public String getFirstNameLabelName() {
        return firstNameLabelName;
    }

    public void setFirstNameLabelName(String firstNameLabelName) {
        this.firstNameLabelName = firstNameLabelName;
        addSubField(firstNameLabelName);
    }

    public void setLastNameDisplayName(String lastNameDisplayName) {
        this.lastNameDisplayName = lastNameDisplayName;
    }

    public String getLastNameLabelName() {
        return lastNameLabelName;
    }

    public void setLastNameLabelName(String lastNameLabelName) {
        this.lastNameLabelName = lastNameLabelName;
        addSubField(lastNameLabelName);
    }

    public String getAddressLine1DisplayName() {
        return addressLine1DisplayName;
    }

    public void setAddressLine1DisplayName(String addressLine1DisplayName) {
        this.addressLine1DisplayName = addressLine1DisplayName;
    }

    public String getAddressLine1LabelName() {
        return addressLine1LabelName;
    }

    public void setAddressLine1LabelName(String addressLine1LabelName) {
        this.addressLine1LabelName = addressLine1LabelName;
        addSubField(addressLine1LabelName);
    }

    public String getAddressLine2DisplayName() {
        return addressLine2DisplayName;
    }

    public void setAddressLine2DisplayName(String addressLine2DisplayName) {
        this.addressLine2DisplayName = addressLine2DisplayName;
    }

    public String getAddressLine2LabelName() {
        return addressLine2LabelName;
    }

    public void setAddressLine2LabelName(String addressLine2LabelName) {
        this.addressLine2LabelName = addressLine2LabelName;
        addSubField(addressLine2LabelName);
    }

    public String getDistrictCityDisplayName() {
        return districtCityDisplayName;
    }

    public void setDistrictCityDisplayName(String districtCityDisplayName) {
        this.districtCityDisplayName = districtCityDisplayName;
    }

    public String getDistrictCityLabelName() {
        return districtCityLabelName;
    }

    public void setDistrictCityLabelName(String districtCityLabelName) {
        this.districtCityLabelName = districtCityLabelName;
        addSubField(districtCityLabelName);
    }

    public String getStateProvinceDisplayName() {
        return stateProvinceDisplayName;
    }

    public void setStateProvinceDisplayName(String stateProvinceDisplayName) {
        this.stateProvinceDisplayName = stateProvinceDisplayName;
    }

    public String getStateProvinceLabelName() {
        return stateProvinceLabelName;
    }

    public void setStateProvinceLabelName(String stateProvinceLabelName) {
        this.stateProvinceLabelName = stateProvinceLabelName;
        addSubField(stateProvinceLabelName);
    }

    public String getPostalCodeDisplayName() {
        return postalCodeDisplayName;
    }

    public void setPostalCodeDisplayName(String postalCodeDisplayName) {
        this.postalCodeDisplayName = postalCodeDisplayName;
    }

    public String getPostalCodeLabelName() {
        return postalCodeLabelName;
    }

    public void setPostalCodeLabelName(String postalCodeLabelName) {
        this.postalCodeLabelName = postalCodeLabelName;
        addSubField(postalCodeLabelName);
    }

    public String getCountryDisplayName() {
        return countryDisplayName;
    }

    public void setCountryDisplayName(String countryDisplayName) {
        this.countryDisplayName = countryDisplayName;
    }

    public String getCountryLabelName() {
        return countryLabelName;
    }

    public void setCountryLabelName(String countryLabelName) {
        this.countryLabelName = countryLabelName;
        addSubField(countryLabelName);
    }

    public void setLatitudeDisplayName(String latitudeDisplayName) {
        this.latitudeDisplayName = latitudeDisplayName;
    }

    public String getLatitudeLabelName() {
        return latitudeLabelName;
    }

    public void setLatitudeLabelName(String latitudeLabelName) {
        this.latitudeLabelName = latitudeLabelName;
        addSubField(latitudeLabelName);
    }

    public void setLongitudeDisplayName(String longitudeDisplayName) {
        this.longitudeDisplayName = longitudeDisplayName;
    }

    public String getLongitudeLabelName() {
        return longitudeLabelName;
    }

    public void setLongitudeLabelName(String longitudeLabelName) {
        this.longitudeLabelName = longitudeLabelName;
        addSubField(longitudeLabelName);
    }

    /**
     * Whether the form's scripts must run again after a change of this field. A public field:
     * Kotlin callers write it as uIDelugeExecutionRequired; isUIDelugeExecutionRequired reads it.
     */
    public boolean uIDelugeExecutionRequired;

    // Properties read from the field's JSON.
    private boolean readOnlyField;
    private int maxChar = 255;
    private int maxDecimalCharLength;
    private int dimension = 1;
    private long formComponentId;
    private boolean required;
    private boolean annotate;
    private boolean unique;
    private boolean urlTitleReq;
    private boolean urlLinkNameReq;
    private String currencyType = "USD";
    private int numberFormat;
    private boolean hasZiaField;
    private String lookupCriteriaString = "";
    private Map<String, Integer> lookupCriteriaFieldTypes = new HashMap<>();
    private boolean hasOnUserInput;
    private boolean hasOnUserInputForFormula;
    private boolean hasDynamicPickList;
    private int duration;
    private int descriptiontype;
    private String descriptionMessage = "";
    private boolean onAddRowExists;
    private boolean onDeleteRowExists;
    private int defaultRows;
    private boolean captureGeoCoordinatesKeyAvailable;
    private boolean adjustLocation;
    private String defaultCountry = "";
    private List<String> allowedCountries = new ArrayList<>();
    private int[] allowedDays = new int[7];
    private Map<String, String> allowedHours = new HashMap<>();
    private String timeFormat = "HH:mm:ss";
    private int timeInterval = 1;
    private boolean subformField;
    private boolean lookup;
    private boolean disabled;
    private boolean hidden;
    private boolean rebuildRequired;
    private boolean autoSaveEnabled;
    private boolean showInSeparateScreen;
    private boolean subformHasAudioVideoField;
    private boolean newEntriesAllowed;
    private int maximumRows;
    private List<ZCChoice> tempChoices = new ArrayList<>();
    private int imageType = 3;
    private long lastMetaModifiedTime;
    private int selectchoices;
    private int annotationType;
    private boolean isadminonly;
    private boolean sharedUser;

    /** Whether the field is read only (it is then also disabled). */
    public boolean isReadOnlyField() {
        return readOnlyField;
    }

    public void setReadOnlyField(boolean readOnlyField) {
        this.readOnlyField = readOnlyField;
    }

    /** The most characters the field takes. */
    public int getMaxChar() {
        return maxChar;
    }

    public void setMaxChar(int maxChar) {
        this.maxChar = maxChar;
    }

    /** The most digits after the decimal point. */
    public int getMaxDecimalCharLength() {
        return maxDecimalCharLength;
    }

    public void setMaxDecimalCharLength(int maxDecimalCharLength) {
        this.maxDecimalCharLength = maxDecimalCharLength;
    }

    /** The image dimension of an image field. */
    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    /** The id of the field as a component of its form. */
    public long getFormComponentId() {
        return formComponentId;
    }

    public void setFormComponentId(long formComponentId) {
        this.formComponentId = formComponentId;
    }

    public boolean getRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /** Whether an image may be annotated. */
    public boolean getAnnotate() {
        return annotate;
    }

    public boolean isAnnotate() {
        return annotate;
    }

    public void setAnnotate(boolean annotate) {
        this.annotate = annotate;
    }

    /** Whether no two records may share the value. */
    public boolean getUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /** Whether a URL field asks for a title. */
    public boolean getUrlTitleReq() {
        return urlTitleReq;
    }

    public void setUrlTitleReq(boolean urlTitleReq) {
        this.urlTitleReq = urlTitleReq;
    }

    /** Whether a URL field asks for a link name. */
    public boolean getUrlLinkNameReq() {
        return urlLinkNameReq;
    }

    public void setUrlLinkNameReq(boolean urlLinkNameReq) {
        this.urlLinkNameReq = urlLinkNameReq;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    /** The number format (thousand and decimal separators) of a number field. */
    public int getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(int numberFormat) {
        this.numberFormat = numberFormat;
    }

    /** Whether other fields take their values from this one by AI. */
    public boolean isHasZiaField() {
        return hasZiaField;
    }

    public void setHasZiaField(boolean hasZiaField) {
        this.hasZiaField = hasZiaField;
    }

    /** The criteria that filter the choices of a lookup. */
    public String getLookupCriteriaString() {
        return lookupCriteriaString;
    }

    public void setLookupCriteriaString(String lookupCriteriaString) {
        this.lookupCriteriaString = lookupCriteriaString;
    }

    /** The types of the fields that the lookup criteria name, by field name. */
    public Map<String, Integer> getLookupCriteriaFieldTypes() {
        return lookupCriteriaFieldTypes;
    }

    public void setLookupCriteriaFieldTypes(Map<String, Integer> lookupCriteriaFieldTypes) {
        this.lookupCriteriaFieldTypes = lookupCriteriaFieldTypes;
    }

    /** Whether a script runs when the user changes the value. */
    public boolean isHasOnUserInput() {
        return hasOnUserInput;
    }

    public void setHasOnUserInput(boolean hasOnUserInput) {
        this.hasOnUserInput = hasOnUserInput;
    }

    /** Whether formula fields depend on the value. */
    public boolean isHasOnUserInputForFormula() {
        return hasOnUserInputForFormula;
    }

    public void setHasOnUserInputForFormula(boolean hasOnUserInputForFormula) {
        this.hasOnUserInputForFormula = hasOnUserInputForFormula;
    }

    /** Whether scripts fill the choices. */
    public boolean isHasDynamicPickList() {
        return hasDynamicPickList;
    }

    public void setHasDynamicPickList(boolean hasDynamicPickList) {
        this.hasDynamicPickList = hasDynamicPickList;
    }

    /** The most seconds of an audio or video field. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** How the description is shown. */
    public int getDescriptiontype() {
        return descriptiontype;
    }

    public void setDescriptiontype(int descriptiontype) {
        this.descriptiontype = descriptiontype;
    }

    public String getDescriptionMessage() {
        return descriptionMessage;
    }

    public void setDescriptionMessage(String descriptionMessage) {
        this.descriptionMessage = descriptionMessage;
    }

    /** Whether a script runs when a subform row is added. */
    public boolean isOnAddRowExists() {
        return onAddRowExists;
    }

    public void setOnAddRowExists(boolean onAddRowExists) {
        this.onAddRowExists = onAddRowExists;
    }

    /** Whether a script runs when a subform row is deleted. */
    public boolean isOnDeleteRowExists() {
        return onDeleteRowExists;
    }

    public void setOnDeleteRowExists(boolean onDeleteRowExists) {
        this.onDeleteRowExists = onDeleteRowExists;
    }

    /** The rows a subform shows at the start. */
    public int getDefaultRows() {
        return defaultRows;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
    }

    /** Whether the field's JSON said whether to capture coordinates. */
    public boolean isCaptureGeoCoordinatesKeyAvailable() {
        return captureGeoCoordinatesKeyAvailable;
    }

    public void setCaptureGeoCoordinatesKeyAvailable(boolean captureGeoCoordinatesKeyAvailable) {
        this.captureGeoCoordinatesKeyAvailable = captureGeoCoordinatesKeyAvailable;
    }

    /** Whether the user may move the captured location. */
    public boolean isAdjustLocation() {
        return adjustLocation;
    }

    public void setAdjustLocation(boolean adjustLocation) {
        this.adjustLocation = adjustLocation;
    }

    public String getDefaultCountry() {
        return defaultCountry;
    }

    public void setDefaultCountry(String defaultCountry) {
        this.defaultCountry = defaultCountry;
    }

    public List<String> getAllowedCountries() {
        return allowedCountries;
    }

    public void setAllowedCountries(List<String> allowedCountries) {
        this.allowedCountries = allowedCountries;
    }

    /** Per weekday (Sunday first), whether a date may fall on it. */
    public int[] getAllowedDays() {
        return allowedDays;
    }

    public void setAllowedDays(int[] allowedDays) {
        this.allowedDays = allowedDays;
    }

    /** The hours a time may fall in. */
    public Map<String, String> getAllowedHours() {
        return allowedHours;
    }

    public void setAllowedHours(Map<String, String> allowedHours) {
        this.allowedHours = allowedHours;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    /** The minutes between the times offered. */
    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    /** Whether the field is a column of a subform. */
    public boolean isSubformField() {
        return subformField;
    }

    public void setSubformField(boolean subformField) {
        this.subformField = subformField;
    }

    /** Whether the choices come from another form (lookup or integration). */
    public boolean isLookup() {
        return lookup;
    }

    public void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean getHidden() {
        return hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Whether the field must be drawn again after a script changed it. */
    public boolean getRebuildRequired() {
        return rebuildRequired;
    }

    public void setRebuildRequired(boolean rebuildRequired) {
        this.rebuildRequired = rebuildRequired;
    }

    /** Whether subform rows are saved as they are edited (scripts run on them). */
    public boolean getAutoSaveEnabled() {
        return autoSaveEnabled;
    }

    public void setAutoSaveEnabled(boolean autoSaveEnabled) {
        this.autoSaveEnabled = autoSaveEnabled;
    }

    public boolean getShowInSeparateScreen() {
        return showInSeparateScreen;
    }

    public void setShowInSeparateScreen(boolean showInSeparateScreen) {
        this.showInSeparateScreen = showInSeparateScreen;
    }

    public boolean getSubformHasAudioVideoField() {
        return subformHasAudioVideoField;
    }

    public void setSubformHasAudioVideoField(boolean subformHasAudioVideoField) {
        this.subformHasAudioVideoField = subformHasAudioVideoField;
    }

    /** Whether a lookup lets the user add a record to the looked-up form. */
    public boolean getNewEntriesAllowed() {
        return newEntriesAllowed;
    }

    public void setNewEntriesAllowed(boolean newEntriesAllowed) {
        this.newEntriesAllowed = newEntriesAllowed;
    }

    public void setMaximumRows(int maximumRows) {
        this.maximumRows = maximumRows;
    }

    /** The choices given with the field's JSON. */
    public List<ZCChoice> getTempChoices() {
        return tempChoices;
    }

    public void setTempChoices(List<ZCChoice> tempChoices) {
        this.tempChoices = tempChoices;
    }

    /** The image sources of an image field. */
    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public long getLastMetaModifiedTime() {
        return lastMetaModifiedTime;
    }

    public void setLastMetaModifiedTime(long lastMetaModifiedTime) {
        this.lastMetaModifiedTime = lastMetaModifiedTime;
    }

    public void setSelectchoices(int selectchoices) {
        this.selectchoices = selectchoices;
    }

    public int getAnnotationType() {
        return annotationType;
    }

    public void setAnnotationType(int annotationType) {
        this.annotationType = annotationType;
    }

    public void setIsadminonly(boolean isadminonly) {
        this.isadminonly = isadminonly;
    }

    public void setSharedUser(boolean sharedUser) {
        this.sharedUser = sharedUser;
    }

    private boolean hasInitialValue;
    private boolean filterApplied;

    /** Whether the field's JSON gave it an initial value. */
    public boolean hasInitialValue() {
        return hasInitialValue;
    }

    public void setHasInitialValue(boolean hasInitialValue) {
        this.hasInitialValue = hasInitialValue;
    }

    /** Whether a filter is applied to the choices. */
    public boolean hasFilterApplied() {
        return filterApplied;
    }

    public void setFilterApplied(boolean filterApplied) {
        this.filterApplied = filterApplied;
    }

    // AI fields: the base type of an AI field's value, the names of the fields it is worked out
    // from, and, on those fields, the AI fields to work out again when they change.
    private ZCFieldType ziaBaseFieldType;
    private List<String> ziaDependantFieldsName = new ArrayList<>();
    private final List<ZCField> ziaFields = new ArrayList<>();

    public ZCFieldType getZiaBaseFieldType() {
        return ziaBaseFieldType;
    }

    public void setZiaBaseFieldType(ZCFieldType ziaBaseFieldType) {
        this.ziaBaseFieldType = ziaBaseFieldType;
    }

    /** For an AI field, the names of the fields its value is worked out from. */
    public List<String> getZiaDependantFieldsName() {
        return ziaDependantFieldsName;
    }

    public void setZiaDependantFieldsName(List<String> ziaDependantFieldsName) {
        this.ziaDependantFieldsName = ziaDependantFieldsName;
    }

    /** Records that the AI field's value is worked out from this field (once). */
    public void addZiaField(ZCField ziaField) {
        if (!ziaFields.contains(ziaField)) {
            ziaFields.add(ziaField);
        }
    }

    private boolean showSeconds;
    private List<CombinedFieldForIntegration> combinedFieldsForIntegration = new ArrayList<>();
    private final List<ZCField> dynamicLookupFields = new ArrayList<>();
    private ZCUserInput zcUserInput;
    private boolean sectionEnabled;
    private List<String> sectionFields = new ArrayList<>();
    private List<ZCField> sectionFieldsObject = new ArrayList<>();
    private ZCComponent refFormComponent;
    private ZCForm baseForm;
    private ZCRule fieldRule;
    private boolean conditionField;
    private ZCRecordValue previousRecordValue;
    private boolean choiceListContainsAccentChar;

    public void setShowSeconds(boolean showSeconds) {
        this.showSeconds = showSeconds;
    }

    /** For an integration field, the service's fields its choices show. */
    public List<CombinedFieldForIntegration> getCombinedFieldsForIntegration() {
        return combinedFieldsForIntegration;
    }

    public void setCombinedFieldsForIntegration(List<CombinedFieldForIntegration> combinedFieldsForIntegration) {
        this.combinedFieldsForIntegration = combinedFieldsForIntegration;
    }

    /** The lookups whose choices this field's value filters; they load again when it changes. */
    public List<ZCField> getDynamicLookupFields() {
        return dynamicLookupFields;
    }

    /** How the field takes its value from the camera; null when it does not. */
    /** Whether a video (or picture) may come from the gallery: the field's camera properties say "show_gallery". */
    public boolean isAllowFromGallery() {
        return zcUserInput != null && zcUserInput.isImageFromGalleryAllowed();
    }

    public ZCUserInput getZcUserInput() {
        return zcUserInput;
    }

    public void setZcUserInput(ZCUserInput zcUserInput) {
        this.zcUserInput = zcUserInput;
    }

    public void setSectionEnabled(boolean sectionEnabled) {
        this.sectionEnabled = sectionEnabled;
    }

    /** The names of a section's fields. */
    public List<String> getSectionFields() {
        return sectionFields;
    }

    public void setSectionFields(List<String> sectionFields) {
        this.sectionFields = sectionFields;
    }

    /** A section's fields. */
    public List<ZCField> getSectionFieldsObject() {
        return sectionFieldsObject;
    }

    public void setSectionFieldsObject(List<ZCField> sectionFieldsObject) {
        this.sectionFieldsObject = sectionFieldsObject;
    }

    /** For a lookup or subform, the form it takes its records from. */
    public ZCComponent getRefFormComponent() {
        return refFormComponent;
    }

    public void setRefFormComponent(ZCComponent refFormComponent) {
        this.refFormComponent = refFormComponent;
    }

    /** The form the field belongs to (a subform's own form for a subform's field). */
    public ZCForm getBaseForm() {
        return baseForm;
    }

    public void setBaseForm(ZCForm baseForm) {
        this.baseForm = baseForm;
    }

    /** The rule that the form's rules keep for this field; null when no rule names it. */
    public ZCRule getFieldRule() {
        return fieldRule;
    }

    public void setFieldRule(ZCRule fieldRule) {
        this.fieldRule = fieldRule;
    }

    /** Whether a condition of the form's rules reads this field. */
    public boolean getConditionField() {
        return conditionField;
    }

    public void setConditionField(boolean conditionField) {
        this.conditionField = conditionField;
    }

    /** The value the record had when the form was loaded (for an edit, the stored value). */
    public ZCRecordValue getPreviousRecordValue() {
        return previousRecordValue;
    }

    public void setPreviousRecordValue(ZCRecordValue previousRecordValue) {
        this.previousRecordValue = previousRecordValue;
    }

    /** Whether a choice's text has accents, so that a search must ignore them. */
    public boolean getChoiceListContainsAccentChar() {
        return choiceListContainsAccentChar;
    }

    public void setChoiceListContainsAccentChar(boolean choiceListContainsAccentChar) {
        this.choiceListContainsAccentChar = choiceListContainsAccentChar;
    }

    public boolean isSubformHasAudioVideoField() {
        return subformHasAudioVideoField;
    }

    // A subform's rows. The default entry is the row a new row starts from (scripts that run on
    // adding a row set its values); subFormEntryPosition is the row (from 1) being worked on.
    private ZCForm subForm;
    private ZCRecord defaultSubFormEntry;
    private final List<ZCRecord> subFormEntries = new ArrayList<>();
    private int subFormEntryPosition;
    private boolean newSubformRowsInserted;

    /** For a subform field, the subform's own form; its baseSubFormField is this field. */
    public ZCForm getSubForm() {
        return subForm;
    }

    public void setSubForm(ZCForm subForm) {
        this.subForm = subForm;
        if (subForm != null) {
            subForm.setBaseSubFormField(this);
        }
    }

    public ZCRecord getDefaultSubFormEntry() {
        return defaultSubFormEntry;
    }

    public void setDefaultSubFormEntry(ZCRecord defaultSubFormEntry) {
        this.defaultSubFormEntry = defaultSubFormEntry;
    }

    /** The subform's rows (from the first). */
    public List<ZCRecord> getSubFormEntries() {
        return subFormEntries;
    }

    public int getSubFormEntriesSize() {
        return subFormEntries.size();
    }

    /** The row at index (from 0); null when there is none. */
    public ZCRecord getSubFormEntry(int index) {
        if (index < 0 || index >= subFormEntries.size()) {
            return null;
        }
        return subFormEntries.get(index);
    }

    /** Adds a row at the end; its values learn their row number. */
    public void addSubFormEntry(ZCRecord entry) {
        subFormEntries.add(entry);
        int position = subFormEntries.size();
        for (ZCRecordValue value : entry.getValues()) {
            value.setSubFormRecordEntryPosition(position);
        }
    }

    /** Adds a new row that starts from the default entry. */
    public void addRowToSubform() {
        addSubFormEntry(getNewSubFormEntry(true));
    }

    /**
     * A new row, not added yet: with fromDefaultEntry, a copy of the default entry's values;
     * otherwise (or with no default entry) a copy of the initial values of the subform's fields.
     */
    public ZCRecord getNewSubFormEntry(boolean fromDefaultEntry) {
        List<ZCRecordValue> values = new ArrayList<>();
        if (fromDefaultEntry && defaultSubFormEntry != null) {
            for (ZCRecordValue value : defaultSubFormEntry.getValues()) {
                values.add(value.getNewRecordValue());
            }
        } else if (subForm != null) {
            for (ZCField subFormField : subForm.getFields()) {
                if (subFormField.getRecordValue() != null) {
                    values.add(subFormField.getRecordValue().getNewRecordValue());
                }
            }
        }
        return new ZCRecord(values);
    }

    /**
     * The rows as the form holds them, in order; with includeUnsavedEntries, the row being added
     * (the default entry, not added yet) comes last.
     */
    public List<ZCRecord> getUpdatedAndAddedSubformEntries(boolean includeUnsavedEntries) {
        List<ZCRecord> entries = new ArrayList<>(subFormEntries);
        if (includeUnsavedEntries && defaultSubFormEntry != null) {
            entries.add(defaultSubFormEntry);
        }
        return entries;
    }

    public void removeAllSubFormEntries() {
        subFormEntries.clear();
    }

    /** The row (from 1) being worked on. */
    public int getSubFormEntryPosition() {
        return subFormEntryPosition;
    }

    public void setSubFormEntryPosition(int subFormEntryPosition) {
        this.subFormEntryPosition = subFormEntryPosition;
    }

    public void setNewSubformRowsInserted(boolean newSubformRowsInserted) {
        this.newSubformRowsInserted = newSubformRowsInserted;
    }

    /**
     * The rows the user added and the server does not hold yet (record id "0"), in order; rows
     * loaded with the record are left out.
     */
    public List<ZCRecord> getAddedSubFormEntries() {
        List<ZCRecord> added = new ArrayList<>();
        for (ZCRecord entry : subFormEntries) {
            if ("0".equals(entry.getRecordId())) {
                added.add(entry);
            }
        }
        return added;
    }

    /**
     * Whether a hidden section is stored as hidden with an entry made offline: only when hiding
     * it hides something, that is when one of its fields is not hidden by itself (a section whose
     * fields are all hidden shows nothing either way).
     */
    public static boolean isSectionHiddenCheckForOffline(ZCField sectionField) {
        for (ZCField field : sectionField.getSectionFieldsObject()) {
            if (!field.getHidden()) {
                return true;
            }
        }
        return false;
    }

    // For a lookup whose "add new" form is open, that form; its baseLookupField is this field.
    private ZCForm lookupForm;

    public ZCForm getLookupForm() {
        return lookupForm;
    }

    public void setLookupForm(ZCForm lookupForm) {
        this.lookupForm = lookupForm;
        if (lookupForm != null) {
            lookupForm.setBaseLookupField(this);
        }
    }

    // ---- Form screen: flags read as isX, rules and scripts of the field ----

    private boolean mapEnabled;
    private boolean uiDelugeExecutionRequired;

    public boolean isRequired() {
        return getRequired();
    }

    public boolean isRebuildRequired() {
        return getRebuildRequired();
    }

    public boolean isNewEntriesAllowed() {
        return getNewEntriesAllowed();
    }

    public boolean isChoiceListContainsAccentChar() {
        return getChoiceListContainsAccentChar();
    }

    public boolean isAutoSaveEnabled() {
        return getAutoSaveEnabled();
    }

    /** An address field that shows its place on a map. */
    public boolean isMapEnabled() {
        return mapEnabled;
    }

    /** The field's change must rebuild the form's UI (its scripts changed other fields). */
    public boolean isUIDelugeExecutionRequired() {
        return uIDelugeExecutionRequired;
    }

    public void setUIDelugeExecutionRequired(boolean uiDelugeExecutionRequired) {
        this.uIDelugeExecutionRequired = uiDelugeExecutionRequired;
    }

    /** A field whose value the conditions of the form's rules read. */
    public boolean isConditionField() {
        return getConditionField();
    }

    /** The form's rules have tasks that change fields or buttons when this field changes. */
    public boolean isFieldActionsExists() {
        return fieldRule != null && (!fieldRule.getTaskFields().isEmpty() || !fieldRule.getTaskButtons().isEmpty());
    }

    /** Runs the rules of the field's form on the values it now holds. */
    public void executeFieldActions() {
        if (getBaseForm() != null) {
            com.zoho.creator.framework.utils.ZOHOCreatorFormUtil.checkAndExecuteRules(getBaseForm());
        }
    }

    /**
     * The thousands separator of a number format: 1 "1,234.56", 2 "1.234,56", 3 "1 234,56",
     * 4 "1'234.56"; 0 (and any other) has none.
     */
    public static String getThousandSeparatorForFormat(int numberFormat) {
        switch (numberFormat) {
            case 1:
                return ",";
            case 2:
                return ".";
            case 3:
                return " ";
            case 4:
                return "'";
            default:
                return "";
        }
    }

    /** Works out, with the server, the AI fields that depend on this field (its on-user-input formula answer). */
    public void ziaFieldCalculate() throws com.zoho.creator.framework.exception.ZCException {
        runOnUserInput(true);
    }

    /** Runs the field's on-user-input script on the server and applies its answer to the form. */
    public com.zoho.creator.framework.model.components.form.ZCActionResult onUserInput(Object subFormRecord, boolean isScriptFinished) throws com.zoho.creator.framework.exception.ZCException {
        return runOnUserInput(false);
    }

    /** Runs the formulas (and dynamic choice lists) that depend on the field, on the server. */
    public com.zoho.creator.framework.model.components.form.ZCActionResult onUserInputForFormula(Object subFormRecord, boolean isScriptFinished, boolean isFromLookup) throws com.zoho.creator.framework.exception.ZCException {
        return runOnUserInput(true);
    }

    private com.zoho.creator.framework.model.components.form.ZCActionResult runOnUserInput(boolean isFormula) throws com.zoho.creator.framework.exception.ZCException {
        return com.zoho.creator.framework.utils.ZOHOCreatorFormUtil.runFieldOnUserInput(this, isFormula);
    }

    /** An image field (its values are pictures shown in place). */
    public boolean isImageField() {
        return type == ZCFieldType.IMAGE;
    }
}
