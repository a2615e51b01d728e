package com.zoho.creator.framework.model.components.form;

import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;

import java.util.ArrayList;
import java.util.List;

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

    /** The choices of the prefix part of a name field (Mr., Ms., ...). */
    public List<ZCChoice> getPrefixValues() {
        return prefixValues;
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

    public String getPrefixDisplayName() {
        return prefixDisplayName;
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

    public String getSuffixDisplayName() {
        return suffixDisplayName;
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

    public String getFirstNameDisplayName() {
        return firstNameDisplayName;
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

    public String getLastNameDisplayName() {
        return lastNameDisplayName;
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

    public String getLatitudeDisplayName() {
        return latitudeDisplayName;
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

    public String getLongitudeDisplayName() {
        return longitudeDisplayName;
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
}
