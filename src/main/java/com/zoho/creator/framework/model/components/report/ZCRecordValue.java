package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.components.form.ZCChoice;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of one field in a record: plain text, one choice, or a set of choices. A chosen
 * choice whose key is allowOtherChoiceKey means the user typed the value (otherChoiceValue).
 * A name or address field keeps its value part by part (an address also its coordinates).
 */
public class ZCRecordValue {

    /** The key of the "other" choice of a field that allows its own value. */
    public static final String allowOtherChoiceKey = "-1-zc-allow-other-choice";

    private final ZCField field;
    private String value = "";
    private ZCChoice choiceValue;
    private List<ZCChoice> choiceValues = new ArrayList<>();
    private String otherChoiceValue = "";

    public ZCRecordValue(ZCField field, String value) {
        this.field = field;
        this.value = value == null ? "" : value;
    }

    public ZCRecordValue(ZCField field, ZCChoice choiceValue) {
        this.field = field;
        this.choiceValue = choiceValue;
    }

    public ZCRecordValue(ZCField field, List<ZCChoice> choiceValues) {
        this.field = field;
        this.choiceValues = new ArrayList<>(choiceValues);
    }

    public static String getAllowOtherChoiceKey() {
        return allowOtherChoiceKey;
    }

    public ZCField getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public ZCChoice getChoiceValue() {
        return choiceValue;
    }

    public void setChoiceValue(ZCChoice choiceValue) {
        this.choiceValue = choiceValue;
    }

    public List<ZCChoice> getChoiceValues() {
        return choiceValues;
    }

    public void setChoiceValues(List<ZCChoice> choiceValues) {
        this.choiceValues = new ArrayList<>(choiceValues);
    }

    public String getOtherChoiceValue() {
        return otherChoiceValue;
    }

    public void setOtherChoiceValue(String otherChoiceValue) {
        this.otherChoiceValue = otherChoiceValue;
    }

    // Parts of the value of a name or address field.
    private String prefixValue = "";
    private String firstNameValue = "";
    private String lastNameValue = "";
    private String suffixValue = "";
    private String addressLine1Value = "";
    private String addressLine2Value = "";
    private String districtCityValue = "";
    private String stateProvinceValue = "";
    private String postalCodeValue = "";
    private String countryValue = "";
    private String latitude = "";
    private String longitude = "";

    /** The value of a name field, part by part. */
    public ZCRecordValue(ZCField field, String prefix, String firstName, String lastName, String suffix) {
        this.field = field;
        setPrefixValue(prefix);
        setFirstNameValue(firstName);
        setLastNameValue(lastName);
        setSuffixValue(suffix);
    }

    /** The value of an address field, part by part, with its coordinates. */
    public ZCRecordValue(ZCField field, String addressLine1, String addressLine2, String districtCity,
                         String stateProvince, String postalCode, String country, String latitude,
                         String longitude) {
        this.field = field;
        setAddressLine1Value(addressLine1);
        setAddressLine2Value(addressLine2);
        setDistrictCityValue(districtCity);
        setStateProvinceValue(stateProvince);
        setPostalCodeValue(postalCode);
        setCountryValue(country);
        setLatitude(latitude);
        setLongitude(longitude);
    }

    /**
     * The value as shown: the name parts joined by spaces, the address parts (without the
     * coordinates) joined by ", ", the chosen choice's value, or the plain value.
     */
    public String getDisplayValue() {
        ZCFieldType type = field == null ? null : field.getType();
        if (type == ZCFieldType.NAME) {
            return joinNonEmpty(" ", prefixValue, firstNameValue, lastNameValue, suffixValue);
        }
        if (type == ZCFieldType.ADDRESS) {
            return joinNonEmpty(", ", addressLine1Value, addressLine2Value, districtCityValue,
                    stateProvinceValue, postalCodeValue, countryValue);
        }
        if (choiceValue != null) {
            return choiceValue.getValue();
        }
        return value;
    }

    private static String joinNonEmpty(String separator, String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                if (joined.length() > 0) {
                    joined.append(separator);
                }
                joined.append(part);
            }
        }
        return joined.toString();
    }

    public String getPrefixValue() {
        return prefixValue;
    }

    public void setPrefixValue(String prefixValue) {
        this.prefixValue = prefixValue == null ? "" : prefixValue;
    }

    public String getFirstNameValue() {
        return firstNameValue;
    }

    public void setFirstNameValue(String firstNameValue) {
        this.firstNameValue = firstNameValue == null ? "" : firstNameValue;
    }

    public String getLastNameValue() {
        return lastNameValue;
    }

    public void setLastNameValue(String lastNameValue) {
        this.lastNameValue = lastNameValue == null ? "" : lastNameValue;
    }

    public String getSuffixValue() {
        return suffixValue;
    }

    public void setSuffixValue(String suffixValue) {
        this.suffixValue = suffixValue == null ? "" : suffixValue;
    }

    public String getAddressLine1Value() {
        return addressLine1Value;
    }

    public void setAddressLine1Value(String addressLine1Value) {
        this.addressLine1Value = addressLine1Value == null ? "" : addressLine1Value;
    }

    public String getAddressLine2Value() {
        return addressLine2Value;
    }

    public void setAddressLine2Value(String addressLine2Value) {
        this.addressLine2Value = addressLine2Value == null ? "" : addressLine2Value;
    }

    public String getDistrictCityValue() {
        return districtCityValue;
    }

    public void setDistrictCityValue(String districtCityValue) {
        this.districtCityValue = districtCityValue == null ? "" : districtCityValue;
    }

    public String getStateProvinceValue() {
        return stateProvinceValue;
    }

    public void setStateProvinceValue(String stateProvinceValue) {
        this.stateProvinceValue = stateProvinceValue == null ? "" : stateProvinceValue;
    }

    public String getPostalCodeValue() {
        return postalCodeValue;
    }

    public void setPostalCodeValue(String postalCodeValue) {
        this.postalCodeValue = postalCodeValue == null ? "" : postalCodeValue;
    }

    public String getCountryValue() {
        return countryValue;
    }

    public void setCountryValue(String countryValue) {
        this.countryValue = countryValue == null ? "" : countryValue;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude == null ? "" : latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude == null ? "" : longitude;
    }
}
