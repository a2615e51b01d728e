/*
 * Converts server JSON responses into framework model objects through stateless companion
 * functions. For forms, parseForFormV2 calls parseFieldV2 for each field, which recurses into
 * sections and subforms. It then runs parseForRulesV2 over the flattened fields and
 * parseAndSetFieldValuesV2 for record data, and finally links dynamic lookups.
 * parseAndCallFormEventsV2 feeds each task to parseJsonObjectV2, which may start OnUserInputThread
 * workers kept in JSONParserKt's shared onUserInputThreadPoolMap. It then waits on lock and
 * onUserInputCondition until that map empties, and drains the shared addressFieldsList and
 * crmLinkList. Most other parsers read "code" through parseCodeInResponse and raise ZCException
 * for codes they do not accept; section and app-info parsing also write global ZCTheme settings.
 */
package com.zoho.creator.framework.utils

import android.location.Location
import android.text.Html
import android.util.Log
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.AppListInfo
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCDemoUser
import com.zoho.creator.framework.model.ZCDemoUserType
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCNotification
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCTranslation
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.form.CombinedFieldForIntegration
import com.zoho.creator.framework.model.components.form.TaskCriteria
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCButton
import com.zoho.creator.framework.model.components.form.ZCButtonType
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.form.ZCGeoFence
import com.zoho.creator.framework.model.components.form.ZCRule
import com.zoho.creator.framework.model.components.form.ZCSubField
import com.zoho.creator.framework.model.components.form.ZCUserInput
import com.zoho.creator.framework.model.components.report.RecordActionResult
import com.zoho.creator.framework.model.components.report.ZCBlueprintInfo
import com.zoho.creator.framework.model.components.report.ZCBlueprintTransition
import com.zoho.creator.framework.model.components.report.ZCFilePreviewInfo
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.connection.OAuthConnectionAuthorizationTask
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.model.workflow.ActionCancelTask
import com.zoho.creator.framework.model.workflow.AlertTask
import com.zoho.creator.framework.model.workflow.OpenURLTask
import com.zoho.creator.framework.model.workflow.SuccessMessageTask
import com.zoho.creator.framework.model.workflow.Task
import com.zoho.creator.framework.model.workflow.TaskFactory
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.JSONParserKt.addressFieldsList
import com.zoho.creator.framework.utils.JSONParserKt.crmLinkList
import com.zoho.creator.framework.utils.JSONParserKt.exceptionFromThread
import com.zoho.creator.framework.utils.JSONParserKt.getAvailableChoices
import com.zoho.creator.framework.utils.JSONParserKt.initializeThreadObjects
import com.zoho.creator.framework.utils.JSONParserKt.isExceptionOccurredMultiThreading
import com.zoho.creator.framework.utils.JSONParserKt.lock
import com.zoho.creator.framework.utils.JSONParserKt.onUserInputCondition
import com.zoho.creator.framework.utils.JSONParserKt.onUserInputThreadPoolMap
import com.zoho.creator.framework.utils.JSONParserKt.setValueInRecordValues
import java.text.Normalizer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.nodes.Element


// Parses a JSON response into the list of sections of an app, including their components,
// and applies the related offline and theme settings.



class JSONParserNew {

