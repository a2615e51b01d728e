package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue

import java.text.Normalizer

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JSONParserNew {
    companion object {
        
        /**
         * Copies one field's value from dataObject onto recordValue according to the field type.
         * For most types, a missing or wrongly shaped value leaves recordValue untouched.
         */
        fun parseRecordValueV2(
            zcField: ZCField,
            recordValue: ZCRecordValue,
            dataObject: JSONObject
        ) {
            val empty = ""
            val fieldName = zcField.fieldName
            if (zcField.type == ZCFieldType.NAME) {
                // optString returns "" for a missing label key, so each part is set even when the
                // JSON omits it.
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
                val phone_numberObj = dataObject.optJSONObject(fieldName)
                if (phone_numberObj != null) {
                    val phone_code = phone_numberObj.optString("dial_code")
                    recordValue.setDialCode(phone_code)

                    val phone_number = phone_numberObj.optString("value")
                    recordValue.setValue(phone_number)

                    // The previous value is built from the same "value" text set as the current
                    // value; the dial code is not part of it.
                    val phone_number_for_previous_value =
                        phone_numberObj.optString("value")
                    val phone_number_previous_value = ZCRecordValue(
                        zcField,
                        phone_number_for_previous_value
                    )
                    zcField.setPreviousRecordValue(phone_number_previous_value)
                }
            } else if (ZCFieldType.isMultiChoiceField(zcField.type)) {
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
                // Parsed choices are merged into the record's choice list, skipping keys already
                // present, so repeated parses add no duplicates. Lookup and multi-select users
                // fields are not merged.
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
                // Always runs, so a missing or non-array value clears the selection to an empty
                // list.
                recordValue.setChoiceValues(choiceList)
                val choiceListForPreviousValue = ZCRecordValue(zcField, choiceList)
                zcField.setPreviousRecordValue(choiceListForPreviousValue)
            } else if (ZCFieldType.isSingleChoiceField(zcField.type)) {
                var recordValueChoice: ZCChoice? = null
                var found = false
                val choiceListInRecordValue = recordValue.choices
                try {
                    // Indexing throws JSONException when the field is absent; the catch below then
                    // leaves recordValueChoice null, so a null choice and a null previous value
                    // are still stored.
                    val keyValueObj = dataObject[fieldName]
                    if (keyValueObj is JSONObject) {
                        val keyValueObject = dataObject.getJSONObject(fieldName)
                        var key = empty
                        var choiceValue = empty
                        // A choice is built only when both halves of a pair are present: "id" with
                        // "text", or "key" with "value"; "id" is checked first.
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
                            // Lookup, external, integration and users fields keep the choice
                            // exactly as received, without matching against the record's choices.
                            if (!zcField.isLookup() && zcField.type != ZCFieldType.EXTERNAL_FIELD
                                && zcField.type != ZCFieldType.INTEGRATION && zcField.type != ZCFieldType.USERS
                            ) {
                                // An incoming key that matches a choice already on the record
                                // reuses that existing ZCChoice instance instead of the newly
                                // built one.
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
                                // With no matching key, the value is kept either as the "other"
                                // text under allowOtherChoiceKey or as a new choice whose key and
                                // label are both the display text, added to the record's choice
                                // list.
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
                        // An external field given as a plain string uses the same text as both key
                        // and label.
                        val externalValueString = dataObject.getString(fieldName)
                        recordValueChoice = ZCChoice(externalValueString, externalValueString)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                recordValue.setChoiceValue(recordValueChoice)
                val previousValue = ZCRecordValue(zcField, recordValueChoice)
                zcField.setPreviousRecordValue(previousValue)
            } else if (zcField.type == ZCFieldType.IMAGE) {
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
                val subFormEntries: java.util.ArrayList<ZCRecord> = java.util.ArrayList()
                val subFormJSONArray = dataObject.optJSONArray(fieldName)
                if (subFormJSONArray != null) {
                    val subFormJSONArrayLength = subFormJSONArray.length()
                    var k = 0
                    while (k < subFormJSONArrayLength) {
                        val subFormObject = subFormJSONArray.optJSONObject(k)
                        if (subFormObject != null) {
                            // A sub-form field that has object entries must have subForm set, or
                            // this throws.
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
                // Entries are appended to the field, not replacing any it already holds.
                for (recordValue1 in subFormEntries) {
                    zcField.addSubFormEntry(recordValue1)
                }
            } else {
                try {
                    // getString throws when the key is absent; the catch leaves the record value
                    // unchanged.
                    val value = dataObject.getString(fieldName)
                    if (zcField.type == ZCFieldType.AUDIO || zcField.type == ZCFieldType.VIDEO) recordValue.setDisplayValueForMediaFields(
                        value
                    )
                    recordValue.setValue(value)
                    // Photo and signature fields get no previous value here.
                    if (!ZCFieldType.isPhotoField(zcField.type) && zcField.type != ZCFieldType.SIGNATURE) {
                        val previousValue = ZCRecordValue(zcField, value)
                        zcField.setPreviousRecordValue(previousValue)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        
        private fun parseChoicesV2(dataObject: JSONObject, choiceList: java.util.ArrayList<ZCChoice>) {
            // Here "key" is checked before "id", the reverse of the single-choice branch; a
            // missing label becomes "".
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
         * Builds lookup choices from an array of key/value objects, substituting "" for either
         * half when it is missing.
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
                        // The flag latches: once any value is not already in NFD form, later
                        // entries cannot reset it. For example, a precomposed "é" decomposes under
                        // NFD, so it sets the flag to true.
                        if (!containAccents) {
                            if (!Normalizer.isNormalized(value, Normalizer.Form.NFD)) {
                                containAccents = true
                            }
                        }
                    }
                    if (choiceJSONObject.has("key")) key = choiceJSONObject.getString("key")
                    // Set inside the loop, so an empty array never updates the field, and a
                    // JSONException part-way through leaves the flag and the list as of the last
                    // good entry.
                    zcField?.setChoiceListContainsAccentChar(containAccents)
                    choiceList.add(ZCChoice(key ?: "", value ?: ""))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return choiceList
        }

        @Throws(ZCException::class)
        fun parseForZCActionResultV2(response: String?): ZCActionResult? {
            val actionResult = ZCActionResult()
            // A null or empty response yields null rather than an action result.
            if (response != null && response.length != 0) {
                try {
                    var alertValuesString = ""
                    var alertMessageString = ""
                    val responseJSONObject = JSONObject(response)
                    val okCode = 5020
                    val message: String
                    // Code 5020 routes the message to the payment error; any other code, or none,
                    // routes it to the success message.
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
                    // The mere presence of "error" marks the result as failed, whatever its
                    // contents.
                    if (responseJSONObject.has("error")) {
                        errorObject = responseJSONObject["error"]
                        actionResult.isError = true
                        if (errorObject is JSONArray) {
                            try {
                                val length = errorObject.length()
                                for (i in 0 until length) {
                                    val alertMessageObj = errorObject[i]
                                    if (alertMessageObj is String) {
                                        // Each piece is prefixed with ", " so it can be appended
                                        // straight after "Failure". For example, ["Name required"]
                                        // gives "Failure, Name required".
                                        alertValuesString += ", $alertMessageObj"
                                    } else if (alertMessageObj is JSONObject) {
                                        if (alertMessageObj.optString("task") == "cancel_submit") {
                                            // Assignment, not append, so only the last
                                            // cancel_submit message is kept.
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
                                                    // Field alerts are encoded as "key*value", e.g.
                                                    // "Email*Invalid".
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
                        // A "data" value that is not an object throws here and surfaces as the
                        // ZCException below.
                        val dataObj = responseJSONObject.getJSONObject("data")
                        var IDString = ""
                        if (dataObj.has("ID")) {
                            var ID: Long = 0
                            if (dataObj.getString("ID") != null) {
                                IDString = dataObj.getString("ID")
                                try {
                                    // A non-numeric ID leaves ID at 0 while IDString keeps the raw
                                    // text, which is still used for the lookup choice below.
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
                        if (dataObj.has("combinedlookupvalue")) {
                            val combinedLookUpValue = dataObj.getString("combinedlookupvalue")
                            // IDString stays "" when "data" has no "ID", giving the lookup choice
                            // an empty key.
                            val choice = ZCChoice(IDString, combinedLookUpValue)
                            actionResult.setSuccessLookUpChoiceValue(choice)
                        }
                    }
                    if (responseJSONObject.has("payment_url")) {
                        val paymentURL = responseJSONObject.getString("payment_url")
                        actionResult.setPaymentURL(paymentURL)
                    }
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
                    if (actionResult.isError) {
                        // Alert values take precedence over a cancel_submit message; with neither,
                        // the status is just "Failure".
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
    }
//End of companion object
}
//End of JSONParserNew class
