package com.zoho.creator.framework.utils

import android.text.Html
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.form.ZCSubField
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.JSONParserKt.crmLinkList
import com.zoho.creator.framework.utils.JSONParserKt.getAvailableChoices
import com.zoho.creator.framework.utils.JSONParserKt.onUserInputThreadPoolMap
import com.zoho.creator.framework.utils.JSONParserKt.setValueInRecordValues
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JSONParserNew {

    companion object{

        /**
         * Applies one action object from a script response to the shown form: the task, the target
         * field, values, alerts, info values, an open-url and a row number. Alerts and info values
         * are appended to the caller's lists. Returns true only for the "reload" task and false on
         * every other path.
         */
        @Throws(JSONException::class, ZCException::class)
        internal fun parseJsonObjectV2(jsonObj:JSONObject,currentShownForm: ZCForm,alertMessages:ArrayList<String>,infoValues: ArrayList<String>,storeInDefaultRecord:Boolean,isUserInput:Boolean = false,includeUnsavedEntries: Boolean = false):Boolean{
            // Never reassigned, so every return that uses it yields false.
            val onLoadTriggered = false
            var choiceArrayList = ArrayList<ZCChoice>()
            var choice: ZCChoice? = null
            // -1 means no row was given. Values of 0 or less target the default subform entry.
            var row_number = -1

            // Rows parsed from a subform's object value. They are added to the field only by
            // "set_variable"; other tasks drop them.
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

            // Inside a subform's form, field names are looked up on the parent form. baseForm must
            // be non-null there, or !! throws.
            val baseForm = if(currentShownForm.baseSubFormField != null){ currentShownForm.baseSubFormField!!.baseForm!! } else{ currentShownForm }

            try {
                // When storing into the default record, an action without row_number is ignored
                // and nothing is changed.
                if (storeInDefaultRecord) {
                    if (!jsonObj.has("row_number")) {
                        return onLoadTriggered
                    }
                }

                // A missing "task" throws JSONException. It is caught at the end, so nothing is
                // changed and false is returned.
                val task = jsonObj.getString("task")

                // optString gives "" when field_name is absent. Only the first two dot-separated
                // parts are used, so "Address.address_line_1" gives field "Address" and sub-field
                // "address_line_1".
                var fieldName = jsonObj.optString("field_name")
                var subFieldName: String? = null
                if(fieldName.contains(".")){
                    val fieldNameSplit = fieldName.split(".")
                    fieldName = fieldNameSplit[0]
                    subFieldName = fieldNameSplit[1]
                }

                // With no field name, only the task-wide parts apply: alerts, info values, urls
                // and reload.
                var subZcField: ZCField? = if (fieldName.isNotEmpty()) baseForm.getZCFieldByLinkName(fieldName) else null
                val zcField: ZCField?
                // "subform.field" targets a field inside the subform; subZcField then keeps the subform field itself
                if (subZcField != null && subZcField.type == ZCFieldType.SUB_FORM && subFieldName != null && subFieldName.isNotEmpty()) {
                    // zcField is null if the subform lacks that column. subFieldName is cleared,
                    // so the enable, disable, hide and show tasks then act on the whole field.
                    zcField = subZcField.subForm?.getZCFieldByLinkName(subFieldName)
                    subFieldName = null
                } else {
                    // Outside the subform case, subFieldName names a part of a composite field
                    // such as a name or an address, and subZcField is cleared to mark a top-level
                    // field.
                    zcField = subZcField
                    subZcField = null
                }

                jsonObj.optInt("type")

                val choiceKeyArr = ArrayList<String>()
                // Stays "" unless field_value is a single string. It is then used both as the set
                // value and as the single choice key.
                var key = ""

                if (jsonObj.has("field_value")) {
                    val fieldValueObj = jsonObj["field_value"]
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
                            // Key and label are both the decoded text until a "text" array
                            // supplies the labels.
                            choiceArrayList.add(ZCChoice(fieldValueArr, fieldValueArr))
                        }
                    }

                    if (fieldValueObj is JSONObject && zcField != null) {
                        if (zcField.type == ZCFieldType.NAME) {
                            // optString with a null fallback leaves missing parts null, and null
                            // parts are skipped when the values are set below.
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
                            val subFormArrayObjKeysList = ArrayList<Int>()
                            while (subFormRowObjKeys.hasNext()) {
                                subFormArrayObjKeysList.add((subFormRowObjKeys.next() as String).toInt())
                            }
                            Collections.sort(subFormArrayObjKeysList)

                            val sizeOfSubFormArrayObj = subFormArrayObjKeysList.size

                            for (iForSubFormArrayObj in 0 until sizeOfSubFormArrayObj) {

                                val subFormRowObjKeyInt = subFormArrayObjKeysList[iForSubFormArrayObj]
                                val subFormRowObjKey = subFormRowObjKeyInt.toString()

                                val subFormArrayObj = fieldValueObj.getJSONArray(subFormRowObjKey)
                                // Each numbered row becomes a fresh entry. Its values are filled
                                // column by column from the row array.
                                var newSubFormEntry = zcField.getNewSubFormEntry(true);
                                var valuesInSubForm = newSubFormEntry.values;
                                newSubFormEntriesToBeInserted.add(newSubFormEntry)

                                var sizeOfSubFormRowObj: Int = subFormArrayObj.length()

                                for (iForSubFormRowObj in 0 until sizeOfSubFormRowObj) {

                                    // Each item describes one column of the row through
                                    // field_name, field_value and text.
                                    val subRowObj = subFormArrayObj.getJSONObject(iForSubFormRowObj)

                                    var subFormChoiceArrayList = ArrayList<ZCChoice>()
                                    var subFormMultiChoiceKeyValue = ArrayList<String>()

                                    var subFormColumName = ""
                                    if (subRowObj.has("field_name")) {
                                        subFormColumName = subRowObj.getString("field_name")
                                    }

                                    var subColumnRecordValue : ZCRecordValue?= null
                                    var sizeofValuesInSubFormAray = valuesInSubForm.size
                                    for(i in 0 until sizeofValuesInSubFormAray){
                                        // Columns are matched by fieldName. An unknown column
                                        // leaves the record value null, and that item sets
                                        // nothing.
                                        if (valuesInSubForm.get(i).field.fieldName == subFormColumName) {
                                            subColumnRecordValue  = valuesInSubForm.get(i);
                                            break;
                                        }
                                    }

                                    // Stays "" when field_value is missing, an array or an object.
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
                                    if(subRowObj.has("text")){
                                        val subFormTextHeh = subRowObj.get("text")
                                        if (subFormTextHeh is String) {
                                            // A string label pairs with the string value as key.
                                            // It stays "" as key if the value was not a string.
                                            subFormChoice = ZCChoice(fieldValueToSet, subFormTextHeh)
                                        }else if (subFormTextHeh is JSONArray) {
                                            subFormChoiceArrayList = ArrayList()
                                            // Same index pairing as the top-level text array: key
                                            // i gets label i, and any count mismatch leaves the
                                            // list empty.
                                            if (subFormMultiChoiceKeyValue.size == subFormTextHeh.length()) {
                                                for (i in 0 until subFormTextHeh.length()) {
                                                    val keyValue = subFormMultiChoiceKeyValue[i]
                                                    val value = subFormTextHeh.getString(i)
                                                    subFormChoiceArrayList.add(ZCChoice(keyValue, value))
                                                }
                                            }
                                        }
                                    }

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
                                            // Fields that are not composite take the whole value
                                            // with an empty sub-field name.
                                            setValueInRecordValues(valuesInSubForm, subColumnRecordValue.field, subFormChoiceArrayList, subFormChoice, fieldValueToSet, "")
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (fieldValueObj is String) {
                        // A string value becomes a one-item choice list as well as the key, so
                        // both single and multi choice paths can use it.
                        choiceKeyArr.add(fieldValueObj)
                        choiceArrayList.add(ZCChoice(fieldValueObj, fieldValueObj))
                        key = fieldValueObj
                    }
                }

                if (jsonObj.has("text")) {
                    val fieldTextHeh = jsonObj.get("text")
                    if (fieldTextHeh is JSONArray) {
                        // A text array replaces any single choice and rebuilds the list from the
                        // parsed keys.
                        choice = null
                        choiceArrayList = ArrayList()
                        // Labels are paired with keys by index only when the counts match. Keys
                        // ["1","2"] with text ["One","Two"] give (1,One) and (2,Two). With a count
                        // mismatch the list stays empty and no choice is applied.
                        if (choiceKeyArr.size == fieldTextHeh.length()) {
                            for (i in 0 until fieldTextHeh.length()) {
                                val keyValue = choiceKeyArr[i]
                                val value = fieldTextHeh.getString(i)
                                choiceArrayList.add(ZCChoice(keyValue, value))
                            }
                        }
                    } else if (fieldTextHeh is String) {
                        // A string label makes the single choice. Its key is "" when field_value
                        // was not a string.
                        choice = ZCChoice(key, fieldTextHeh)
                    }
                }

                //Removing the blank values in multiselect.
                run {
                    // An entry is blank when both key and value are null, or both are empty. Key
                    // "" with label "x" is kept. The i-- makes up for the shift after removeAt, so
                    // the next item is not skipped.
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

                if (jsonObj.has("alert_message")) {
                    val alertMsgStr = jsonObj.get("alert_message")
                    // Both a single message and an array of messages are accepted. They are
                    // appended even if a later step fails.
                    if (alertMsgStr is JSONArray) {
                        for (i in 0 until alertMsgStr.length()) {
                            alertMessages.add(alertMsgStr.getString(i))
                        }
                    }else if (alertMsgStr is String){
                        alertMessages.add(alertMsgStr)
                    }
                }
                if (jsonObj.has("row_number")) {
                    val rowNumber = jsonObj.get("row_number")
                    if (rowNumber is String) {
                        // A string row number is parsed from after the first underscore, so
                        // "row_3" gives 3. With no underscore, indexOf returns -1 and the whole
                        // string is parsed, so "3" also gives 3. Non-numeric text throws
                        // NumberFormatException, which is not caught here.
                        row_number = rowNumber.substring(rowNumber.indexOf("_") + 1).toInt()
                    } else if (rowNumber is Int) {
                        // Only an Int number is used. Other number types leave row_number at -1.
                        row_number = rowNumber
                    }
                }

                if (jsonObj.has("info_values")) {
                    val infoVal = jsonObj["info_values"]
                    // Only an array is read; any other form of info_values is ignored.
                    if (infoVal is JSONArray) {
                        for (i in 0 until infoVal.length()) {
                            var infoValue: String? = null
                            infoValue = infoVal.getString(i)
                            infoValues.add(infoValue)
                        }
                    }
                }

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

                // These three fields are overwritten on every call, and reset to "" or null when
                // the keys are absent. The open-url list only grows, and only for a non-empty url.
                currentShownForm.openUrl = OpenUrl
                currentShownForm.openUrlWindowType = OpenUrlWinType
                currentShownForm.openUrlIframeName = OpenUrlIframename
                if(!OpenUrl.isEmpty()){
                    currentShownForm.addOpenUrl(ZCOpenUrl(OpenUrl,OpenUrlWinType,OpenUrlIframename ?: ""))
                }

                var fieldRecordValue: ZCRecordValue? = null

                if (zcField != null) {
                    // Marked for every task on a known field, including tasks that change no
                    // value.
                    zcField.rebuildRequired = true
                    if (subZcField == null) {
                        fieldRecordValue = zcField.recordValue
                    }else{
                        subZcField.rebuildRequired = true
                        var tempRecordValue: ZCRecordValue ? = null;
                        // Row numbers are 1-based. A number in range picks that stored entry.
                        // Anything else, including the -1 default, targets the default subform
                        // entry. The loop keeps the last matching value, because it does not
                        // break.
                        if (row_number > 0 && row_number <= subZcField.subFormEntriesSize) {
                            val valuesInSubForm = subZcField.getSubFormEntry(row_number - 1);
                            if (valuesInSubForm != null) {
                                var iterator = valuesInSubForm.getValues();
                                var valuesArraysize = iterator.size;
                                for(i in 0 until valuesArraysize){
                                    var value = iterator.get(i);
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
                // Scratch list that carries the field's own record value into
                // setValueInRecordValues for top-level and composite fields.
                val valuesToSet = ArrayList<ZCRecordValue>()

                var isAppendedEmpty=false;

                if(zcField != null){
                    when (task) {
                        "set_variable" -> {
                            if(zcField.type == ZCFieldType.EXTERNAL_LINK){
                                crmLinkList.add(zcField.fieldName);
                            }

                            if(zcField.type == ZCFieldType.NAME){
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

                                // Parsed rows are appended; existing entries are not removed here.
                                zcField.setNewSubformRowsInserted(true);
                                var newSubFormEntriesArraysSize = newSubFormEntriesToBeInserted.size;

                                for(i in 0 until newSubFormEntriesArraysSize){
                                    zcField.addSubFormEntry(newSubFormEntriesToBeInserted[i])
                                }

                            }else if (row_number > 0 && subZcField != null) {

                                // Row updates index into the updated-and-added entries, which may
                                // include unsaved ones. A row past the end is ignored.
                                var subFormRecordEntries = subZcField.getUpdatedAndAddedSubformEntries(includeUnsavedEntries)
                                var subFormRecordEntriesSize = subFormRecordEntries.size;

                                if(row_number <= subFormRecordEntriesSize){
                                    var subFormEntryRecord = subFormRecordEntries.get(row_number - 1);
                                    var valuesInSubFormEntryRecord = subFormEntryRecord.getValues();
                                    val baseSubformField = currentShownForm.baseSubFormField;
                                    if(baseSubformField != null){
                                        // When the targeted row is the entry currently open in the
                                        // subform's own form, the value is written through
                                        // getSubFormEntry so the open entry sees it. Other rows
                                        // are written into the updated-and-added list.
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
                                if (fieldRecordValue != null) {
                                    valuesToSet.add(fieldRecordValue)
                                }
                                setValueInRecordValues(valuesToSet, zcField, choiceArrayList, choice, key, subFieldName)
                            }
                        }
                        "deselect" -> if (fieldRecordValue != null) {
                            if (ZCFieldType.isMultiChoiceField(zcField.type)) {
                                fieldRecordValue.removeFromValues(choiceArrayList)
                            } else {
                                fieldRecordValue.choiceValue = null
                            }
                        }
                        "deselectall" -> if (fieldRecordValue != null) {
                            if (ZCFieldType.isMultiChoiceField(zcField.type)) {
                                fieldRecordValue.choiceValues = ArrayList()
                            }
                        }
                        "enable" -> {
                            // A named part of a name or address field is toggled alone, first
                            // match only. Otherwise the whole field is toggled. The same rule
                            // holds for disable, hide and show.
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
                            // isAppendedEmpty is read after clearChoices. It records whether the
                            // field already had no selection. In that case nothing changes, and
                            // the flag suppresses the on-user-input step below.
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
                                // Other-choice input is turned off for every cleared field type,
                                // subforms included.
                                if (fieldRecordValue.isAllowotherchoice) {
                                    fieldRecordValue.isAllowotherchoice = false
                                    fieldRecordValue.otherChoiceValue = null
                                }
                            }
                        }
                        "append" -> {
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
                                    // Lookup fields also record the appended choices as obtained
                                    // in meta.
                                    fieldRecordValue.appendChoicesObtainedInMeta(choiceArrayList)
                                }
                                fieldRecordValue.appendChoices(choiceArrayList)
                                // For a lookup whose first fetch has not run and whose choices are
                                // not exhausted, the appended choices are also queued in
                                // choicesToAppend. Otherwise the choice list is marked complete.
                                if (!fieldRecordValue.isLastReachedForChoices && !fieldRecordValue.isInitialChoiceFetchDone && zcField.isLookup) {
                                    fieldRecordValue.choicesToAppend.addAll(choiceArrayList)
                                } else {
                                    fieldRecordValue.isLastReachedForChoices = true
                                }
                                // needToFetchFilteredChoices is set to false after every append.
                                fieldRecordValue.needToFetchFilteredChoices = false
                            }
                        }
                         "select" -> if (fieldRecordValue != null) {
                            if (ZCFieldType.isMultiChoiceField(zcField.type)) {
                                // Multi-choice selection applies only to top-level fields; inside
                                // subform rows nothing is selected.
                                if (subZcField == null) {
                                    if (fieldRecordValue.field.isLookup) {
                                        fieldRecordValue.addToValues(choiceArrayList)
                                    } else {
                                        // Non-lookup choices go through getAvailableChoices
                                        // against this record value before being added.
                                        fieldRecordValue.addToValues(getAvailableChoices(choiceArrayList,
                                            fieldRecordValue
                                        ))
                                    }
                                }

                            } else if (ZCFieldType.isSingleChoiceField(zcField.type)) {
                                // Only the first listed choice is used.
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
                                            // A non-lookup key must match an available choice. If
                                            // none matches, the text becomes the other-choice
                                            // value when other choices are allowed; otherwise the
                                            // choice is ignored.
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
                            if (ZCFieldType.isMultiChoiceField(zcField.type)) {
                                if (zcField.isLookup) {
                                    // loadChoices runs only when a lookup has no choices yet;
                                    // choices is read after the call.
                                    if (fieldRecordValue.choices.isEmpty()) {
                                        val loadedChoices = fieldRecordValue.loadChoices(false, true) as ArrayList<ZCChoice>
                                    }
                                }
                                val availableChoicesss = fieldRecordValue.choices
                                // The selection is built in a new list rather than sharing the
                                // choices list object.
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

                // Reload is handled after the field step and skips all script execution below. It
                // is the only path returning true.
                if (task == "reload") {
                    currentShownForm.reLoadForm = true
                    return true
                }

                if (ZOHOCreatorFormUtil.isNewDelugeExecutionEnabled()) {
                    // Fields inside a subform row go on only if they have a formula on-user-input
                    // or a Zia field.
                    if (zcField != null && (subZcField == null || zcField.isHasOnUserInputForFormula ||
                                zcField.isHasZiaField)) {
                        if (isAppendedEmpty == false) {
                            when (task) {
                                "set_variable", "deselectall", "deselect", "selectall",
                                "select", "clear" -> {
                                    var isNeedToExecAppOnField = true
                                    // Clearing a choice field never triggers on-user-input.
                                    if ((ZCFieldType.isSingleChoiceField(zcField.type) || ZCFieldType.isMultiChoiceField(zcField.type)) && task.equals("clear")) {
                                        isNeedToExecAppOnField = false
                                    }
                                    if (isUserInput && zcField.type == ZCFieldType.ADDRESS) {
                                        // User-typed addresses that capture geo coordinates do not
                                        // trigger on-user-input on this path.
                                        if (zcField.isCaptureGeoCoordinates) {
                                            isNeedToExecAppOnField = false
                                        }
                                    }
                                    // A formula field triggers only when its value differs from
                                    // the previous one.
                                    if (zcField.type == ZCFieldType.FORMULA && fieldRecordValue != null && (fieldRecordValue.previousValue == fieldRecordValue.value)) {
                                        isNeedToExecAppOnField = false
                                    }
                                    if (isNeedToExecAppOnField) {
                                        if (subZcField == null && (zcField.isHasOnUserInputForFormula || zcField.isHasOnUserInput || zcField.isHasZiaField)) {
                                            // Values not from user input are only flagged for
                                            // later execution, unless this form belongs to a
                                            // subform and the value actually changed. User input,
                                            // and changed subform values, start the thread now.
                                            if (!isUserInput && (currentShownForm.baseSubFormField == null || fieldRecordValue == null || !fieldRecordValue.isValueChanged)) {
                                                // Deferred: executed later instead of on this response
                                                zcField.uIDelugeExecutionRequired = true
                                            } else {
                                                // The thread is put in onUserInputThreadPoolMap
                                                // under the field name plus the thread name before
                                                // it starts.
                                                val deb = OnUserInputThread(zcField, currentShownForm)
                                                val threName: String = zcField.fieldName + deb.name
                                                deb.setThreName(threName)
                                                onUserInputThreadPoolMap[threName] = deb
                                                deb.start()
                                            }
                                        } else if (subZcField != null) {
                                            // Subform-row fields are only flagged here; no thread
                                            // starts for them.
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
                    // Older execution path: subform-row fields go on only with a formula
                    // on-user-input, and nothing runs when the clear changed nothing.
                    if (zcField != null && ((subZcField == null) || (subZcField != null && zcField.isHasOnUserInputForFormula)) && !isAppendedEmpty) {
                        when (task) {
                            "set_variable", "deselectall", "deselect", "selectall",
                            "select", "clear" -> {
                                var isNeedToExecFormula = true
                                if ((ZCFieldType.isSingleChoiceField(zcField.type) || ZCFieldType.isMultiChoiceField(zcField.type)) && task.equals("clear")) {
                                    isNeedToExecFormula = false
                                }
                                // Unlike the newer path, an address that captures coordinates is
                                // skipped whether or not the input came from the user.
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

                                        // The base subform's entry position is pointed at this
                                        // value's row before the thread starts. zcField must have
                                        // a base form with a base subform field and a record
                                        // value; otherwise a NullPointerException escapes, because
                                        // only JSONException is caught.
                                        val recordValue = zcField.recordValue
                                        val currentForm = zcField.baseForm
                                        val baseSubFormField = currentForm!!.baseSubFormField
                                        baseSubFormField!!.subFormEntryPosition = recordValue!!.subFormRecordEntryPosition
                                        val deb = OnUserInputThread(zcField, currentShownForm)
                                        // The thread is told whether formula results go to the
                                        // default record.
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
            return onLoadTriggered
        }



    }
}
