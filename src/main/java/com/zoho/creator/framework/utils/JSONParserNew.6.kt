package com.zoho.creator.framework.utils

import android.location.Location
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.form.ZCButton
import com.zoho.creator.framework.model.components.form.ZCButtonType
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.form.ZCGeoFence
import com.zoho.creator.framework.model.components.form.ZCRule
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import org.json.JSONException
import org.json.JSONObject

class JSONParserNew
{
    companion object
    {
        // Returns null for unparsable JSON, for an error payload without a message, or for a
        // malformed "meta". It throws ZCException for server errors and captcha forms. A JSON
        // error while reading "data" still returns the form that was built.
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

            // A payload without "meta" is treated as an error response. "description" is preferred
            // over "message", and if neither is present the method returns null instead of
            // throwing.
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
                    // A missing "code" becomes 0, which falls into the default mapping of 5.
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

                if (metaObject.has("captcha"))
                {
                    // This is rethrown by the ZCException catch below, so a captcha form never
                    // yields a ZCForm.
                    val zcException = ZCException(ZOHOCreator.getResourceString().getString("captcha_enabled_forms_are_currently_not_supported"), 5, "")
                    throw zcException
                }
                val isGeoLoc = metaObject.optBoolean("location_info")
                val automatedLocation = metaObject.optBoolean("geo_location")
                val isCardScanEnabled = metaObject.optBoolean("card_scanner")
                val isInputScanOnLoad = metaObject.optBoolean("has_on_load")
                val hasOnload = metaObject.optBoolean("has_on_load")
                val allowBulkSubmit = metaObject.optBoolean("allow_bulk_submit")
                val formDisplayName = metaObject.optString("display_name")
                // Null when absent, not an empty string. This value is passed to every
                // parseFieldV2 call and to the ZCForm constructor.
                val linkName = metaObject.optString("link_name", null)
                val timeZoneId = metaObject.optString("time_zone")
                val dateFormat = metaObject.optString("date_format")
                val successMessage = metaObject.optString("success_message")
                val is24HourFormat = metaObject.optBoolean("is_24_hour_format")
                val isAdmin =  metaObject.optBoolean("is_admin_user")
                var formType = 0
                var isQuickForm = false
                if(metaObject.has("form_type"))
                {
                    var value = metaObject.get("form_type")
                    // form_type may be a string or an Int. A non-numeric string throws
                    // NumberFormatException, which neither catch below handles. Any other type
                    // leaves formType at 0. Only 2 marks a quick form.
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
                var formLayoutType = metaObject.optInt("form_layout", 1)
                // Layout 5 is treated as layout 1, and a missing value also means 1.
                if(formLayoutType == 5)
                {
                    formLayoutType = 1;
                }
                
                var geofenceObject = metaObject.optJSONObject("geo_fence")
                var geoFence : ZCGeoFence? = null

                if(geofenceObject != null)
                {
                    var location : Location? = Location("")
                    var unit = geofenceObject.optString("unit","M")
                    var radius = geofenceObject.optDouble("radius",0.0)
                    var message = geofenceObject.optString("message")
                    // If the coordinates are absent, optDouble returns NaN, so the location holds
                    // NaN. The radius defaults to 0.0 and the unit to "M".
                    var latitude = geofenceObject.optDouble("latitude")
                    var longitude = geofenceObject.optDouble("longitude")
                    location?.latitude = latitude
                    location?.longitude = longitude

                    geoFence = ZCGeoFence(location,radius,unit,message)
                }
                if (metaObject.has("buttons"))
                {
                    val buttonsArray = metaObject.getJSONArray("buttons")
                    val arrayLength = buttonsArray.length()
                    for (i in 0 until arrayLength)
                    {
                        val buttonObject = buttonsArray.getJSONObject(i)
                        val displayName = buttonObject.optString("display_name")
                        val buttonLinkName = buttonObject.optString("link_name")
                        // A missing "type" is passed as -1. If getButtonType returns null, the !!
                        // throws NullPointerException, and this method does not catch it.
                        val buttonType = ZCButtonType.getButtonType(buttonObject.optInt("type", -1))
                        val button = ZCButton(displayName, buttonLinkName, buttonType!!)
                        if(isQuickForm)
                        {
                            // has_on_click is read only for quick forms. Other buttons keep their
                            // default onClickExists.
                            button.onClickExists = buttonObject.optBoolean("has_on_click")
                        }
                        buttonList.add(button)
                    }
                }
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

                // Top-level fields go into both the container list and the full list. Fields
                // inside sections go only into the full list and the maps. Subform fields go only
                // into the component-ID map. With duplicate names, the later field overwrites the
                // earlier one in fieldHashMap.
                if (metaObject.has("field_layout"))
                {
                    val formLayoutObject = metaObject.getJSONArray("field_layout")
                    var ziaFieldList = ArrayList<ZCField>()
                    val arrayLength = formLayoutObject.length()
                    for (i in 0 until arrayLength) {
                        val fieldObject : JSONObject = formLayoutObject.getJSONObject(i)
                        val field = parseFieldV2(zcApp, fieldObject, appLinkName, linkName, appOwner, false, null,isEditMode,is24HourFormat,isAdmin,checkRecordValues)
                        if (field != null) {
                            formFieldList.add(field)
                            formAllFieldList.add(field)
                            fieldHashMap.put(field.getFieldName(), field)
                            formComponentIdHashMap.put(field.getFormComponentId(),field)

                            if (field.getType() == ZCFieldType.SECTION) {
                                val sectionFields = field.getSectionFieldsObject()
                                for (sectionField in sectionFields) {
                                    formAllFieldList.add(sectionField)
                                    fieldHashMap.put(sectionField.getFieldName(), sectionField)
                                    formComponentIdHashMap.put(sectionField.getFormComponentId(),sectionField)

                                    // Only fields inside sections are collected for Zia mapping.
                                    // Each of them is then mapped against the full field list.
                                    if (ZCFieldType.isZiaField(sectionField.getType())) {
                                        ziaFieldList.add(sectionField)
                                    }
                                    if(sectionField.isLookup())
                                    {
                                        formContainsLookup = true;
                                    }
                                }
                            }
                            if (field.getType() == ZCFieldType.SUB_FORM)
                            {
                                var subformObj = field.getSubForm()
                                // Throws NullPointerException if a SUB_FORM field has no subform
                                // object.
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
                    if(ziaFieldList.size > 0)
                    {
                        JSONParserKt.ziaFieldMapping(ziaFieldList,formAllFieldList);
                    }
                }
                if (metaObject.has("rules"))
                {
                    val rulesArray = metaObject.optJSONArray("rules")
                    if (rulesArray != null) {
                        // Rules are parsed after all fields and buttons exist, because
                        // parseForRulesV2 resolves them against formAllFieldList and buttonList.
                        compVisibilityRuleList = parseForRulesV2(rulesArray, formAllFieldList, isQuickForm, buttonList)
                    }
                }

                zcForm = ZCForm(zcApp, appOwner, appLinkName, formDisplayName, linkName, -1, isInputScanOnLoad, hasOnload, successMessage, dateFormat, isQuickForm, nextUrlType, nextUrlValue,
                        automatedLocation,timeZoneId,isGeoLoc)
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
                // Quick forms never allow bulk submit, whatever "allow_bulk_submit" says.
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
                if (rootObject.has("data"))
                {
                    val dataObject = rootObject.getJSONObject("data")
                    // Values are applied to zcForm.fields, which includes the flattened section
                    // fields added by addFields.
                    parseAndSetFieldValuesV2(dataObject, zcForm.fields,false)
                }

                //Set dynamic lookup fields
                var zcFieldsList = formAllFieldList
                // This loop runs after the "data" values are applied, because the on-load scanning
                // check and the external-field lookup read record values set there.
                for (field in zcFieldsList)
                {
                    if(field.isLookup && field.lookupFilterFields.size > 0)
                    {
                        for(lookupFilterField in field.lookupFilterFields)
                        {
                            // Filter names not found in fieldHashMap are skipped. For a known
                            // name, this lookup field is added to that field's
                            // dynamicLookupFields, so it is reached when that field changes.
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
                        if(zcUserInput.isShowOnLoad)
                        {
                            // When checkRecordValues is set, a field is queued only if it has no
                            // record value, or if its value, URL value and display value are all
                            // empty. Otherwise every show-on-load field is queued.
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
                    // Every external field whose module type is not "users" (compared ignoring
                    // case) must have a companion field named after it plus "_ID". For example,
                    // "Account" needs "Account_ID". If the companion is missing, a ZCException of
                    // type 2 is thrown, carrying the module type.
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
                            // Throws NullPointerException if the companion "_ID" field has no
                            // record value. This is not caught as a JSONException or ZCException,
                            // so it leaves the method.
                            val idFieldRecordValue = idField.getRecordValue()!!
                            val printName = idFieldRecordValue!!.getValue()
                            if (printName != null && printName.length > 0) {
                                val dispValueArray = field.getRecordValue()!!.getChoiceValue()?.getValue()
                                if (dispValueArray != null && dispValueArray.length > 0) {
                                    val printId = printName
                                    val dispValue = dispValueArray
                                    // The first match from getCRMRecordByID replaces the record
                                    // value. With no match, a choice is built from the stored ID
                                    // and the existing display value.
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

                zcForm.setOnLoadInputScanningList(onloadInputScanningList)
                zcForm.setFieldsWithInitialValue(fieldsWithInitialValue)
                return zcForm
            }
            catch (je: JSONException)
            {
                // Some data is not set but form is already initialized.
                je.printStackTrace()
                // The on-load scanning list and the initial-value list are never set on this path,
                // because those setters run only after the loop finishes.
                return zcForm
            }
            catch (zce: ZCException)
            {
                zce.printStackTrace()
                throw zce
            }
        }


    }
}
