package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.components.form.ZCChoice;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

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
    private String previousValue;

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

    /** The value of a phone number field: the number and its dial code. */
    public ZCRecordValue(ZCField field, String value, String dialCode) {
        this(field, value);
        this.dialCode = dialCode == null ? "" : dialCode;
    }

    /** The value of a URL field: the URL, its title and its link name (the link's text). */
    public ZCRecordValue(ZCField field, String urlValue, String urlTitleValue, String urlLinkNameValue) {
        this(field, "");
        this.urlValue = urlValue == null ? "" : urlValue;
        this.urlTitleValue = urlTitleValue == null ? "" : urlTitleValue;
        this.urlLinkNameValue = urlLinkNameValue == null ? "" : urlLinkNameValue;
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
        previousValue = this.value;
        this.value = value == null ? "" : value;
        if (!this.value.equals(previousValue)) {
            valueChanged = true;
        }
    }

    /** The value before the last setValue (the value itself if it was never set again). */
    public String getPreviousValue() {
        return previousValue == null ? value : previousValue;
    }

    private boolean valueChanged;

    /**
     * Whether the value was changed (a different value, choice or part was set) since the
     * value was made or since setValueChanged(false).
     */
    public boolean isValueChanged() {
        return valueChanged;
    }

    public void setValueChanged(boolean valueChanged) {
        this.valueChanged = valueChanged;
    }

    private static boolean sameChoice(ZCChoice first, ZCChoice second) {
        if (first == null || second == null) {
            return first == second;
        }
        String firstKey = first.getKey();
        return firstKey == null ? second.getKey() == null : firstKey.equals(second.getKey());
    }

    private static boolean sameChoices(List<ZCChoice> first, List<ZCChoice> second) {
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!sameChoice(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }

    public ZCChoice getChoiceValue() {
        return choiceValue;
    }

    public void setChoiceValue(ZCChoice choiceValue) {
        if (!sameChoice(this.choiceValue, choiceValue)) {
            valueChanged = true;
        }
        this.choiceValue = choiceValue;
    }

    public List<ZCChoice> getChoiceValues() {
        return choiceValues;
    }

    public void setChoiceValues(List<ZCChoice> choiceValues) {
        if (!sameChoices(this.choiceValues, choiceValues)) {
            valueChanged = true;
        }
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
        valueChanged = false;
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
        valueChanged = false;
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
            return allowOtherChoiceKey.equals(choiceValue.getKey()) ? otherChoiceValue : choiceValue.getValue();
        }
        return value.isEmpty() && displayValue != null ? displayValue : value;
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
        String newValue = prefixValue == null ? "" : prefixValue;
        if (!newValue.equals(this.prefixValue)) {
            valueChanged = true;
        }
        this.prefixValue = newValue;
    }

    public String getFirstNameValue() {
        return firstNameValue;
    }

    public void setFirstNameValue(String firstNameValue) {
        String newValue = firstNameValue == null ? "" : firstNameValue;
        if (!newValue.equals(this.firstNameValue)) {
            valueChanged = true;
        }
        this.firstNameValue = newValue;
    }

    public String getLastNameValue() {
        return lastNameValue;
    }

    public void setLastNameValue(String lastNameValue) {
        String newValue = lastNameValue == null ? "" : lastNameValue;
        if (!newValue.equals(this.lastNameValue)) {
            valueChanged = true;
        }
        this.lastNameValue = newValue;
    }

    public String getSuffixValue() {
        return suffixValue;
    }

    public void setSuffixValue(String suffixValue) {
        String newValue = suffixValue == null ? "" : suffixValue;
        if (!newValue.equals(this.suffixValue)) {
            valueChanged = true;
        }
        this.suffixValue = newValue;
    }

    public String getAddressLine1Value() {
        return addressLine1Value;
    }

    public void setAddressLine1Value(String addressLine1Value) {
        String newValue = addressLine1Value == null ? "" : addressLine1Value;
        if (!newValue.equals(this.addressLine1Value)) {
            valueChanged = true;
        }
        this.addressLine1Value = newValue;
    }

    public String getAddressLine2Value() {
        return addressLine2Value;
    }

    public void setAddressLine2Value(String addressLine2Value) {
        String newValue = addressLine2Value == null ? "" : addressLine2Value;
        if (!newValue.equals(this.addressLine2Value)) {
            valueChanged = true;
        }
        this.addressLine2Value = newValue;
    }

    public String getDistrictCityValue() {
        return districtCityValue;
    }

    public void setDistrictCityValue(String districtCityValue) {
        String newValue = districtCityValue == null ? "" : districtCityValue;
        if (!newValue.equals(this.districtCityValue)) {
            valueChanged = true;
        }
        this.districtCityValue = newValue;
    }

    public String getStateProvinceValue() {
        return stateProvinceValue;
    }

    public void setStateProvinceValue(String stateProvinceValue) {
        String newValue = stateProvinceValue == null ? "" : stateProvinceValue;
        if (!newValue.equals(this.stateProvinceValue)) {
            valueChanged = true;
        }
        this.stateProvinceValue = newValue;
    }

    public String getPostalCodeValue() {
        return postalCodeValue;
    }

    public void setPostalCodeValue(String postalCodeValue) {
        String newValue = postalCodeValue == null ? "" : postalCodeValue;
        if (!newValue.equals(this.postalCodeValue)) {
            valueChanged = true;
        }
        this.postalCodeValue = newValue;
    }

    public String getCountryValue() {
        return countryValue;
    }

    public void setCountryValue(String countryValue) {
        String newValue = countryValue == null ? "" : countryValue;
        if (!newValue.equals(this.countryValue)) {
            valueChanged = true;
        }
        this.countryValue = newValue;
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

    // State of the value while a form is filled.
    private List<ZCChoice> choices = new ArrayList<>();
    private List<ZCChoice> choiceObtainedInMeta = new ArrayList<>();
    private List<ZCChoice> choicesToAppend = new ArrayList<>();
    private boolean lastReachedForChoices;
    private boolean initialChoiceFetchDone;
    private boolean needToFetchFilteredChoices;
    private boolean allowotherchoice;
    private boolean coordinatesAvailable;
    private String fileValueId = "";
    private String displayValueForMediaFields = "";
    private String urlValue = "";
    private String urlLinkNameValue = "";
    private String urlTitleValue = "";

    /** The choices the field offers (so far, for a lookup that loads them page by page). */
    public List<ZCChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<ZCChoice> choices) {
        this.choices = choices;
    }

    /** The chosen choices of a lookup as the form's JSON gave them. */
    public List<ZCChoice> getChoiceObtainedInMeta() {
        return choiceObtainedInMeta;
    }

    public void setChoiceObtainedInMeta(List<ZCChoice> choiceObtainedInMeta) {
        this.choiceObtainedInMeta = choiceObtainedInMeta;
    }

    /** Choices a script appended before a lookup's first load; they go after the loaded ones. */
    public List<ZCChoice> getChoicesToAppend() {
        return choicesToAppend;
    }

    public void setChoicesToAppend(List<ZCChoice> choicesToAppend) {
        this.choicesToAppend = choicesToAppend;
    }

    /** Whether all the choices are loaded. */
    public boolean isLastReachedForChoices() {
        return lastReachedForChoices;
    }

    public void setLastReachedForChoices(boolean lastReachedForChoices) {
        this.lastReachedForChoices = lastReachedForChoices;
    }

    /** Whether a lookup's first page of choices is loaded. */
    public boolean isInitialChoiceFetchDone() {
        return initialChoiceFetchDone;
    }

    public void setInitialChoiceFetchDone(boolean initialChoiceFetchDone) {
        this.initialChoiceFetchDone = initialChoiceFetchDone;
    }

    /** Whether a lookup's choices must be loaded again with its filter. */
    public boolean getNeedToFetchFilteredChoices() {
        return needToFetchFilteredChoices;
    }

    public void setNeedToFetchFilteredChoices(boolean needToFetchFilteredChoices) {
        this.needToFetchFilteredChoices = needToFetchFilteredChoices;
    }

    /** Whether the user may type a value that is not one of the choices. */
    public boolean isAllowotherchoice() {
        return allowotherchoice;
    }

    public void setAllowotherchoice(boolean allowotherchoice) {
        this.allowotherchoice = allowotherchoice;
    }

    /** Whether an address value's coordinates are known. */
    public boolean isCoordinatesAvailable() {
        return coordinatesAvailable;
    }

    public void setCoordinatesAvailable(boolean coordinatesAvailable) {
        this.coordinatesAvailable = coordinatesAvailable;
    }

    /** The server's id of the file of a file, image or signature value. */
    public String getFileValueId() {
        return fileValueId;
    }

    public void setFileValueId(String fileValueId) {
        this.fileValueId = fileValueId;
    }

    /** What an audio or video value shows. */
    public String getDisplayValueForMediaFields() {
        return displayValueForMediaFields;
    }

    public void setDisplayValueForMediaFields(String displayValueForMediaFields) {
        this.displayValueForMediaFields = displayValueForMediaFields;
    }

    /** The URL of a URL field's value. */
    public String getUrlValue() {
        return urlValue;
    }

    public void setUrlValue(String urlValue) {
        this.urlValue = urlValue;
    }

    public String getUrlLinkNameValue() {
        return urlLinkNameValue;
    }

    public void setUrlLinkNameValue(String urlLinkNameValue) {
        this.urlLinkNameValue = urlLinkNameValue;
    }

    public String getUrlTitleValue() {
        return urlTitleValue;
    }

    public void setUrlTitleValue(String urlTitleValue) {
        this.urlTitleValue = urlTitleValue;
    }

    /** Adds to the offered choices those whose key is not offered yet. */
    public void addChoices(List<ZCChoice> choicesToAdd) {
        for (ZCChoice choice : new ArrayList<>(choicesToAdd)) {
            if (indexOfKey(choices, choice.getKey()) < 0) {
                choices.add(choice);
            }
        }
    }

    /** Appends choices that a script adds to the offered choices (keys already offered are skipped). */
    public void appendChoices(List<ZCChoice> choicesToAdd) {
        addChoices(choicesToAdd);
    }

    /** Drops all the offered choices. */
    public void clearChoices() {
        choices.clear();
    }

    /** Drops the offered choices but the "other" choice. */
    public void clearChoiceExceptOtherChoice() {
        for (int i = choices.size() - 1; i >= 0; i--) {
            if (!allowOtherChoiceKey.equals(choices.get(i).getKey())) {
                choices.remove(i);
            }
        }
    }

    /** Chooses also the given choices (keys already chosen are skipped). */
    public void addToValues(List<ZCChoice> choicesToChoose) {
        for (ZCChoice choice : new ArrayList<>(choicesToChoose)) {
            if (indexOfKey(choiceValues, choice.getKey()) < 0) {
                choiceValues.add(choice);
            }
        }
    }

    /** Unchooses the chosen choices whose keys the given choices have. */
    public void removeFromValues(List<ZCChoice> choicesToUnchoose) {
        for (ZCChoice choice : choicesToUnchoose) {
            int index = indexOfKey(choiceValues, choice.getKey());
            if (index >= 0) {
                choiceValues.remove(index);
            }
        }
    }

    private static int indexOfKey(List<ZCChoice> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            String listKey = list.get(i).getKey();
            if (listKey == null ? key == null : listKey.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new value of the same field holding the same value, for a new row of a subform: the
     * plain value, the chosen choices, the parts of a name or address, the offered choices and
     * whether other values are allowed.
     */
    public ZCRecordValue getNewRecordValue() {
        ZCRecordValue copy = new ZCRecordValue(field, value);
        copy.choiceValue = choiceValue;
        copy.choiceValues = new ArrayList<>(choiceValues);
        copy.otherChoiceValue = otherChoiceValue;
        copy.prefixValue = prefixValue;
        copy.firstNameValue = firstNameValue;
        copy.lastNameValue = lastNameValue;
        copy.suffixValue = suffixValue;
        copy.addressLine1Value = addressLine1Value;
        copy.addressLine2Value = addressLine2Value;
        copy.districtCityValue = districtCityValue;
        copy.stateProvinceValue = stateProvinceValue;
        copy.postalCodeValue = postalCodeValue;
        copy.countryValue = countryValue;
        copy.latitude = latitude;
        copy.longitude = longitude;
        copy.urlValue = urlValue;
        copy.urlLinkNameValue = urlLinkNameValue;
        copy.urlTitleValue = urlTitleValue;
        copy.dialCode = dialCode;
        copy.choices = new ArrayList<>(choices);
        copy.lastReachedForChoices = lastReachedForChoices;
        copy.allowotherchoice = allowotherchoice;
        return copy;
    }

    // A phone number's dial code, a file's size, the row (from 1) of a subform value, and the
    // text a lookup's choices are searched for.
    private String dialCode = "";
    private float size;
    private int subFormRecordEntryPosition;
    private String searchString = "";

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode == null ? "" : dialCode;
    }

    /** The size of the file of a file, image, audio or video value. */
    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    /** For a value in a subform row, the row's number (from 1). */
    public int getSubFormRecordEntryPosition() {
        return subFormRecordEntryPosition;
    }

    public void setSubFormRecordEntryPosition(int subFormRecordEntryPosition) {
        this.subFormRecordEntryPosition = subFormRecordEntryPosition;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString == null ? "" : searchString;
    }

    /** Adds to the lookup's chosen choices as given in the meta those whose key is not there yet. */
    public void appendChoicesObtainedInMeta(List<ZCChoice> choicesToAdd) {
        for (ZCChoice choice : new ArrayList<>(choicesToAdd)) {
            if (indexOfKey(choiceObtainedInMeta, choice.getKey()) < 0) {
                choiceObtainedInMeta.add(choice);
            }
        }
    }

    // The file of a file, image, signature, audio or video value while the form is filled: the
    // content to send (a Bitmap for images and signatures, an InputStream for other files), the
    // file it is kept in (filePath, encrypted for images; the picked original at orgFilePath), the
    // name to send it under, and whether the user chose a new file. annotateJson is what the user
    // drew on an annotated image; timeStamp, for an edited image, is the time of the image the
    // record holds (-1 when none is known).
    private Object fileValue;
    private String filePath = "";
    private String orgFilePath = "";
    private String fileName;
    private boolean fileSelected;
    private String annotateJson;
    private long timeStamp = -1L;

    public Object getFileValue() {
        return fileValue;
    }

    public void setFileValue(Object fileValue) {
        this.fileValue = fileValue;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath == null ? "" : filePath;
    }

    public String getOrgFilePath() {
        return orgFilePath;
    }

    public void setOrgFilePath(String orgFilePath) {
        this.orgFilePath = orgFilePath == null ? "" : orgFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Whether the user chose (or removed) the file since the value was loaded. */
    public boolean isFileSelected() {
        return fileSelected;
    }

    /** The same as isFileSelected(), for callers that read it as property fileSelected. */
    public boolean getFileSelected() {
        return fileSelected;
    }

    public void setFileSelected(boolean fileSelected) {
        this.fileSelected = fileSelected;
    }

    public String getAnnotateJson() {
        return annotateJson;
    }

    public void setAnnotateJson(String annotateJson) {
        this.annotateJson = annotateJson;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /** Whether the file of a file-upload value is an image (its content is then a Bitmap). */
    public boolean isFileUploadImageType() {
        return fileValue instanceof Bitmap;
    }

    /**
     * A URL field's value as it is stored with an entry made offline: the URL, its title and link
     * name as a JSON object, the keys the server's record JSON gives them ("url", "title",
     * "link_name"); the title and link name only when set.
     */
    public String getUrlValueForSubmit() {
        JSONObject url = new JSONObject();
        try {
            url.put("url", urlValue);
            if (!urlTitleValue.isEmpty()) {
                url.put("title", urlTitleValue);
            }
            if (!urlLinkNameValue.isEmpty()) {
                url.put("link_name", urlLinkNameValue);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    // ---- Form screen state: errors shown on the field, lookup paging and search ----

    private boolean errorOccured;
    private String errorMessage = "";
    private boolean lookupLoadingStarted;
    private boolean lastReachedForChoicesInSearch;
    private List<ZCChoice> choiceAfterCancelSearch = new ArrayList<>();
    private List<ZCChoice> choiceAfterCancelSearchIntegField = new ArrayList<>();
    private boolean addressValueChange;
    private boolean videoCompressionRunning;

    /** The field shows an error (a value the field's checks refused); errorMessage says which. */
    public boolean getErrorOccured() {
        return errorOccured;
    }

    public void setErrorOccured(boolean errorOccured) {
        this.errorOccured = errorOccured;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Marks the value as changed by the user (the field's scripts run for changed values), and
     * whether a chosen choice of a single-choice field was changed.
     */
    public void setChoiceValueChange(boolean valueChanged, boolean choiceChanged) {
        this.valueChanged = valueChanged || choiceChanged;
    }

    public boolean isNeedToFetchFilteredChoices() {
        return needToFetchFilteredChoices;
    }

    /** A lookup whose first page is loaded but not its last: scrolling loads more. */
    public boolean isLoadMoreRequiredForChoices() {
        return field != null && field.isLookup() && initialChoiceFetchDone && !lastReachedForChoices;
    }

    public boolean isLookupLoadingStarted() {
        return lookupLoadingStarted;
    }

    public void setLookupLoadingStarted(boolean lookupLoadingStarted) {
        this.lookupLoadingStarted = lookupLoadingStarted;
    }

    /** The offered choices themselves (not a copy), which a local search filters. */
    public List<ZCChoice> getChoicesWithSameReference() {
        return choices;
    }

    /** The first page of a lookup's choices (those matching searchString, with isSearch). */
    public List<ZCChoice> loadChoices(boolean isSearch, boolean isNetworkAvailable) throws com.zoho.creator.framework.exception.ZCException {
        return com.zoho.creator.framework.utils.ZOHOCreatorFormCallsKt.loadChoices(this, isSearch, isNetworkAvailable);
    }

    /** The next page of a lookup's choices, added after those offered; the last page ends the paging. */
    public void loadMoreChoices(boolean isSearch, boolean isNetworkAvailable) throws com.zoho.creator.framework.exception.ZCException {
        if (!isNetworkAvailable || (isSearch ? lastReachedForChoicesInSearch : lastReachedForChoices)) {
            return;
        }
        List<ZCChoice> loaded = com.zoho.creator.framework.utils.ZOHOCreatorFormCallsKt.getLookupChoices(
                com.zoho.creator.framework.utils.ZOHOCreatorFormUtil.INSTANCE, field, choices.size(), isSearch ? searchString : null);
        addChoices(loaded);
        boolean lastReached = loaded.size() < com.zoho.creator.framework.utils.ZOHOCreatorFormUtil.LOOKUP_CHOICES_PAGE_SIZE;
        if (isSearch) {
            lastReachedForChoicesInSearch = lastReached;
        } else {
            lastReachedForChoices = lastReached;
        }
    }

    /** A search is typed in the picker. */
    public boolean isSearchValueAvailable() {
        return searchString != null && !searchString.isEmpty();
    }

    /** Drops the offered choices before a search, keeping those the meta gave to restore later. */
    public void clearChoicesForSearch() {
        choices.clear();
        choices.addAll(choiceObtainedInMeta);
    }

    public List<ZCChoice> getChoiceAfterCancelSearch() {
        return choiceAfterCancelSearch;
    }

    public void setChoiceAfterCancelSearch(List<ZCChoice> choiceAfterCancelSearch) {
        this.choiceAfterCancelSearch = choiceAfterCancelSearch;
        if (choiceAfterCancelSearch != null) {
            choices = new ArrayList<>(choiceAfterCancelSearch);
        }
    }

    public List<ZCChoice> getChoiceAfterCancelSearchIntegField() {
        return choiceAfterCancelSearchIntegField;
    }

    public void setChoiceAfterCancelSearchIntegField(List<ZCChoice> choices) {
        this.choiceAfterCancelSearchIntegField = choices;
        if (choices != null) {
            this.choices = new ArrayList<>(choices);
        }
    }

    public boolean isLastReachedForChoicesInSearch() {
        return lastReachedForChoicesInSearch;
    }

    public void setLastReachedForChoicesInSearch(boolean lastReachedForChoicesInSearch) {
        this.lastReachedForChoicesInSearch = lastReachedForChoicesInSearch;
    }

    /** The choices a search loaded become the offered ones. */
    public void actionsToDoneAfterLoadChoices(List<ZCChoice> loadedChoices) {
        choices = new ArrayList<>();
        if (loadedChoices != null) {
            choices.addAll(loadedChoices);
        }
    }

    /** The address text changed since its coordinates were last worked out. */
    public boolean getAddressValueChange() {
        return addressValueChange;
    }

    public void setAddressValueChange(boolean addressValueChange) {
        this.addressValueChange = addressValueChange;
    }

    public boolean getVideoCompressionRunning() {
        return videoCompressionRunning;
    }

    public void setVideoCompressionRunning(boolean videoCompressionRunning) {
        this.videoCompressionRunning = videoCompressionRunning;
    }

    /** No field that this lookup's choices depend on has a value yet. */
    public boolean isDependantFieldsEmpty() {
        if (field == null || field.getBaseForm() == null) {
            return true;
        }
        for (String name : field.getLookupFilterFields()) {
            ZCField dependent = field.getBaseForm().getZCFieldByLinkName(name);
            ZCRecordValue dependentValue = dependent == null ? null : dependent.getRecordValue();
            if (dependentValue != null && !(dependentValue.getValue().isEmpty() && dependentValue.choiceValue == null
                    && dependentValue.choiceValues.isEmpty())) {
                return false;
            }
        }
        return true;
    }

    /** Unchooses every chosen choice. */
    public void removeAllChoiceValue() {
        choiceValue = null;
        choiceValues = new ArrayList<>();
        valueChanged = true;
    }

    /** The choice that a stored map ("key", "value") describes. */
    public static ZCChoice getChoiceValue(java.util.Map<String, String> map) {
        return new ZCChoice(map.get("key"), map.get("value"));
    }

    // The text shown for the value when the value itself is not shown (set by a picker).
    private String displayValue;

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }
}