    /**
     * Every parser lives here, so callers use JSONParserNew.parseX without an instance. The only
     * stored value is the shared, immutable href regex, so the functions keep no state of their
     * own beyond the JSONParserKt globals and the ZCTheme settings some of them write.
     */
    companion object {
        // Pulls the link out of an anchor tag such as: href= "..." target
        private val A_HREF_SPLIT_REGEX: Regex = Regex("href= \"(.*)\" target")

        /**
         * Builds one ZCField from a field's metadata object, including its initial record value,
         * choices and subfields; for SECTION and SUB_FORM types it also parses the children by
         * calling itself. It returns null when, inside a subform (isSubformField), the field is
         * itself a subform or of UNKNOWN type, or when a JSONException occurs before the field is
         * created. A JSONException after that point returns the field filled up to where parsing
         * stopped. skipLookupCriteria suppresses lookup-criteria parsing and skipDefaultRows
         * suppresses pre-added subform rows.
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
            // Stays null until the constructor below runs, so a JSONException thrown before that
            // point, for example a non-integer "type", makes the method return null.
            var field: ZCField? = null
            // SINGLE_LINE is the fallback when the metadata has no "type" key.
            var fieldType: ZCFieldType = ZCFieldType.SINGLE_LINE
            // These collections only gain entries for SUB_FORM and SECTION fields. For subforms
            // they become the child ZCForm's field list, name map and fields-with-initial-value
            // list.
            val subformFieldsList = ArrayList<ZCField>()
            val fieldHashMap = HashMap<String, ZCField>()
            // Starts empty and is replaced by the parsed "choices". Initial choices that are not
            // in it, and the other-choice entry, may be appended later. The final list goes into
            // the record value for plain choice fields and into tempChoices for all fields.
            var choicesList: ArrayList<ZCChoice> = ArrayList<ZCChoice>()
            // Receives the choices given in "initial" when that value is an object or an array of
            // objects; a string "initial" goes to the plain initial variable instead.
            val initialchoicesList = ArrayList<ZCChoice>()
            val sectionFields = ArrayList<String>()
            val sectionFieldsObjectList = ArrayList<ZCField>()
            val fieldsWithInitialValue = ArrayList<ZCField>()
            try {
                // link_name identifies the field everywhere afterwards: form name maps, rule
                // matching and record data keys all use it.
                val linkName = fieldObject.optString("link_name")
                val externalFieldType = fieldObject.optString("service_type", "") //Values can be ZOHOCRM
                val displayName = fieldObject.optString("display_name")
                // The numeric type code is mapped through ZCFieldType.getFieldType. getInt throws
                // JSONException if the value is not a number, and the method then returns null
                // because no field exists yet.
                if (fieldObject.has("type")) {
                    val type = fieldObject.getInt("type")
                    fieldType = ZCFieldType.getFieldType(type)
                }
                // field_select_type only refines a USERS field through getFieldTypeForUsersField;
                // for any other type it is read and then ignored.
                if (fieldObject.has("field_select_type")) {
                    val fieldSelectType = fieldObject.getInt("field_select_type")
                    if (fieldType == ZCFieldType.USERS) {
                        fieldType = ZCFieldType.getFieldTypeForUsersField(fieldSelectType)
                    }

                }
                //for the ZOHO CRM Lookups type we set it as ZCFieldType.EXTERNAL_FIELD.
                val loopUpId = if (externalFieldType == "ZOHOCRM") ZCFieldType.EXTERNAL_FIELD else fieldType
                // The field is constructed with loopUpId, the effective type in which the external
                // service type overrides "type". Later branches test either loopUpId or
                // field.type.
                field = ZCField(linkName, loopUpId, displayName)

                // Read-only fields are also marked disabled at the very end of parsing.
                field.isReadOnlyField = fieldObject.optBoolean("read_only")
                // max_char defaults to 255, but it is kept only for single-line, email and number
                // fields; every other type is reset to 255 further down.
                field.maxChar = fieldObject.optInt("max_char", 255)
                field.maxDecimalCharLength = fieldObject.optInt("decimal_length")
                field.dimension = fieldObject.optInt("image_dimension", 1)
                field.moduleType = fieldObject.optString("module_type")
                // Defaults to 1 when missing. parseForFormV2 keys its component-id map by this
                // value, so several fields without an id share the key 1 and the last one stored
                // wins.
                field.formComponentId = fieldObject.optLong("form_component_id", 1)
                field.required = fieldObject.optBoolean("mandatory")

                field.annotate = fieldObject.optBoolean("annotate")

                field.unique = fieldObject.optBoolean("unique")
                field.urlTitleReq = fieldObject.optBoolean("title_required")
                // The currency display defaults to "USD" when the metadata omits currency_display.
                field.currencyType = fieldObject.optString("currency_display", "USD")
                field.numberFormat = fieldObject.optInt("number_format", 0)
                // has_zia_field on any subform child also makes the enclosing subform save
                // automatically.
                field.isHasZiaField = fieldObject.optBoolean("has_zia_field")

                // The criteria string is stored even when empty; it is only parsed into a filter
                // when it is non-empty and the caller has not asked to skip lookup criteria.
                val optString = fieldObject.optString("criteria", "")
                field.lookupCriteriaString = optString
                // Flattens {"name": {"type": n}} entries into a name-to-type map; for example
                // {"Status": {"type": 12}} becomes {"Status": 12}. An entry that is not an object,
                // or lacks an integer "type", throws JSONException.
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
                // parseAndSetLookupFilterCriteria works from field.lookupCriteriaString, so it
                // must run after that property and the criteria type map are set. parseForFormV2
                // passes its isEditMode flag as skipLookupCriteria.
                if (field.lookupCriteriaString.isNotEmpty() && !skipLookupCriteria) {
                    JSONParserKt.parseAndSetLookupFilterCriteria(field)
                }
                // Combined with isPrivateView further down: a field ends up hidden only when the
                // view is shared and this flag is true.
                val isAdminOnly = fieldObject.optBoolean("is_admin_only")
                fieldObject.optBoolean("is_hidden")
                // Only applied to lookup fields that have both a ref_form and a referenced
                // application, and never to subforms.
                val isNewEntrtAllowed = fieldObject.optBoolean("allow_new_entries")
                fieldObject.optString("allow_new_entries_text")

                // Drives the choice handling below: lookup fields keep initial choices exactly as
                // given, and their static choices are not stored in the record value.
                val isLookupField = fieldObject.optBoolean("is_lookup_field")

                // Zia fields record their base field type and the link names of the fields they
                // depend on. Those names are resolved to ZCField objects later by
                // JSONParserKt.ziaFieldMapping, once all sibling fields exist.
                if (ZCFieldType.isZiaField(field.type)) {
                    if (fieldObject.has("zia_base_field_type")) {
                        val ziaFieldType = fieldObject.getInt("zia_base_field_type")
                        // The base type goes through the same ZCFieldType.getFieldType mapping as
                        // the field's own type code.
                        field.ziaBaseFieldType = ZCFieldType.getFieldType(ziaFieldType)
                    }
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
                // Used as the content of NOTES fields that have no string "initial".
                val description = fieldObject.optString("text")

                // The null default matters: refForm and prodRefApplication stay null when the keys
                // are absent, and that is what the lookup and subform blocks test.
                val refForm = fieldObject.optString("ref_form", null)
                val refApplication = fieldObject.optString("ref_application", null)
                // When prod_ref_application is missing, the referenced application's own link name
                // is used. ref_application is still kept so that a separately created referenced
                // app can get appLinkNameWithEnvironment.
                var prodRefApplication = fieldObject.optString("prod_ref_application", null)
                if (prodRefApplication == null) {
                    prodRefApplication = refApplication
                }
                // Mutable because multi-choice fields force it to false. If it is still true after
                // the choice handling, an other-choice entry is appended to the choice list.
                var allowOtherChoice = fieldObject.optBoolean("allow_other_choice")
                // image_input_type 1, 2 and 3 are kept as they are, and 4 and 6 map to 2. Any
                // other value, or a missing key, leaves 3. For example 5 gives 3 and 6 gives 2.
                var imageType = 3
                if (fieldObject.has("image_input_type")) {
                    val inputType = fieldObject.getInt("image_input_type")
                    if (inputType == 1 || inputType == 2 || inputType == 3) {
                        imageType = inputType
                    } else if (inputType == 4 || inputType == 6) {
                        imageType = 2
                    }
                }
                field.urlLinkNameReq = fieldObject.optBoolean("link_name_required")

                // has_on_user_input, has_formula and has_dynamic_picklist decide whether a change
                // to this field starts a worker thread during form-event handling, and whether an
                // enclosing subform saves automatically.
                field.isHasOnUserInput = fieldObject.optBoolean("has_on_user_input")
                field.duration = fieldObject.optInt("duration")

                field.isHasOnUserInputForFormula = fieldObject.optBoolean("has_formula")

                field.isHasDynamicPickList = fieldObject.optBoolean("has_dynamic_picklist")
                // The description object, when present, carries its own type code and message,
                // separate from the plain "text" description used for NOTES.
                val descriptionObject = fieldObject.optJSONObject("description")
                if (descriptionObject != null) {
                    field.descriptiontype = descriptionObject.optInt("type")
                    field.descriptionMessage = descriptionObject.optString("value")
                }
                // Row add and delete events also turn on subform auto-save.
                field.isOnAddRowExists = fieldObject.optBoolean("has_on_add_row")

                field.isOnDeleteRowExists = fieldObject.optBoolean("has_on_delete_row")


                // For subforms, this is the number of empty rows added after the subform form is
                // built, unless skipDefaultRows is true.
                field.defaultRows = fieldObject.optInt("default_rows")

                // A missing key gives 0 and any negative value is replaced by 1000; for example -1
                // becomes 1000.
                var maximumRows = fieldObject.optInt("maximum_rows")
                if (maximumRows < 0) maximumRows = 1000

                // Stays empty unless "initial" is a plain string; object and array initial values
                // go to initialchoicesList instead.
                var initial = ""

                // "initial" may be a string, one choice object or an array of choice objects, and
                // each shape is stored differently.
                if (fieldObject.has("initial")) {
                    val initialObject = fieldObject.get("initial")

                    // Each array element must be a JSON object holding key/value or id/text.
                    // parseChoicesV2 adds one ZCChoice for each element that has either pair.
                    if (initialObject is JSONArray) {
                        for (arrayIndex in 0 until initialObject.length()) {
                            val initialChoiceObject = initialObject.get(arrayIndex)
                            parseChoicesV2(initialChoiceObject as JSONObject, initialchoicesList)
                        }
                    } else if (initialObject is JSONObject)
                        parseChoicesV2(initialObject, initialchoicesList)
                    else if (initialObject is String)
                        initial = initialObject

                    // Set whenever the key exists, even for an empty string. The field then
                    // reports hasInitialValue() and is collected in the form's
                    // fields-with-initial-value list.
                    field.setHasInitialValue(true)
                }
                // Presence of the key is remembered separately from its value.
                // parseAndCallFormEventsV2 uses it to decide whether an address without
                // coordinates gets its latitude and longitude cleared.
                if (fieldObject.has("capture_geo_coordinates")) {
                    field.setCaptureGeoCoordinatesKeyAvailable(true)
                }
                // Both capture_geo_coordinates and adjust_location default to false when absent.
                field.isCaptureGeoCoordinates = fieldObject.optBoolean("capture_geo_coordinates")
                field.isAdjustLocation = fieldObject.optBoolean("adjust_location")

                field.defaultCountry = fieldObject.optString("default_country")

                // allowed_countries is comma-separated, and trailing empty entries are dropped by
                // keeping items up to the last non-empty one. "IN,US," splits into [IN, US, ""];
                // the last non-empty index is 1, so [IN, US] is kept. Inner empty items, as in
                // "IN,,US", remain. A value with no non-empty item gives an empty list, and an
                // empty string leaves allowedCountries untouched.
                if (fieldObject.has("allowed_countries")) {
                    val allowedCountry: String = fieldObject.getString("allowed_countries")
                    if (allowedCountry.isNotEmpty()) {
                        val countries = ArrayList<String>()
                        val dimensionIndex =
                            allowedCountry.split(",".toRegex()).indexOfLast { t -> t.isNotEmpty() }
                        val dimensionValuesArray: List<String> =
                            allowedCountry.split(",".toRegex()).take(dimensionIndex + 1)

                        countries.addAll(dimensionValuesArray)
                        field.allowedCountries = countries
                    }

                }

                // allowed_days uses the same trailing-empty trimming, then marks each listed
                // number as an index into a seven-slot array: "1,3" gives [0,1,0,1,0,0,0]. Entries
                // must be integers from 0 to 6.
                val allowedDaysStr: String = fieldObject.optString("allowed_days")
                if (allowedDaysStr.isNotEmpty()) {
                    val allowedDays = IntArray(7)
                    val dimensionIndex =
                        allowedDaysStr.split(",".toRegex()).indexOfLast { t -> t.isNotEmpty() }
                    val dimensionValuesArray: List<String> =
                        allowedDaysStr.split(",".toRegex()).take(dimensionIndex + 1)

                    for (allowedDayStr in dimensionValuesArray) {
                        allowedDays[allowedDayStr.toInt()] = 1
                    }
                    field.allowedDays = allowedDays
                }

                // Each entry becomes a from-to pair keyed by its start time, so two ranges with
                // the same start keep only the later end. A non-object entry falls back to 00:00
                // to 23:00.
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

                        if (!is24HourFormat) { //convert time format to 24 hours.
                            // Despite the names, sdfNew reads the 12-hour input and sdfOld writes
                            // the 24-hour output, so "02:30 PM" becomes "14:30". If the start time
                            // fails to parse, the end time is not tried.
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
                        allowedHours[from] = to
                    }
                    field.allowedHours = allowedHours
                }
                // Without time_display_options the pattern is "HH:mm:ss" and showSeconds keeps its
                // default. With it, seconds are shown when the pattern contains "ss" in any letter
                // case.
                var timeFormat = "HH:mm:ss"
                if (fieldObject.has("time_display_options")) {
                    timeFormat = fieldObject.getString("time_display_options")
                    field.setShowSeconds(timeFormat.lowercase(Locale.getDefault()).contains("ss"))
                }
                // The pattern follows the form's clock setting. In 24-hour mode "hh:mm" becomes
                // "HH:mm"; in 12-hour mode "HH:mm" becomes "hh:mm a", with the AM/PM marker
                // appended.
                timeFormat = if (is24HourFormat) {
                    timeFormat.replace("hh", "HH")
                } else {
                    timeFormat.replace("HH", "hh") + " a"
                }
                field.timeFormat = timeFormat
                // The minute step for time pickers, 1 when the key is missing.
                field.timeInterval = fieldObject.optInt("mins_display_interval", 1)

                val isEnabled = fieldObject.optBoolean("is_enabled")
                // section_fields names are collected first. For a SECTION field the names of its
                // parsed children are appended to the same list, so a name can appear twice.
                val sectionFieldsArray = fieldObject.optJSONArray("section_fields")
                if (sectionFieldsArray != null) {
                    for (index in 0 until sectionFieldsArray.length()) {
                        sectionFields.add(sectionFieldsArray.getString(index))
                    }
                }

                // Each display_fields entry must be an object and yields a
                // CombinedFieldForIntegration, with null members for missing keys.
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
                // Both dynamic_lookup_filter_fields and dependency_fields write
                // lookupFilterFields; when both are present, the dependency list, assigned second,
                // is the one kept.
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
                    field.lookupFilterFields = dependencyArray
                }

                // Initial values for NAME and ADDRESS subfields. They are filled from the
                // subfields array and passed to the record value constructors further down, and
                // stay empty for columns that are not present.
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

                // Each subfield is dispatched on column_name. Its visibility is the inverse of
                // is_hidden, its display and link names are stored, and its "initial" feeds the
                // matching variable. Latitude and longitude have no visibility flag, and unknown
                // column names are ignored.
                if (subFields != null) {
                    for (index in 0 until subFields.length()) {
                        val feildObj = subFields.getJSONObject(index)
                        val columnName = feildObj.optString("column_name")
                        if (columnName == "prefix") {
                            field.setPrefix(!feildObj.optBoolean("is_hidden"))
                            field.setPrefixDisplayName(feildObj.optString("display_name"))
                            field.setPrefixLabelName(feildObj.optString("link_name"))
                            // Only the prefix column carries its own choice list; each entry
                            // becomes a ZCChoice with a null key or value when that part is
                            // missing.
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

                            // The prefix initial is a plain string value, not a choice object.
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
                // Aggregate flags over subform children. After the loop they enable auto-save,
                // mark audio or video content and record whether the subform has a lookup.
                var subformFieldsArray: JSONArray
                var subformHasAudioOrVideoField: Boolean = false
                var hasZiaField: Boolean = false
                var hasOnUserInputFieldInSubForm: Boolean = false
                var defaultSubFormEntry: ZCRecord? = null
                var isSubform = false
                var isLookupFieldInSubform = false
                // Subform children are parsed recursively with isSubformField true and refForm as
                // extraLinkName. A child that returns null, a nested subform or an UNKNOWN type,
                // is skipped by continue and so is absent from every collection.
                if (fieldObject.has("fields") && loopUpId == ZCFieldType.SUB_FORM) { //If Field is Of Type Subform
                    subformFieldsArray = fieldObject.getJSONArray("fields")
                    val defaultRecordValue = ArrayList<ZCRecordValue>()
                    val subformZiaFieldList = ArrayList<ZCField>()
                    // The default row record holds the defaultRecordValue list itself, so values
                    // added to that list in the loop become part of the default row.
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
                        // Each child contributes a fresh copy of its initial value
                        // (newRecordValue) to the default subform row, in child order.
                        defaultRecordValue.add(subformfield.recordValue!!.newRecordValue)

                        //Adding ZiaField for Post Processing
                        if (ZCFieldType.isZiaField(subformfield.type)) subformZiaFieldList.add(
                            subformfield
                        )

                        // Children are indexed by link name; a repeated name keeps the later child
                        // in the map while both stay in the list.
                        fieldHashMap[subformfield.fieldName] = subformfield

                        if (subformfield.isLookup) {
                            isLookupFieldInSubform = true
                        }
                    }

                    //POST PROCESSING
                    if (subformZiaFieldList.size > 0) JSONParserKt.ziaFieldMapping(subformZiaFieldList, subformFieldsList)

                    //To add the dependent subform lookup entries as dependent fields.
                    for (subformChildField in subformFieldsList) {
                        // Reverse links for dependent lookups: a lookup child that filters on
                        // other children is added to each of those fields' dynamicLookupFields, so
                        // changing the filter field can refresh it. For example, a City lookup
                        // filtered by Country is added to Country's list. Names not found among
                        // the children are ignored.
                        if (subformChildField.isLookup && subformChildField.lookupFilterFields.isNotEmpty()) {
                            for (lookupFilterFieldName in subformChildField.lookupFilterFields) {
                                val dependantField = fieldHashMap[lookupFilterFieldName]
                                dependantField?.let { field ->
                                    field.dynamicLookupFields?.add(subformChildField)
                                }
                            }
                        }
                    }
                    // Marks that the subform form object, default row and default rows must be
                    // created once the field's other properties are set.
                    isSubform = true

                } else if (fieldObject.has("fields") && loopUpId == ZCFieldType.SECTION) {
                    // SECTION children are parsed as ordinary form fields, with isSubformField
                    // false. Their names go into sectionFields and their objects into
                    // sectionFieldsObjectList, which parseForFormV2 later flattens into the form's
                    // field list.
                    val sectionFieldsJsonArray = fieldObject.getJSONArray("fields")

                    for (sectionFieldCount in 0 until sectionFieldsJsonArray.length()) {
                        val sectionField = sectionFieldsJsonArray.getJSONObject(sectionFieldCount)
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


                // Inside a subform, nested subforms and UNKNOWN fields yield null even though
                // their children were already parsed. A checkbox without an initial value defaults
                // to "false", so every row starts with a definite value.
                if (isSubformField) {
                    if (loopUpId == ZCFieldType.SUB_FORM || loopUpId == ZCFieldType.UNKNOWN) {
                        return null
                    } else if (loopUpId == ZCFieldType.DECISION_CHECK_BOX && initial.isEmpty()) { //Setting the default value for the Checkbox field in the Subform
                        initial = "false"
                    }
                }
                // parseLookUpChoicesV2 also sets the field's accent-character flag while it reads
                // the choices.
                val choicesArray = fieldObject.optJSONArray("choices")
                if (choicesArray != null) {
                    choicesList = parseLookUpChoicesV2(choicesArray, field)
                }

                //PARSING ZC USER INPUT PROPERTIES
                val userInputObject = fieldObject.optJSONObject("user_input")
                // user_input holds the scanning options. Without camera_properties every camera
                // option is turned off; without user_input at all, an IMAGE field gets its own
                // default further down.
                if (userInputObject != null) {
                    //Basic scanning and other properties
                    val disableManualInput = userInputObject.optBoolean("disable_manual")
                    val isQr = userInputObject.optBoolean("is_qr_code")
                    val isBarCode = userInputObject.optBoolean("is_bar_code")
                    // ZCUserInput takes the manual-input-disabled, bar code and QR code flags in
                    // that order.
                    val zcUserInput =
                        ZCUserInput(disableManualInput, isBarCode, isQr)

                    //Camera Properties
                    val cameraObject = userInputObject.optJSONObject("camera_properties")
                    if (cameraObject != null) {
                        zcUserInput.setShowOnLoad(cameraObject.optBoolean("show_on_load"))
                        // preview_duration is read unconditionally and read again from the same
                        // key when preview_timer is true, so the stored duration is that value in
                        // either case.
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
                        // default_camera 2 maps to 1, and any other value, including a missing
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
                    // The user input settings are stored before the record value is built, so the
                    // IMAGE default below only applies when none was given.
                    field.zcUserInput = zcUserInput
                }
                //setting values for the record Value
                if (ZCFieldType.isMultiChoiceField(loopUpId)) {
                    // Lookup and multi-user fields select the initial choices exactly as given.
                    // Other fields match each initial key against the parsed choices, reuse the
                    // parsed object, and append unmatched initial choices to the list. Choices [A,
                    // B] with initial [B, Z] give the selection [B, Z] and the choices [A, B, Z].
                    val selectedChoices = ArrayList<ZCChoice>()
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
                    // Multi-choice fields never offer the other-choice entry, whatever
                    // allow_other_choice said.
                    allowOtherChoice = false
                } else if (ZCFieldType.isSingleChoiceField(loopUpId)) {
                    // Lookup, external and integration single-choice fields use the first initial
                    // object if any. Failing that, a lookup's string initial is accepted only when
                    // it has at least 10 characters and parses as a Long; it is then matched by
                    // key or wrapped as key and value. The other fields in this group wrap any
                    // non-empty string initial as a key-value pair.
                    if (isLookupField || loopUpId == ZCFieldType.EXTERNAL_FIELD || loopUpId == ZCFieldType.INTEGRATION) {
                        var choice: ZCChoice? = null
                        if (initialchoicesList.size > 0) {
                            choice = initialchoicesList[0]
                        } else if (initial.isNotEmpty() && isLookupField) {
                            // For example "1234567890123" passes both tests, while "12345" or a
                            // non-numeric string leaves the choice null; the parse failure is only
                            // printed.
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
                            choice = ZCChoice(initial, initial)
                        }
                        field.recordValue = ZCRecordValue(field, choice)
                    } else {
                        // Plain single-choice fields consider only an initial object, matched by
                        // key against the parsed choices; a string initial is not used here. An
                        // unmatched initial becomes the other-choice selection when allowed;
                        // otherwise it is selected as is and appended to the choices.
                        val initialChoice: ZCChoice? =
                            if (initialchoicesList.size > 0) initialchoicesList[0] else null
                        val choice: ZCChoice? = if (initialChoice != null) {
                            choicesList.firstOrNull { it.key == initialChoice.key }
                        } else {
                            null
                        }
                        field.recordValue = ZCRecordValue(field, choice)
                        if (choice == null && initialChoice != null) {
                            if (allowOtherChoice) {
                                // The stored selection becomes the localised other-choice entry,
                                // while the initial text is kept as otherChoiceValue.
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
                    // An IMAGE field without user_input still gets a ZCUserInput, with camera
                    // switching and gallery picking allowed and every other option off.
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
                    // A URL initial is HTML. The first <a> element provides the url from href, the
                    // title from its title attribute and the link name from its own text. Without
                    // an initial or an anchor, all three parts are empty.
                    if (field.type == ZCFieldType.URL) {
                        var hyperLnkTag: Element? = null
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
                        // NOTES fields show their initial content, or the description text when
                        // there is none, after replaceURLForCreatorImage rewrites image URLs.
                        if (!initial.isEmpty()) {
                            field.recordValue = ZCRecordValue(field, JSONParserKt.replaceURLForCreatorImage(initial))
                        } else {
                            field.recordValue =
                                ZCRecordValue(field, JSONParserKt.replaceURLForCreatorImage(description))
                        }
                    } else if (ZCFieldType.isPhotoField(field.type) || field.type == ZCFieldType.SIGNATURE) {
                        // For photo and signature fields, a value that does not start with "http"
                        // is treated as a file id, so an empty initial also sets an empty
                        // fileValueId.
                        val zcRecordInitial = ZCRecordValue(field, initial)
                        if (!initial.startsWith("http")) {
                            zcRecordInitial.fileValueId = initial
                        }
                        field.recordValue = zcRecordInitial
                    } else if (field.type == ZCFieldType.NAME) {
                        // NAME and ADDRESS values are assembled from the subfield initials
                        // collected above.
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
                        if (field.isCaptureGeoCoordinates && initialAddressLatitude.isEmpty() && initialAddressLongitude.isEmpty()) { //Taking latitude and longitude from the display value when they are missing.

                            // getCoordinates returns "latitude, longitude" as one string, which is
                            // split on ", ": "12.97, 77.59" gives latitude 12.97 and longitude
                            // 77.59. An empty result clears both.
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
                        // Phone numbers start with the initial as the number and an empty second
                        // part.
                        field.recordValue = ZCRecordValue(field, initial,"")
                    } else if (field.type == ZCFieldType.AUDIO || field.type == ZCFieldType.VIDEO) {
                        // Media fields keep the initial both as the value and as the display value
                        // used for media.
                        field.recordValue = ZCRecordValue(field, initial)
                        field.recordValue!!.displayValueForMediaFields = initial
                    } else if (field.type == ZCFieldType.CURRENCY) {
                        // Currency initials have the escaped apostrophe sequence turned back into
                        // an apostrophe. ZOHOCreator.anyFormatToRawData then converts the
                        // formatted amount to raw form using the field's number format; an empty
                        // initial stays empty.
                        var actualDBValue = ""
                        if (initial.isNotEmpty()) {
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
                // Only single-line, email and number fields keep the max_char read earlier; every
                // other type is capped at 255 characters.
                if (loopUpId == ZCFieldType.SINGLE_LINE || loopUpId == ZCFieldType.EMAIL || ZCFieldType.isNumberField(loopUpId)) {
                } else {
                    field.maxChar = 255
                }
                // The other-choice entry goes to the end of the list, after any initial choices
                // appended above. It carries the shared allowOtherChoiceKey and the localised
                // label.
                if (allowOtherChoice) {
                    choicesList.add(
                        ZCChoice(
                            ZCRecordValue.allowOtherChoiceKey,
                            ZOHOCreator.resourceString.getString("other_choice")
                        )
                    )
                }
                // Media values start with size 0.
                if (ZCFieldType.isMediaField(loopUpId)) {
                    field.recordValue!!.size = 0f
                }
                // A subform saves automatically when its rows have add or delete events, or when
                // any child has on-user-input, formula, dynamic pick list or Zia behaviour.
                if (field.type == ZCFieldType.SUB_FORM) {
                    if (field.isOnAddRowExists || field.isOnDeleteRowExists || hasOnUserInputFieldInSubForm || hasZiaField) {
                        field.autoSaveEnabled = true
                    }
                }
                // A field is hidden only in a shared, non-private view when it is admin-only.
                // isPrivateView false with is_admin_only true gives hidden; isPrivateView true
                // never hides the field here.
                val isShared = !isPrivateView
                val isHiddenField = isShared && isAdminOnly

                // Static choices are stored in the record value and marked fully loaded only for
                // non-lookup fields without an external service type; lookups and external fields
                // fetch their choices later.
                if (!isLookupField && externalFieldType == "")
                {
                    field.recordValue!!.addChoices(choicesList)
                    field.recordValue!!.setLastReachedForChoices(true)
                }

                field.setIsadminonly(isAdminOnly)
                field.setSharedUser(isShared)
                field.setFilterApplied(false)
                field.hidden = isHiddenField
                // The maximum row count, after the negative-to-1000 rule, is stored for every
                // field type.
                field.setMaximumRows(maximumRows)
                field.tempChoices = choicesList
                // The external service type string is stored as read, and is empty for ordinary
                // fields.
                field.setExternalFieldType(externalFieldType)
                field.setImageType(imageType)
                // allowOtherChoice is final at this point: always false for multi-choice fields.
                field.recordValue!!.setAllowotherchoice(allowOtherChoice)
                field.showInSeparateScreen = false
                field.lastMetaModifiedTime = -1L
                field.setSelectchoices(1)
                field.setAnnotationType(3)
                field.subformHasAudioVideoField = subformHasAudioOrVideoField
                // INTEGRATION fields are always treated as lookups whose choices are still to be
                // loaded, overriding the flag stored above.
                if (field.type == ZCFieldType.INTEGRATION) {
                    field.recordValue!!.setLastReachedForChoices(false)
                    field.isLookup = true
                } else {
                    field.isLookup = isLookupField
                }

                // Only SECTION fields carry the enabled flag and their child name and object
                // lists.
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
                        if (refApplication != null) {
                            // The environment-specific link name is kept separately from the
                            // production link name used to build the app.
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
                    // New-entry permission applies only to lookup-style references, never to
                    // subforms.
                    if (loopUpId != ZCFieldType.SUB_FORM) {
                        if (isNewEntrtAllowed) field.newEntriesAllowed = true
                    }
                }
                // The subform's child ZCForm is built from the referenced application and form. A
                // subform field therefore needs ref_form and either prod_ref_application or
                // ref_application. Its fields, name map, lookup flag and initial-value list come
                // from the children parsed above.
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
                    // A subform whose children have initial values reports an initial value
                    // itself.
                    if (fieldsWithInitialValue.size > 0) {
                        field.setHasInitialValue(true)
                    }

                    // Adds the default subform rows unless skipped by the caller.
                    if (!skipDefaultRows) {
                        // Adds exactly defaultRows rows, one per loop pass; 0 or a negative count
                        // adds none. parseForFormV2 passes checkRecordValues as skipDefaultRows.
                        var rowsToBeAdded = field.defaultRows
                        while (rowsToBeAdded-- > 0) {
                            field.addRowToSubform()
                        }
                    }
                }
                if (field.isReadOnlyField) {
                    field.isDisabled = true
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return field
        }

        /**
         * Returns the top-level "code". A missing key throws ZCException with type 5; a
         * non-numeric value throws JSONException, which the calling parsers handle in their own
         * way.
         */
        fun parseCodeInResponse(responseJSONObject: JSONObject): Int {
            return if (responseJSONObject.has("code")) {
                responseJSONObject.getInt("code")
            } else {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code not found")
            }
        }

        /**
         * Collects tasks from either shape of task list into result. One shape is an object whose
         * keys are task names and whose values are a task object or an array of them. The other is
         * an array of objects that each name their task in "task". Unknown task names and
         * non-object entries produce null and are dropped, and any other input leaves the result's
         * tasks unset.
         */
        private fun parseCrudOperationTaskListResponse(result: RecordActionResult, json: Any?) {
            if (json is JSONObject) {
                val tasks = arrayListOf<Task>()
                val keys = json.keys()
                var key: String
                while (keys.hasNext()) {
                    key = keys.next()
                    // Object keys are visited in the order keys() yields them, so the tasks keep
                    // that order.
                    val taskData = json.opt(key)
                    if (taskData != null) {
                        if (taskData is JSONArray) {
                            (0..taskData.length() - 1).forEach { i ->
                                val taskItem = taskData.optJSONObject(i)
                                val tasksAction = parseCRUDOperationTaskResponse(key, taskItem)
                                if (tasksAction != null) {
                                    tasks.add(tasksAction)
                                }
                            }
                        } else if (taskData is JSONObject) {
                            val tasksAction = parseCRUDOperationTaskResponse(key, taskData)
                            if (tasksAction != null) {
                                tasks.add(tasksAction)
                            }
                        }
                    }
                }
                // The result's task list is replaced, even by an empty list.
                result.setTaskActions(tasks)
            } else if (json is JSONArray) {
                val tasks = arrayListOf<Task>()
                var i = 0
                while (i < json.length()) {
                    val taskItem = json.optJSONObject(i)
                    // A missing element gives the key "" and a null object, which
                    // parseCRUDOperationTaskResponse turns into null.
                    val key = taskItem?.optString("task", "") ?: ""
                    val tasksAction = parseCRUDOperationTaskResponse(key, taskItem)
                    if (tasksAction != null) {
                        tasks.add(tasksAction)
                    }
                    i++
                }
                result.setTaskActions(tasks)
            }
        }

        /**
         * Maps one CRUD task to a Task by its key. Unlike the workflow variant, the open-URL key
         * here is "openurl" and its window type comes from "type". Unknown keys or a null object
         * return null.
         */
        private fun parseCRUDOperationTaskResponse(key: String, json: JSONObject?): Task? {
            var tasksAction: Task? = null
            if (json != null) {
                when (key) {
                    "success_message" -> {
                        tasksAction = SuccessMessageTask(json.optString("message"))
                    }
                    "openurl" -> {
                        var url: String = json.optString("url")
                        val windowType: String = json.optString("type")
                        val iFrameWindowName: String = json.optString("iframe_name")
                        // An anchor-tag url is reduced to its href through A_HREF_SPLIT_REGEX; a
                        // plain url has no match and is used as is.
                        val matchResult: MatchResult? = A_HREF_SPLIT_REGEX.find(url, 0)
                        val hrefUrl: String? = matchResult?.groups?.get(1)?.value
                        if (hrefUrl != null) {
                            url = hrefUrl
                        }
                        val openUrl = ZCOpenUrl(url, windowType, iFrameWindowName)
                        tasksAction = OpenURLTask(openUrl)
                    }
                    "info" -> {
                        // The header and info lines are merged into one HTML string by
                        // parseAndGetInfoValue; when that is null or empty, the info task gets an
                        // empty list.
                        val infoMessages = arrayListOf<CharSequence>()
                        val infoValue = parseAndGetInfoValue(json)
                        if (!infoValue.isNullOrEmpty()) {
                            infoMessages.add(infoValue)
                        }
                        tasksAction = TaskFactory.createInfoTask(infoMessages, null)
                    }
                    "alert" -> {
                        // Empty alert strings are skipped, so an alert list holding only empty
                        // strings produces an alert task with no messages.
                        val alertMessages = arrayListOf<CharSequence>()
                        val optJSONArray: JSONArray? = json.optJSONArray("alert_message")
                        if (optJSONArray != null) {
                            (0..optJSONArray.length() - 1).forEach { i ->
                                val optString = optJSONArray.getString(i)
                                if (optString.length > 0) {
                                    alertMessages.add(optString)
                                }
                            }
                        }
                        tasksAction = TaskFactory.createAlertTask(alertMessages)
                    }
                    "cancel_delete" -> {
                        // cancel_delete yields an ActionCancelTask carrying the server's message.
                        tasksAction = ActionCancelTask(json.optString("message"))
                    }
                }
            }
            return tasksAction
        }

        /**
         * Every element must be a JSON object, because getJSONObject throws JSONException
         * otherwise. Tasks with unknown names are dropped, and the result's task list is replaced
         * by the collected list.
         */
        private fun parseWorkFlowTaskListResponse(result: RecordActionResult, array: JSONArray) {
            val tasks = arrayListOf<Task>()
            (0..array.length() - 1).forEach { i ->
                val tasksAction = parseWorkFlowTaskResponse(array.getJSONObject(i))
                if (tasksAction != null) {
                    tasks.add(tasksAction)
                }
            }
            result.setTaskActions(tasks)
        }

        /**
         * Same mapping as the CRUD variant, but the task name comes from each object's "task"
         * value, the open-URL name is "open_url" and its window type comes from "window_type".
         */
        private fun parseWorkFlowTaskResponse(json: JSONObject?): Task? {
            var tasksAction: Task? = null
            if (json != null) {
                val key: String? = json.optString("task", "")
                if (key != null) {
                    when (key) {
                        "success_message" -> {
                            tasksAction = SuccessMessageTask(json.optString("message"))
                        }
                        "open_url" -> {
                            var url: String = json.optString("url")
                            val windowType: String = json.optString("window_type")
                            val iFrameWindowName: String = json.optString("iframe_name")
                            val matchResult: MatchResult? = A_HREF_SPLIT_REGEX.find(url, 0)
                            val hrefUrl: String? = matchResult?.groups?.get(1)?.value
                            if (hrefUrl != null) {
                                url = hrefUrl
                            }
                            val openUrl = ZCOpenUrl(url, windowType, iFrameWindowName)
                            tasksAction = OpenURLTask(openUrl)
                        }
                        "info" -> {
                            val infoMessages = arrayListOf<CharSequence>()
                            val infoValue = parseAndGetInfoValue(json)
                            if (!infoValue.isNullOrEmpty()) {
                                infoMessages.add(infoValue)
                            }
                            tasksAction = TaskFactory.createInfoTask(infoMessages, null)
                        }
                        "alert" -> {
                            val alertMessages = arrayListOf<CharSequence>()
                            val optJSONArray: JSONArray? = json.optJSONArray("alert_message")
                            if (optJSONArray != null) {
                                (0..optJSONArray.length() - 1).forEach { i ->
                                    val optString = optJSONArray.getString(i)
                                    if (optString.length > 0) {
                                        alertMessages.add(optString)
                                    }
                                }
                            }
                            tasksAction = TaskFactory.createAlertTask(alertMessages)
                        }
                        "cancel_delete" -> {
                            tasksAction = ActionCancelTask(json.optString("message"))
                        }
                    }
                }
            }
            return tasksAction
        }

        /**
         * Builds a ZCPortal from portal details. portal_id must be numeric, because it is
         * converted with toLong. The server domain comes from ZOHOCreator.getPortalDomain(), and
         * the status is always "success".
         */
        private fun parsePortalDetailsInfoJsonObjectV2(mobilePortalUrl: String, portalDetailsInfo: JSONObject): ZCPortal {
            val workspaceId: String = portalDetailsInfo.optString("workspace_id")
            val workspaceName: String = portalDetailsInfo.optString("workspace_name")
            val appId: String = portalDetailsInfo.optString("app_id")
            val appLinkName: String = portalDetailsInfo.optString("app_link_name")
            val portalId: String = portalDetailsInfo.optString("portal_id")
            var portalUrl: String = portalDetailsInfo.optString("portal_url")
            // Keep only the host part, without the scheme
            if (!portalUrl.isNullOrEmpty()) {
                portalUrl = when {
                    portalUrl.startsWith("https://") -> portalUrl.substring(8, portalUrl.length)
                    portalUrl.startsWith("http://") -> portalUrl.substring(7, portalUrl.length)
                    else -> portalUrl
                }
            }
            val appDisplayName: String = portalDetailsInfo.optString("app_display_name")
            // self_signup and has_SAML_auth default to false when absent.
            val isSelfSignup: Boolean = portalDetailsInfo.optBoolean("self_signup", false)
            val subDomain: String = portalDetailsInfo.optString("sub_domain")
            val hasSAMLAuth: Boolean = portalDetailsInfo.optBoolean("has_SAML_auth", false)
            // The mobile URL falls back to the stripped portal URL when the caller passes an empty
            // string, as parseOnPremiseClientDetails does.
            val mobileUrl = if (mobilePortalUrl.isEmpty()) portalUrl else mobilePortalUrl
            val portal = ZCPortal(mobileUrl, portalId.toLong(), portalUrl, workspaceName,
                    appLinkName, subDomain, appId, isSelfSignup, appDisplayName)

            portal.setWorkspaceId(workspaceId)
            portal.setCreatorServerDomain(ZOHOCreator.getPortalDomain())
            portal.setHasSAMLAuth(hasSAMLAuth)
            portal.setStatus("success")
            return portal
        }

        /**
         * Code 3000 with a "result" object returns the parsed portal, and 3000 without it returns
         * null. Any other code returns ZCPortal("error", ""), and malformed JSON is logged and
         * returns null. A missing code reads as 0 here, so it takes the error-portal path.
         */
        fun parsePortalDetailsV2(mobilePortalUrl: String, response: String?): ZCPortal? {
            try {
                val responseJSON = JSONObject(response)
                val code = responseJSON.optInt("code")
                if (code == 3000) {
                    val result = responseJSON.optJSONObject("result")
                    if (result != null) {
                        return parsePortalDetailsInfoJsonObjectV2(mobilePortalUrl, result)
                    }
                } else {
                    return ZCPortal("error", "")
                }
            } catch (e: JSONException) {
                Log.e("JSON Parser", e.message)
            }
            return null
        }

        /**
         * Returns a ZOHOUser for code 3000, with only defaults if "details" is missing. It returns
         * null when there is no "code" or the JSON is malformed. Any other code throws
         * ZCException, which the JSONException handler does not catch.
         */
        fun parseForUserDetailsV2(response: String?): ZOHOUser? {
            try {
                val responseJSON = JSONObject(response)
                if (responseJSON.has("code")) {
                    val code = responseJSON.getInt("code")
                    if (code == 3000) {
                        val zohoUser = ZOHOUser()
                        val details = responseJSON.optJSONObject("details")
                        if (details != null) {
                            zohoUser.displayName = details.optString("display_name", "")
                            zohoUser.fullName = details.optString("full_name", "")
                            zohoUser.gender = details.optInt("gender", 0)
                            zohoUser.zuId = details.optString("zuid", "")
                            zohoUser.loginName = details.optString("login_name", "")
                            zohoUser.isUserHaveInstallGalleryAppPermission = details.optBoolean("install_gallery_app", false)

                            // email_id may be an array of strings or a single string; each is
                            // appended to the user's emailAddresses, which must be a mutable list
                            // for the cast to succeed.
                            val optJSON = details.opt("email_id")
                            if (optJSON is JSONArray) {
                                val jsonArray = optJSON as JSONArray
                                var i = 0
                                while (i < jsonArray.length()) {
                                    (zohoUser.emailAddresses as MutableList).add(jsonArray.get(i) as String)
                                    i++
                                }
                            } else if (optJSON is String) {
                                (zohoUser.emailAddresses as MutableList).add(optJSON)
                            }

                            // Format: country|language|timezone
                            val localeInfo = details.optString("locale_info", "")
                            if (localeInfo.isNotEmpty()) {
                                // split("|") splits on the literal bar: "US|en|America/New_York"
                                // gives country US, language en and time zone America/New_York.
                                // Missing parts become null through getOrNull.
                                val localeValues = localeInfo.split("|")

                                zohoUser.country = localeValues.getOrNull(0)
                                zohoUser.language = localeValues.getOrNull(1)
                                zohoUser.timeZone = localeValues.getOrNull(2)
                            }
                        }
                        return zohoUser
                    } else {
                        throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $code")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Returns the installId from "result" for code 3000, and null when "result" is missing or
         * the JSON is malformed. Other codes throw ZCException, and a missing code throws from
         * parseCodeInResponse.
         */
        fun parseGetInstallIdResponseV2(response: String?): String? {
            try {
                val responseJSON = JSONObject(response)
                val code = parseCodeInResponse(responseJSON)
                if (code == 3000) {
                    val resultJSON = responseJSON.optJSONObject("result")
                    if (resultJSON != null) {
                        return resultJSON.optString("installId")
                    }
                } else {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $code")
                }
            } catch (e: JSONException) {
                Log.e("JSON Parser", e.message)
            }
            return null
        }

        /**
         * Never returns null: it returns the record info for code 3000 with "recorddetails" and
         * otherwise throws ZCException. The type is 5 for another code, and 2 for malformed JSON
         * or for a 3000 response without recorddetails.
         */
        fun parseRecordInfoInNotificationAPIResponse(rfID: String, response: String?): ZCNotificationRecordInfo {
            try {
                val responseJSON = JSONObject(response)
                val code = parseCodeInResponse(responseJSON)
                if (code == 3000) {
                    val recordDetails = responseJSON.optJSONObject("recorddetails")
                    if (recordDetails != null) {
                        val requestorName = recordDetails.optString("ownername")
                        // notificationtype arrives as a string; a missing key or a value that does
                        // not parse as a Short gives 1.
                        val notificationType: Short = if (recordDetails.has("notificationtype")) {
                            try {
                                recordDetails.getString("notificationtype").toShort()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                                1
                            }
                        } else {
                            1
                        }

                        // The info starts with only the record id, requester name and type; each
                        // optional key below overwrites one property when present.
                        val notificationRecordInfo = ZCNotificationRecordInfo(rfID, requestorName, null, null, null, notificationType)

                        if (recordDetails.has("applicationtype")) {
                            notificationRecordInfo.applicationType = recordDetails.getString("applicationtype")
                        }
                        if (recordDetails.has("applinkname")) {
                            notificationRecordInfo.appLinkName = recordDetails.getString("applinkname")
                        }
                        if (recordDetails.has("formlinkname")) {
                            notificationRecordInfo.formLinkName = recordDetails.getString("formlinkname")
                        }
                        if (recordDetails.has("viewlinkname")) {
                            notificationRecordInfo.viewLinkName = recordDetails.getString("viewlinkname")
                        }
                        if (recordDetails.has("recordid")) {
                            notificationRecordInfo.recordId = recordDetails.getString("recordid")
                        }
                        if (recordDetails.has("url")) {
                            notificationRecordInfo.urlToLoad = recordDetails.getString("url")
                        }
                        if (recordDetails.has("componenttype")) {
                            // componenttype must parse as a Short.
                            notificationRecordInfo.componentType = recordDetails.getString("componenttype").toShort()
                        }
                        if (recordDetails.has("componentname")) {
                            notificationRecordInfo.compLinkName = recordDetails.getString("componentname")
                        }

                        if (recordDetails.has("description")) {
                            notificationRecordInfo.customMessage = recordDetails.getString("description")
                        }
                        // The sub type falls back to 1 when it cannot be converted.
                        if (recordDetails.has("notification_sub_type")) {
                            val subType: Short = try {
                                recordDetails.getInt("notification_sub_type").toShort()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                                1
                            }
                            notificationRecordInfo.notificationDisplayType = subType
                        }
                        if (recordDetails.has("app_environment")) {
                            val environmentStr = recordDetails.getString("app_environment")
                            // Unknown environment strings map to PRODUCTION through the default of
                            // getEnvironmentForEnvString.
                            notificationRecordInfo.appEnvironment = getEnvironmentForEnvString(environmentStr)
                        }
                        return notificationRecordInfo
                    }
                } else {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $code")
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Error in parsing notification: ${e.message}")
            }
            // Reached only for code 3000 when "recorddetails" is missing.
            throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2)
        }

        /**
         * Handles two response shapes. One with "logdetails" and no "code" is handed whole to
         * JSONParserKt.parseForNotificationsList. One with "code" must have code 3000 and lists
         * its notifications under "logs". Returns null when the JSON cannot be read at all, and
         * the notifications gathered so far when a later entry fails.
         */
        @Throws(ZCException::class)
        internal fun parseForNotificationsListV2(res: String): List<ZCNotification>? {
            var notifications: ArrayList<ZCNotification>? = null

            try {
                val responseObject = JSONObject(res)
                if (responseObject.has("logdetails") && !responseObject.has("code")) {
                    return JSONParserKt.parseForNotificationsList(responseObject)
                }

                val responseCode = parseCodeInResponse(responseObject)
                if (responseCode != 3000) {
                    throw ZCException(
                        ZOHOCreator.resourceString.getString("an_error_has_occured"),
                        5,
                        "Error code: $responseCode"
                    )
                }

                // Created only after the code check, so a JSON error before this point leaves the
                // result null, while a response without "logs" yields an empty list.
                notifications = ArrayList<ZCNotification>()
                if (responseObject.has("logs")) {
                    val notificationsArray = responseObject.getJSONArray("logs")
                    val arrayLength = notificationsArray.length()

                    var index = 0

                    while(index < arrayLength) {
                        val notificationObject = notificationsArray.getJSONObject(index)
                        // Each optional string defaults to "" when its key is missing.
                        var notificationMessage: String = if (notificationObject.has("message")) {
                            notificationObject.getString("message")
                        } else {
                            ""
                        }
                        var notificationOwner: String = if (notificationObject.has("ownername")) {
                            notificationObject.getString("ownername")
                        } else {
                            ""
                        }
                        var publishedDetails: String = if (notificationObject.has("rfid")) {
                            notificationObject.getString("rfid")
                        } else {
                            ""
                        }
                        val applinkName: String = if (notificationObject.has("title")) {
                            notificationObject.getString("title")
                        } else {
                            ""
                        }

                        var timeStamp = ""
                        if (notificationObject.has("timestamp")) {
                            timeStamp = notificationObject.getString("timestamp")
                        }

                        var notificationType: Short
                        // notificationtype is a string in the response; a missing or non-numeric
                        // value gives 1.
                        notificationType = if (notificationObject.has("notificationtype")) {
                            try {
                                notificationObject.getString("notificationtype").toShort()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                                1
                            }
                        } else {
                            1
                        }

                        // The environment defaults to PRODUCTION and stays so for unknown strings,
                        // because the current value is passed as the fallback.
                        var environment = ZCEnvironment.PRODUCTION
                        if (notificationObject.has("app_environment")) {
                            val envVal = notificationObject.getString("app_environment")
                            environment = getEnvironmentForEnvString(envVal, environment)
                        }

                        val notification =
                            ZCNotification(applinkName, notificationMessage, publishedDetails, notificationOwner, timeStamp, notificationType, environment)
                        notifications!!.add(notification)
                        ++index
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return notifications
        }

        /**
         * Returns true only when the message is exactly "enabled"; any other or missing message
         * gives false, and non-3000 codes or bad JSON throw ZCException.
         */
        @Throws(ZCException::class)
        internal fun parsePushNotificationEnableResponseForReport(response: String): Boolean {
            try {
                val responseObject = JSONObject(response)
                val responseCode = parseCodeInResponse(responseObject)
                if (responseCode != 3000) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $responseCode")
                }

                val message = responseObject.optString("message", "")
                return message == "enabled"
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Error in parsing enable notification response: ${e.message}")
            }
        }

        /**
         * Mirror of the enable parser: true only for the exact message "disabled".
         */
        @Throws(ZCException::class)
        internal fun parsePushNotificationDisableResponseForReport(response: String): Boolean {
            try {
                val responseObject = JSONObject(response)
                val responseCode = parseCodeInResponse(responseObject)
                if (responseCode != 3000) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $responseCode")
                }

                val message = responseObject.optString("message", "")
                return message == "disabled"
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Error in parsing disable notification response: ${e.message}")
            }
        }

        /**
         * Returns edit_access, false when missing, for code 3000. Any other code throws a
         * ZCException carrying that code in responseCode, so callers can branch on it.
         */
        internal fun parseEditAccessAPIResponse(response: String): Boolean {
            try {
                val responseObj = JSONObject(response)
                val responseCode = parseCodeInResponse(responseObj)
                if (responseCode == 3000) {
                    return responseObj.optBoolean("edit_access", false)
                }

                val exception =
                    ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $responseCode")
                exception.responseCode = responseCode
                throw exception
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Error in parsing disable notification response: ${e.message}")
            }
        }

        /**
         * Builds the workspace list, using the server's "message" as the error text for non-3000
         * codes. Each entry produces its own ZCWorkSpace instances for the default slot, the
         * my-workspace slot and the list, so the three are separate objects even for the same id.
         * When several entries carry a flag, the last one fills that slot.
         */
        @Throws(ZCException::class)
        fun parseWorkSpaceListV2(response: String): WorkSpaceInfo {
            var info = WorkSpaceInfo()

            try {
                val workspaceResponseObject = JSONObject(response)
                val responseCode = parseCodeInResponse(workspaceResponseObject)
                if (responseCode != 3000) {
                    throw ZCException(workspaceResponseObject.optString("message", ZOHOCreator.resourceString.getString("an_error_has_occured")), 5, "Error code: $responseCode")
                }

                val workSpaces = workspaceResponseObject.optJSONArray("workspaces")
                if (workSpaces != null) {
                    val arrayLength = workSpaces.length()

                    var index = 0
                    while(index < arrayLength){
                        val workSpaceObject = workSpaces.getJSONObject(index)
                        val workSpaceId = workSpaceObject.optString("id")
                        val workSpaceName = workSpaceObject.optString("name")
                        val isMyWorkSpace = workSpaceObject.optBoolean("my_workspace", false)
                        val isC6WorkSpace = workSpaceObject.optBoolean("is_c6_workspace", false)
                        if (workSpaceObject.optBoolean("isdefault", false)) {
                            info.defaultWorkSpace = ZCWorkSpace(workSpaceId, workSpaceName, isMyWorkSpace, false, isC6WorkSpace)
                        }

                        if (isMyWorkSpace) {
                            info.myWorkSpace = ZCWorkSpace(workSpaceId, workSpaceName, isMyWorkSpace, false, isC6WorkSpace)
                        }

                        info.workSpaceList.add(ZCWorkSpace(workSpaceId, workSpaceName, isMyWorkSpace, false, isC6WorkSpace))
                        ++index
                    }
                }
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Error in parsing workspace list response: ${e.message}")
            }

            return info
        }

        /**
         * Parses the application list. A response with "applications" but no "code" goes to
         * JSONParserKt.parseAllApplicationList, and codes 3000 and 3520 are parsed here. Any other
         * code, or neither code nor applications, throws ZCException. Returns null when no
         * applications array is found, except that 3520 then yields an empty list.
         */
        @Throws(ZCException::class)
        internal fun parseForApplicationListV2(
            zcWorkspace: ZCWorkSpace?,
            response: String
        ): AppListInfo? {

            // Creation dates are day-month-year with an English month abbreviation and 24-hour
            // time; Locale.US keeps month names parseable whatever the device language is.
            val dateFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US)
            var workSpace: ZCWorkSpace? = null
            var workSpaces: ArrayList<ZCApplication>? = null
            var jsonObject: JSONObject
            var isSuperAdmin = false
            var isInstallAppPermission = false
            var isC6Workspace = false
            val appListInfo: AppListInfo
            var processCode = -1
            var isSandboxAppExists = false

            try {
                jsonObject = JSONObject(response)
                if (jsonObject.has("applications") && !jsonObject.has("code")) {
                    val allApplicationList = JSONParserKt.parseAllApplicationList(jsonObject)
                    // When the legacy parser returns null, control falls past this block and the
                    // method returns null, because workSpaces stays null and processCode stays -1.
                    if (allApplicationList != null) {
                        return AppListInfo(null, false, false, allApplicationList)
                    }
                } else if (jsonObject.has("code")) {
                    processCode = jsonObject.getInt("code")
                    // Both codes take the full parsing path; they differ only in what is returned
                    // when no applications array exists.
                    if (processCode == 3000 || processCode == 3520) {
                        isInstallAppPermission = jsonObject.optBoolean("install_app", false)
                        isSuperAdmin = jsonObject.optBoolean("is_super_admin", false)
                        isC6Workspace = jsonObject.optBoolean("is_c6_workspace", false)
                        if (jsonObject.has("default_workspace")) {
                            val defaultWorkSpaceName =
                                jsonObject.getString("default_workspace")
                            val defaultWorkSpaceId = jsonObject.optString("default_workspace_id")
                            workSpace = ZCWorkSpace(
                                defaultWorkSpaceId, defaultWorkSpaceName,
                                isSuperAdmin, isInstallAppPermission, isC6Workspace
                            )
                        }
                        // Workspace-wide flags are written onto the caller's workspace when one is
                        // given, and otherwise onto the default workspace parsed from the
                        // response.
                        val updatedWorkspaceObj = zcWorkspace ?: workSpace
                        if (updatedWorkspaceObj != null) {
                            updatedWorkspaceObj.isC6WorkSpace = isC6Workspace
                            updatedWorkspaceObj.isSuperAdmin = isSuperAdmin
                            updatedWorkspaceObj.haveInstallAppPermission = isInstallAppPermission
                        }
                        val applicationArray = jsonObject.optJSONArray("applications")
                        if (applicationArray != null) {
                            workSpaces = ArrayList()
                            val size = applicationArray.length()
                            for (k in 0 until size) {
                                val appObj = applicationArray.getJSONObject(k)
                                val workspaceName = appObj.optString(
                                    "workspace_name",
                                    null
                                )
                                var appLinkName = appObj.optString("link_name", null)
                                if (appLinkName != null) {
                                    // On the creator platform every app link name gets the "-ide"
                                    // suffix, and that suffixed name is what productionAppLinkName
                                    // is compared with when sandbox apps are linked.
                                    if (ZOHOCreator.isCreatorPlatform()) {
                                        appLinkName += "-ide"
                                    }
                                }
                                val appName = appObj.optString("application_name", "")
                                val createdBy = appObj.optString("created_by", null)
                                val isEditableApp = appObj.optBoolean("is_editable", false)
                                val isAppOwner = appObj.optBoolean("is_owner", false)
                                val createdDateString =
                                    appObj.optString("creation_date", null)
                                var createdDate: Date?
                                createdDate = if (createdDateString != null) {
                                    try {
                                        dateFormat.parse(createdDateString)
                                    } catch (e: ParseException) {
                                        e.printStackTrace()
                                        null
                                    }
                                } else {
                                    null
                                }
                                // Each app is created with its workspace name, display name and
                                // link name, and a null creation date when the date is missing or
                                // unparsable.
                                val appFromRes = ZCApplication(
                                    workspaceName, appName, appLinkName,
                                    false, createdDate
                                )
                                // Missing workspace and group ids stay null, while application_id
                                // defaults to "-1".
                                appFromRes.workspaceId =
                                    appObj.optString("workspace_id", null)
                                appFromRes.appSharedGroupName =
                                    appObj.optString("group_name", null)
                                appFromRes.applicationID =
                                    appObj.optString("application_id", "-1")
                                appFromRes.appCategory =
                                    appObj.optInt("category", 1)
                                appFromRes.appIconText =
                                    appObj.optString("app_icon_name")
                                appFromRes.themeColor =
                                    appObj.optInt("app_icon_theme", 1)
                                appFromRes.dateFormat = (
                                    appObj.optString(
                                        "date_format",
                                        ""
                                    )
                                )
                                appFromRes.timeZone = appObj.optString("time_zone", "")
                                appFromRes.isSandboxApp =
                                    appObj.optBoolean(
                                        "is_sandbox_app",
                                        false
                                    )
                                // production_app_link_name stays null when absent and is what
                                // sandbox linking compares with other apps' link names.
                                appFromRes.productionAppLinkName = appObj.optString(
                                    "production_app_link_name", null
                                )
                                appFromRes.isAppOwner = isAppOwner
                                // Category rewriting, traced: category 2 with ownership records
                                // the creator and the workspace name, and 2 without ownership but
                                // editable becomes 3. Category 1 without ownership records the
                                // creator. Then any 3, including one just set, becomes 2, so the
                                // stored category is never 3.
                                if (2 == appFromRes.appCategory) {
                                    if (isAppOwner) {
                                        appFromRes.createdBy = createdBy
                                        appFromRes.setCreatedWorkspaceName(workspaceName)
                                    } else if (isEditableApp) {
                                        appFromRes.appCategory = 3
                                    }
                                }
                                if (1 == appFromRes.appCategory) {
                                    if (!isAppOwner) {
                                        appFromRes.createdBy = createdBy
                                    }
                                }
                                if (3 == appFromRes.appCategory) {

                                    appFromRes.appCategory = 2
                                }
                                // Only the strings development, stage and production are
                                // recognised; other entries are skipped, so the list may be
                                // shorter than the array.
                                if (appObj.has("environments")) {
                                    val environmentList: MutableList<ZCEnvironment> =
                                        ArrayList()
                                    val environments = appObj.getJSONArray("environments")
                                    val environmentCount = environments.length()
                                    for (i in 0 until environmentCount) {
                                        val envString = environments[i]
                                        when (envString) {
                                            "development" -> environmentList.add(ZCEnvironment.DEVELOPMENT)
                                            "stage" -> environmentList.add(ZCEnvironment.STAGE)
                                            "production" -> environmentList.add(ZCEnvironment.PRODUCTION)
                                        }
                                    }
                                    appFromRes.listOfEnvironments = environmentList
                                }
                                // current_environment sets both the default and the current
                                // environment; unknown strings map to PRODUCTION.
                                if (appObj.has("current_environment")) {
                                    val curEnv = appObj.getString("current_environment")
                                    appFromRes.defaultEnvironment = getEnvironmentForEnvString(curEnv)
                                    appFromRes.currentEnvironment = appFromRes.defaultEnvironment
                                }
                                val appIconTypeStr =
                                    appObj.optString("app_icon_type", null)
                                // A non-numeric app_icon_type is reported through
                                // ZOHOCreator.addJAnalyticsEvent, and the icon type is left
                                // unchanged.
                                if (appIconTypeStr != null) {
                                    try {
                                        appFromRes.appIconType = appIconTypeStr.toInt()
                                    } catch (ex: NumberFormatException) {
                                        val jAnalyticsMap: MutableMap<String?, String?> = HashMap(2)
                                        jAnalyticsMap["Error Occurred Place"] = "Invalid App Icon Type"
                                        jAnalyticsMap["Error Message"] = ex.message ?: ""
                                        ZOHOCreator.addJAnalyticsEvent(
                                            12006,
                                            jAnalyticsMap
                                        )
                                    }
                                }
                                // Without an icon name, build the icon text from the initials of the app name
                                if (appFromRes.appIconText?.trim()?.isEmpty() == true && appName.isNotEmpty()) {
                                    // Trace: "Sales Tracker" gives "ST" and "Inventory" gives
                                    // "IN". "A  B" splits into [A, "", B], and the first non-empty
                                    // later word B gives "AB". The result is upper-cased, so
                                    // "inventory" also gives "IN".
                                    appFromRes.appIconType = 3
                                    val appSplitImm = appName.trim().split(" ")
                                    if (appSplitImm.size == 1) {
                                        appFromRes.appIconText = appSplitImm[0].take(2)
                                    } else if (appSplitImm.size > 1) {
                                        val firstWord = appSplitImm[0]
                                        val secondWord = appSplitImm.drop(1).find { it.isNotEmpty() }
                                            ?: appSplitImm[1]
                                        appFromRes.appIconText = if (firstWord.isNotEmpty() && secondWord.isNotEmpty()) {
                                            "${firstWord.substring(0, 1)}${secondWord.substring(0, 1)}"
                                        } else if (firstWord.length > 1) {
                                            firstWord.take(2)
                                        } else if (secondWord.length > 1) {
                                            secondWord.take(2)
                                        } else {
                                            appFromRes.appIconText
                                        }
                                    }
                                    // Reached only when the icon text was blank and the app name
                                    // non-empty, by which point the icon text has been filled.
                                    appFromRes.appIconText = appFromRes.appIconText!!.toUpperCase()
                                }
                                // Theme colours outside 1 to 9 become 1, and the final value is
                                // copied to themeColorFromResponse.
                                if (1 > appFromRes.themeColor || 9 < appFromRes.themeColor) {
                                    appFromRes.themeColor = 1
                                }
                                appFromRes.themeColorFromResponse = appFromRes.themeColor
                                // Remembered so the sandbox linking pass below runs only when at
                                // least one sandbox app exists.
                                if (appFromRes.isSandboxApp) {
                                    isSandboxAppExists = true
                                }
                                workSpaces.add(appFromRes)
                            }
                        }
                        // Link each sandbox app to the id of its production app
                        if (isSandboxAppExists && workSpaces != null) {
                            // For each sandbox app, the list is scanned first backwards and then
                            // forwards for apps whose appLinkName equals its
                            // productionAppLinkName. Each match overwrites the id. With several
                            // matches, the last match in the forward scan wins; without one there,
                            // the earliest matching entry before the sandbox app wins.
                            workSpaces.forEachIndexed { index, application ->
                                if (application.isSandboxApp) {
                                    for (loop in index - 1 downTo 0) {
                                        val prodApp = workSpaces[loop]
                                        if (application.productionAppLinkName == prodApp.appLinkName) {
                                            application.setProductionApplicationId(prodApp.applicationID)
                                        }
                                    }
                                    for (loop in index + 1..workSpaces.size - 1) {
                                        val prodApp = workSpaces[loop]
                                        if (application.productionAppLinkName == prodApp.appLinkName) {
                                            application.setProductionApplicationId(prodApp.applicationID)
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $processCode")
                    }
                } else {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code not found")
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
                Log.e("JSON Parser", ex.message)
                throw ZCException("Error in application list parsing : " + ex.message, 2)
            }
            // A present list wins. Code 3520 without any applications array gives an empty list.
            // Every other path, either 3000 without applications or a legacy list that parsed to
            // null, returns null.
            if (null != workSpaces) {
                appListInfo = AppListInfo(
                    workSpace, isSuperAdmin, isC6Workspace,
                    workSpaces
                )
            } else if (processCode == 3520) {
                val emptyList = ArrayList<ZCApplication>()
                appListInfo = AppListInfo(workSpace, isSuperAdmin, isC6Workspace, emptyList)
            } else {
                return null
            }
            return appListInfo
        }

        /**
         * Updates appObj in place from app_info. When prod_link_name is present and differs from
         * link_name, the app keeps the production link name and id as its identity and stores
         * link_name as appLinkNameWithEnvironment. For example, prod "orders" with link
         * "orders_stage" keeps "orders" as appLinkName. Otherwise link_name and application_id are
         * used directly, each defaulting to the current value.
         */
        @Throws(JSONException::class)
        private fun parseAppInfoJsonObj(jObjData: JSONObject, appObj: ZCApplication) {
            var prodAppLinkName: String? = null
            var prodAppId: String? = null
            if (jObjData.has("prod_link_name")) {
                prodAppLinkName = jObjData.optString("prod_link_name", (appObj.appLinkName))
                prodAppId =
                    jObjData.optString("prod_application_id", (appObj.applicationID))
            }

            val appLinkName = jObjData.optString("link_name", appObj.appLinkName)
            val appId = jObjData.optString("application_id", appObj.applicationID)
            if (prodAppLinkName != null && prodAppLinkName != appLinkName) {
                appObj.appLinkName = prodAppLinkName
                appObj.applicationID = prodAppId ?: appObj.applicationID
                appObj.appLinkNameWithEnvironment = appLinkName
            } else {
                appObj.appLinkName = appLinkName
                appObj.applicationID = appId
            }
            appObj.appName = jObjData.optString("application_name", appObj.appName)
            appObj.appOwner = jObjData.optString("workspace_name", appObj.appOwner)
            appObj.isConnectionReferenced =
                jObjData.optBoolean(
                    "is_connection_referenced",
                    appObj.isConnectionReferenced
                )
            // Layout types 1, 3, 5, 6 and 100 are stored as given and any other value becomes 1;
            // either way the sections layout is marked available. These are global ZCTheme
            // settings, so they are shared rather than kept per app.
            if (jObjData.has("layout_type")) {
                val layoutType = jObjData.getInt("layout_type")
                if (layoutType == 1 || layoutType == 6 || layoutType == 5
                    || layoutType == 3 || layoutType == 100
                ) {
                    ZCTheme.setSectionListingType(layoutType)
                } else {
                    ZCTheme.setSectionListingType(1)
                }
                ZCTheme.setSectionsLayoutAvailable(true)
            }
            jObjData.optJSONObject("theme")?.apply {
                // Theme colors outside 1..9 fall back to 1
                ZCTheme.setAppTheme(this.optInt("color", 1).takeIf { it in 1..9 } ?: 1)
            }
            // Builds the translation settings: "type" defaults to 2, entries with a blank name are
            // skipped, and each entry's isRTL defaults to false. When the type is not 1 and no
            // language remains, only an error is logged and appObj.translation is left unchanged.
            // Type 1 always creates a translation, even with an empty list.
            jObjData.optJSONObject("language")?.apply {
                // The type is kept as a string for ZCTranslation, while the check below compares
                // the integer form.
                val type = this.optInt("type", 2).toString()
                val defaultChoice = optString("default_choice", "")
                val array = optJSONArray("value")
                val languageValues = mutableListOf<ZCTranslation.LanguageConfiguration>()
                array?.also { list ->
                    for (i in 0 until list.length()) {
                        val language = list.optJSONObject(i) ?: continue
                        val name = language.optString("name")
                        if (name?.isNotBlank() == true) {
                            val isRTL = language.optBoolean("isRTL", false)
                            languageValues.add(ZCTranslation.LanguageConfiguration(name, isRTL))
                        }
                    }
                }
                val configuredValues = optInt("type", 2) != 1
                if (configuredValues && languageValues.isEmpty()) {
                    Log.e("TRANSLATION", "language list empty for $type")
                } else {
                    appObj.translation = ZCTranslation(type, languageValues, defaultChoice)
                }
            }
        }

        /**
         * Parses the sections of zcApp and applies app_info and feature flags to zcApp. A missing
         * or non-3000 code throws ZCException, the latter with the server message and code. JSON
         * errors and other non-ZC exceptions are logged or reported, and the sections parsed so
         * far are returned. A ZCException raised inside is rethrown, and the theme and offline
         * overrides run on every path that returns.
         */
        @Throws(ZCException::class)
        fun parseForSectionListV2(jsonObject: String?, zcApp: ZCApplication): MutableList<ZCSection> {
            var sections : MutableList<ZCSection> = ArrayList()
            try {
                val responseJsonObject = JSONObject(jsonObject)
                if (!responseJsonObject.has("code")) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Code not found in response")
                }
                val responseCode = responseJsonObject.getInt("code")
                if (responseCode == 3000) {
                    val appInfoJsonObject = responseJsonObject.optJSONObject("app_info")
                    if (appInfoJsonObject != null) {
                        // parseAppInfoJsonObj runs before the sections are read, so the app's link
                        // name, theme and layout are already set.
                        parseAppInfoJsonObj(appInfoJsonObject, zcApp)
                    }
                    val sectionViewsJsonArray = responseJsonObject.optJSONArray("sections")
                    if (sectionViewsJsonArray != null) {
                        val length = sectionViewsJsonArray.length()
                        for (i in 0 until length) {
                            val sectionJsonObject = sectionViewsJsonArray.getJSONObject(i)
                            // Sections default to an empty name and link name, visible, component
                            // id "-1" and not an approvals section.
                            val displayName = sectionJsonObject.optString("display_name","")
                            val linkName = sectionJsonObject.optString("link_name","")
                            val isHidden = sectionJsonObject.optBoolean("is_hidden",false)
                            val componentId = sectionJsonObject.optString("component_id", "-1")
                            val isApprovals = sectionJsonObject.optBoolean("is_approval", false)
                            // modified_time is epoch milliseconds sent as a string. A non-numeric
                            // value throws NumberFormatException, which the generic catch reports,
                            // and the parse ends with the sections already added.
                            val modifiedTimeStr = sectionJsonObject.optString("modified_time",null)
                            var modifiedTime : Date? = null
                            if(modifiedTimeStr != null){
                                modifiedTime = Date(modifiedTimeStr.toLong())
                            }
                            val section = ZCSection(zcApp, displayName, linkName, isHidden, componentId, modifiedTime, isApprovals)

                            val icon_details = sectionJsonObject.optJSONObject("icon_details")
                            if (icon_details != null) {
                                val iconUnicode = icon_details.optString("icon","")
                                // The icon type defaults to 1 and the class name to null when
                                // icon_details lacks them.
                                val iconType = icon_details.optInt("icon_type", 1);
                                section.setIconUnicodeValue(iconUnicode, iconType)
                                section.setIconClassName(icon_details.optString("icon_class",null))
                            }

                            val componentsJsonArray = sectionJsonObject.optJSONArray("components")
                            if (componentsJsonArray != null) {
                                val visibleComponents: MutableList<ZCComponent> = ArrayList()
                                val hiddenComponents: MutableList<ZCComponent> = ArrayList()
                                // Stays true until a visible component is seen, so a section with
                                // an empty components array counts as all hidden. A section
                                // without a components array never has the flag set here.
                                var isAllComponentsHidden = true
                                val componentLength = componentsJsonArray.length()

                                for (j in 0 until componentLength) {
                                    val componentJsonObject = componentsJsonArray.getJSONObject(j)
                                    val compDisplayName = componentJsonObject.optString("display_name",null)
                                    var compLinkName = componentJsonObject.optString("link_name",null)

                                    var componentType: ZCComponentType
                                    val typeVal = componentJsonObject.optInt("type", -1)
                                    val reportType = componentJsonObject.optInt("report_type", -1)
                                    // The type comes from "type" together with "report_type".
                                    // Without "type", components of an approvals section are typed
                                    // by link name. In any other section the missing type throws
                                    // ZCException, which aborts the whole section list.
                                    if (componentJsonObject.has("type")) {
                                        componentType = ZCComponentType.getComponentType(typeVal, reportType)
                                    } else {
                                        if (isApprovals) {
                                            componentType = ZCComponentType.getComponentType(compLinkName)
                                        } else {
                                            throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Section - Component Type is null")
                                        }
                                    }

                                    // Approval components always use the fixed link names
                                    // zc_pending and zc_completed, whatever the response said.
                                    if (componentType == ZCComponentType.APPROVALS_PENDING) {
                                        compLinkName = "zc_pending"
                                    } else if (componentType == ZCComponentType.APPROVALS_COMPLETED) {
                                        compLinkName = "zc_completed"
                                    }
                                    // The component is created before the UNKNOWN check, so its
                                    // link name already includes the approvals override.
                                    val component = ZCComponent(zcApp, componentType, compDisplayName, compLinkName, -1)
                                    // UNKNOWN components are dropped after construction, so they
                                    // are neither visible nor hidden.
                                    if (componentType == ZCComponentType.UNKNOWN) {
                                        continue
                                    }

                                    val defaultDate = componentJsonObject.optString("default_date",null)
                                    component.setDefaultDate(defaultDate)
                                    var isNotificationEnabled = componentJsonObject.optBoolean("is_notification_enabled", false)
                                    component.setNotificationEnabled(isNotificationEnabled)

                                    try {
                                        var componentId = componentJsonObject.optString("component_id", "-1")
                                        // Approval components get the fixed ids -100 and -101. Any
                                        // error while setting the id is reported as a non-fatal
                                        // exception, and the component is still kept.
                                        when(component.type)
                                        {
                                            ZCComponentType.APPROVALS_PENDING->componentId = "-100"
                                            ZCComponentType.APPROVALS_COMPLETED->componentId = "-101"
                                            else -> {}
                                        }
                                        component.componentID = componentId
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        ZOHOCreator.addJAnalyticsNonFatelException("Invalid Component ID in SectionList" + componentJsonObject.optString("component_id", ""), e)
                                    }

                                    val isStateLess = componentJsonObject.optBoolean("is_stateless", false)
                                    component.setStateLessForm(isStateLess)
                                    val isHiddenComp = componentJsonObject.optBoolean("is_hidden", false)
                                    component.setComponentHidden(isHiddenComp)

                                    // When isBookingsService() is true, the Staff_Calendar
                                    // component is hidden for admins even if the server shows it.
                                    if(ZOHOCreator.isBookingsService() && zcApp.isAdmin && compLinkName == "Staff_Calendar"){
                                        component.setComponentHidden(true)
                                    }
                                    val compIcon_details = componentJsonObject.optJSONObject("icon_details")
                                    if(compIcon_details != null) {
                                        val iconUnicode = compIcon_details.optString("icon","")
                                        val iconType = compIcon_details.optInt("icon_type", 1)
                                        component.setIconUnicodeValue(iconUnicode, iconType)
                                        component.setIconClassName(compIcon_details.optString("icon_class",null))
                                    }
                                    val isCustomMapLocation = componentJsonObject.optBoolean("is_custom_location", false)
                                    component.isCustomLocation = isCustomMapLocation
                                    // Map settings default to radius "100" (kept as a string),
                                    // coordinates 0.0 and units 1 when missing.
                                    component.mapRadius = componentJsonObject.optString("radius","100")
                                    component.longitude = componentJsonObject.optDouble("longitude", 0.0)
                                    component.latitude = componentJsonObject.optDouble("latitude", 0.0)
                                    component.distanceUnit = componentJsonObject.optInt("units", 1)
                                    // Hidden components are kept in their own list, so the section
                                    // still knows about them.
                                    if (component.isComponentHidden) {
                                        hiddenComponents.add(component)
                                    } else {
                                        isAllComponentsHidden = false
                                        visibleComponents.add(component)
                                    }
                                }

                                section.addComponents(visibleComponents)
                                section.setHiddenComponents(hiddenComponents)
                                section.setAllComponentsHidden(isAllComponentsHidden)
                            }
                            // Sections are added even when they have no components array.
                            sections.add(section)
                        }
                    }
                   val features = responseJsonObject.optJSONObject("features")
                    if(features != null){
                        // features.offline sets offline support, but the build configuration can
                        // still turn it off below.
                        zcApp.setOfflineSupported(features.optBoolean("offline", false))
                    }
                } else {
                    val errorMsg = responseJsonObject.optString("message", ZOHOCreator.resourceString.getString("an_error_has_occured"))
                    throw ZCException(errorMsg, 5, responseCode, "Error code: $responseCode")
                }
            } catch (exception: JSONException) {
                exception.printStackTrace()
                Log.e("JSON Parser", "Section list parser error: " + exception.message)
            } catch (zcException: ZCException){
                // A ZCException is rethrown as is, so only JSON and other exceptions are
                // swallowed.
                throw zcException;
            }catch (e: Exception) {
                // Any other exception is reported as non-fatal and the partial section list is
                // returned.
                ZOHOCreator.addJAnalyticsNonFatelException("Sections Parsing Exception", e)
            } finally {
                // The Bookings service always applies theme 10, whether parsing succeeded or not
                if(ZOHOCreator.isBookingsService()){
                    ZCTheme.setAppTheme(10)
                }
            }

            // Fixed theme for one specific portal app
            if(ZOHOCreator.portalID != 0L && "demo-owner" == ZOHOCreator.portalSharedBy && "demo-portal-app" == ZOHOCreator.portalAppLinkName)
            {
                // This override runs after the one in finally, so its theme wins when both
                // conditions hold.
                ZCTheme.setAppTheme(1000)
            }

            // restrictOffline in the build configuration overrides whatever the features block
            // said.
            if (ZOHOCreator.buildConfiguration.restrictOffline) {
                zcApp.setOfflineSupported(false)
            }

            // With offline support on, every component that is not hidden and is not a form is
            // marked for offline storage, provided its section is neither hidden nor all-hidden.
            // Forms are never marked.
            if (zcApp.isOfflineSupported()) {
                for (section in sections) {
                    if (!section.isHidden && !section.isAllComponentsHidden) {
                        for (component in section.componentsWithSameInstance) {
                            if (!component.isComponentHidden && component.getType()!= ZCComponentType.FORM) {
                                component.setShouldStoredInOffline(true)
                            }
                        }
                    }
                }
            }

            return sections
        }

        /**
         * Builds a ZCForm from a form metadata response. Returns null for unreadable JSON, for a
         * body with neither meta nor description/message, or for a JSON error while reading meta.
         * Throws ZCException for error bodies, captcha forms and external fields without their _ID
         * companion. A JSON error while applying data returns the form as it stands. isEditMode
         * becomes parseFieldV2's skipLookupCriteria; checkRecordValues becomes skipDefaultRows and
         * also filters on-load scanning.
         */
        @Throws(ZCException::class)
        fun parseForFormV2(zcApp:ZCApplication,formJson:String?,appLinkName:String,appOwner:String,gsonformId:String?,
                           checkRecordValues:Boolean,isEditMode:Boolean): ZCForm?
        {
            val buttonList=arrayListOf<ZCButton>()
            var compVisibilityRuleList: List<ZCRule> = arrayListOf<ZCRule>()
            val formFieldList=arrayListOf<ZCField>()
            val formAllFieldList=arrayListOf<ZCField>()
            val fieldHashMap=HashMap<String,ZCField>()
            val onloadInputScanningList=arrayListOf<ZCField>()
            val fieldsWithInitialValue=arrayListOf<ZCField>()
            
            // Maps form component ids to fields, covering top-level fields, section children and
            // subform children, so a field can be found by component id at any depth.
            val formComponentIdHashMap=HashMap<Long,ZCField?>()
            val zcForm:ZCForm

            val rootObject:JSONObject

            try {
                rootObject= JSONObject(formJson)
            }
            catch (je:JSONException)
            {
                je.printStackTrace()
                return null
            }

            // A body without "meta" is an error response. Its text comes from "description" if
            // present, else from "message"; with neither, the method returns null.
            if(!rootObject.has("meta"))
            {
                var valueKey : String? = null

                if(rootObject.has("description"))
                {
                    valueKey = "description"
                }
                else if(rootObject.has("message"))
                {
                    valueKey = "message"
                }
                else
                {
                    return null
                }

                var errorCode = 0
                var errorMessage = ""

                try {
                    // A missing code reads as 0, which falls into the default exception type.
                    errorCode = if (rootObject.has("code")) rootObject.getInt("code") else 0
                    errorMessage = rootObject.getString(valueKey)
                }
                catch (je: JSONException)
                {
                    je.printStackTrace()
                    return null
                }

                var zcErrorCode : Int

                // Server error codes mapped to ZCException types
                when(errorCode)
                {
                    2892 -> zcErrorCode = 8
                    2893 -> zcErrorCode = 7
                    else -> zcErrorCode = 5
                }

                val zcException = ZCException(errorMessage, zcErrorCode, "")
                zcException.printStackTrace()
                throw zcException
            }
            try {
                val metaObject = rootObject.getJSONObject("meta")

                // Forms with captcha are rejected up front with a localised message, before any
                // field is parsed.
                if (metaObject.has("captcha"))
                {
                    val zcException = ZCException(ZOHOCreator.getResourceString().getString("captcha_enabled_forms_are_currently_not_supported"), 5, "")
                    throw zcException
                }
                val isGeoLoc = metaObject.optBoolean("location_info")
                val automatedLocation = metaObject.optBoolean("geo_location")
                val isCardScanEnabled = metaObject.optBoolean("card_scanner")
                // isInputScanOnLoad and hasOnload both come from has_on_load, so they are always
                // equal.
                val isInputScanOnLoad = metaObject.optBoolean("has_on_load")
                val hasOnload = metaObject.optBoolean("has_on_load")
                val allowBulkSubmit = metaObject.optBoolean("allow_bulk_submit")
                val formDisplayName = metaObject.optString("display_name")
                val linkName = metaObject.optString("link_name", null)
                val timeZoneId = metaObject.optString("time_zone")
                val dateFormat = metaObject.optString("date_format")
                val successMessage = metaObject.optString("success_message")
                // is_24_hour_format flows to every field, deciding its time pattern and whether
                // allowed hours are converted from 12-hour text.
                val is24HourFormat = metaObject.optBoolean("is_24_hour_format")
                // is_admin_user is passed to parseFieldV2 as isPrivateView, so admin-only fields
                // are hidden when it is false and shown when it is true.
                val isAdmin =  metaObject.optBoolean("is_admin_user")
                var formType = 0
                var isQuickForm = false
                // form_type may be a string or an integer. Type 2 marks a quick form, which reads
                // button on-click flags, allows buttons as rule targets and turns bulk submit off.
                if(metaObject.has("form_type"))
                {
                    var value = metaObject.get("form_type")
                    if(value is String)
                    {
                        formType = value.toInt()
                    }
                    else if(value is Int)
                    {
                        formType = value
                    }
                    isQuickForm = (formType == 2)
                }
                // Layout 5 is stored as layout 1.
                var formLayoutType = metaObject.optInt("form_layout", 1)
                if(formLayoutType == 5)
                {
                    formLayoutType = 1;
                }
                
                var geofenceObject = metaObject.optJSONObject("geo_fence")
                var geoFence : ZCGeoFence? = null

                // The geofence centre is a Location with an empty provider name. Missing latitude
                // or longitude read as NaN, optDouble's default; the unit defaults to "M" and the
                // radius to 0.0.
                if(geofenceObject != null)
                {
                    var location : Location? = Location("")
                    var unit = geofenceObject.optString("unit","M")
                    var radius = geofenceObject.optDouble("radius",0.0)
                    var message = geofenceObject.optString("message")
                    var latitude = geofenceObject.optDouble("latitude")
                    var longitude = geofenceObject.optDouble("longitude")
                    location?.latitude = latitude
                    location?.longitude = longitude

                    geoFence = ZCGeoFence(location,radius,unit,message)
                }
                if (metaObject.has("buttons"))
                {
                    // Each button's type code must map to a ZCButtonType, because the result is
                    // asserted non-null. has_on_click is read only for quick forms.
                    val buttonsArray = metaObject.getJSONArray("buttons")
                    val arrayLength = buttonsArray.length()
                    for (i in 0 until arrayLength)
                    {
                        val buttonObject = buttonsArray.getJSONObject(i)
                        val displayName = buttonObject.optString("display_name")
                        val buttonLinkName = buttonObject.optString("link_name")
                        val buttonType = ZCButtonType.getButtonType(buttonObject.optInt("type", -1))
                        val button = ZCButton(displayName, buttonLinkName, buttonType!!)
                        if(isQuickForm)
                        {
                            button.onClickExists = buttonObject.optBoolean("has_on_click")
                        }
                        buttonList.add(button)
                    }
                }
                // next_url supplies the after-submit target type, value and window; all three stay
                // empty without it.
                val nextUrl = metaObject.optJSONObject("next_url")
                var nextUrlType: String = ""
                var nextUrlValue: String = ""
                var nextUrlWindowType = ""
                if (nextUrl != null)
                {
                    nextUrlType = nextUrl.optString("type")
                    nextUrlValue = nextUrl.optString("value")
                    nextUrlWindowType = nextUrl.optString("open_in")
                }

                var isContainsAVField = false

                var formContainsLookup = false

                var formContainsSubform = false

                if (metaObject.has("field_layout"))
                {
                    val formLayoutObject = metaObject.getJSONArray("field_layout")
                    var ziaFieldList = ArrayList<ZCField>()
                    val arrayLength = formLayoutObject.length()
                    for (i in 0 until arrayLength) {
                        val fieldObject : JSONObject = formLayoutObject.getJSONObject(i)
                        // Top-level fields are parsed with no extra link name. The argument
                        // mapping is: isEditMode becomes skipLookupCriteria, isAdmin becomes
                        // isPrivateView, and checkRecordValues becomes skipDefaultRows.
                        val field = parseFieldV2(zcApp, fieldObject, appLinkName, linkName, appOwner, false, null,isEditMode,is24HourFormat,isAdmin,checkRecordValues)
                        // Fields for which parseFieldV2 returns null are left out of every list
                        // and map.
                        if (field != null) {
                            formFieldList.add(field)
                            formAllFieldList.add(field)
                            fieldHashMap.put(field.getFieldName(), field)
                            formComponentIdHashMap.put(field.getFormComponentId(),field)

                            // Section children join the flattened list, the name map and the
                            // component-id map, but not formFieldList, which keeps only
                            // container-level fields. A lookup child marks the form as containing
                            // lookups.
                            if (field.getType() == ZCFieldType.SECTION) {
                                val sectionFields = field.getSectionFieldsObject()
                                for (sectionField in sectionFields) {
                                    formAllFieldList.add(sectionField)
                                    fieldHashMap.put(sectionField.getFieldName(), sectionField)
                                    formComponentIdHashMap.put(sectionField.getFormComponentId(),sectionField)

                                    if (ZCFieldType.isZiaField(sectionField.getType())) {
                                        ziaFieldList.add(sectionField)
                                    }
                                    if(sectionField.isLookup())
                                    {
                                        formContainsLookup = true;
                                    }
                                }
                            }
                            // Subforms contribute their lookup flag and their children's component
                            // ids. The children themselves stay inside the subform's own ZCForm
                            // and are not added to the form's field lists.
                            if (field.getType() == ZCFieldType.SUB_FORM)
                            {
                                var subformObj = field.getSubForm()
                                if(subformObj!!.hasLookupField)
                                {
                                    formContainsLookup = true;
                                }
                                val fieldList = subformObj!!.fields
                                for(i in fieldList.indices)
                                {
                                    var subformField = fieldList[i] as ZCField
                                    formComponentIdHashMap.put(subformField.formComponentId,subformField)
                                }
                                formContainsSubform = true;
                            }
                            // Audio or video at top level, or inside a subform, sets the form's
                            // audio/video flag; section children are not checked here.
                            if (field.getType() == ZCFieldType.SUB_FORM && field.isSubformHasAudioVideoField()) {
                                isContainsAVField = true
                            }
                            else if (field.getType() == ZCFieldType.VIDEO) {
                                isContainsAVField = true
                            }
                            else if (field.getType() == ZCFieldType.AUDIO) {
                                isContainsAVField = true
                            }


                        }
                    }
                    // Zia mappings are resolved against the flattened list, so the collected
                    // fields can refer to any form field.
                    if(ziaFieldList.size > 0)
                    {
                        JSONParserKt.ziaFieldMapping(ziaFieldList,formAllFieldList);
                    }
                }
                if (metaObject.has("rules"))
                {
                    // Rules see the flattened list: top-level and section fields, but not subform
                    // children. isQuickForm is passed as isChildApp, so buttons can only be rule
                    // targets in quick forms.
                    val rulesArray = metaObject.optJSONArray("rules")
                    if (rulesArray != null) {
                        compVisibilityRuleList = parseForRulesV2(rulesArray, formAllFieldList, isQuickForm, buttonList)
                    }
                }

                // The form is built only after fields and rules, so everything it receives is
                // already linked. Its time zone, date format and success message come from meta.
                zcForm = ZCForm(zcApp, appOwner, appLinkName, formDisplayName, linkName, -1, isInputScanOnLoad, hasOnload, successMessage, dateFormat, isQuickForm, nextUrlType, nextUrlValue,
                        automatedLocation,timeZoneId,isGeoLoc)
                // zcForm.fields therefore holds every flattened field, and the data pass below
                // walks that list.
                zcForm.addFields(formAllFieldList)
                zcForm.setContainerFields(formFieldList)
                zcForm.fieldHashMap = fieldHashMap
                zcForm.setRules(compVisibilityRuleList)
                zcForm.setFormLayoutType(formLayoutType)
                zcForm.setGeoFence(geoFence)
                zcForm.setCardScannerEnabled(isCardScanEnabled)
                zcForm.setNextUrlWindowType(nextUrlWindowType)
                zcForm.set24HourFormat(is24HourFormat)
                zcForm.setFormHasAudioVideoFields(isContainsAVField)
                zcForm.hasLookupField = formContainsLookup
                zcForm.setHasSubForm(formContainsSubform)
                zcForm.setFieldCompIDHashMap(formComponentIdHashMap)
                // Bulk submit is always off for quick forms, whatever allow_bulk_submit says.
                if(isQuickForm)
                {
                    zcForm.setAllowBulkSubmit(false)
                }
                else
                {
                    zcForm.setAllowBulkSubmit(allowBulkSubmit)
                }

                if (buttonList.size > 0)
                {
                    zcForm.addButtons(buttonList)
                }
            }
            catch (je: JSONException)
            {
                je.printStackTrace()
                return null
            }
            catch (zce: ZCException)
            {
                zce.printStackTrace()
                throw zce
            }
            try
            {
                // Record data is written into the fields' existing record values (setValues
                // false), so this must follow addFields. A JSON error here still returns the form.
                if (rootObject.has("data"))
                {
                    val dataObject = rootObject.getJSONObject("data")
                    parseAndSetFieldValuesV2(dataObject, zcForm.fields,false)
                }

                //Set dynamic lookup fields
                var zcFieldsList = formAllFieldList
                // One pass over all flattened fields does three things: it links dependent lookups
                // to the fields they filter on, gathers fields with initial values, and queues
                // show-on-load scanning fields.
                for (field in zcFieldsList)
                {
                    // A lookup filtered by other fields is added to each of those fields'
                    // dynamicLookupFields; names not in fieldHashMap are skipped.
                    if(field.isLookup && field.lookupFilterFields.size > 0)
                    {
                        for(lookupFilterField in field.lookupFilterFields)
                        {
                            var lookupFilterFieldObject = fieldHashMap.get(lookupFilterField)
                            if(lookupFilterFieldObject != null)
                            {
                               var dynamicLookupFields = lookupFilterFieldObject?.dynamicLookupFields
                                if(dynamicLookupFields != null)
                                {
                                    dynamicLookupFields.add(field)
                                }
                            }
                        }
                    }
                    if(field.hasInitialValue())
                    {
                        fieldsWithInitialValue.add(field)
                    }

                    val zcUserInput = field.getZcUserInput()
                    if(zcUserInput != null)
                    {
                        // With checkRecordValues, a show-on-load scanning field is queued only
                        // when it has no record value, or has an empty value, URL value and
                        // display value. Without it, every show-on-load field is queued.
                        if(zcUserInput.isShowOnLoad)
                        {
                            if(checkRecordValues)
                            {
                                val recordValue = field.getRecordValue()
                                if(recordValue != null)
                                {
                                    if(recordValue.getValue().length == 0 && recordValue.getUrlValue().length == 0 && (recordValue.getDisplayValue() == null || recordValue.getDisplayValue()!!.length == 0))
                                    {
                                        onloadInputScanningList.add(field)
                                    }
                                }
                                else
                                {
                                    onloadInputScanningList.add(field)
                                }
                            }
                            else
                            {
                                onloadInputScanningList.add(field)
                            }
                        }
                    }
                    // An EXTERNAL_FIELD outside the "users" module, compared without regard to
                    // letter case, must have a companion field named with the suffix "_ID".
                    // Without it, a ZCException of type 2 carrying the module type is thrown. For
                    // example, "Account" needs "Account_ID".
                    if(field.getType() == ZCFieldType.EXTERNAL_FIELD)
                    {
                        if(!field.getModuleType().equals("users", true))
                        {
                            val idField = zcForm.getField(field.getFieldName() + "_ID")
                            if (idField == null)
                            {
                                throw ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"),
                                        2, field.getModuleType())
                            }
                            val idFieldRecordValue = idField.getRecordValue()!!
                            val printName = idFieldRecordValue!!.getValue()
                            // When both the companion id and the displayed choice value are
                            // non-empty, the record is looked up by id with
                            // ZOHOCreatorFormUtil.getCRMRecordByID. Its first result becomes the
                            // choice; when nothing comes back, the id and display text are paired
                            // instead.
                            if (printName != null && printName.length > 0) {
                                val dispValueArray = field.getRecordValue()!!.getChoiceValue()?.getValue()
                                if (dispValueArray != null && dispValueArray.length > 0) {
                                    val printId = printName
                                    val dispValue = dispValueArray
                                    val crmChoiceList = ZOHOCreatorFormUtil.getCRMRecordByID(field, printId)
                                    if (!crmChoiceList.isEmpty())
                                    {
                                        val choice = crmChoiceList[0]
                                        field.setRecordValue(ZCRecordValue(field, choice))
                                    }
                                    else
                                    {
                                        val choice = ZCChoice(printId, dispValue)
                                        field.setRecordValue(ZCRecordValue(field, choice))
                                    }
                                }
                            }
                        }
                    }
                }

                // Both lists are set only when the loop finishes; a JSON error inside it returns
                // the form without them.
                zcForm.setOnLoadInputScanningList(onloadInputScanningList)
                zcForm.setFieldsWithInitialValue(fieldsWithInitialValue)
                return zcForm
            }
            catch (je: JSONException)
            {
                // Some data is not set but form is already initialized.
                je.printStackTrace()
                return zcForm
            }
            catch (zce: ZCException)
            {
                zce.printStackTrace()
                throw zce
            }
        }

        /**
         * Turns form rules into ZCRule objects attached to the fields (fieldRule) and, in quick
         * forms, buttons (buttonRule) they involve. Each field or button holds one ZCRule shared
         * by every rule that touches it; it is created on first use and recorded in the returned
         * list. A final pass copies condition fields into task fields' rules as parents and folds
         * in one level of chained task fields. A JSON error stops parsing and returns the rules
         * built so far.
         */
        @Throws(ZCException::class)
        fun parseForRulesV2(rulesArray: JSONArray, zcFields: List<ZCField>, isChildApp: Boolean, buttonsList: List<ZCButton> ): List<ZCRule> {
            val allRules = arrayListOf<ZCRule>()
            try {
                val iterationCount = rulesArray.length()
                for(rI in 0 until iterationCount) {
                    val ruleObj = rulesArray.getJSONObject(rI)
                    val allConditionFields =  arrayListOf<String>()
                    val allConditionFieldsList = arrayListOf<ZCField>()

                    val allApplicableRules = arrayListOf<ZCRule>()
                    val allTaskFields = arrayListOf<ZCField>()

                    val allTaskButtons = arrayListOf<ZCButton>()

                    // execute_on is kept as given in the TaskCriteria, and is 0 when missing.
                    var executeOnInt = 0
                    if(ruleObj.has("execute_on")){
                        executeOnInt =  ruleObj.getInt("execute_on")
                    }

                    // An empty condition string marks the rule as applying to every record; a
                    // missing condition key does not.
                    var taskConditionStr = ""
                    var allRecordTaskBool = false
                    if(ruleObj.has("condition")){
                        taskConditionStr = ruleObj.getString("condition")
                        if(taskConditionStr == ""){
                            allRecordTaskBool = true
                        }
                    }

                    // Each condition name is matched against field names. For NAME and ADDRESS
                    // fields it is also matched against "field.subfield" forms, such as
                    // "Name.first_name" when firstNameLabelName is first_name. Every matched field
                    // is flagged as a condition field once. The raw name is kept in
                    // allConditionFields even when nothing matched.
                    if(ruleObj.has("condition_fields")){
                        val conditionFields = ruleObj.get("condition_fields")  as JSONArray

                        for(cF in 0 until conditionFields.length()){
                            val fieldCount = zcFields.size
                            for(fC in 0 until fieldCount) {
                                val zcField = zcFields[fC]
                                if(zcField.fieldName == conditionFields.get(cF) as String
                                    || (zcField.type == ZCFieldType.NAME && zcField.fieldName+"."+ zcField.prefixLabelName == conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.NAME && zcField.fieldName+"."+ zcField.firstNameLabelName == conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.NAME && zcField.fieldName+"."+ zcField.lastNameLabelName == conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.NAME && zcField.fieldName+"."+ zcField.suffixLabelName == conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.addressLine1LabelName== conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.addressLine2LabelName== conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.districtCityLabelName== conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.stateProvinceLabelName== conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.postalCodeLabelName== conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.countryLabelName== conditionFields.get(cF) as String)) {
                                    if (!allConditionFieldsList.contains(zcField)) {
                                        zcField.conditionField = true
                                        allConditionFieldsList.add(zcField)
                                    }
                                }
                            }
                            allConditionFields.add(conditionFields.get(cF) as String)
                        }
                    }

                    // One TaskCriteria per rule, shared by all its tasks, so an open-URL or
                    // success-message value from a later task replaces an earlier one.
                    val taskCriteria = TaskCriteria(taskConditionStr, allConditionFields, executeOnInt)
                    taskCriteria.allRecordTask = allRecordTaskBool

                    if(ruleObj.has("tasks")){
                        val allTasks = ruleObj.get("tasks") as JSONArray
                        // Set-value entries accumulate across all tasks of this rule and are
                        // attached to the criteria only when a task has type 14.
                        val allSetValuesHashMap = hashMapOf<String, String>()
                        for(aT in 0 until allTasks.length()){
                            // Reset for each task: the field names listed in this task's FIELDS,
                            // used to pick their entries from VALUES.
                            val allTaskListValues = arrayListOf<String>()
                            val taskObj = allTasks.get(aT) as JSONObject

                            var taskType = 0
                            if(taskObj.has("task_type")){
                                taskType = taskObj.getInt("task_type")
                            }
                            if(taskObj.has("task_config")){
                                val taskConfig = taskObj.getJSONObject("task_config")

                                // FIELDS names are first matched to fields by exact link name.
                                // Each match gets its shared rule, created if needed, and the task
                                // type is added with this rule's criteria; the field is listed as
                                // a task field. Rules created here for an every-record rule are
                                // also remembered as applicable rules.
                                if(taskConfig.has("FIELDS")){
                                    val fieldsJSONArray = taskConfig.getJSONArray("FIELDS")

                                    for(aFI in 0 until fieldsJSONArray.length()){
                                        allTaskListValues.add(fieldsJSONArray.getString(aFI))
                                        var isFieldMatched = false
                                        for(zCFI in 0 until zcFields.size){
                                            val zcField = zcFields[zCFI]
                                            if(zcField.fieldName == fieldsJSONArray.getString(aFI)){
                                                if(!allTaskFields.contains(zcField)) {
                                                    allTaskFields.add(zcField)
                                                }

                                                var fieldsRule = zcField.fieldRule
                                                if(fieldsRule == null){
                                                    fieldsRule = ZCRule()
                                                    allRules.add(fieldsRule)
                                                    if(allRecordTaskBool){
                                                        allApplicableRules.add(fieldsRule)
                                                    }
                                                }
                                                JSONParserKt.addTaskTypeToRule(taskType, fieldsRule, taskCriteria)
                                                zcField.fieldRule = fieldsRule
                                                isFieldMatched = true
                                            }
                                        }

                                        // A name that matched no field is tried as a bare subfield
                                        // label of a NAME or ADDRESS field, so "address_line_1"
                                        // targets the address field that owns that label.
                                        if(!isFieldMatched) {
                                            val fieldName = fieldsJSONArray.getString(aFI)

                                            for(zCFI in 0 until zcFields.size){
                                                val zcField = zcFields[zCFI]
                                                if((zcField.type == ZCFieldType.ADDRESS && (zcField.addressLine1LabelName == fieldName ||
                                                            zcField.addressLine2LabelName == fieldName ||
                                                            zcField.districtCityLabelName == fieldName ||
                                                            zcField.stateProvinceLabelName == fieldName ||
                                                            zcField.postalCodeLabelName == fieldName ||
                                                            zcField.countryLabelName == fieldName || zcField.fieldName== fieldName))
                                                    || (zcField.type == ZCFieldType.NAME && (zcField.prefixLabelName == fieldName
                                                            || zcField.firstNameLabelName == fieldName
                                                            || zcField.lastNameLabelName == fieldName
                                                            || zcField.suffixLabelName == fieldName || zcField.fieldName == fieldName))
                                                ) {
                                                    if(!allTaskFields.contains(zcField)) {
                                                        allTaskFields.add(zcField)
                                                    }

                                                    var fieldsRule = zcField.fieldRule
                                                    if(fieldsRule == null){
                                                        fieldsRule = ZCRule()
                                                        allRules.add(fieldsRule)
                                                        if(allRecordTaskBool){
                                                            allApplicableRules.add(fieldsRule)
                                                        }
                                                    }
                                                    JSONParserKt.addTaskTypeToRule(taskType, fieldsRule, taskCriteria)
                                                    zcField.fieldRule = fieldsRule
                                                    isFieldMatched = true
                                                }
                                            }
                                        }

                                        // Names still unmatched target buttons by link name, but
                                        // only in quick forms; each button is listed at most once
                                        // per rule.
                                        if(!isFieldMatched){
                                            if(isChildApp) {
                                                for (bC in 0 until buttonsList.size) {
                                                    val zcButton = buttonsList[bC]

                                                    if (zcButton.linkName == fieldsJSONArray.getString(aFI)
                                                        && !allTaskButtons.contains(zcButton)) {
                                                        allTaskButtons.add(zcButton)
                                                        var buttonRule = zcButton.buttonRule
                                                        if (buttonRule == null) {
                                                            buttonRule = ZCRule()
                                                            allRules.add(buttonRule)
                                                            if(allRecordTaskBool){
                                                                allApplicableRules.add(buttonRule)
                                                            }
                                                        }
                                                        JSONParserKt.addTaskTypeToRule(taskType, buttonRule, taskCriteria)
                                                        zcButton.buttonRule = buttonRule
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }

                                // VALUES supplies a value for each listed field name. Only names
                                // from this task's FIELDS are copied, and a later task's value for
                                // the same name replaces the earlier one.
                                if(taskConfig.has("VALUES")) {
                                    val valuesJSONObj = taskConfig.getJSONObject("VALUES")
                                    for (aList in 0 until allTaskListValues.size) {
                                        val taskField = allTaskListValues[aList]
                                        if (valuesJSONObj.has(taskField)) {
                                            val valueForField = valuesJSONObj.getString(taskField)
                                            allSetValuesHashMap.put(taskField, valueForField)
                                        }
                                    }
                                }
                                // Checking if task is of type open url
                                if(taskConfig.has("url")){
                                    // Only task type 6 uses the url. It is stored in the criteria;
                                    // then either a standalone open-URL rule is added for an
                                    // every-record rule, or each condition field's rule is flagged
                                    // and given this criteria.
                                    val url = taskConfig.getString("url")
                                    if(taskType.equals(6)){
                                        taskCriteria.openUrlValue = url
                                        if(allRecordTaskBool){
                                            val openUrlRule = ZCRule()
                                            openUrlRule.openUrlTask = true
                                            openUrlRule.addOpenUrlTaskList(taskCriteria)
                                            allRules.add(openUrlRule)
                                        }else {
                                            if (allConditionFieldsList.size > 0) {
                                                for (acF in 0 until allConditionFieldsList.size) {
                                                    val conditionField = allConditionFieldsList[acF]
                                                    var fieldsRule = conditionField.fieldRule
                                                    if (fieldsRule == null) {
                                                        fieldsRule = ZCRule()
                                                        allRules.add(fieldsRule)
                                                    }
                                                    fieldsRule.openUrlTask = true
                                                    fieldsRule.addOpenUrlTaskList(taskCriteria)
                                                    conditionField.fieldRule = fieldsRule
                                                }
                                            }
                                        }
                                    }
                                }

                                // Checking if task is of type success message
                                if(taskConfig.has("success_message")){
                                    // Task type 5 handles success messages the same way as open
                                    // URLs: a standalone rule for every-record rules, otherwise
                                    // attached to each condition field's rule.
                                    val successMsgValue = taskConfig.getString("success_message")
                                    if(taskType.equals(5)){
                                        taskCriteria.successMessageValue = successMsgValue
                                        if(allRecordTaskBool){
                                            val successMessageRule = ZCRule()
                                            successMessageRule.successMessageTask = true
                                            successMessageRule.addSuccessMessageTaskList(taskCriteria)
                                            allRules.add(successMessageRule)

                                        }else {
                                            if (allConditionFieldsList.size > 0) {
                                                for (acF in 0 until allConditionFieldsList.size) {
                                                    val conditionField = allConditionFieldsList[acF]
                                                    var fieldsRule = conditionField.fieldRule
                                                    if (fieldsRule == null) {
                                                        fieldsRule = ZCRule()
                                                        allRules.add(fieldsRule)
                                                    }
                                                    fieldsRule.successMessageTask = true
                                                    fieldsRule.addSuccessMessageTaskList(taskCriteria)
                                                    conditionField.fieldRule = fieldsRule
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            // Adding setvalues hashMap to task criteria
                            if(taskType.equals(14)){
                                taskCriteria.setValuesHashMap = allSetValuesHashMap
                            }
                        }
                    }

                    // Adding every rule to condition and task fields
                        if(allConditionFieldsList.size > 0) {
                            // With condition fields, every condition field's rule receives the
                            // full condition-field list and this rule's task fields, plus its task
                            // buttons in quick forms. Without them, the task fields go to the
                            // every-record rules created during this rule's tasks.
                            for (acF in 0 until allConditionFieldsList.size) {
                                val conditionField = allConditionFieldsList[acF]
                                var conditionRule = conditionField.fieldRule
                                if (conditionRule == null) {
                                    conditionRule = ZCRule()
                                    allRules.add(conditionRule)
                                }
                                conditionRule.conditionFieldsObjects = allConditionFieldsList
                                conditionRule.addToTaskFields(allTaskFields)
                                if(isChildApp) {
                                    conditionRule.addToTaskButtons(allTaskButtons)
                                }
                                conditionField.fieldRule = conditionRule
                            }
                        }else{
                            for (aR in 0 until allApplicableRules.size) {
                                val allApRule = allApplicableRules[aR]
                                allApRule.addToTaskFields(allTaskFields)
                                if(isChildApp) {
                                    allApRule.addToTaskButtons(allTaskButtons)
                                }
                            }
                        }
                }

                // Setting parent fields list to every rule
                for(aR in 0 until allRules.size){
                    // For each rule, every task field's own rule gains this rule's condition
                    // fields as parents. That rule's task fields are appended here unless already
                    // present as task or parent fields. For example, when A sets B and B sets C,
                    // A's rule ends with task fields B and C. The loop bound is fixed when the
                    // loop starts, so fields appended in this pass are not expanded again.
                    val rule = allRules[aR]
                    val allTaskFields = rule.taskFields
                    val allConditionFields = rule.conditionFieldsObjects
                    for(aTF in 0 until allTaskFields.size){
                        val taskField = allTaskFields[aTF]
                        // Every task field was given a rule when it was matched, so the non-null
                        // assertion holds for the fields collected above.
                        val fieldRule = taskField.fieldRule!!
                        fieldRule.addParentFieldsList(allConditionFields)

                        val allTasksFieldsList = fieldRule.taskFields
                        val allParentFieldList = fieldRule.parentFieldsList
                        if(allTasksFieldsList.size > 0) {
                            // Adding every task field to rules field list
                            for (aTL in 0 until allTasksFieldsList.size) {
                                val addField = allTasksFieldsList[aTL]
                                if(!(allTaskFields.contains(addField) || allParentFieldList.contains(addField))){
                                    allTaskFields.add(addField)
                                }
                            }
                        }
                    }
                    rule.addToTaskFields(allTaskFields)
                }
            }catch (e: JSONException){
                // Rules parsed so far are returned
            }
            return allRules
        }

        /**
         * Copies one record's data onto fields. With setValues false it writes into each field's
         * live record value and returns null, as used for a form's data. With setValues true it
         * fills fresh copies, adds blank copies for fields missing from the data, and returns a
         * ZCRecord in field order with the record ID; subform rows use this mode.
         */
        fun parseAndSetFieldValuesV2(dataObject: JSONObject, zcFields: List<ZCField>, setValues: Boolean): ZCRecord? {
            val allValues = arrayListOf<ZCRecordValue>()
            var recId = "0"
            // The ID may be a string or a Long; any other type, such as an Integer, gives "0".
            if (dataObject.has("ID")) {
                val objType = dataObject.get("ID")
                recId = when (objType) {
                    is String -> objType as String
                    is Long -> objType.toString()
                    else -> "0"
                }
            }
            for (zF in 0 until zcFields.size) {
                val zcField = zcFields[zF]
                if (dataObject.has(zcField.fieldName)) {
                    if(setValues){
                        var newRecordValue = zcField.recordValue!!.newRecordValue
                        parseRecordValueV2(zcField, newRecordValue, dataObject)
                        allValues.add(newRecordValue)
                    }else{
                        val recordValue = zcField.recordValue!!
                        parseRecordValueV2(zcField, recordValue, dataObject)
                    }
                }else{
                    if(setValues){
                        val newRecordValue = zcField.recordValue!!.newRecordValue
                        allValues.add(newRecordValue)
                    }
                }
            }
            var returnRecord: ZCRecord? = null
            // Values are gathered again by field name, so the record lists them in zcFields order,
            // one per name, keeping the first match.
            if(setValues) {
                // Ordering values by the order of the fields

                val allSortValuesList = arrayListOf<ZCRecordValue>()
                for (zF in 0 until zcFields.size) {
                    for (aV in 0 until allValues.size) {
                        val value = allValues[aV]
                        if (value.field.fieldName == zcFields[zF].fieldName) {
                            allSortValuesList.add(value)
                            break
                        }
                    }
                }
                returnRecord = ZCRecord(recId, allSortValuesList)
            }
            return returnRecord
        }

        /**
         * Writes one field's value from dataObject into recordValue, choosing the shape by field
         * type. For most types it also stores a previous value on the field, so later edits can be
         * compared. Subform rows are parsed into new records and appended as entries of the field.
         */
        fun parseRecordValueV2(
            zcField: ZCField,
            recordValue: ZCRecordValue,
            dataObject: JSONObject
        ) {
            val empty = ""
            val fieldName = zcField.fieldName
            // NAME and ADDRESS values are objects keyed by each subfield's label name; missing
            // keys give empty strings.
            if (zcField.type == ZCFieldType.NAME) {
                val nameFieldObject = dataObject.optJSONObject(fieldName)
                if (nameFieldObject != null) {
                    val prefixValue = nameFieldObject.optString(zcField.prefixLabelName)
                    recordValue.setPrefixValue(prefixValue)

                    val firstNameValue = nameFieldObject.optString(zcField.firstNameLabelName)
                    recordValue.setFirstNameValue(firstNameValue)

                    val lastNameValue = nameFieldObject.optString(zcField.lastNameLabelName)
                    recordValue.setLastNameValue(lastNameValue)

                    val suffixNameValue = nameFieldObject.optString(zcField.suffixLabelName)
                    recordValue.setSuffixValue(suffixNameValue)
                }
            } else if (zcField.type == ZCFieldType.ADDRESS) {
                val addressFieldObj = dataObject.optJSONObject(fieldName)
                if (addressFieldObj != null) {
                    val address_line_1 =
                        addressFieldObj.optString(zcField.addressLine1LabelName)
                    recordValue.setAddressLine1Value(address_line_1)

                    val address_line_2 =
                        addressFieldObj.optString(zcField.addressLine2LabelName)
                    recordValue.setAddressLine2Value(address_line_2)

                    val district_city =
                        addressFieldObj.optString(zcField.districtCityLabelName)
                    recordValue.setDistrictCityValue(district_city)

                    val stateProvinceValue =
                        addressFieldObj.optString(zcField.stateProvinceLabelName)
                    recordValue.setStateProvinceValue(stateProvinceValue)

                    val postal_code = addressFieldObj.optString(zcField.postalCodeLabelName)
                    recordValue.setPostalCodeValue(postal_code)

                    val countryValue = addressFieldObj.optString(zcField.countryLabelName)
                    recordValue.setCountryValue(countryValue)

                    val latitude = addressFieldObj.optString(zcField.latitudeLabelName)
                    recordValue.setLatitude(latitude)

                    val longitude = addressFieldObj.optString(zcField.longitudeLabelName)
                    recordValue.setLongitude(longitude)
                }
            } else if (zcField.type == ZCFieldType.PHONE_NUMBER) {
                // Phone values carry the dial code and the number; the previous value keeps only
                // the number.
                val phone_numberObj = dataObject.optJSONObject(fieldName)
                if (phone_numberObj != null) {
                    val phone_code = phone_numberObj.optString("dial_code")
                    recordValue.setDialCode(phone_code)

                    val phone_number = phone_numberObj.optString("value")
                    recordValue.setValue(phone_number)

                    val phone_number_for_previous_value =
                        phone_numberObj.optString("value")
                    val phone_number_previous_value = ZCRecordValue(
                        zcField,
                        phone_number_for_previous_value
                    )
                    zcField.setPreviousRecordValue(phone_number_previous_value)
                }
            } else if (ZCFieldType.isMultiChoiceField(zcField.type)) {
                // Multi-choice values are arrays of key/value or id/text objects. For non-lookup,
                // non-multi-user fields, selected choices missing from the available list are
                // appended to it so they can be shown. The selection and the previous value are
                // then set, even to an empty list.
                val choiceList: java.util.ArrayList<ZCChoice> = java.util.ArrayList()
                val choiceListInRecordValue = recordValue.choices
                val jsonArray = dataObject.optJSONArray(fieldName)
                if (jsonArray != null) {
                    var k = 0
                    val jsonArrayLength = jsonArray.length()
                    while (k < jsonArrayLength) {
                        val choiceJSONObj = jsonArray.optJSONObject(k)
                        if (choiceJSONObj != null) {
                            parseChoicesV2(choiceJSONObj, choiceList)
                        }
                        k++
                    }
                }
                if (choiceList.size > 0 && !zcField.isLookup() && zcField.type != ZCFieldType.USERS_MULTISELECT) {
                    val choiceListSize = choiceList.size
                    var k = 0
                    while (k < choiceListSize) {
                        val selectedChoice = choiceList.get(k)
                        val choiceListInRecordValueSize = choiceListInRecordValue.size
                        var exits = false
                        var j = 0
                        while (j < choiceListInRecordValueSize) {
                            val fieldRecordValue = choiceListInRecordValue[j]
                            if (fieldRecordValue.key == selectedChoice.key) {
                                exits = true
                                break
                            }
                            j++
                        }
                        if (!exits) {
                            choiceListInRecordValue.add(selectedChoice)
                        }
                        k++
                    }
                    recordValue.addChoices(choiceListInRecordValue)
                }
                recordValue.setChoiceValues(choiceList)
                val choiceListForPreviousValue = ZCRecordValue(zcField, choiceList)
                zcField.setPreviousRecordValue(choiceListForPreviousValue)
            } else if (ZCFieldType.isSingleChoiceField(zcField.type)) {
                var recordValueChoice: ZCChoice? = null
                var found = false
                val choiceListInRecordValue = recordValue.choices
                try {
                    // Single-choice values are objects with id/text or key/value; a key without
                    // text or value leaves the choice null. For plain choice fields the key is
                    // matched against the available choices. An unmatched value becomes the
                    // other-choice entry when allowed; otherwise it becomes a new choice whose key
                    // and value are both the text. Available [("1","Red")] with data
                    // {"key":"9","value":"Blue"} gives ("Blue","Blue"), which is also appended to
                    // the choices.
                    val keyValueObj = dataObject[fieldName]
                    if (keyValueObj is JSONObject) {
                        val keyValueObject = dataObject.getJSONObject(fieldName)
                        var key = empty
                        var choiceValue = empty
                        if (keyValueObject.has("id")) {
                            key = keyValueObject.getString("id")
                            if (keyValueObject.has("text")) {
                                choiceValue = keyValueObject.getString("text")
                                recordValueChoice = ZCChoice(key, choiceValue)
                            }
                        } else if (keyValueObject.has("key")) {
                            key = keyValueObject.getString("key")
                            if (keyValueObject.has("value")) {
                                choiceValue = keyValueObject.getString("value")
                                recordValueChoice = ZCChoice(key, choiceValue)
                            }
                        }
                        if (recordValueChoice != null) {
                            if (!zcField.isLookup() && zcField.type != ZCFieldType.EXTERNAL_FIELD
                                && zcField.type != ZCFieldType.INTEGRATION && zcField.type != ZCFieldType.USERS
                            ) {
                                if (key.length > 0) {
                                    for (choice in choiceListInRecordValue) {
                                        val fieldRecordValue = choice
                                        if (fieldRecordValue?.key == key) {
                                            recordValueChoice = fieldRecordValue
                                            found = true
                                            break
                                        }
                                    }
                                }
                                if (!found) {
                                    if (recordValue.isAllowotherchoice) {
                                        recordValue.setOtherChoiceValue(choiceValue)
                                        recordValueChoice = ZCChoice(
                                            ZCRecordValue.allowOtherChoiceKey,
                                            ZOHOCreator.resourceString
                                                .getString("other_choice")
                                        )
                                    } else {
                                        recordValueChoice = ZCChoice(choiceValue, choiceValue)
                                        choiceListInRecordValue.add(ZCChoice(choiceValue, choiceValue))
                                        recordValue.addChoices(choiceListInRecordValue)
                                    }
                                }
                            }
                        }
                    } else if (keyValueObj is String && zcField.type == ZCFieldType.EXTERNAL_FIELD) {
                        // External fields may send a plain string, which is used as both key and
                        // value.
                        val externalValueString = dataObject.getString(fieldName)
                        recordValueChoice = ZCChoice(externalValueString, externalValueString)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The choice is always stored, even when null, so it clears any earlier selection;
                // it also becomes the previous value.
                recordValue.setChoiceValue(recordValueChoice)
                val previousValue = ZCRecordValue(zcField, recordValueChoice)
                zcField.setPreviousRecordValue(previousValue)
            } else if (zcField.type == ZCFieldType.IMAGE) {
                // Images keep only src_text as their value.
                val imageFieldObject = dataObject.optJSONObject(fieldName)
                if (imageFieldObject != null) {
                    val src_text = imageFieldObject.optString("src_text")
                    recordValue.setValue(src_text)
                }
            } else if (zcField.type == ZCFieldType.URL) {
                val urlFieldObj = dataObject.optJSONObject(fieldName)
                if (urlFieldObj != null) {
                    val url = urlFieldObj.optString("url")
                    recordValue.setUrlValue(url)

                    val url_link_name = urlFieldObj.optString("link_name")
                    recordValue.setUrlLinkNameValue(url_link_name)

                    val url_title = urlFieldObj.optString("title")
                    recordValue.setUrlTitleValue(url_title)
                }
            } else if (zcField.type == ZCFieldType.SUB_FORM) {
                // Each subform row object is parsed against the subform's fields with setValues
                // true, so it gets fresh values, and is then appended; existing entries are not
                // removed here.
                val subFormEntries: java.util.ArrayList<ZCRecord> = java.util.ArrayList()
                val subFormJSONArray = dataObject.optJSONArray(fieldName)
                if (subFormJSONArray != null) {
                    val subFormJSONArrayLength = subFormJSONArray.length()
                    var k = 0
                    while (k < subFormJSONArrayLength) {
                        val subFormObject = subFormJSONArray.optJSONObject(k)
                        if (subFormObject != null) {
                            val entryFields = zcField.subForm!!.fields
                            val isViewRecord = true
                            val zcRecord = parseAndSetFieldValuesV2(
                                subFormObject,
                                entryFields,
                                isViewRecord
                            )
                            if (zcRecord != null) {
                                subFormEntries.add(zcRecord)
                            }
                        }
                        k++
                    }
                }
                for (subFormEntry in subFormEntries) {
                    zcField.addSubFormEntry(subFormEntry)
                }
            } else {
                try {
                    // Other types read the raw string; getString fails for missing or null-valued
                    // keys, and that failure is only printed. Photo and signature fields get no
                    // previous value.
                    val value = dataObject.getString(fieldName)
                    if (zcField.type == ZCFieldType.AUDIO || zcField.type == ZCFieldType.VIDEO) recordValue.setDisplayValueForMediaFields(
                        value
                    )
                    recordValue.setValue(value)
                    if (!ZCFieldType.isPhotoField(zcField.type) && zcField.type != ZCFieldType.SIGNATURE) {
                        val previousValue = ZCRecordValue(zcField, value)
                        zcField.setPreviousRecordValue(previousValue)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        
        /**
         * Adds one choice from either key/value or id/text, preferring key/value. An object with
         * neither adds nothing, and a missing value or text becomes "".
         */
        private fun parseChoicesV2(dataObject: JSONObject, choiceList: java.util.ArrayList<ZCChoice>) {
            if (dataObject.has("key")) {
                val key = dataObject.getString("key")
                val value = dataObject.optString("value")
                val choice = ZCChoice(key, value)
                choiceList.add(choice)
            } else if (dataObject.has("id")) {
                val key = dataObject.getString("id")
                val value = dataObject.optString("text")
                val choice = ZCChoice(key, value)
                choiceList.add(choice)
            }
        }

        /**
         * Parses static choices from key/value objects; missing parts become "", and a JSON error
         * returns the choices read so far. It also tells the field whether any value holds
         * precomposed accented characters, detected as text not already in NFD form. "Café" with a
         * precomposed é sets the flag; plain ASCII does not.
         */
        private fun parseLookUpChoicesV2(
            optJSONArray: JSONArray,
            zcField: ZCField?
        ): java.util.ArrayList<ZCChoice> {
            val choiceList: java.util.ArrayList<ZCChoice> = java.util.ArrayList()
            try {
                val jsonArrayLength = optJSONArray.length()
                var containAccents = false
                for (i in 0 until jsonArrayLength) {
                    val choiceJSONObject = optJSONArray.getJSONObject(i)
                    var value : String ?= null
                    var key : String ?= null
                    if (choiceJSONObject.has("value")) {
                        value = choiceJSONObject.getString("value")
                        if (!containAccents) {
                            if (!Normalizer.isNormalized(value, Normalizer.Form.NFD)) {
                                containAccents = true
                            }
                        }
                    }
                    if (choiceJSONObject.has("key")) key = choiceJSONObject.getString("key")
                    // Written on every pass; once one value sets the flag, it stays true for the
                    // rest of the list.
                    zcField?.setChoiceListContainsAccentChar(containAccents)
                    choiceList.add(ZCChoice(key ?: "", value ?: ""))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return choiceList
        }

        /**
         * Parses a submit or action response and returns null for a null or empty response. Code
         * 5020 stores the message as a payment error; any other code stores it as the success
         * message. Errors from "error" are joined into a status string such as "Failure, Name is
         * required", and without errors the status is "Success". A missing code throws from
         * parseCodeInResponse, and malformed JSON throws ZCException type 5.
         */
        @Throws(ZCException::class)
        fun parseForZCActionResultV2(response: String?): ZCActionResult? {
            val actionResult = ZCActionResult()
            if (response != null && response.length != 0) {
                try {
                    var alertValuesString = ""
                    var alertMessageString = ""
                    val responseJSONObject = JSONObject(response)
                    val okCode = 5020
                    val message: String
                    if (parseCodeInResponse(responseJSONObject) == okCode) {
                        message = responseJSONObject.optString("message")
                        actionResult.setPaymentErrorMessage(message)
                    } else {
                        message = responseJSONObject.optString("message")
                        actionResult.setActionsSuccessMessage(message)
                    }
                    if (responseJSONObject.has("code")) {
                        val code =
                            responseJSONObject["code"]
                            if(code is Int){
                                code.toInt()
                            }
                    }
                    var errorObject: Any? = null
                    if (responseJSONObject.has("error")) {
                        errorObject = responseJSONObject["error"]
                        actionResult.isError = true
                        // Array errors mix plain strings, cancel_submit objects, alert objects and
                        // field_alert objects. Field alerts are rendered as "field*message", for
                        // example ", Email*Invalid".
                        if (errorObject is JSONArray) {
                            try {
                                val length = errorObject.length()
                                for (i in 0 until length) {
                                    val alertMessageObj = errorObject[i]
                                    if (alertMessageObj is String) {
                                        alertValuesString += ", $alertMessageObj"
                                    } else if (alertMessageObj is JSONObject) {
                                        if (alertMessageObj.optString("task") == "cancel_submit") {
                                            // Assigned rather than appended, so only the last
                                            // cancel_submit message is kept, and it is used only
                                            // when no alert values were collected.
                                            alertMessageString =
                                                ", " + alertMessageObj.optString("message")
                                        } else if (alertMessageObj.optString("task") == "alert") {
                                            val alerts =
                                                alertMessageObj.optJSONArray("alert_message")
                                            if (alerts != null) {
                                                val alertsLength = alerts.length()
                                                for (j in 0 until alertsLength) {
                                                    val string = alerts.getString(j)
                                                    alertValuesString += ", $string"
                                                }
                                            }
                                        } else if (alertMessageObj.optString("task") == "field_alert") {
                                            val fieldAlertValues =
                                                alertMessageObj.optJSONObject("field_alert_values")
                                            if (fieldAlertValues != null) {
                                                val iterator = fieldAlertValues.keys()
                                                while (iterator.hasNext()) {
                                                    val key = iterator.next()
                                                    val value = fieldAlertValues.getString(key)
                                                    alertValuesString += ", $key*$value"
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (e: JSONException) {
                                // do nothing
                            }
                        } else if (errorObject is JSONObject) {
                            // An object error maps field names to messages, each appended as ",
                            // key*value".
                            try {
                                val keys = errorObject.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    val value =
                                        errorObject.getString(key)
                                    alertValuesString += ", $key*$value"
                                }
                            } catch (e: JSONException) {
                                // do nothing
                            }
                        }
                    }
                    if (responseJSONObject.has("data")) {
                        val dataObj = responseJSONObject.getJSONObject("data")
                        var IDString = ""
                        // getString returns numeric IDs as text, so the ID is parsed from that
                        // string. A non-numeric ID leaves 0 while keeping the text for the lookup
                        // choice.
                        if (dataObj.has("ID")) {
                            var ID: Long = 0
                            if (dataObj.getString("ID") != null) {
                                IDString = dataObj.getString("ID")
                                try {
                                    ID = IDString.toLong()
                                } catch (e: NumberFormatException) {
                                    // do nothing
                                }
                            } else {
                                ID = dataObj.getLong("ID")
                                IDString = ID.toString()
                            }
                            actionResult.setSuccessRecordID(ID)
                        }
                        // combinedlookupvalue pairs the new record's ID text with its display
                        // value as one lookup choice.
                        if (dataObj.has("combinedlookupvalue")) {
                            val combinedLookUpValue = dataObj.getString("combinedlookupvalue")
                            val choice = ZCChoice(IDString, combinedLookUpValue)
                            actionResult.setSuccessLookUpChoiceValue(choice)
                        }
                    }
                    if (responseJSONObject.has("payment_url")) {
                        val paymentURL = responseJSONObject.getString("payment_url")
                        actionResult.setPaymentURL(paymentURL)
                    }
                    // tasks.openurl gives the URL, its window type from "type", and the iframe
                    // name.
                    val tasks = responseJSONObject.optJSONObject("tasks")
                    if (tasks != null) {
                        val openUrlObj = tasks.optJSONObject("openurl")
                        if (openUrlObj != null) {
                            val openUrlString = openUrlObj.optString("url")
                            actionResult.setOpenUrlValue(openUrlString)
                            val openUrlWindowTypeString = openUrlObj.optString("type")
                            actionResult.setOpenUrlWindowType(openUrlWindowTypeString)
                            val iframeNameString = openUrlObj.optString("iframe_name")
                            actionResult.setOpenUrlIframeName(iframeNameString)
                        }
                    }
                    // The status is "Failure" followed by the collected alert values, or by the
                    // cancel_submit message when there were none.
                    if (actionResult.isError) {
                        if (alertValuesString.length == 0) {
                            actionResult.setStatus("Failure$alertMessageString")
                        } else {
                            actionResult.setStatus("Failure$alertValuesString")
                        }
                    } else {
                        actionResult.setStatus("Success")
                    }
                } catch (e: JSONException) {
                    throw ZCException(
                        ZOHOCreator.resourceString
                            .getString("an_error_has_occured"), 5, ""
                    )
                }
                return actionResult
            }
            return null
        }

        /**
         * Stores the uploaded file's path as zcRecordValue's fileValueId. Any code other than
         * 3000, including a missing one read as -1, throws ZCException; without "data", nothing
         * changes.
         */
        @Throws(ZCException::class)
        fun parseAndSetFileUploadResponseV2(responseString: String, zcRecordValue: ZCRecordValue) {
            try {
                val json = JSONObject(responseString)
                val code = json.optInt("code", -1)
                if (code != 3000) {
                    val resourceString = ZOHOCreator.resourceString
                    val errorMessage = resourceString.getString("an_error_has_occured")
                    throw ZCException(errorMessage, 5, "Error in fileupload")
                }

                if (json.has("data")) {
                    val dataObject = json.getJSONObject("data")
                    dataObject.optString("filename", "")
                    dataObject.optString("field", "")
                    val filepath = dataObject.optString("filepath", "")
                    dataObject.optLong("filesize", 0L)

                    zcRecordValue.fileValueId = filepath
                }

            } catch (e: JSONException) {
                // Ignoring the exception
            }
        }

        /**
         * Reads "options" entries into choices, with id as key and text as value, and sets the
         * field's accent-character flag the way parseLookUpChoicesV2 does. A JSON error returns
         * the choices read so far.
         */
        fun parseLookUpChoicesFromResponseV2 (response: String, zcField: ZCField):List<ZCChoice> {
            val choicesList = ArrayList<ZCChoice>()
            try {
                var containsAccentChar = false
                val json = JSONObject(response)
                val optionsArray = json.optJSONArray("options")
                if (optionsArray != null) {
                    val length = optionsArray.length()
                    for (i in 0 until length) {
                        val choiceObj = optionsArray.getJSONObject(i)
                        val text = choiceObj.optString("text", null)
                        val id = choiceObj.optString("id", null)
                        if (!containsAccentChar && !Normalizer.isNormalized(text, Normalizer.Form.NFD)) {
                            containsAccentChar = true
                        }
                        zcField.choiceListContainsAccentChar = containsAccentChar
                        choicesList.add(ZCChoice(id, text))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return choicesList
        }


        /**
         * Convenience overload that runs with no on-load input scanning and no filter-field task
         * handling.
         */
        @Throws(ZCException::class)
        fun parseAndCallFormEventsV2(
            response: String,
            currentShownForm: ZCForm,
            isOnLoadTask: Boolean,
            isAlertMsgsAllowed: Boolean,
            isScriptFinished: Boolean): ZCActionResult {
            return parseAndCallFormEventsV2(response, currentShownForm, isOnLoadTask, isAlertMsgsAllowed, isScriptFinished, false, false)
        }

        /**
         * Applies a form-event response to currentShownForm. Unless this is an on-load task or a
         * finished script, it first calls initializeThreadObjects(). Errors become the form's
         * errorMessage, field_alert tasks fill a field-error map and mark the result as an error,
         * and other tasks go to parseJsonObjectV2. Queued address fields are then geocoded and may
         * start worker threads. Except for on-load tasks, it waits for all OnUserInputThread
         * workers, rethrows a worker's exception and resolves queued external link fields.
         */
        @Throws(ZCException::class)
        fun parseAndCallFormEventsV2(
            response: String,
            currentShownForm: ZCForm,
            isOnLoadTask: Boolean,
            isAlertMsgsAllowed: Boolean,
            isScriptFinished: Boolean,
            isOnLoadUserInputScanningRequired: Boolean,
            isOnFilterFieldTaskRequired: Boolean
        ): ZCActionResult {
            val alertMessages = ArrayList<String>()
            var infoList: ArrayList<String>?

            infoList = ArrayList()
            if (!isOnLoadTask && !isScriptFinished) {
                // Called before any task is parsed, so workers started by this response are
                // tracked from a fresh start.
                initializeThreadObjects()
            }

            var actionResult = ZCActionResult()

            try {
                var isOnLoadInputCallRequired = false

                // Input scanning on load is done here only when requested and the form has fields queued for it
                if (isOnLoadUserInputScanningRequired && currentShownForm.onLoadInputScanningList != null && !currentShownForm.onLoadInputScanningList!!.isEmpty()) {
                    isOnLoadInputCallRequired = true
                }
                // The response must be an object. A JSON error anywhere in this block skips the
                // rest of the processing, but infos and alert messages are still stored on the
                // form.
                val taskResponse = JSONObject(response)
                if (taskResponse.has("error")) {
                    // "error" must be an array; only its string entries are joined, with ", ",
                    // into the form's error message.
                    val errors = taskResponse.getJSONArray("error")
                    var errorMsg = ""
                    val jsonObjLen = errors.length()
                    for (i in 0 until jsonObjLen) {
                        val `val` = errors[i]
                        if (`val` is String) {
                            if (errorMsg.length > 0) {
                                errorMsg =
                                    errorMsg + ", " + `val`.toString()
                            } else {
                                errorMsg = `val`.toString()
                            }
                        }
                    }

                    currentShownForm.errorMessage = errorMsg
                }
                val jsonTasks = taskResponse.optJSONArray("tasks")
                if (jsonTasks != null) {
                    val jsonObjLen = jsonTasks.length()
                    for (i in 0 until jsonObjLen) {
                        val taskObj = jsonTasks.getJSONObject(i)
                        // Every task needs a "task" name; a missing one raises JSONException and
                        // skips the remaining tasks.
                        val taskName = taskObj.getString("task")
                        if (taskName == "field_alert") {
                            actionResult.isError = true
                            val statelessFormFieldErrorMap = HashMap<String, String>()
                            val fieldErrorValues = taskObj.optJSONArray("field_alert_values")
                            if (fieldErrorValues != null) {
                                val fieldErrorValuesArrLen = fieldErrorValues.length()
                                // Each field_alert entry is an object mapping field names to
                                // messages; all are merged into one map, and later keys overwrite
                                // earlier ones.
                                for (fieldIdx in 0 until fieldErrorValuesArrLen) {
                                    val jsonObj = fieldErrorValues.getJSONObject(fieldIdx)
                                    val keys = jsonObj.keys()
                                    while (keys.hasNext()) {
                                        val key = keys.next()
                                        val value = jsonObj.getString(key)
                                        statelessFormFieldErrorMap[key] = value
                                    }
                                }
                                actionResult.setStatelessFormErrorResponseHashMap(statelessFormFieldErrorMap)
                            }
                        } else {
                            // On-load tasks are skipped once a worker thread has recorded an
                            // exception; other tasks always run. By position, isAlertMsgsAllowed
                            // arrives as storeInDefaultRecord, isOnLoadInputCallRequired as
                            // isUserInput and isOnFilterFieldTaskRequired as
                            // includeUnsavedEntries.
                            if (!isOnLoadTask || isOnLoadTask && !isExceptionOccurredMultiThreading) {
                                parseJsonObjectV2(
                                    taskObj,
                                    currentShownForm,
                                    alertMessages,
                                    infoList!!,
                                    isAlertMsgsAllowed,
                                    isOnLoadInputCallRequired,
                                    isOnFilterFieldTaskRequired
                                )
                            }
                        }
                    }
                }
                // Address fields queued in the shared addressFieldsList are finished here; every
                // entry must be a ZCField.
                if (addressFieldsList.size > 0) {
                    val addrListLen = addressFieldsList.size
                    for (addrIdx in 0 until addrListLen) {
                        val baseField = addressFieldsList[addrIdx] as ZCField
                        val recVal = baseField.recordValue
                        // With coordinate capture on, an address without coordinates is geocoded
                        // from its display value, and the "lat, long" result is split on ", ". One
                        // that already has coordinates only has its flag reset for the next
                        // change. Its on-user-input or formula script then starts on a worker
                        // thread.
                        if (baseField.isCaptureGeoCoordinates) {
                            if (!recVal!!.isCoordinatesAvailable) {
                                val addr: String = recVal.displayValue!!
                                var coordinates = ZOHOCreatorFormUtil.getCoordinates(addr)
                                if (coordinates.length > 0) {
                                    val latAndLong = coordinates.split(", ")
                                    recVal.setLatitude(latAndLong[0])
                                    recVal.setLongitude(latAndLong[1])
                                } else {
                                    recVal.setLatitude("")
                                    recVal.setLongitude("")
                                }
                            } else {
                                recVal.isCoordinatesAvailable = false
                            }
                            if (!baseField.isSubformField && (baseField.isHasOnUserInputForFormula ||
                                        baseField.isHasOnUserInput)
                            ) {
                                val onUserInputThread =
                                    OnUserInputThread(baseField, currentShownForm)
                                // The thread is keyed by field name plus thread name in the shared
                                // pool map; the wait further down lasts until that map is empty.
                                val threadKey: String =
                                    baseField.fieldName + onUserInputThread.getName()
                                onUserInputThread.setThreName(threadKey)
                                onUserInputThreadPoolMap[threadKey] = onUserInputThread
                                onUserInputThread.start()
                            } else if (baseField.isSubformField && baseField.isHasOnUserInputForFormula) {
                                val recordValue = baseField.recordValue
                                // Before a subform field's formula starts, the base subform field
                                // is pointed at the row this value belongs to.
                                baseField.baseForm!!.baseSubFormField!!
                                    .setSubFormEntryPosition(recordValue!!.subFormRecordEntryPosition)
                                val onUserInputThread =
                                    OnUserInputThread(baseField, currentShownForm)
                                val threadKey: String =
                                    baseField.fieldName + onUserInputThread.getName()
                                onUserInputThread.setThreName(threadKey)
                                onUserInputThreadPoolMap[threadKey] = onUserInputThread
                                onUserInputThread.start()
                            }
                        } else {
                            // Without capture, an address whose metadata had the capture key but
                            // which has no coordinates gets them cleared and keeps its flag; every
                            // other address only has the flag reset.
                            if (baseField.isCaptureGeoCoordinatesKeyAvailable) {
                                if (!recVal!!.isCoordinatesAvailable) {
                                    recVal.setLatitude("")
                                    recVal.setLongitude("")
                                    continue
                                }
                            }
                            recVal!!.isCoordinatesAvailable = false
                        }
                    }
                    // The shared queue is replaced by a fresh list once drained, so the next
                    // response starts empty.
                    addressFieldsList = ArrayList<Any>()
                }
                if (!isOnLoadTask) {
                    if (onUserInputThreadPoolMap.size > 0) {
                        // The wait loop holds lock, re-checks the pool map after every wake-up of
                        // onUserInputCondition, and ends only when the map is empty. await
                        // releases the lock while waiting, so other threads can take it.
                        lock.lock()
                        try {
                            while (onUserInputThreadPoolMap.size > 0) onUserInputCondition.await()
                        } finally {
                            lock.unlock()
                        }
                    }
                    // An exception recorded by a worker is rethrown on this thread once all
                    // workers have finished.
                    if (isExceptionOccurredMultiThreading && exceptionFromThread != null) {
                        throw exceptionFromThread!!
                    }
                    if (crmLinkList.size > 0) {
                        val crmListSize = crmLinkList.size
                        for (crmListIdx in 0 until crmListSize) {
                            // Queued external link names ending in "_ID" update their partner
                            // field: "Account_ID" updates "Account". Its choice is replaced by the
                            // record found by that id, or, when none is found, by the id paired
                            // with the current display text.
                            val crmLinkName = crmLinkList[crmListIdx] as String?
                            val crmField = currentShownForm.getZCFieldByLinkName(crmLinkName)
                            val crmId = crmField?.recordValue!!.getValue()
                            if (crmLinkName != null && crmLinkName.endsWith("_ID")) {
                                val valField =
                                    crmLinkName.substring(0, crmLinkName.length - 3)
                                val zcField =
                                    currentShownForm.getZCFieldByLinkName(valField)
                                if (zcField != null && crmId != null && crmId.length > 0) {
                                    val choiceVal = zcField.recordValue!!.choiceValue
                                    if (choiceVal != null) {
                                        val choiceDisplayVal = choiceVal.getValue()
                                        val crmRecords =
                                            ZOHOCreatorFormUtil.getCRMRecordByID(zcField, crmId)
                                        if (crmRecords.size > 0) {
                                            zcField.recordValue = ZCRecordValue(
                                                zcField,
                                                crmRecords[0]
                                            )
                                        } else {
                                            zcField.recordValue = ZCRecordValue(
                                                zcField,
                                                ZCChoice(crmId, choiceDisplayVal)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // The external-link queue is reset after use.
                        crmLinkList = ArrayList<Any>()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Infos are set even when the list is empty; alert messages are added to the form's
            // existing list only when there are any.
            currentShownForm.setInfos(infoList)
            if (alertMessages.size > 0) {
                currentShownForm.alertMessages!!.addAll(alertMessages)
            }
            return actionResult
        }

        /**
         * Applies one task object to currentShownForm and returns true only for "reload"; every
         * other path returns false. It resolves the target field, which is a subform column for a
         * "subform.column" name, and decodes the value and display text. It applies the task to
         * the right record value, then either starts or defers the field's on-user-input script.
         * When storeInDefaultRecord is true, tasks without row_number are ignored.
         */
        @Throws(JSONException::class, ZCException::class)
        internal fun parseJsonObjectV2(jsonObj:JSONObject,currentShownForm: ZCForm,alertMessages:ArrayList<String>,infoValues: ArrayList<String>,storeInDefaultRecord:Boolean,isUserInput:Boolean = false,includeUnsavedEntries: Boolean = false):Boolean{
            val onLoadTriggered = false
            var choiceArrayList = ArrayList<ZCChoice>()
            var choice: ZCChoice? = null
            var row_number = -1

            val newSubFormEntriesToBeInserted = ArrayList<ZCRecord>()

            var prefix: String? = null
            var firstName: String? = null
            var lastName: String? = null
            var suffix: String? = null
            var addressLine1: String? = null
            var addressLine2: String? = null
            var districtCity: String? = null
            var stateProvince: String? = null
            var postalCode: String? = null
            var country: String? = null
            var latitude: String? = null
            var longitude: String? = null

            // When the shown form is a subform row form, field names are looked up in the parent
            // form.
            val baseForm = if(currentShownForm.baseSubFormField != null){ currentShownForm.baseSubFormField!!.baseForm!! } else{ currentShownForm }

            try {
                if (storeInDefaultRecord) {
                    if (!jsonObj.has("row_number")) {
                        return onLoadTriggered
                    }
                }

                val task = jsonObj.getString("task")

                // A dotted name splits into field and part: "Items.Qty" targets column Qty of
                // subform Items, while "Name.first_name" targets a subfield of a NAME field. Only
                // the first two parts are kept.
                var fieldName = jsonObj.optString("field_name")
                var subFieldName: String? = null
                if(fieldName.contains(".")){
                    val fieldNameSplit = fieldName.split(".")
                    fieldName = fieldNameSplit[0]
                    subFieldName = fieldNameSplit[1]
                }

                var subZcField: ZCField? = if (fieldName.isNotEmpty()) baseForm.getZCFieldByLinkName(fieldName) else null
                val zcField: ZCField?
                // "subform.field" targets a field inside the subform; subZcField then keeps the subform field itself
                if (subZcField != null && subZcField.type == ZCFieldType.SUB_FORM && subFieldName != null && subFieldName.isNotEmpty()) {
                    zcField = subZcField.subForm?.getZCFieldByLinkName(subFieldName)
                    subFieldName = null
                } else {
                    // Otherwise subFieldName is kept, naming a NAME or ADDRESS subfield, and there
                    // is no subform target.
                    zcField = subZcField
                    subZcField = null
                }

                jsonObj.optInt("type")

                val choiceKeyArr = ArrayList<String>()
                var key = ""

                if (jsonObj.has("field_value")) {
                    val fieldValueObj = jsonObj["field_value"]
                    // Array values are multi-choice keys. Each becomes a choice with the same key
                    // and value, and the keys are kept for pairing with "text" below.
                    if (fieldValueObj is JSONArray) {
                        for (i in 0 until fieldValueObj.length()) {
                            var fieldValueArr: String? = null
                            fieldValueArr = fieldValueObj.getString(i)
                            // Html.fromHtml collapses runs of whitespace, so spaces are swapped
                            // for a placeholder before decoding and restored after it. For example
                            // "A &amp;  B" becomes "A &  B" with both spaces kept, where plain
                            // decoding would leave one.
                            fieldValueArr = Html.fromHtml(fieldValueArr.replace(" ", "--zcspace--")).toString()
                            fieldValueArr = fieldValueArr.replace("--zcspace--", " ")
                            choiceKeyArr.add(fieldValueArr)
                            choiceArrayList.add(ZCChoice(fieldValueArr, fieldValueArr))
                        }
                    }

                    if (fieldValueObj is JSONObject && zcField != null) {
                        // Object values hold NAME or ADDRESS parts keyed by label; absent parts
                        // stay null, so only the given parts are set.
                        if (zcField.type == ZCFieldType.NAME) {
                            prefix = fieldValueObj.optString(zcField.prefixLabelName,null)
                            firstName = fieldValueObj.optString(zcField.firstNameLabelName,null)
                            lastName = fieldValueObj.optString(zcField.lastNameLabelName,null)
                            suffix = fieldValueObj.optString(zcField.suffixLabelName,null)
                        }else if (zcField.type == ZCFieldType.ADDRESS) {
                            addressLine1 = fieldValueObj.optString(zcField.addressLine1LabelName,null)
                            addressLine2 = fieldValueObj.optString(zcField.addressLine2LabelName,null)
                            districtCity = fieldValueObj.optString(zcField.districtCityLabelName,null)
                            stateProvince = fieldValueObj.optString(zcField.stateProvinceLabelName,null)
                            postalCode = fieldValueObj.optString(zcField.postalCodeLabelName,null)
                            country = fieldValueObj.optString(zcField.countryLabelName,null)
                            latitude = fieldValueObj.optString(zcField.latitudeLabelName,null)
                            longitude = fieldValueObj.optString(zcField.longitudeLabelName,null)
                        }else if(zcField.type == ZCFieldType.SUB_FORM){
                            // Row keys are numeric; rows are processed in ascending order
                            val subFormRowObjKeys = fieldValueObj.keys()
                            // Row keys are parsed as integers before sorting, so keys "2", "10"
                            // and "1" are processed as rows 1, 2 and 10. A non-numeric key throws
                            // NumberFormatException.
                            val subFormArrayObjKeysList = ArrayList<Int>()
                            while (subFormRowObjKeys.hasNext()) {
                                subFormArrayObjKeysList.add(subFormRowObjKeys.next().toInt())
                            }
                            Collections.sort(subFormArrayObjKeysList)

                            val sizeOfSubFormArrayObj = subFormArrayObjKeysList.size

                            for (iForSubFormArrayObj in 0 until sizeOfSubFormArrayObj) {

                                val subFormRowObjKeyInt = subFormArrayObjKeysList[iForSubFormArrayObj]
                                val subFormRowObjKey = subFormRowObjKeyInt.toString()

                                val subFormArrayObj = fieldValueObj.getJSONArray(subFormRowObjKey)
                                // Each row becomes a fresh subform entry, queued for insertion
                                // when the task is set_variable; its columns are then filled from
                                // the row's field objects.
                                var newSubFormEntry = zcField.getNewSubFormEntry(true);
                                var valuesInSubForm = newSubFormEntry.values;
                                newSubFormEntriesToBeInserted.add(newSubFormEntry)

                                var sizeOfSubFormRowObj: Int = subFormArrayObj.length()

                                for (iForSubFormRowObj in 0 until sizeOfSubFormRowObj) {

                                    val subRowObj = subFormArrayObj.getJSONObject(iForSubFormRowObj)

                                    var subFormChoiceArrayList = ArrayList<ZCChoice>()
                                    var subFormMultiChoiceKeyValue = ArrayList<String>()

                                    var subFormColumName = ""
                                    if (subRowObj.has("field_name")) {
                                        subFormColumName = subRowObj.getString("field_name")
                                    }

                                    var subColumnRecordValue : ZCRecordValue?= null
                                    var sizeofValuesInSubFormAray = valuesInSubForm.size
                                    // The column is found by field_name among the new entry's
                                    // values; an unknown column is skipped when values are set.
                                    for(i in 0 until sizeofValuesInSubFormAray){
                                        if (valuesInSubForm.get(i).field.fieldName == subFormColumName) {
                                            subColumnRecordValue  = valuesInSubForm.get(i);
                                            break;
                                        }
                                    }

                                    var fieldValueToSet = ""
                                    if (subRowObj.has("field_value")) {
                                        val subFormFieldValueHeh = subRowObj.get("field_value")

                                        if (subFormFieldValueHeh is String) {
                                            fieldValueToSet = subFormFieldValueHeh
                                        } else if (subFormFieldValueHeh is JSONArray) {
                                            for (i in 0 until subFormFieldValueHeh.length()) {
                                                var fieldValueArr: String? = null
                                                fieldValueArr = subFormFieldValueHeh.getString(i)
                                                fieldValueArr = Html.fromHtml(fieldValueArr!!.replace(" ", "--zcspace--")).toString()
                                                fieldValueArr = fieldValueArr.replace("--zcspace--", " ")
                                                subFormMultiChoiceKeyValue.add(fieldValueArr);
                                                subFormChoiceArrayList.add(ZCChoice(fieldValueArr, fieldValueArr))
                                            }
                                        }else if(subFormFieldValueHeh is JSONObject && subColumnRecordValue != null){
                                            if (subColumnRecordValue.field.type == ZCFieldType.NAME) {
                                                prefix = subFormFieldValueHeh.optString(subColumnRecordValue.field.prefixLabelName,null)
                                                firstName = subFormFieldValueHeh.optString(subColumnRecordValue.field.firstNameLabelName,null)
                                                lastName = subFormFieldValueHeh.optString(subColumnRecordValue.field.lastNameLabelName,null)
                                                suffix = subFormFieldValueHeh.optString(subColumnRecordValue.field.suffixLabelName,null)
                                            }else if (subColumnRecordValue.field.type == ZCFieldType.ADDRESS) {
                                                addressLine1 = subFormFieldValueHeh.optString(subColumnRecordValue.field.addressLine1LabelName,null)
                                                addressLine2 = subFormFieldValueHeh.optString(subColumnRecordValue.field.addressLine2LabelName,null)
                                                districtCity = subFormFieldValueHeh.optString(subColumnRecordValue.field.districtCityLabelName,null)
                                                stateProvince = subFormFieldValueHeh.optString(subColumnRecordValue.field.stateProvinceLabelName,null)
                                                postalCode = subFormFieldValueHeh.optString(subColumnRecordValue.field.postalCodeLabelName,null)
                                                country = subFormFieldValueHeh.optString(subColumnRecordValue.field.countryLabelName,null)
                                                latitude = subFormFieldValueHeh.optString(subColumnRecordValue.field.latitudeLabelName,null)
                                                longitude = subFormFieldValueHeh.optString(subColumnRecordValue.field.longitudeLabelName,null)
                                            }
                                        }
                                    }

                                    var subFormChoice:ZCChoice ?= null
                                    // A string "text" pairs the column's key with its display
                                    // text. An array pairs keys and texts by position only when
                                    // the counts match; otherwise the choice list is emptied.
                                    if(subRowObj.has("text")){
                                        val subFormTextHeh = subRowObj.get("text")
                                        if (subFormTextHeh is String) {
                                            subFormChoice = ZCChoice(fieldValueToSet, subFormTextHeh)
                                        }else if (subFormTextHeh is JSONArray) {
                                            subFormChoiceArrayList = ArrayList()
                                            if (subFormMultiChoiceKeyValue.size == subFormTextHeh.length()) {
                                                for (i in 0 until subFormTextHeh.length()) {
                                                    val keyValue = subFormMultiChoiceKeyValue[i]
                                                    val value = subFormTextHeh.getString(i)
                                                    subFormChoiceArrayList.add(ZCChoice(keyValue, value))
                                                }
                                            }
                                        }
                                    }

                                    // NAME and ADDRESS columns set each given part by its label;
                                    // other columns set the plain value together with any choices.
                                    if (subColumnRecordValue != null) {
                                        if (subColumnRecordValue.field.type == ZCFieldType.NAME) {
                                            if(prefix != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, prefix, subColumnRecordValue.field.prefixLabelName)
                                            }
                                            if(firstName != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, firstName, subColumnRecordValue.field.firstNameLabelName)
                                            }
                                            if(lastName != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, lastName, subColumnRecordValue.field.lastNameLabelName)
                                            }
                                            if(suffix != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, suffix, subColumnRecordValue.field.suffixLabelName)
                                            }
                                        }else if (subColumnRecordValue.field.type == ZCFieldType.ADDRESS) {
                                            if(addressLine1 != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, addressLine1, subColumnRecordValue.field.addressLine1LabelName)
                                            }
                                            if(addressLine2 != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, addressLine2, subColumnRecordValue.field.addressLine2LabelName)
                                            }
                                            if(districtCity != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, districtCity, subColumnRecordValue.field.districtCityLabelName)
                                            }
                                            if(stateProvince != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, stateProvince, subColumnRecordValue.field.stateProvinceLabelName)
                                            }
                                            if(postalCode != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, postalCode, subColumnRecordValue.field.postalCodeLabelName)
                                            }
                                            if(country != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, country, subColumnRecordValue.field.countryLabelName)
                                            }
                                            if(latitude != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, latitude, subColumnRecordValue.field.latitudeLabelName)
                                            }
                                            if(longitude != null) {
                                                setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, longitude, subColumnRecordValue.field.longitudeLabelName)
                                            }
                                        }else{
                                            setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, fieldValueToSet, "")
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A string value is a single key, used by set_variable and paired with a
                    // string "text".
                    if (fieldValueObj is String) {
                        choiceKeyArr.add(fieldValueObj)
                        choiceArrayList.add(ZCChoice(fieldValueObj, fieldValueObj))
                        key = fieldValueObj
                    }
                }

                // A "text" array replaces the choices by pairing keys and texts by position, and
                // leaves the list empty when the counts differ. A string text builds a single
                // choice from the string key.
                if (jsonObj.has("text")) {
                    val fieldTextHeh = jsonObj.get("text")
                    if (fieldTextHeh is JSONArray) {
                        choice = null
                        choiceArrayList = ArrayList()
                        if (choiceKeyArr.size == fieldTextHeh.length()) {
                            for (i in 0 until fieldTextHeh.length()) {
                                val keyValue = choiceKeyArr[i]
                                val value = fieldTextHeh.getString(i)
                                choiceArrayList.add(ZCChoice(keyValue, value))
                            }
                        }
                    } else if (fieldTextHeh is String) {
                        choice = ZCChoice(key, fieldTextHeh)
                    }
                }

                //Removing the blank values in multiselect.
                run {
                    // A choice is removed when both key and value are null, or both are empty;
                    // ("", "x") is kept. Decrementing i after a removal re-examines the element
                    // that shifted into its place.
                    var i = 0
                    while (i < choiceArrayList.size) {
                        val listChoice = choiceArrayList[i]
                        if (listChoice != null && (listChoice.key == null && listChoice.value == null || listChoice.key != null && listChoice.key!!.length == 0 && listChoice.value != null && listChoice.value!!.length == 0)) {
                            choiceArrayList.removeAt(i)
                            i--
                        }
                        i++
                    }
                }
                //Removing the blank values in single select.
                if (choice != null) if (choice.key == null && choice.value == null || choice.key != null && choice.key!!.length == 0 && choice.value != null && choice.value!!.length == 0) choice = null

                // Alert text may be a single string or an array; every entry is added to the
                // caller's alertMessages list.
                if (jsonObj.has("alert_message")) {
                    val alertMsgStr = jsonObj.get("alert_message")
                    if (alertMsgStr is JSONArray) {
                        for (i in 0 until alertMsgStr.length()) {
                            alertMessages.add(alertMsgStr.getString(i))
                        }
                    }else if (alertMsgStr is String){
                        alertMessages.add(alertMsgStr)
                    }
                }
                // row_number may be a string such as "row_3", read after the first underscore as
                // 3, or an integer. Rows are counted from 1.
                if (jsonObj.has("row_number")) {
                    val rowNumber = jsonObj.get("row_number")
                    if (rowNumber is String) {
                        row_number = rowNumber.substring(rowNumber.indexOf("_") + 1).toInt()
                    } else if (rowNumber is Int) {
                        row_number = rowNumber
                    }
                }

                if (jsonObj.has("info_values")) {
                    val infoVal = jsonObj["info_values"]
                    if (infoVal is JSONArray) {
                        for (i in 0 until infoVal.length()) {
                            var infoValue: String? = null
                            infoValue = infoVal.getString(i)
                            infoValues.add(infoValue)
                        }
                    }
                }

                // Every task overwrites the form's open-URL fields, and a task without a url
                // clears them to "". The open-URL list only grows when a url is present.
                var OpenUrl = ""
                var OpenUrlIframename: String? = null
                var OpenUrlWinType = ""
                if (jsonObj.has("url")) {
                    OpenUrl = jsonObj.getString("url")
                }
                if (jsonObj.has("window_type")) {
                    OpenUrlWinType = jsonObj.getString("window_type")
                }
                if (jsonObj.has("iframe_name")) {
                    OpenUrlIframename = jsonObj.getString("iframe_name")
                }

                currentShownForm.openUrl = OpenUrl
                currentShownForm.openUrlWindowType = OpenUrlWinType
                currentShownForm.openUrlIframeName = OpenUrlIframename
                if(!OpenUrl.isEmpty()){
                    currentShownForm.addOpenUrl(ZCOpenUrl(OpenUrl,OpenUrlWinType,OpenUrlIframename ?: ""))
                }

                var fieldRecordValue: ZCRecordValue? = null

                // The target value is the field's own record value. For a subform column it is the
                // value in the row given by row_number, when that number is between 1 and the
                // entry count, and otherwise the value in the default subform row.
                if (zcField != null) {
                    zcField.rebuildRequired = true
                    if (subZcField == null) {
                        fieldRecordValue = zcField.recordValue
                    }else{
                        subZcField.rebuildRequired = true
                        var tempRecordValue: ZCRecordValue ? = null;
                        if (row_number > 0 && row_number <= subZcField.subFormEntriesSize) {
                            val valuesInSubForm = subZcField.getSubFormEntry(row_number - 1);
                            if (valuesInSubForm != null) {
                                var iterator = valuesInSubForm.getValues();
                                var valuesArraysize = iterator.size;
                                for(i in 0 until valuesArraysize){
                                    var value = iterator.get(i);
                                    // The scan does not stop at a match, so the last value with
                                    // the column's name is used.
                                    if (value.field.fieldName == zcField.fieldName) {
                                        tempRecordValue = value
                                    }
                                }
                                fieldRecordValue = tempRecordValue
                            }
                        } else {
                            var subFormRecord = subZcField.getDefaultSubFormEntry();
                            if (subFormRecord!=null) {
                                var iterator = subFormRecord.values;
                                var valuesArraysize = iterator.size;
                                for(i in 0 until valuesArraysize){
                                    var value = iterator.get(i);
                                    if (value.field.fieldName == zcField.fieldName) {
                                        tempRecordValue = value
                                    }
                                }
                                fieldRecordValue = tempRecordValue
                            }
                        }
                    }
                }
                val valuesToSet = ArrayList<ZCRecordValue>()

                // Set by "clear" when no selection remains afterwards, which suppresses script
                // execution for this task.
                var isAppendedEmpty=false;

                if(zcField != null){
                    when (task) {
                        "set_variable" -> {
                            // External link fields are queued by name, so parseAndCallFormEventsV2
                            // can resolve them after all tasks have run.
                            if(zcField.type == ZCFieldType.EXTERNAL_LINK){
                                crmLinkList.add(zcField.fieldName);
                            }

                            if(zcField.type == ZCFieldType.NAME){
                                // NAME and ADDRESS parts are set one by one through
                                // setValueInRecordValues on the field's current value; parts the
                                // task did not send are left as they are.
                                if (fieldRecordValue != null) {
                                    valuesToSet.add(fieldRecordValue)
                                }
                                if(prefix != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, prefix, zcField.prefixLabelName)
                                }
                                if(firstName != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, firstName, zcField.firstNameLabelName)
                                }
                                if(lastName != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, lastName, zcField.lastNameLabelName)
                                }
                                if(suffix != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, suffix, zcField.suffixLabelName)
                                }

                            }else if (zcField.type == ZCFieldType.ADDRESS) {
                                if (fieldRecordValue != null) {
                                    valuesToSet.add(fieldRecordValue)
                                }
                                if(addressLine1 != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, addressLine1, zcField.addressLine1LabelName)
                                }
                                if(addressLine2 != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, addressLine2, zcField.addressLine2LabelName)
                                }
                                if(districtCity != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, districtCity, zcField.districtCityLabelName)
                                }
                                if(stateProvince != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, stateProvince, zcField.stateProvinceLabelName)
                                }
                                if(postalCode != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, postalCode, zcField.postalCodeLabelName)
                                }
                                if(country != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, country, zcField.countryLabelName)
                                }
                                if(latitude != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, latitude, zcField.latitudeLabelName)
                                }
                                if(longitude != null) {
                                    setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, longitude, zcField.longitudeLabelName)
                                }
                            }else if(zcField.type == ZCFieldType.SUB_FORM){

                                // A set_variable on a subform appends the rows built from the
                                // field_value object and flags that new rows were inserted.
                                zcField.setNewSubformRowsInserted(true);
                                var newSubFormEntriesArraysSize = newSubFormEntriesToBeInserted.size;

                                for(i in 0 until newSubFormEntriesArraysSize){
                                    zcField.addSubFormEntry(newSubFormEntriesToBeInserted[i])
                                }

                            }else if (row_number > 0 && subZcField != null) {

                                // A column of a specific row is set in the updated and added
                                // entries. When the shown form is a row form editing that same
                                // row, the row held by the base subform field is updated instead,
                                // so the open editor sees the change.
                                var subFormRecordEntries = subZcField.getUpdatedAndAddedSubformEntries(includeUnsavedEntries)
                                var subFormRecordEntriesSize = subFormRecordEntries.size;

                                if(row_number <= subFormRecordEntriesSize){
                                    var subFormEntryRecord = subFormRecordEntries.get(row_number - 1);
                                    var valuesInSubFormEntryRecord = subFormEntryRecord.getValues();
                                    val baseSubformField = currentShownForm.baseSubFormField;
                                    if(baseSubformField != null){
                                        if(row_number == baseSubformField.subFormEntryPosition){
                                            val subformRecord = baseSubformField.getSubFormEntry(baseSubformField.subFormEntryPosition-1);
                                            if(subformRecord != null){
                                                setValueInRecordValues(subformRecord.getValues(), zcField, choiceArrayList, choice, key, subFieldName)
                                            }
                                        }else{
                                            setValueInRecordValues(valuesInSubFormEntryRecord, zcField, choiceArrayList, choice, key, subFieldName)
                                        }
                                    } else{
                                        setValueInRecordValues(valuesInSubFormEntryRecord, zcField, choiceArrayList, choice, key, subFieldName)
                                    }
                                }
                            }else{
                                // Every other set_variable target updates the current record value
                                // with the decoded choices, single choice and key.
                                if (fieldRecordValue != null) {
                                    valuesToSet.add(fieldRecordValue)
                                }
                                setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, key, subFieldName)
                            }
                        }
                        "deselect" -> if (fieldRecordValue != null) {
                            // deselect removes the given choices from a multi-choice value, or
                            // clears a single-choice selection.
                            if (ZCFieldType.isMultiChoiceField(zcField.type)) {
                                fieldRecordValue.removeFromValues(choiceArrayList)
                            } else {
                                fieldRecordValue.choiceValue = null
                            }
                        }
                        "deselectall" -> if (fieldRecordValue != null) {
                            // deselectall only affects multi-choice fields.
                            if (ZCFieldType.isMultiChoiceField(zcField.type)) {
                                fieldRecordValue.choiceValues = ArrayList()
                            }
                        }
                        "enable" -> {
                            // enable, disable, hide and show target one subfield when a NAME or
                            // ADDRESS part was named, stopping at the first subfield with that
                            // link name. Otherwise they change the whole field, which is always
                            // the case for subform column targets.
                            if (subFieldName != null && (zcField.type == ZCFieldType.ADDRESS || zcField.type == ZCFieldType.NAME)) {
                                var subFieldsArraySize = zcField.zcSubFieldsList.size
                                for (i in 0 until subFieldsArraySize) {
                                    val subField = zcField.zcSubFieldsList.get(i) as ZCSubField?
                                    if (subField != null && subFieldName == subField.subFieldLinkName) {
                                        subField.subFieldDisabled = false
                                        break;
                                    }
                                }
                            }else {
                                zcField.isDisabled = false
                            }
                        }
                        "disable" -> {
                            if (subFieldName != null && (zcField.type == ZCFieldType.ADDRESS || zcField.type == ZCFieldType.NAME)) {
                                var subFieldsArraySize = zcField.zcSubFieldsList.size
                                for (i in 0 until subFieldsArraySize) {
                                    val subField = zcField.zcSubFieldsList.get(i) as ZCSubField?
                                    if (subField != null && subFieldName == subField.subFieldLinkName) {
                                        subField.subFieldDisabled = true
                                        break;
                                    }
                                }
                            } else {
                                zcField.isDisabled = true
                            }
                        }
                        "hide" -> {
                            if (subFieldName != null && (zcField.type === ZCFieldType.ADDRESS || zcField.type === ZCFieldType.NAME)) {
                                var subFieldsArraySize = zcField.zcSubFieldsList.size
                                for (i in 0 until subFieldsArraySize) {
                                    val subField = zcField.zcSubFieldsList.get(i) as ZCSubField?
                                    if (subField != null && subFieldName == subField.subFieldLinkName) {
                                        subField.subFieldHidden = true
                                        break;
                                    }
                                }
                            } else{
                                zcField.hidden = true
                            }
                        }
                        "show" -> {
                            if (subFieldName != null && (zcField.type === ZCFieldType.ADDRESS || zcField.type === ZCFieldType.NAME)) {
                                var subFieldsArraySize = zcField.zcSubFieldsList.size
                                for (i in 0 until subFieldsArraySize) {
                                    val subField = zcField.zcSubFieldsList.get(i) as ZCSubField?
                                    if (subField != null && subFieldName == subField.subFieldLinkName) {
                                        subField.subFieldHidden = false
                                        break;
                                    }
                                }
                            } else{
                                zcField.hidden = false
                            }
                        }
                        "clear" -> {
                            // clear empties the available choices and the selection; for lookups
                            // it also drops the choices obtained in meta, and for subforms it
                            // removes all rows. It then turns off allow-other and clears its text.
                            if (fieldRecordValue != null) {
                                if (ZCFieldType.isMultiChoiceField(zcField.type)) {
                                    fieldRecordValue.clearChoices()
                                    fieldRecordValue.isLastReachedForChoices = true
                                    if(fieldRecordValue.choiceValues.size == 0){
                                        isAppendedEmpty = true
                                    }else{
                                        isAppendedEmpty = false
                                    }
                                    if (zcField.isLookup) {
                                        fieldRecordValue.choiceObtainedInMeta = ArrayList()
                                    }
                                    fieldRecordValue.choiceValues = ArrayList()
                                } else if (ZCFieldType.isSingleChoiceField(zcField.type)) {
                                    fieldRecordValue.clearChoiceExceptOtherChoice()
                                    fieldRecordValue.isLastReachedForChoices = true
                                    if(fieldRecordValue.choiceValue == null){
                                        isAppendedEmpty = true
                                    }else{
                                        isAppendedEmpty = false
                                    }
                                    if (zcField.isLookup) {
                                        fieldRecordValue.choiceObtainedInMeta = ArrayList()
                                    }
                                    fieldRecordValue.choiceValue = null
                                } else if (zcField.type == ZCFieldType.SUB_FORM) {
                                    zcField.removeAllSubFormEntries()
                                }
                                if (fieldRecordValue.isAllowotherchoice) {
                                    fieldRecordValue.isAllowotherchoice = false
                                    fieldRecordValue.otherChoiceValue = null
                                }
                            }
                        }
                        "append" -> {
                            // append adds the choices, with blank ones removed, to the value, and
                            // for lookups also to the meta-obtained list. If a lookup's choices
                            // are not fully loaded and its first fetch has not happened, the new
                            // ones are also queued in choicesToAppend for merging after the fetch.
                            // Otherwise the list is marked complete.
                            if (fieldRecordValue != null) {

                                //Removing the blank values in multiselect.
                                run {
                                    var i = 0
                                    while (i < choiceArrayList.size) {
                                        val listChoice = choiceArrayList[i]
                                        if (listChoice.key == null && listChoice.value == null || listChoice.key != null && listChoice.key!!.length == 0 && listChoice.value != null && listChoice.value!!.length == 0) {
                                            choiceArrayList.removeAt(i)
                                            i--
                                        }
                                        i++
                                    }
                                }

                                if (zcField.isLookup) {
                                    fieldRecordValue.appendChoicesObtainedInMeta(choiceArrayList)
                                }
                                fieldRecordValue.appendChoices(choiceArrayList)
                                if (!fieldRecordValue.isLastReachedForChoices && !fieldRecordValue.isInitialChoiceFetchDone && zcField.isLookup) {
                                    fieldRecordValue.choicesToAppend.addAll(choiceArrayList)
                                } else {
                                    fieldRecordValue.isLastReachedForChoices = true
                                }
                                fieldRecordValue.needToFetchFilteredChoices = false
                            }
                        }
                         "select" -> if (fieldRecordValue != null) {
                            // Multi-select on a form field adds lookup choices as given, and other
                            // choices only when getAvailableChoices finds them among the available
                            // ones. Subform columns are left unchanged.
                            if (ZCFieldType.isMultiChoiceField(zcField.type)) {
                                if (subZcField == null) {
                                    if (fieldRecordValue.field.isLookup) {
                                        fieldRecordValue.addToValues(choiceArrayList)
                                    } else {
                                        fieldRecordValue.addToValues(getAvailableChoices(choiceArrayList,
                                            fieldRecordValue
                                        ))
                                    }
                                }

                            } else if (ZCFieldType.isSingleChoiceField(zcField.type)) {
                                // Single select uses the first decoded choice. Lookups take it as
                                // is; plain fields take it only when its key is among the
                                // available choices. An unmatched choice becomes the other choice,
                                // with its text, when that is allowed; otherwise nothing changes.
                                if (choiceArrayList.size > 0) {
                                    val actualChoice = choiceArrayList[0]
                                    val availableChoices = fieldRecordValue.choices
                                    if (fieldRecordValue.field.isLookup) {
                                        fieldRecordValue.choiceValue = actualChoice
                                    } else if (availableChoices != null && availableChoices.size > 0) {
                                        var finAllowOther = true
                                        val avalchoiceSize = availableChoices.size
                                        for (i in 0 until avalchoiceSize) {
                                            val availableChoice = availableChoices[i]
                                            if (actualChoice.key == availableChoice.key) {
                                                fieldRecordValue.choiceValue = actualChoice
                                                finAllowOther = false
                                                break
                                            }
                                        }
                                        if (finAllowOther) {
                                            if (fieldRecordValue.isAllowotherchoice) {
                                                fieldRecordValue.choiceValue = ZCChoice(
                                                    ZCRecordValue.allowOtherChoiceKey,
                                                    ZOHOCreator.resourceString.getString("other_choice")
                                                )
                                                fieldRecordValue.otherChoiceValue = actualChoice.value
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        "selectall" -> if (fieldRecordValue != null) {
                            // selectall selects every available choice of a multi-choice field,
                            // first loading a lookup's choices when none are loaded yet.
                            if (ZCFieldType.isMultiChoiceField(zcField.type)) {
                                if (zcField.isLookup) {
                                    if (fieldRecordValue.choices.isEmpty()) {
                                        val loadedChoices = fieldRecordValue.loadChoices(false, true) as ArrayList<ZCChoice>
                                    }
                                }
                                val availableChoicesss = fieldRecordValue.choices
                                val valueArrayList = ArrayList<ZCChoice>()
                                val avalchoiceSizeas = availableChoicesss.size
                                for (ik in 0 until avalchoiceSizeas) {
                                    valueArrayList.add(availableChoicesss[ik])
                                }
                                fieldRecordValue.choiceValues = valueArrayList
                            }
                        }
                    }
                }

                // reload only flags the form for reloading and returns true, skipping script
                // handling.
                if (task == "reload") {
                    currentShownForm.reLoadForm = true
                    return true
                }

                // Script handling after a value change. In the new execution mode, form fields and
                // subform columns with formula or Zia behaviour are considered. Choice clears,
                // geocoded address input and formulas whose value did not change are skipped.
                if (ZOHOCreatorFormUtil.isNewDelugeExecutionEnabled()) {
                    if (zcField != null && (subZcField == null || zcField.isHasOnUserInputForFormula ||
                                zcField.isHasZiaField)) {
                        if (isAppendedEmpty == false) {
                            when (task) {
                                "set_variable", "deselectall", "deselect", "selectall",
                                "select", "clear" -> {
                                    var isNeedToExecAppOnField = true
                                    if ((ZCFieldType.isSingleChoiceField(zcField.type) || ZCFieldType.isMultiChoiceField(zcField.type)) && task.equals("clear")) {
                                        isNeedToExecAppOnField = false
                                    }
                                    if (isUserInput && zcField.type == ZCFieldType.ADDRESS) {
                                        if (zcField.isCaptureGeoCoordinates) {
                                            isNeedToExecAppOnField = false
                                        }
                                    }
                                    // A formula whose value equals its previous value does not
                                    // trigger its script again.
                                    if (zcField.type == ZCFieldType.FORMULA && fieldRecordValue != null && (fieldRecordValue.previousValue == fieldRecordValue.value)) {
                                        isNeedToExecAppOnField = false
                                    }
                                    if (isNeedToExecAppOnField) {
                                        if (subZcField == null && (zcField.isHasOnUserInputForFormula || zcField.isHasOnUserInput || zcField.isHasZiaField)) {
                                            // A form field's script runs at once on a worker
                                            // thread only for user input, or in a row form when
                                            // the value changed; in every other case only
                                            // uIDelugeExecutionRequired is set. Subform columns
                                            // are never started here.
                                            if (!isUserInput && (currentShownForm.baseSubFormField == null || fieldRecordValue == null || !fieldRecordValue.isValueChanged)) {
                                                // Deferred: executed later instead of on this response
                                                zcField.uIDelugeExecutionRequired = true
                                            } else {
                                                val deb = OnUserInputThread(zcField, currentShownForm)
                                                val threName: String = zcField.fieldName + deb.name
                                                deb.setThreName(threName)
                                                onUserInputThreadPoolMap[threName] = deb
                                                deb.start()
                                            }
                                        } else if (subZcField != null) {
                                            if (zcField.isHasOnUserInputForFormula || zcField.isHasZiaField) {
                                                zcField.uIDelugeExecutionRequired = true
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                    return onLoadTriggered

                } else {   ///Existing app execution and uiformula only
                    // Older execution mode: form fields and subform formula columns run
                    // immediately on worker threads, except for choice clears, address fields with
                    // coordinate capture, and formulas whose value is unchanged.
                    if (zcField != null && ((subZcField == null) || (subZcField != null && zcField.isHasOnUserInputForFormula)) && !isAppendedEmpty) {
                        when (task) {
                            "set_variable", "deselectall", "deselect", "selectall",
                            "select", "clear" -> {
                                var isNeedToExecFormula = true
                                if ((ZCFieldType.isSingleChoiceField(zcField.type) || ZCFieldType.isMultiChoiceField(zcField.type)) && task.equals("clear")) {
                                    isNeedToExecFormula = false
                                }
                                if (zcField.type == ZCFieldType.ADDRESS) {
                                    if (zcField.isCaptureGeoCoordinates) {
                                        isNeedToExecFormula = false
                                    }
                                }

                                if (zcField.type == ZCFieldType.FORMULA) {
                                    if (fieldRecordValue?.previousValue == fieldRecordValue?.value) {
                                        isNeedToExecFormula = false
                                    }
                                }

                                if (isNeedToExecFormula) {
                                    if (subZcField == null && (zcField.isHasOnUserInputForFormula || zcField.isHasOnUserInput)) {

                                        val deb = OnUserInputThread(zcField, currentShownForm)
                                        val threName: String = zcField.fieldName + deb.name
                                        deb.setThreName(threName)
                                        onUserInputThreadPoolMap[threName] = deb
                                        deb.start()
                                    } else if (subZcField != null && zcField.isHasOnUserInputForFormula) {

                                        val recordValue = zcField.recordValue
                                        val currentForm = zcField.baseForm
                                        val baseSubFormField = currentForm!!.baseSubFormField
                                        // The base subform field is pointed at this value's row
                                        // before the worker starts, and the worker is told whether
                                        // to store its results in the default row.
                                        baseSubFormField!!.subFormEntryPosition = recordValue!!.subFormRecordEntryPosition
                                        val deb = OnUserInputThread(zcField, currentShownForm)
                                        deb.setFormulaValuesToStoreInDefaultRecord(storeInDefaultRecord)
                                        val threName: String = zcField.fieldName + deb.name
                                        deb.setThreName(threName)
                                        onUserInputThreadPoolMap[threName] = deb
                                        deb.start()
                                    }
                                }

                            }
                        }
                    }
                }

            } catch (er: JSONException) {

            }
            // Reached when no branch returned earlier, or after a JSON error, which abandons the
            // rest of the task without reporting it.
            return onLoadTriggered
        }

        /**
         * Collects on-premise client settings into a map under "Accounts_URL", "Client_ID" and
         * "Client_Secret" (the last two only when both are non-empty) and "Portal_Info"; missing
         * parts leave their keys out. A code other than 3000 throws, but a missing code is
         * accepted. Malformed JSON throws ZCException type 2.
         */
        @Throws(ZCException::class)
        fun parseOnPremiseClientDetails(response: String): HashMap<String, Any> {
            val parsedData = HashMap<String, Any>()
            try {
                val jsonObject = JSONObject(response)

                if (jsonObject.has("code")) {
                    val code = jsonObject.getInt("code")
                    if (code != 3000) {
                        throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"),
                            5, "Error code: $code")
                    }
                }

                val accountsUrl = jsonObject.optString("accounts_url", null)
                if (accountsUrl != null && accountsUrl.isNotEmpty()) {
                    parsedData["Accounts_URL"] = accountsUrl
                }

                val clientDetailsJSONObject = jsonObject.optJSONObject("client_details")
                if (clientDetailsJSONObject != null) {
                    val clientId = clientDetailsJSONObject.optString("client_id")
                    val clientSecret = clientDetailsJSONObject.optString("client_secret")
                    if (clientId != null && clientId.isNotEmpty() && clientSecret != null && clientSecret.isNotEmpty()) {
                        parsedData["Client_ID"] = clientId
                        parsedData["Client_Secret"] = clientSecret
                    }
                }

                val portalInfoJSONObject = jsonObject.optJSONObject("portal_details")
                if (portalInfoJSONObject != null) {
                    // The portal is parsed with an empty mobile URL, so its mobile URL becomes the
                    // stripped portal URL.
                    val portalInfo = parsePortalDetailsInfoJsonObjectV2("", portalInfoJSONObject)
                    parsedData["Portal_Info"] = portalInfo
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"),
                    2, "Client Details response parser error: ${e.message}")
            }
            return parsedData
        }

        /**
         * Parses one delete result. A missing code throws. Codes other than 3000 and 3001 mark an
         * error with the server message; 3001 also marks an error and reads its tasks from "error"
         * instead of "tasks". The record id defaults to -1, and a "message" always replaces any
         * message set before.
         */
        @Throws(ZCException::class, JSONException::class)
        private fun parseDeleteRecordsResponse(jsonObject: JSONObject): RecordActionResult {
            val deleteRecordActionResult = RecordActionResult()
            if (!jsonObject.has("code")) {
                throw ZCException(ZOHOCreator.resourceString
                    .getString("an_error_has_occured"), 5, "Response code not found")
            }
            val code = jsonObject.getInt("code")
            if (code != 3000 && code != 3001) {
                deleteRecordActionResult.isError = true
                val defaultErrorMessage = ZOHOCreator.resourceString.getString("an_error_has_occured")
                deleteRecordActionResult.message = jsonObject.optString("message", defaultErrorMessage)
            }
            if (jsonObject.has("data")) {
                deleteRecordActionResult.recordId = jsonObject.getJSONObject("data").optLong("ID", -1L)
            }
            val taskListObject: Any?
            if (code == 3001) {
                // For 3001 the error list is parsed with the same task parser as "tasks", so it
                // may hold alerts or other task objects.
                deleteRecordActionResult.isError = true
                taskListObject = jsonObject.opt("error")
            } else {
                taskListObject = jsonObject.opt("tasks")
            }

            if (taskListObject != null) {
                parseCrudOperationTaskListResponse(deleteRecordActionResult, taskListObject)
            }

            if (jsonObject.has("message")) {
                deleteRecordActionResult.message = jsonObject.getString("message")
            }
            return deleteRecordActionResult
        }

        /**
         * Wraps a single delete result. The action result's error flag copies the record's, and
         * JSON errors become ZCException type 5.
         */
        @Throws(ZCException::class)
        fun parseDeleteRecordsResponseForSingleRecord(response: String): ZCActionResult {
            val actionResult = ZCActionResult()
            try {
                val recordActionResult = parseDeleteRecordsResponse(JSONObject(response))
                actionResult.isError = recordActionResult.isError
                actionResult.recordActionResults.add(recordActionResult)
            } catch (e: JSONException) {
                e.printStackTrace()
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"),
                    5, e.message)
            }
            return actionResult
        }

        /**
         * Parses a bulk delete. A non-3000 code marks an error with the server message, but when
         * "result" has entries the error flag is replaced: true only if every record failed. So a
         * non-3000 code with one successful record ends with isError false and mainErrorMessage
         * still set. A record lacking its own code becomes an error result with a generic alert.
         */
        @Throws(ZCException::class)
        fun parseDeleteRecordsResponseForMultipleRecords(response: String): ZCActionResult {
            val actionResult = ZCActionResult()
            try {
                val responseJsonObject = JSONObject(response)
                val code = parseCodeInResponse(responseJsonObject)
                if (code != 3000) {
                    actionResult.isError = true
                    val defaultErrorMessage = ZOHOCreator.resourceString.getString("an_error_has_occured")
                    actionResult.mainErrorMessage = responseJsonObject.optString("message", defaultErrorMessage)
                }

                val recordActionResponseArray = responseJsonObject.optJSONArray("result")
                if (recordActionResponseArray != null) {
                    val resultList = ArrayList<RecordActionResult>()
                    var isAllMessageAreError = true
                    val responseArrayLength = recordActionResponseArray.length()
                    for (i in 0 until responseArrayLength) {
                        try {
                            // Each entry must be a JSON object.
                            val recordActionResponseObject = recordActionResponseArray.get(i) as JSONObject
                            val recordActionResultObject = parseDeleteRecordsResponse(recordActionResponseObject)
                            if (!recordActionResultObject.isError) {
                                isAllMessageAreError = false
                            }
                            resultList.add(recordActionResultObject)
                        } catch (e: ZCException) {
                            val deleteRecordActionResult = RecordActionResult()
                            deleteRecordActionResult.isError = true
                            val errorTask = AlertTask(ZOHOCreator.resourceString.getString("an_error_has_occured"))
                            deleteRecordActionResult.taskActions.add(errorTask)
                            resultList.add(deleteRecordActionResult)
                        }
                    }
                    if (!resultList.isEmpty()) {
                        actionResult.isError = isAllMessageAreError
                    }
                    actionResult.recordActionResults = resultList
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"),
                    5, e.message)
            }
            return actionResult
        }

        /**
         * Parses a duplicate-records response. Code 3001 is an error whose entries are joined with
         * ", ", and a non-empty "message" then replaces them. Any other non-3000 code, or no code
         * (read as -1), returns at once with the server message. For 3000, a non-empty message
         * becomes the success message.
         */
        @Throws(ZCException::class)
        fun parseDuplicateRecordsResponse(response: String): ZCActionResult {
            val actionResult = ZCActionResult()
            try {
                val responseJSONObject = JSONObject(response)
                val code = responseJSONObject.optInt("code", -1)
                if (code == 3001) {
                    val errorJSONArray = responseJSONObject.optJSONArray("error")
                    actionResult.isError = true
                    if (errorJSONArray != null) {
                        val errorArrayLength = errorJSONArray.length()
                        val errorMessageStr = StringBuilder()
                        for (i in 0 until errorArrayLength) {
                            if (i != 0) {
                                errorMessageStr.append(", ")
                            }
                            errorMessageStr.append(errorJSONArray.getString(i))
                        }
                        actionResult.mainErrorMessage =errorMessageStr.toString()
                    }
                } else if (code != 3000 || !responseJSONObject.has("code")) {
                    actionResult.isError = true
                    val defaultErrorMessage = ZOHOCreator.resourceString.getString("an_error_has_occured")
                    actionResult.mainErrorMessage = responseJSONObject.optString("message", defaultErrorMessage)
                    return actionResult
                }

                val message = responseJSONObject.optString("message","")
                if (message.isNotEmpty()) {
                    if (code == 3001) {
                        actionResult.mainErrorMessage = message
                    } else {
                        actionResult.successMessage = message
                    }
                }
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, e.message)
            }
            return actionResult
        }

        /**
         * Parses a custom action. Codes other than 3000 and 3001 return an error whose message is
         * the error array joined by line breaks, the error string, or the server message. 3001 is
         * also an error, but its "error" array is parsed as workflow tasks; 3000 parses "tasks".
         * The tasks are added as one RecordActionResult.
         */
        @Throws(ZCException::class)
        fun parseCustomActionResponse(response: String): ZCActionResult {
            val actionResult = ZCActionResult()
            try {
                val responseJsonObject = JSONObject(response)
                val code = responseJsonObject.optInt("code", -1)
                if (!responseJsonObject.has("code") || (code != 3000 && code != 3001)) {
                    actionResult.isError = true
                    val defaultErrorMessage = ZOHOCreator.resourceString.getString("an_error_has_occured")
                    actionResult.mainErrorMessage = responseJsonObject.optString("message", defaultErrorMessage)

                    if (responseJsonObject.has("error")) {
                        val errorObject = responseJsonObject.get("error")
                        if (errorObject is JSONArray) {
                            // The array form replaces the server message entirely, one line per
                            // entry.
                            actionResult.mainErrorMessage = ""
                            val errorJSONArrayLength = errorObject.length()
                            for (i in 0 until errorJSONArrayLength) {
                                if (i != 0) {
                                    actionResult.mainErrorMessage += "\n"
                                }
                                actionResult.mainErrorMessage += errorObject[i].toString()
                            }
                        } else if (errorObject is String) {
                            actionResult.mainErrorMessage = errorObject
                        }
                    }
                    return actionResult
                }

                val taskList: JSONArray?
                if (code == 3001) {
                    // For 3001, the error array holds task objects with a "task" name, parsed like
                    // ordinary workflow tasks.
                    actionResult.isError = true
                    taskList = responseJsonObject.optJSONArray("error")
                } else {
                    taskList = responseJsonObject.optJSONArray("tasks")
                }
                if (taskList != null) {
                    val deleteRecordActionResult = RecordActionResult()
                    parseWorkFlowTaskListResponse(deleteRecordActionResult, taskList)
                    actionResult.recordActionResults.add(deleteRecordActionResult)
                }

            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"),
                    5, e.message)
            }

            return actionResult
        }

        /**
         * Joins an optional bold header and the non-blank info values into HTML, each line ending
         * in "</br>". Header "Note" with values ["Saved", " "] gives
         * "<strong>Note</strong></br>Saved</br>". Returns null when nothing was added.
         */
        @Throws(JSONException::class)
        private fun parseAndGetInfoValue(jsonObject: JSONObject): String? {
            val infoValues = StringBuffer()

            val headerMessage = jsonObject.optString("header_message")
            if (!headerMessage.isNullOrBlank()) {
                infoValues.append("<strong>$headerMessage</strong>")
                infoValues.append("</br>")
            }

            val infoValuesJSONArray = jsonObject.optJSONArray("info_values")
            if (infoValuesJSONArray != null) {
                val length = infoValuesJSONArray.length()
                for (i in 0 until length) {
                    val infoValue = infoValuesJSONArray.getString(i)
                    if (!infoValue.isNullOrBlank()) {
                        infoValues.append(infoValue)
                        infoValues.append("</br>")
                    }
                }
            }
            val infoValueStr = infoValues.toString()
            return if (!infoValueStr.isNullOrBlank()) infoValues.toString() else null
        }

        /**
         * Builds components only for the requested link names, in request order. Names missing
         * from the response are skipped, display names default to the link name, and every
         * component is marked hidden. A code other than 3000 throws.
         */
        @Throws(ZCException::class)
        internal fun parseComponentsDetailsResponse(zcApp: ZCApplication, componentLinkNameList: MutableList<String>, response: String): MutableList<ZCComponent> {
            val componentList = mutableListOf<ZCComponent>()
            try {
                val responseJSONObject = JSONObject(response)
                val code = responseJSONObject.optInt("code", -1)
                if (code != 3000) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Response code: $code")
                }
                val componentsJSONObject = responseJSONObject.optJSONObject("components")
                if (componentsJSONObject != null) {
                    componentLinkNameList.forEach { componentLinkName ->
                        val componentJSONObject: JSONObject? = componentsJSONObject.optJSONObject(componentLinkName)
                        if (componentJSONObject != null) {
                            val displayName = componentJSONObject.optString("display_name", componentLinkName)
                            val reportType = componentJSONObject.optInt("report_type", -1)
                            val componentTypeCode = componentJSONObject.optInt("type", -1)
                            val componentType = ZCComponentType.getComponentType(componentTypeCode, reportType)

                            val component = ZCComponent(zcApp, componentType, displayName, componentLinkName, -1, null)
                            val componentId = componentJSONObject.optString("component_id", "-1")
                            component.setComponentID(componentId)
                            component.setComponentHidden(true)
                            componentList.add(component)
                        }
                    }
                }
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, e.message)
            }
            return componentList
        }

        /**
         * Code 4010 throws ZCException type 9, and any other non-3000 code type 5. "result" and
         * its file_id are required, while preview_status and file_size take defaults.
         */
        @Throws(ZCException::class)
        internal fun parseFilePreviewInfoResponse(response: String): ZCFilePreviewInfo {
            var filePreviewInfo: ZCFilePreviewInfo
            try {
                val jsonObject = JSONObject(response)
                val code = jsonObject.optInt("code", -1)
                if (code == 4010) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 9)
                } else if (code != 3000) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Response code: $code")
                }

                val resultJSONObject = jsonObject.optJSONObject("result") ?:
                    throw  ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Not handled / Not a proper response")

                val previewStatus = resultJSONObject.optInt("preview_status")
                val fileSize = resultJSONObject.optString("file_size")
                val fileId = resultJSONObject.getString("file_id")
                filePreviewInfo = ZCFilePreviewInfo(previewStatus, fileSize, fileId)
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, e.message)
            }

            return filePreviewInfo
        }

        /**
         * Returns true for code 3000 and otherwise throws with the server message, so it never
         * returns false.
         */
        @Throws(ZCException::class)
        fun parseSetDefaultWorkSpaceAPIResponse(response: String): Boolean {
            try {
                val jsonObject = JSONObject(response)
                val code = parseCodeInResponse(jsonObject)
                if (code != 3000) {
                    val errorMessage = jsonObject.optString("message", ZOHOCreator.resourceString.getString("an_error_has_occured"))
                    throw ZCException(errorMessage, 5, "Error code: $code")
                }
                return true
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, e.message)
            }
        }

        /**
         * Parses demo users. When the list is non-empty and a user is signed in, the current user
         * is put first with id "-1", named by display name or else by the first email address. The
         * current user then needs at least one email address.
         */
        @Throws(ZCException::class)
        fun parseDemoUsersListResponse(response: String): List<ZCDemoUser> {
            var demoUsers: ArrayList<ZCDemoUser>
            try {
                val jsonObject = JSONObject(response)
                demoUsers = ArrayList<ZCDemoUser>()
                val code = parseCodeInResponse(jsonObject)
                if (code != 3000) {
                    val errorMessage = jsonObject.optString("message", ZOHOCreator.resourceString.getString("an_error_has_occured"))
                    throw ZCException(errorMessage, 5, "Error code: $code")
                }
                val usersJSONArray = jsonObject.optJSONArray("users")
                if (usersJSONArray != null) {
                    val usersJSONArrayLeng = usersJSONArray.length()
                    for (i in 0 until usersJSONArrayLeng) {
                        val obj = usersJSONArray.getJSONObject(i)
                        val userId = obj.optString("user_id")
                        val userName = obj.optString("user_name")
                        val emailId = obj.optString("email_id")
                        val roleName = obj.optString("role_name")
                        val roleId = obj.optString("role_id")
                        val profileName = obj.optString("profile_name")
                        val profileId = obj.optString("profile_id")
                        val isDemoUser = obj.optBoolean("is_demo_user", false)
                        val userType = obj.optString("user_type")
                        // Only "portal_user" gives the portal type; any other user_type is a
                        // normal user.
                        val demoUserType = if (userType == "portal_user") ZCDemoUserType.PORTAL_USER else ZCDemoUserType.USER
                        val demoUser = ZCDemoUser(userId, userName, emailId, roleName, roleId, profileName, profileId, false, isDemoUser, demoUserType)
                        demoUsers.add(demoUser)
                    }
                }

                // The signed-in user is added only after the server list, so an empty list stays
                // empty.
                val creatorApp = ZOHOCreator.getCurrentUser()
                val currentUser = creatorApp
                if (currentUser != null && !demoUsers.isEmpty()) {
                    val userName = if (currentUser!!.displayName != null) {
                        currentUser!!.displayName!!
                    } else {
                       currentUser!!.emailAddresses.get(0) as String
                    }
                    val emailId = currentUser!!.emailAddresses.get(0) as String
                    var demoUser = ZCDemoUser("-1", userName, emailId, "", "", "", "", true, false, ZCDemoUserType.USER)
                    demoUsers.add(0, demoUser)
                }
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, e.message)
            }
            return demoUsers
        }

        /**
         * Returns blueprint details for code 3000 and null for other codes; a missing code throws
         * from parseCodeInResponse. blueprint_field, current_stage and blueprint_id are required.
         * A transition with confirmation_message also needs its buttons array. Any JSON error
         * becomes ZCException type 5.
         */
        fun parseBlueprintInfoResponse(response: String): ZCBlueprintInfo? {
            try {
                val responseObject = JSONObject(response)
                val responseCode = parseCodeInResponse(responseObject)
                if (responseCode == 3000) {
                    val blueprintInfoObject = responseObject.getJSONObject("blueprint_info")
                    val blueprintField = blueprintInfoObject.getString("blueprint_field")
                    val currentStage = blueprintInfoObject.getString("current_stage")
                    val blueprintId = blueprintInfoObject.getString("blueprint_id")
                    val transitions = ArrayList<ZCBlueprintTransition>()
                    val transitionsArray = blueprintInfoObject.optJSONArray("transitions")
                    if (transitionsArray != null) {
                        val transitionsArrayCount = transitionsArray.length()
                        for (index in 0 until transitionsArrayCount) {
                            val transitionObject = transitionsArray.getJSONObject(index)
                            val transitionId = transitionObject.optString("transition_id")
                            val transitionName = transitionObject.optString("display_name")
                            val isCompleted = transitionObject.optBoolean("is_completed", false)
                            val description = transitionObject.optString("description")
                            var mandatoryButtonText = ""
                            var nullButtonText = ""
                            var confirmationText = ""
                            val hasConfirmation = transitionObject.has("confirmation_message")
                            if(hasConfirmation) {
                                val confirmationMessageObject = transitionObject.getJSONObject("confirmation_message")
                                confirmationText = confirmationMessageObject.optString("content")
                                val buttonsArray = confirmationMessageObject.getJSONArray("buttons")
                                val buttonsArrayCount = buttonsArray.length()

                                for(indexValue in 0 until buttonsArrayCount)
                                {
                                    val buttonObject = buttonsArray.getJSONObject(indexValue)
                                    // Each button needs an integer type; a later button of the
                                    // same type replaces the earlier label.
                                    val buttonType = buttonObject.getInt("type")
                                    // Only buttons of type 1 and 2 carry a label that is read
                                    if(buttonType == 1)
                                    {
                                        mandatoryButtonText = buttonObject.getString("label")
                                    }
                                    if(buttonType == 2)
                                    {
                                        nullButtonText = buttonObject.getString("label")
                                    }
                                }
                            }

                            val transition = ZCBlueprintTransition(transitionId, transitionName,isCompleted,description,hasConfirmation,confirmationText,
                                    mandatoryButtonText,nullButtonText)
                            transitions.add(transition)
                        }
                    }

                    return ZCBlueprintInfo(blueprintId, blueprintField, currentStage, transitions)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }

            return null
        }

        /**
         * Maps the three known environment names exactly; anything else, including a different
         * letter case, gives defaultEnv.
         */
        private fun getEnvironmentForEnvString(envString: String, defaultEnv: ZCEnvironment = ZCEnvironment.PRODUCTION): ZCEnvironment {
            return when(envString)
            {
                "development" -> ZCEnvironment.DEVELOPMENT
                "stage" -> ZCEnvironment.STAGE
                "production" -> ZCEnvironment.PRODUCTION
                else -> defaultEnv
            }
        }

        /**
         * Parses connection references, with is_c6_workspace defaulting to true. Every connection
         * must have a non-blank link name and service_info, and must be connected or carry
         * permit_auth. One that does not aborts the whole parse with ZCException. Non-3000 codes
         * throw with the server message.
         */
        fun parseConnectionReferencesResponse(response: String): ArrayList<ZCConnection> {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    val isC6Workspace = responseJson.optBoolean("is_c6_workspace", true)
                    val connections = ArrayList<ZCConnection>()

                    val connectionsJsonArray = responseJson.optJSONArray("connections")
                    if (connectionsJsonArray != null) {
                        for (i in 0 until connectionsJsonArray.length()) {
                            val connectionJsonObject = connectionsJsonArray.getJSONObject(i)
                            val linkName = connectionJsonObject.optString("link_name")
                            val type = ZCConnection.getConnectionType(connectionJsonObject.optInt("type"))
                            val connected = connectionJsonObject.optBoolean("connected", false)

                            if (!linkName.isBlank() && connectionJsonObject.has("service_info") && (connected || connectionJsonObject.has("permit_auth"))) {
                                val connection = ZCConnection(linkName, type, isC6Workspace)
                                connection.isConnected = connected
                                // Optional flags fall back to the connection's current values
                                // rather than to fixed defaults.
                                connection.isEnvironmentBased = connectionJsonObject.optBoolean("is_environment_based", connection.isEnvironmentBased)

                                val serviceJsonObject = connectionJsonObject.optJSONObject("service_info")
                                if (serviceJsonObject != null) {
                                    connection.serviceLinkName = serviceJsonObject.optString("link_name")
                                    connection.serviceDisplayName = serviceJsonObject.optString("display_name")
                                    connection.serviceLogoUrl = serviceJsonObject.optString("logo_url")
                                }

                                val authJsonObject = connectionJsonObject.optJSONObject("permit_auth")
                                if (authJsonObject != null) {
                                    connection.isAuthorizationAllowed = authJsonObject.optBoolean("allowed", connection.isAuthorizationAllowed)
                                    connection.authorizationNotAllowedReason = authJsonObject.optString("reason")
                                }

                                connections.add(connection)
                            } else {
                                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                                throw ZCException(errorMessage, 5, "Mandatory values are not available in connections response")
                            }
                        }
                    }

                    return connections
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        /**
         * Returns the non-blank display names of the components using a connection; other codes
         * throw with the server message.
         */
        fun parseComponentsResponseForConnection(response: String): ArrayList<String> {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    val components = ArrayList<String>()

                    val componentsJsonArray = responseJson.optJSONArray("components")
                    if (componentsJsonArray != null) {
                        for (i in 0 until componentsJsonArray.length()) {
                            val componentJsonObject = componentsJsonArray.getJSONObject(i)
                            val componentName = componentJsonObject.optString("display_name")
                            if (!componentName.isBlank()) {
                                components.add(componentName)
                            }
                        }
                    }

                    return components
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        /**
         * Collects account and connection authorizations. Code 6050 returns an empty result
         * instead of throwing; other codes throw with the server message.
         */
        fun parseExistingAuthorizationsResponseForConnection(response: String): ZCConnectionAuthorizations {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    val connectionAuth = ZCConnectionAuthorizations()
                    val authorizationsJsonObject = responseJson.optJSONObject("authorizations")
                    if (authorizationsJsonObject != null) {
                        val accountAuthJsonArray = authorizationsJsonObject.optJSONArray("authorization")
                        if (accountAuthJsonArray != null) {
                            connectionAuth.authorizations = parseAuthorizationsJsonArray(accountAuthJsonArray, ZCConnectionAuthorizationData.Type.ACCOUNT)
                        }

                        val connAuthJsonArray = authorizationsJsonObject.optJSONArray("connection")
                        if (connAuthJsonArray != null) {
                            connectionAuth.connections = parseAuthorizationsJsonArray(connAuthJsonArray, ZCConnectionAuthorizationData.Type.CONNECTION)
                        }
                    }
                    return connectionAuth
                } else if (code == 6050) {
                    return ZCConnectionAuthorizations()
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        /**
         * Entries with a blank id are skipped, and each entry must be a JSON object.
         */
        private fun parseAuthorizationsJsonArray(jsonArray: JSONArray, type: ZCConnectionAuthorizationData.Type): ArrayList<ZCConnectionAuthorizationData> {
            val authorizations = ArrayList<ZCConnectionAuthorizationData>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val id = jsonObject.optString("id")
                if (!id.isBlank()) {
                    val name = jsonObject.optString("name")
                    val authorization = ZCConnectionAuthorizationData(name, id, type)
                    authorizations.add(authorization)
                }
            }
            return authorizations
        }

        /**
         * Returns true for code 3000 and otherwise throws, so it never returns false.
         */
        fun parseReuseAuthorizationResponseForConnection(response: String): Boolean {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    return true
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        /**
         * Builds the form a user fills in to authorise a connection. The app's link name and owner
         * must be set. The encryption modulus and exponent are copied as given, and are empty when
         * missing.
         */
        fun parseServiceAuthParamsResponseForConnection(response: String, zcApplication: ZCApplication): ZCConnectionForm {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    val fieldsJSONArrayList = ArrayList<ZCField>()
                    val fieldHashMap = HashMap<String, ZCField>()
                    var exponent = ""
                    var modulus = ""

                    val metaJson = responseJson.optJSONObject("meta")
                    if (metaJson != null) {
                        val encryptionJsonObject = metaJson.optJSONObject("encryption")
                        if (encryptionJsonObject != null) {
                            modulus = encryptionJsonObject.optString("modulus")
                            exponent = encryptionJsonObject.optString("exponent")
                        }

                        val fieldsJsonArray = metaJson.optJSONArray("fields")
                        if (fieldsJsonArray != null) {
                            for (i in 0 until fieldsJsonArray.length()) {
                                val fieldJsonObject = fieldsJsonArray.getJSONObject(i)
                                // The fields are parsed with an empty parent link name, no extra
                                // link name, lookup criteria skipped, 12-hour time, a shared view
                                // so admin-only fields are hidden, and default subform rows kept.
                                val field = parseFieldV2(zcApplication, fieldJsonObject, zcApplication.appLinkName!!, "", zcApplication.appOwner!!, false, null, true, false, false, false)
                                if (field != null) {
                                    fieldsJSONArrayList.add(field)
                                    fieldHashMap[field.fieldName] = field
                                }
                            }
                            // Register each field as a dynamic lookup of the fields its lookup filter refers to
                            for (field in fieldsJSONArrayList)
                            {
                                if(field.lookupFilterFields.isNotEmpty())
                                {
                                    for(dynamicLookupFieldValue in field.lookupFilterFields)
                                    {
                                        val childField = fieldHashMap[dynamicLookupFieldValue]
                                        if(childField != null)
                                        {
                                            if(childField.dynamicLookupFields != null)
                                            {
                                                childField.dynamicLookupFields?.add(field)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    val connectionForm = ZCConnectionForm(fieldsJSONArrayList)
                    connectionForm.fieldHashMap = fieldHashMap
                    connectionForm.modulus = modulus
                    connectionForm.exponent = exponent
                    return connectionForm
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        /**
         * Parses the result of creating an authorization. For code 3000, every open_url task must
         * carry a non-blank url and one of the two handling types, or ZCException is thrown; other
         * task names are ignored. Other codes return an error result with the server message
         * instead of throwing.
         */
        fun parseAuthorizationCreationResponseForConnection(response: String): ZCActionResult {
            try {
                val actionResult = ZCActionResult()
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    actionResult.isError = false
                    val tasksJsonArray = responseJson.optJSONArray("tasks")
                    if (tasksJsonArray != null) {
                        val handlingTypes = ArrayList<Task>()
                        for (i in 0 until tasksJsonArray.length()) {
                            val taskJsonObject = tasksJsonArray.getJSONObject(i)
                            val task = taskJsonObject.optString("task")
                            if (task == "open_url")
                            {
                                val taskUrl = taskJsonObject.optString("url", "")
                                val taskHandlingType = taskJsonObject.optString("oauth_handling_type", "")

                                // Only url_interception and window_post_message are accepted; any
                                // other handling type, or a missing one, gives null and makes the
                                // response invalid.
                                val connTask = when (taskHandlingType) {
                                    "url_interception" -> OAuthConnectionAuthorizationTask.HandlingType.TYPE_INTERCEPTION
                                    "window_post_message" -> OAuthConnectionAuthorizationTask.HandlingType.TYPE_POST_MESSAGE
                                    else -> null
                                }

                                if (connTask != null && !taskUrl.isBlank()) {
                                    handlingTypes.add(OAuthConnectionAuthorizationTask(taskUrl, connTask))
                                } else {
                                    val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                                    throw ZCException(errorMessage, 5, "Invalid response values in Oauth tesk response")
                                }
                            }
                        }
                        actionResult.connectionsTaskActions = handlingTypes
                    }
                } else {
                    actionResult.isError = true
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    actionResult.mainErrorMessage = message
                }
                return actionResult
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        /**
         * Returns the options as choices keyed by "id", which is required, with "text" as the
         * value; other codes throw with the server message.
         */
        fun parseOptionsResponseForConnection(response: String): ArrayList<ZCChoice> {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    val options = ArrayList<ZCChoice>()
                    val optionsJsonArray = responseJson.optJSONArray("options")
                    if (optionsJsonArray != null) {
                        for (i in 0 until optionsJsonArray.length()) {
                            val optionJsonObject = optionsJsonArray.getJSONObject(i)
                            val key = optionJsonObject.getString("id")
                            val value = optionJsonObject.optString("text")
                            val choice = ZCChoice(key, value)
                            options.add(choice)
                        }
                    }

                    return options
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }
    }
//End of companion object

}
//End of JSONParserNew class
