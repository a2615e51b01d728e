package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.CombinedFieldForIntegration
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.form.ZCUserInput
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.nodes.Element

/**
 * Turns one field's JSON metadata into a ZCField.
 */
class JSONParserNew {

    companion object {
        private val A_HREF_SPLIT_REGEX = Regex("href= \"(.*)\" target")

        /**
         * Parses one field definition, including the children of subform and section fields, by
         * calling itself recursively. Returns null for subform or unknown fields nested inside a
         * subform. isSubformField marks a call made for a subform child. extraLinkName carries the
         * parent subform's ref_form down to the children.
         */
        internal fun parseFieldV2(
            zcApp: ZCApplication,
            fieldObject: JSONObject,
            applinkName: String,
            parentLinkName: String?,
            appOwner: String,
            isSubformField: Boolean,
            extraLinkName: String?,
            skipLookupCriteria: Boolean,
            is24HourFormat: Boolean,
            isPrivateView: Boolean,
            skipDefaultRows: Boolean
        ): ZCField? {
            var field: ZCField? = null
            var fieldType: ZCFieldType = ZCFieldType.SINGLE_LINE
            val subformFieldsList = ArrayList<ZCField>()
            val fieldHashMap = HashMap<String, ZCField>()
            var choicesList: ArrayList<ZCChoice> = ArrayList<ZCChoice>()
            val initialchoicesList = ArrayList<ZCChoice>()
            val sectionFields = ArrayList<String>()
            val sectionFieldsObjectList = ArrayList<ZCField>()
            val fieldsWithInitialValue = ArrayList<ZCField>()
            try {
                val linkName = fieldObject.optString("link_name")
                val externalFieldType = fieldObject.optString("service_type", "") //Values can be ZOHOCRM
                val displayName = fieldObject.optString("display_name")
                if (fieldObject.has("type")) {
                    val type = fieldObject.getInt("type")
                    fieldType = ZCFieldType.getFieldType(type)
                }
                // The select type only refines USERS fields; for any other type it is read and
                // ignored.
                if (fieldObject.has("field_select_type")) {
                    val fieldSelectType = fieldObject.getInt("field_select_type")
                    if (fieldType == ZCFieldType.USERS) {
                        fieldType = ZCFieldType.getFieldTypeForUsersField(fieldSelectType)
                    }

                }
                //for the ZOHO CRM Lookups type we set it as ZCFieldType.EXTERNAL_FIELD.
                val loopUpId = if (externalFieldType == "ZOHOCRM") ZCFieldType.EXTERNAL_FIELD else fieldType
                field = ZCField(linkName, loopUpId, displayName)

                field.isReadOnlyField = fieldObject.optBoolean("read_only")
                // Missing values default to 255 characters, but this limit is overridden to 255
                // below for most types.
                field.maxChar = fieldObject.optInt("max_char", 255)
                field.maxDecimalCharLength = fieldObject.optInt("decimal_length")
                field.dimension = fieldObject.optInt("image_dimension", 1)
                field.moduleType = fieldObject.optString("module_type")
                field.formComponentId = fieldObject.optLong("form_component_id", 1)
                field.required = fieldObject.optBoolean("mandatory")

                field.annotate = fieldObject.optBoolean("annotate")

                field.unique = fieldObject.optBoolean("unique")
                field.urlTitleReq = fieldObject.optBoolean("title_required")
                field.currencyType = fieldObject.optString("currency_display", "USD")
                field.numberFormat = fieldObject.optInt("number_format", 0)
                field.isHasZiaField = fieldObject.optBoolean("has_zia_field")

                val optString = fieldObject.optString("criteria", "")
                field.lookupCriteriaString = optString
                if (fieldObject.has("criteria_field_types")) {
                    val fieldTypes = fieldObject.getJSONObject("criteria_field_types")

                    val keysIterator = fieldTypes.keys()
                    val criteriaFieldTypes = HashMap<String, Int>()
                    while (keysIterator.hasNext()) {
                        val key = keysIterator.next()
                        val typeObject = fieldTypes.getJSONObject(key)
                        criteriaFieldTypes[key] = typeObject.getInt("type")
                    }
                    field.lookupCriteriaFieldTypes = criteriaFieldTypes
                }
                // Criteria are parsed only after lookupCriteriaFieldTypes is set. Callers can skip
                // this step with skipLookupCriteria.
                if (field.lookupCriteriaString.isNotEmpty() && !skipLookupCriteria) {
                    JSONParserKt.parseAndSetLookupFilterCriteria(field)
                }
                val isAdminOnly = fieldObject.optBoolean("is_admin_only")
                fieldObject.optBoolean("is_hidden")
                val isNewEntrtAllowed = fieldObject.optBoolean("allow_new_entries")
                fieldObject.optString("allow_new_entries_text")

                val isLookupField = fieldObject.optBoolean("is_lookup_field")

                if (ZCFieldType.isZiaField(field.type)) {
                    if (fieldObject.has("zia_base_field_type")) {
                        val ziaFieldType = fieldObject.getInt("zia_base_field_type")
                        field.ziaBaseFieldType = ZCFieldType.getFieldType(ziaFieldType)
                    }
                    // When the key is present but is not an array, an empty dependent list is
                    // still set.
                    if (fieldObject.has("zia_dependent_fields")) {
                        val ziaDependantFieldsName = ArrayList<String>()
                        val ziaDependantFields: JSONArray? =
                            fieldObject.optJSONArray("zia_dependent_fields")
                        if (ziaDependantFields != null) {
                            var counter = 0
                            while (counter < ziaDependantFields.length()) {
                                ziaDependantFieldsName.add(ziaDependantFields.getString(counter))
                                counter++
                            }
                        }
                        field.ziaDependantFieldsName = ziaDependantFieldsName
                    }
                }
                val description = fieldObject.optString("text")

                // A missing key gives null here, not an empty string, so the null checks below
                // hold.
                val refForm = fieldObject.optString("ref_form", null)
                val refApplication = fieldObject.optString("ref_application", null)
                var prodRefApplication = fieldObject.optString("prod_ref_application", null)
                if (prodRefApplication == null) {
                    prodRefApplication = refApplication
                }
                var allowOtherChoice = fieldObject.optBoolean("allow_other_choice")
                var imageType = 3
                if (fieldObject.has("image_input_type")) {
                    val inputType = fieldObject.getInt("image_input_type")
                    // Input types 1, 2 and 3 are kept as they are, and 4 and 6 become 2. Any other
                    // value, or a missing key, leaves the default of 3.
                    if (inputType == 1 || inputType == 2 || inputType == 3) {
                        imageType = inputType
                    } else if (inputType == 4 || inputType == 6) {
                        imageType = 2
                    }
                }
                field.urlLinkNameReq = fieldObject.optBoolean("link_name_required")

                field.isHasOnUserInput = fieldObject.optBoolean("has_on_user_input")
                field.duration = fieldObject.optInt("duration")

                field.isHasOnUserInputForFormula = fieldObject.optBoolean("has_formula")

                field.isHasDynamicPickList = fieldObject.optBoolean("has_dynamic_picklist")
                val descriptionObject = fieldObject.optJSONObject("description")
                if (descriptionObject != null) {
                    field.descriptiontype = descriptionObject.optInt("type")
                    field.descriptionMessage = descriptionObject.optString("value")
                }
                field.isOnAddRowExists = fieldObject.optBoolean("has_on_add_row")

                field.isOnDeleteRowExists = fieldObject.optBoolean("has_on_delete_row")


                field.defaultRows = fieldObject.optInt("default_rows")

                var maximumRows = fieldObject.optInt("maximum_rows")
                // A negative maximum_rows becomes 1000. A missing key gives 0, which is kept.
                if (maximumRows < 0) maximumRows = 1000

                var initial = ""

                // The initial value can be an array of choice objects, a single choice object or a
                // plain string. Any other JSON type leaves initial empty but still marks the field
                // as having an initial value.
                if (fieldObject.has("initial")) {
                    val initialObject = fieldObject.get("initial")

                    if (initialObject is JSONArray) {
                        for (arrayIndex in 0 until initialObject.length()) {
                            val initialChoiceObject = initialObject.get(arrayIndex)
                            // Every array element must be a JSON object; any other element throws
                            // a ClassCastException, which is not caught here.
                            parseChoicesV2(initialChoiceObject as JSONObject, initialchoicesList)
                        }
                    } else if (initialObject is JSONObject)
                        parseChoicesV2(initialObject, initialchoicesList)
                    else if (initialObject is String)
                        initial = initialObject

                    field.setHasInitialValue(true)
                }
                // Whether the key was sent is recorded separately from its value, which defaults
                // to false.
                if (fieldObject.has("capture_geo_coordinates")) {
                    field.setCaptureGeoCoordinatesKeyAvailable(true)
                }
                field.isCaptureGeoCoordinates = fieldObject.optBoolean("capture_geo_coordinates")
                field.isAdjustLocation = fieldObject.optBoolean("adjust_location")

                field.defaultCountry = fieldObject.optString("default_country")

                if (fieldObject.has("allowed_countries")) {
                    val allowedCountry: String = fieldObject.getString("allowed_countries")
                    if (allowedCountry.isNotEmpty()) {
                        val countries = ArrayList<String>()
                        // Kotlin's split keeps trailing empty pieces, so only the pieces up to the
                        // last non-empty one are kept. "IN,US," gives ["IN", "US"], while "IN,,US"
                        // still keeps its inner "". A value of only commas gives an empty list.
                        val dimensionIndex =
                            allowedCountry.split(",".toRegex()).indexOfLast { t -> t.isNotEmpty() }
                        val dimensionValuesArray: List<String> =
                            allowedCountry.split(",".toRegex()).take(dimensionIndex + 1)

                        countries.addAll(dimensionValuesArray)
                        field.allowedCountries = countries
                    }

                }

                val allowedDaysStr: String = fieldObject.optString("allowed_days")
                if (allowedDaysStr.isNotEmpty()) {
                    val allowedDays = IntArray(7)
                    val dimensionIndex =
                        allowedDaysStr.split(",".toRegex()).indexOfLast { t -> t.isNotEmpty() }
                    val dimensionValuesArray: List<String> =
                        allowedDaysStr.split(",".toRegex()).take(dimensionIndex + 1)

                    for (allowedDayStr in dimensionValuesArray) {
                        // Each entry must be a whole-number day index from 0 to 6; for example,
                        // "1,3," marks indices 1 and 3. Any other value throws an exception that
                        // the JSONException handler below does not catch.
                        allowedDays[allowedDayStr.toInt()] = 1
                    }
                    field.allowedDays = allowedDays
                }

                val allowedHrs: JSONArray? = fieldObject.optJSONArray("allowed_hours")
                if (allowedHrs != null) {

                    val allowedHours = HashMap<String, String>()

                    for (index in 0 until allowedHrs.length()) {

                        val allowedHrObj: JSONObject? = allowedHrs.optJSONObject(index)
                        var from = "00:00"
                        var to = "23:00"

                        if (allowedHrObj != null) {
                            from = allowedHrObj.optString("from", from)
                            to = allowedHrObj.optString("to", to)
                        }

                        // Converts 12-hour values to 24-hour, so "02:30 PM" becomes "14:30". If
                        // the start time does not parse, both times stay as given. If only the end
                        // time fails, only the end stays as given. The "00:00"/"23:00" defaults
                        // have no AM/PM marker, so they never parse here and pass through
                        // unchanged.
                        if (!is24HourFormat) { //convert time format to 24 hours.
                            val sdfNew = SimpleDateFormat("hh:mm a", Locale.US)
                            val sdfOld = SimpleDateFormat("HH:mm", Locale.US)
                            try {
                                val dateFrom = sdfNew.parse(from)

                                from = sdfOld.format(dateFrom)

                                try {
                                    val dateTo = sdfNew.parse(to)

                                    to = sdfOld.format(dateTo)
                                } catch (ex: ParseException) {
                                    // the end time is kept unconverted
                                }
                            } catch (ex: ParseException) {
                                // both times are kept unconverted
                            }
                        }
                        // The map is keyed by the start time, so a later range with the same start
                        // replaces an earlier one.
                        allowedHours[from] = to
                    }
                    field.allowedHours = allowedHours
                }
                var timeFormat = "HH:mm:ss"
                if (fieldObject.has("time_display_options")) {
                    timeFormat = fieldObject.getString("time_display_options")
                    // The seconds flag is only set when display options are sent. Otherwise it
                    // stays at whatever the field already holds.
                    field.setShowSeconds(timeFormat.lowercase(Locale.getDefault()).contains("ss"))
                }
                // For example, "hh:mm:ss" becomes "HH:mm:ss" in 24-hour mode. The default
                // "HH:mm:ss" becomes "hh:mm:ss a" in 12-hour mode.
                timeFormat = if (is24HourFormat) {
                    timeFormat.replace("hh", "HH")
                } else {
                    timeFormat.replace("HH", "hh") + " a"
                }
                field.timeFormat = timeFormat
                field.timeInterval = fieldObject.optInt("mins_display_interval", 1)

                val isEnabled = fieldObject.optBoolean("is_enabled")
                val sectionFieldsArray = fieldObject.optJSONArray("section_fields")
                if (sectionFieldsArray != null) {
                    for (index in 0 until sectionFieldsArray.length()) {
                        sectionFields.add(sectionFieldsArray.getString(index))
                    }
                }

                val combinedFieldsForIntgeration = fieldObject.optJSONArray("display_fields")
                if (combinedFieldsForIntgeration != null) {
                    val combinedFieldsForintegration = ArrayList<CombinedFieldForIntegration>()
                    for (index in 0 until combinedFieldsForIntgeration.length()) {
                        val dispField = combinedFieldsForIntgeration.getJSONObject(index)
                        val fieldLinkName = dispField.optString("label_name", null)
                        val fieldDisplayName = dispField.optString("display_name", null)
                        val operator = dispField.optString("criteria_operator", null)
                        val combinedFieldForIntegration =
                            CombinedFieldForIntegration(fieldLinkName, fieldDisplayName, operator)
                        combinedFieldsForintegration.add(combinedFieldForIntegration)
                    }
                    field.combinedFieldsForIntegration = combinedFieldsForintegration
                }
                val dynamicLookupFieldsArray = fieldObject.optJSONArray("dynamic_lookup_filter_fields")
                if (dynamicLookupFieldsArray != null) {
                    val dynamicLookupArray = ArrayList<String>()
                    for (index in 0 until dynamicLookupFieldsArray.length()) {
                        dynamicLookupArray.add(dynamicLookupFieldsArray.getString(index))
                    }
                    field.lookupFilterFields = dynamicLookupArray
                }
                val dependencyFieldsArray = fieldObject.optJSONArray("dependency_fields")
                if (dependencyFieldsArray != null) {
                    val dependencyArray = ArrayList<String>()
                    for (index in 0 until dependencyFieldsArray.length()) {
                        dependencyArray.add(dependencyFieldsArray.getString(index))
                    }
                    // When both arrays are present, this list replaces the one taken from
                    // dynamic_lookup_filter_fields.
                    field.lookupFilterFields = dependencyArray
                }

                var initialPrefix = ""
                var initialFirstName = ""
                var initialLastName = ""
                var initialSuffix = ""
                var initialAddressline1 = ""
                var initialAddressLine2 = ""
                var initialAddressDistrictCity = ""
                var initialAddressStateProvince = ""
                var initialAddressPostal = ""
                var initialAddressCountry = ""
                var initialAddressLatitude = ""
                var initialAddressLongitude = ""

                val subFields = fieldObject.optJSONArray("subfields")

                if (subFields != null) {
                    for (index in 0 until subFields.length()) {
                        val feildObj = subFields.getJSONObject(index)
                        val columnName = feildObj.optString("column_name")
                        if (columnName == "prefix") {
                            field.setPrefix(!feildObj.optBoolean("is_hidden"))
                            field.setPrefixDisplayName(feildObj.optString("display_name"))
                            field.setPrefixLabelName(feildObj.optString("link_name"))
                            val choices = feildObj.optJSONArray("choices")
                            if (choices != null) {
                                val choicesArray = ArrayList<ZCChoice>()
                                for (choiceIndex in 0 until choices.length()) {
                                    val choiceObject = choices.getJSONObject(choiceIndex)
                                    val value = choiceObject.optString("value", null)
                                    val key = choiceObject.optString("key", null)
                                    val zcChoice = ZCChoice(key, value)
                                    choicesArray.add(zcChoice)
                                }
                                field.setPrefixValues(choicesArray)
                            }

                            initialPrefix = feildObj.optString("initial")
                        } else if (columnName == "suffix") {
                            field.setSuffix(!feildObj.optBoolean("is_hidden"))
                            field.setSuffixDisplayName(feildObj.optString("display_name"))
                            field.setSuffixLabelName(feildObj.optString("link_name"))
                            initialSuffix = feildObj.optString("initial")
                        } else if (columnName == "first_name") {
                            field.setFirstName(!feildObj.optBoolean("is_hidden"))
                            field.setFirstNameDisplayName(feildObj.optString("display_name"))
                            field.setFirstNameLabelName(feildObj.optString("link_name"))
                            initialFirstName = feildObj.optString("initial")
                        } else if (columnName == "last_name") {
                            field.setLastName(!feildObj.optBoolean("is_hidden"))
                            field.setLastNameDisplayName(feildObj.optString("display_name"))
                            field.setLastNameLabelName(feildObj.optString("link_name"))
                            initialLastName = feildObj.optString("initial")
                        } else if (columnName == "address_line_1") {
                            field.setAddressLine1(!feildObj.optBoolean("is_hidden"))
                            field.setAddressLine1DisplayName(feildObj.optString("display_name"))
                            field.setAddressLine1LabelName(feildObj.optString("link_name"))
                            initialAddressline1 = feildObj.optString("initial")
                        } else if (columnName == "address_line_2") {
                            field.setAddressLine2(!feildObj.optBoolean("is_hidden"))
                            field.setAddressLine2DisplayName(feildObj.optString("display_name"))
                            field.setAddressLine2LabelName(feildObj.optString("link_name"))
                            initialAddressLine2 = feildObj.optString("initial")
                        } else if (columnName == "district_city") {
                            field.setDistrictCity(!feildObj.optBoolean("is_hidden"))
                            field.setDistrictCityDisplayName(feildObj.optString("display_name"))
                            field.setDistrictCityLabelName(feildObj.optString("link_name"))
                            initialAddressDistrictCity = feildObj.optString("initial")
                        } else if (columnName == "state_province") {
                            field.setStateProvince(!feildObj.optBoolean("is_hidden"))
                            field.setStateProvinceDisplayName(feildObj.optString("display_name"))
                            field.setStateProvinceLabelName(feildObj.optString("link_name"))
                            initialAddressStateProvince = feildObj.optString("initial")
                        } else if (columnName == "postal_code") {
                            field.setPostalCode(!feildObj.optBoolean("is_hidden"))
                            field.setPostalCodeDisplayName(feildObj.optString("display_name"))
                            field.setPostalCodeLabelName(feildObj.optString("link_name"))
                            initialAddressPostal = feildObj.optString("initial")
                        } else if (columnName == "country") {
                            field.setCountry(!feildObj.optBoolean("is_hidden"))
                            field.setCountryDisplayName(feildObj.optString("display_name"))
                            field.setCountryLabelName(feildObj.optString("link_name"))
                            initialAddressCountry = feildObj.optString("initial")
                        } else if (columnName == "latitude") {
                            field.setLatitudeDisplayName(feildObj.optString("display_name"))
                            field.setLatitudeLabelName(feildObj.optString("link_name"))
                            initialAddressLatitude = feildObj.optString("initial")
                        } else if (columnName == "longitude") {
                            field.setLongitudeDisplayName(feildObj.optString("display_name"))
                            field.setLongitudeLabelName(feildObj.optString("link_name"))
                            initialAddressLongitude = feildObj.optString("initial")
                        }
                    }
                }
                var subformFieldsArray: JSONArray
                var subformHasAudioOrVideoField: Boolean = false
                var hasZiaField: Boolean = false
                var hasOnUserInputFieldInSubForm: Boolean = false
                var defaultSubFormEntry: ZCRecord? = null
                var isSubform = false
                var isLookupFieldInSubform = false
                // Subform children are parsed with isSubformField set to true and this field's
                // ref_form, so nested subforms inside them are dropped.
                if (fieldObject.has("fields") && loopUpId == ZCFieldType.SUB_FORM) { //If Field is Of Type Subform
                    subformFieldsArray = fieldObject.getJSONArray("fields")
                    val defaultRecordValue = ArrayList<ZCRecordValue>()
                    val subformZiaFieldList = ArrayList<ZCField>()
                    defaultSubFormEntry = ZCRecord(defaultRecordValue)
                    for (subformFieldcount in 0 until subformFieldsArray.length()) {
                        val subformFieldObject = subformFieldsArray.getJSONObject(subformFieldcount)
                        val subformfield: ZCField = parseFieldV2(
                            zcApp, subformFieldObject, applinkName, parentLinkName,
                            appOwner, true, refForm, skipLookupCriteria, is24HourFormat,
                            isPrivateView, skipDefaultRows
                        ) ?: continue
                        subformfield.isSubformField = true

                        //Assigning values to the Boolean variables which will indicate Subform has one or more field of the respective Type
                        if (subformfield.isHasOnUserInput || subformfield.isHasOnUserInputForFormula || subformfield.isHasDynamicPickList) hasOnUserInputFieldInSubForm =
                            true
                        if (subformfield.isHasZiaField) hasZiaField = true
                        if (subformfield.type == ZCFieldType.VIDEO || subformfield.type == ZCFieldType.AUDIO) subformHasAudioOrVideoField =
                            true

                        subformFieldsList.add(subformfield)

                        if (subformfield.hasInitialValue()) {
                            fieldsWithInitialValue.add(subformfield)
                        }
                        // Each child's newRecordValue becomes one column of defaultSubFormEntry,
                        // in the same order as subformFieldsList.
                        defaultRecordValue.add(subformfield.recordValue!!.newRecordValue)

                        //Adding ZiaField for Post Processing
                        if (ZCFieldType.isZiaField(subformfield.type)) subformZiaFieldList.add(
                            subformfield
                        )

                        // Children are keyed by fieldName, so a later child with the same name
                        // replaces an earlier one in this map.
                        fieldHashMap[subformfield.fieldName] = subformfield

                        if (subformfield.isLookup) {
                            isLookupFieldInSubform = true
                        }
                    }

                    //POST PROCESSING
                    if (subformZiaFieldList.size > 0) JSONParserKt.ziaFieldMapping(subformZiaFieldList, subformFieldsList)

                    //To add the dependent subform lookup entries as dependent fields.
                    for (subformChildField in subformFieldsList) {
                        if (subformChildField.isLookup && subformChildField.lookupFilterFields.isNotEmpty()) {
                            for (lookupFilterFieldName in subformChildField.lookupFilterFields) {
                                val dependantField = fieldHashMap[lookupFilterFieldName]
                                dependantField?.let { field ->
                                    field.dynamicLookupFields?.add(subformChildField)
                                }
                            }
                        }
                    }
                    isSubform = true

                } else if (fieldObject.has("fields") && loopUpId == ZCFieldType.SECTION) {
                    val sectionFieldsJsonArray = fieldObject.getJSONArray("fields")

                    for (sectionFieldCount in 0 until sectionFieldsJsonArray.length()) {
                        val sectionField = sectionFieldsJsonArray.getJSONObject(sectionFieldCount)
                        // Section children are parsed as non-subform fields. Their names are
                        // appended after any names already read from section_fields.
                        val sectionParsedField: ZCField = parseFieldV2(
                            zcApp, sectionField, applinkName, parentLinkName,
                            appOwner, false, refForm, skipLookupCriteria,
                            is24HourFormat, isPrivateView, skipDefaultRows
                        )
                            ?: continue

                        sectionFields.add(sectionParsedField.fieldName)
                        sectionFieldsObjectList.add(sectionParsedField)
                    }
                }


                if (isSubformField) {
                    // Inside a subform, nested subforms and unknown types return null, and the
                    // caller skips them. So subforms nest only one level deep. A checkbox with no
                    // initial value starts as "false".
                    if (loopUpId == ZCFieldType.SUB_FORM || loopUpId == ZCFieldType.UNKNOWN) {
                        return null
                    } else if (loopUpId == ZCFieldType.DECISION_CHECK_BOX && initial.isEmpty()) { //Setting the default value for the Checkbox field in the Subform
                        initial = "false"
                    }
                }
                val choicesArray = fieldObject.optJSONArray("choices")
                if (choicesArray != null) {
                    choicesList = parseLookUpChoicesV2(choicesArray, field)
                }

                //PARSING ZC USER INPUT PROPERTIES
                val userInputObject = fieldObject.optJSONObject("user_input")
                if (userInputObject != null) {
                    //Basic scanning and other properties
                    val disableManualInput = userInputObject.optBoolean("disable_manual")
                    val isQr = userInputObject.optBoolean("is_qr_code")
                    val isBarCode = userInputObject.optBoolean("is_bar_code")
                    val zcUserInput =
                        ZCUserInput(disableManualInput, isBarCode, isQr)

                    //Camera Properties
                    val cameraObject = userInputObject.optJSONObject("camera_properties")
                    if (cameraObject != null) {
                        zcUserInput.setShowOnLoad(cameraObject.optBoolean("show_on_load"))
                        var previewDuration = cameraObject.optInt("preview_duration")
                        zcUserInput.setCameraSwitchAllowed(cameraObject.optBoolean("switch_camera"))
                        zcUserInput.setSubmitAfterScan(cameraObject.optBoolean("submit_after_scan"))
                        zcUserInput.setImageFromGalleryAllowed(cameraObject.optBoolean("show_gallery"))
                        zcUserInput.setTimerEnabled(cameraObject.optBoolean("timer"))
                        zcUserInput.setPreViewEnabled(cameraObject.optBoolean("is_preview"))
                        val isPreviewTimerEnabled = cameraObject.optBoolean("preview_timer")
                        if (isPreviewTimerEnabled) {
                            previewDuration = cameraObject.optInt("preview_duration")
                        }
                        // A default_camera of 2 maps to 1. Any other value, including a missing
                        // key, maps to 0.
                        var defaultCamera = cameraObject.optInt("default_camera")
                        defaultCamera =
                            if (defaultCamera == 2) 1 else 0
                        zcUserInput.setDefaultCamera(defaultCamera)
                        zcUserInput.setPreViewDuration(previewDuration)
                        zcUserInput.setPreViewTimerEnabled(isPreviewTimerEnabled)
                    } else {
                        zcUserInput.setShowOnLoad(false)
                        zcUserInput.setPreViewDuration(0)
                        zcUserInput.setCameraSwitchAllowed(false)
                        zcUserInput.setDefaultCamera(0)
                        zcUserInput.setImageFromGalleryAllowed(false)
                        zcUserInput.setTimerEnabled(false)
                        zcUserInput.setPreViewEnabled(false)
                        zcUserInput.setPreViewTimerEnabled(false)
                        zcUserInput.setSubmitAfterScan(false)
                    }
                    field.zcUserInput = zcUserInput
                }
                //setting values for the record Value
                if (ZCFieldType.isMultiChoiceField(loopUpId)) {
                    val selectedChoices = ArrayList<ZCChoice>()
                    // Lookup and multi-user fields keep the initial choices exactly as sent. Other
                    // multi-choice fields swap each initial choice for the listed choice with the
                    // same key. Initial choices that are not listed are added to the list, so they
                    // stay selectable.
                    if (isLookupField || loopUpId == ZCFieldType.USERS_MULTISELECT) {
                        selectedChoices.addAll(initialchoicesList)
                        field.recordValue = ZCRecordValue(field, selectedChoices)
                    } else {
                        for (choice in initialchoicesList) {
                            val actualChoice = choicesList.firstOrNull { it.key == choice.key }

                            if (actualChoice != null) {
                                selectedChoices.add(actualChoice)
                            } else {
                                selectedChoices.add(choice)
                                choicesList.add(choice)
                            }
                        }
                        field.recordValue = ZCRecordValue(field, selectedChoices)
                    }
                    // Multi-choice fields never get the "other" option, even when
                    // allow_other_choice is set.
                    allowOtherChoice = false
                } else if (ZCFieldType.isSingleChoiceField(loopUpId)) {
                    if (isLookupField || loopUpId == ZCFieldType.EXTERNAL_FIELD || loopUpId == ZCFieldType.INTEGRATION) {
                        var choice: ZCChoice? = null
                        // An initial choice object takes priority. A plain initial string only
                        // becomes a choice for lookups when it has at least 10 characters and
                        // parses as a Long, as in "1234567890123". A shorter or non-numeric string
                        // leaves the value empty.
                        if (initialchoicesList.size > 0) {
                            choice = initialchoicesList[0]
                        } else if (initial.isNotEmpty() && isLookupField) {
                            if (initial.length >= 10) {
                                try {
                                    initial.toLong()
                                    choice = choicesList.firstOrNull { it.key == initial }
                                    if (choice == null) {
                                        choice = ZCChoice(initial, initial)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } else if (initial.isNotEmpty()) {
                            // External and integration fields use the initial string as both key
                            // and value.
                            choice = ZCChoice(initial, initial)
                        }
                        field.recordValue = ZCRecordValue(field, choice)
                    } else {
                        val initialChoice: ZCChoice? =
                            if (initialchoicesList.size > 0) initialchoicesList[0] else null
                        val choice: ZCChoice? = if (initialChoice != null) {
                            choicesList.firstOrNull { it.key == initialChoice.key }
                        } else {
                            null
                        }
                        field.recordValue = ZCRecordValue(field, choice)
                        // An initial choice that is not in the list goes into otherChoiceValue
                        // when "other" is allowed, and the "other" placeholder becomes the
                        // selection. Otherwise the initial choice is selected as is and added to
                        // the list.
                        if (choice == null && initialChoice != null) {
                            if (allowOtherChoice) {
                                field.recordValue!!.otherChoiceValue = initialChoice.value
                                field.recordValue!!.choiceValue = ZCChoice(
                                    ZCRecordValue.allowOtherChoiceKey,
                                    ZOHOCreator.resourceString.getString("other_choice")
                                )
                            } else {
                                field.recordValue!!.choiceValue = initialChoice
                                choicesList.add(initialChoice)
                            }
                        }
                    }
                } else {
                    // An image field with no user_input still gets camera settings, with camera
                    // switching and gallery picking allowed.
                    if (loopUpId == ZCFieldType.IMAGE && field.zcUserInput == null) {
                        val zcUserInput = ZCUserInput(false, false, false)
                        zcUserInput.setShowOnLoad(false)
                        zcUserInput.setPreViewDuration(0)
                        zcUserInput.setCameraSwitchAllowed(true)
                        zcUserInput.setDefaultCamera(0)
                        zcUserInput.setImageFromGalleryAllowed(true)
                        zcUserInput.setTimerEnabled(false)
                        zcUserInput.setPreViewEnabled(false)
                        zcUserInput.setPreViewTimerEnabled(false)
                        zcUserInput.setSubmitAfterScan(false)
                        field.zcUserInput = zcUserInput
                    }
                    if (field.type == ZCFieldType.URL) {
                        var hyperLnkTag: Element? = null
                        // The initial value is HTML. The first <a> tag supplies href, title and
                        // link text, and without one all three are empty.
                        if (!initial.isEmpty()) {
                            val urlDocument = JSONParserKt.parseAndGetJsoupDoc(initial)
                            val hyperLinks = urlDocument!!.getElementsByTag("a")
                            if (hyperLinks != null && hyperLinks.size > 0) {
                                hyperLnkTag = hyperLinks[0]
                            }
                        }
                        if (hyperLnkTag != null) {
                            field.recordValue = ZCRecordValue(
                                field,
                                hyperLnkTag.attr("href"),
                                hyperLnkTag.attr("title"),
                                hyperLnkTag.ownText()
                            )
                        } else {
                            field.recordValue = ZCRecordValue(field, "", "", "")
                        }
                    } else if (field.type == ZCFieldType.NOTES) {
                        // With no initial value, the notes content falls back to the "text"
                        // property.
                        if (!initial.isEmpty()) {
                            field.recordValue = ZCRecordValue(field, JSONParserKt.replaceURLForCreatorImage(initial))
                        } else {
                            field.recordValue =
                                ZCRecordValue(field, JSONParserKt.replaceURLForCreatorImage(description))
                        }
                    } else if (ZCFieldType.isPhotoField(field.type) || field.type == ZCFieldType.SIGNATURE) {
                        val zcRecordInitial = ZCRecordValue(field, initial)
                        // An initial value not starting with "http" is also stored as the file
                        // value id.
                        if (!initial.startsWith("http")) {
                            zcRecordInitial.fileValueId = initial
                        }
                        field.recordValue = zcRecordInitial
                    } else if (field.type == ZCFieldType.NAME) {
                        field.recordValue = ZCRecordValue(
                            field, initialPrefix, initialFirstName, initialLastName, initialSuffix
                        )

                    } else if (field.type == ZCFieldType.ADDRESS) {
                        val recordValue = ZCRecordValue(
                            field,
                            initialAddressline1,
                            initialAddressLine2,
                            initialAddressDistrictCity,
                            initialAddressStateProvince,
                            initialAddressPostal,
                            initialAddressCountry,
                            initialAddressLatitude,
                            initialAddressLongitude
                        )
                        field.recordValue = recordValue
                        // Coordinates are filled from the display value only when capture is on
                        // and neither coordinate was given. The lookup result must have the form
                        // "lat, long", so "12.3, 45.6" gives latitude "12.3" and longitude "45.6".
                        // A result without ", " has no second element and throws.
                        if (field.isCaptureGeoCoordinates && initialAddressLatitude.isEmpty() && initialAddressLongitude.isEmpty()) { //Taking latitude and longitude from the display value when they are missing.

                            val location = ZOHOCreatorFormUtil.getCoordinates(recordValue.displayValue!!)
                            if (location.isNotEmpty()) {
                                val latAndLong =
                                    location.split(", ")
                                recordValue.latitude = latAndLong[0]
                                recordValue.longitude = latAndLong[1]
                            } else {
                                recordValue.latitude=""
                                recordValue.longitude = ""
                            }
                        }
                    } else if (field.type == ZCFieldType.PHONE_NUMBER) {
                        field.recordValue = ZCRecordValue(field, initial,"")
                    } else if (field.type == ZCFieldType.AUDIO || field.type == ZCFieldType.VIDEO) {
                        field.recordValue = ZCRecordValue(field, initial)
                        field.recordValue!!.displayValueForMediaFields = initial
                    } else if (field.type == ZCFieldType.CURRENCY) {
                        var actualDBValue = ""
                        if (initial.isNotEmpty()) {
                            // The backslash-escaped HTML apostrophe entity is turned back into an
                            // apostrophe before the value is converted to raw data using the
                            // field's number format.
                            if (initial.contains("\\&#39;")) {
                                initial = initial.replace("\\&#39;", "'")
                            }
                            actualDBValue = ZOHOCreator.anyFormatToRawData(initial, field.numberFormat)
                        }
                        field.recordValue = ZCRecordValue(field, actualDBValue)
                    } else {
                        field.recordValue = ZCRecordValue(field, initial)
                    }

                }
                // Only single-line, email and number fields keep the max_char value sent in the
                // JSON. Every other type is capped at 255.
                if (loopUpId == ZCFieldType.SINGLE_LINE || loopUpId == ZCFieldType.EMAIL || ZCFieldType.isNumberField(loopUpId)) {
                } else {
                    field.maxChar = 255
                }
                // The "other" choice goes last, after any initial choices that were added to the
                // list above.
                if (allowOtherChoice) {
                    choicesList.add(
                        ZCChoice(
                            ZCRecordValue.allowOtherChoiceKey,
                            ZOHOCreator.resourceString.getString("other_choice")
                        )
                    )
                }
                if (ZCFieldType.isMediaField(loopUpId)) {
                    // Media fields always start with a size of 0.
                    field.recordValue!!.size = 0f
                }
                if (field.type == ZCFieldType.SUB_FORM) {
                    // Auto-save is turned on when the subform has row add or delete actions, or a
                    // child with on-input, formula, dynamic picklist or Zia behaviour.
                    if (field.isOnAddRowExists || field.isOnDeleteRowExists || hasOnUserInputFieldInSubForm || hasZiaField) {
                        field.autoSaveEnabled = true
                    }
                }
                // A field is hidden only when it is admin-only and the view is shared, meaning
                // isPrivateView is false.
                val isShared = !isPrivateView
                val isHiddenField = isShared && isAdminOnly

                // Fields that are neither lookups nor external carry their whole choice list in
                // this JSON. The list is attached in full and marked as last reached.
                if (!isLookupField && externalFieldType == "")
                {
                    field.recordValue!!.addChoices(choicesList)
                    field.recordValue!!.setLastReachedForChoices(true)
                }

                field.setIsadminonly(isAdminOnly)
                field.setSharedUser(isShared)
                field.setFilterApplied(false)
                field.hidden = isHiddenField
                field.setMaximumRows(maximumRows)
                field.tempChoices = choicesList
                field.setExternalFieldType(externalFieldType)
                field.setImageType(imageType)
                field.recordValue!!.setAllowotherchoice(allowOtherChoice)
                field.showInSeparateScreen = false
                // -1 is stored as the last meta modified time for every field parsed here.
                field.lastMetaModifiedTime = -1L
                field.setSelectchoices(1)
                field.setAnnotationType(3)
                field.subformHasAudioVideoField = subformHasAudioOrVideoField
                // Integration fields are always treated as lookups, and their choice list is not
                // marked as last reached.
                if (field.type == ZCFieldType.INTEGRATION) {
                    field.recordValue!!.setLastReachedForChoices(false)
                    field.isLookup = true
                } else {
                    field.isLookup = isLookupField
                }

                if (field.type == ZCFieldType.SECTION) {
                    field.setSectionEnabled(isEnabled)
                    field.sectionFields = sectionFields
                    field.sectionFieldsObject = sectionFieldsObjectList
                }

                //Lookups
                if (refForm != null && prodRefApplication != null) {
                    if (prodRefApplication == applinkName) {
                        field.refFormComponent = ZCComponent(
                            zcApp,
                            ZCComponentType.FORM,
                            "",
                            refForm,
                            -1
                        )
                    } else {
                        val prodRefApp =
                            ZCApplication(
                                appOwner,
                                prodRefApplication,
                                prodRefApplication,
                                false,
                                null
                            )
                        // ref_application becomes the environment-specific link name, while
                        // prod_ref_application becomes the plain link name.
                        if (refApplication != null) {
                            prodRefApp.appLinkNameWithEnvironment = refApplication
                        }
                        prodRefApp.currentEnvironment = zcApp.currentEnvironment
                        prodRefApp.currentDemoUser = zcApp.currentDemoUser
                        field.refFormComponent = ZCComponent(
                            prodRefApp,
                            ZCComponentType.FORM,
                            "",
                            refForm,
                            -1
                        )
                    }
                    // Only lookups outside subforms can allow new entries.
                    if (loopUpId != ZCFieldType.SUB_FORM) {
                        if (isNewEntrtAllowed) field.newEntriesAllowed = true
                    }
                }
                if (isSubform) {
                    field.defaultSubFormEntry = defaultSubFormEntry

                    //CREATING FORM OBJECT FOR SUBFORM
                    val subformObject = ZCForm(
                        appOwner, prodRefApplication!!, displayName, refForm!!, -1,
                        false, false, "",
                        "", false, "", "", false, "", false
                    )
                    subformObject.addFields(subformFieldsList)
                    subformObject.fieldHashMap = fieldHashMap
                    subformObject.setHasLookupField(isLookupFieldInSubform)
                    field.subForm = subformObject
                    subformObject.setFieldsWithInitialValue(fieldsWithInitialValue)
                    // A subform counts as having an initial value when any of its children has
                    // one.
                    if (fieldsWithInitialValue.size > 0) {
                        field.setHasInitialValue(true)
                    }

                    // Adds the default subform rows unless skipped by the caller.
                    if (!skipDefaultRows) {
                        // Adds defaultRows rows after the subform form is attached; for example, 3
                        // adds three rows. Zero or a negative count adds none.
                        var rowsToBeAdded = field.defaultRows
                        while (rowsToBeAdded-- > 0) {
                            field.addRowToSubform()
                        }
                    }
                }
                // Read-only fields are also disabled.
                if (field.isReadOnlyField) {
                    field.isDisabled = true
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return field
        }
    }

}
