/*
 * Turns the values held in a list of form fields into request data. getJsonStringForSubmit walks
 * every field and builds a body shaped as {"data": {...}}, encrypting password values with the
 * form's RSA modulus and exponent, so those must be set before the call.
 * getDependentFieldsValuesAsParams finds a lookup field's filter fields by name in fieldHashMap
 * and turns each value into a name-value pair through addFieldValueInParam, so the caller must
 * fill fieldHashMap first.
 */
package com.zoho.creator.framework.model.connection

import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.CryptoUtil

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ZCConnectionForm(val zcFields : ArrayList<ZCField>) {

    /**
     * These are the RSA public key parts passed to CryptoUtil for PASSWORD fields, and they start
     * empty.
     */
    var modulus = ""
    var exponent = ""
    var fieldHashMap = HashMap<String, ZCField>()

    fun getJsonStringForSubmit(callbackJsonString : String?) : String{
        var returnJSONObject = JSONObject();
        var dataJsonObject = JSONObject();
        for (i in zcFields!!.indices) {
            val field = zcFields[i]
            // Defaults to an empty string, so a text or password field with an empty value, or a
            // single-choice field with nothing chosen, is still sent as "".
            var collectJsonType: Any? = ""
            val recordValue = field!!.recordValue
            // Fields without a record value are left out of the data object entirely.
            if (recordValue != null) {
                if (ZCFieldType.isMultiChoiceField(field.type)) {
                    val choiceValues = recordValue.choiceValues
                    val tempJsonArray = JSONArray()
                    // A multi-choice field always sends an array of choice keys, empty when
                    // nothing is picked; for example, keys a and b give ["a","b"].
                    collectJsonType = tempJsonArray
                    if (choiceValues.size != 0) {
                        for (j in choiceValues.indices) {
                            tempJsonArray.put(choiceValues[j]!!.key)
                        }
                    }
                } else if (ZCFieldType.isSingleChoiceField(field.type)) {
                    val choiceValue = recordValue.choiceValue
                    if (choiceValue != null) {
                        // The other-choice option sends the typed text. A field with no external
                        // type, or a Users module field, sends the choice key, and any other
                        // external field sends the choice's value instead.
                        if (recordValue.choiceValue!!.key == ZCRecordValue.allowOtherChoiceKey) {
                            collectJsonType = recordValue.otherChoiceValue
                        } else if (field.externalFieldType == "" || field.moduleType.equals("Users", ignoreCase = true)) {
                            collectJsonType = recordValue.choiceValue!!.key
                        } else {
                            collectJsonType = recordValue.choiceValue!!.value
                        }
                    }
                } else if (field.type === ZCFieldType.PASSWORD) {
                    if (recordValue.value.length > 0) {
                        collectJsonType = CryptoUtil.getRSAEncryptedString(recordValue.value, modulus, exponent)
                    }
                } else {
                    if (recordValue.value.length > 0) {
                        collectJsonType = recordValue.value
                    }
                }
                try {
                    // A null here, such as a missing other-choice text, leaves the field out, and
                    // a put failure is ignored so the field is skipped.
                    if (collectJsonType != null) dataJsonObject.put(field.fieldName, collectJsonType)
                } catch (ex: JSONException) {
                }
            }
        }
        try {
            if (callbackJsonString != null) {
                // The callback string is parsed and nested as a JSON object under zc_callback; if
                // it is not valid JSON, the exception is caught and the key is omitted.
                dataJsonObject.put("zc_callback", JSONObject(callbackJsonString));
            }
        } catch (ex: JSONException) {
        }
        returnJSONObject.put("data", dataJsonObject)
        return returnJSONObject.toString()
    }

    fun getDependentFieldsValuesAsParams(lookupField: ZCField?): List<BasicNameValuePair> {
        val dependentFieldValueParams = ArrayList<BasicNameValuePair>()
        if (lookupField != null && zcFields != null) {
            for (dependentFieldName in lookupField.lookupFilterFields) {
                // Filter field names missing from fieldHashMap, and fields with no record value,
                // add no parameter.
                val dependentField = fieldHashMap[dependentFieldName]
                if (dependentField != null) {
                    val recordValue = dependentField.recordValue
                    if (recordValue != null) {
                        addFieldValueInParam(dependentField, recordValue, dependentFieldValueParams)
                    }
                }
            }
        }
        return dependentFieldValueParams
    }

    fun addFieldValueInParam(
        field: ZCField,
        recordValue: ZCRecordValue,
        params: MutableList<BasicNameValuePair>
    ) {
        if (ZCFieldType.isMultiChoiceField(field.type)) {
            val choiceValues = recordValue.choiceValues
            // Multi-choice keys are joined with commas, so a and b give "a,b"; nothing is added
            // when the list is empty or its first key is empty.
            if (choiceValues.size != 0 && choiceValues[0].key != "") {
                var valueStr = ""
                for (j in choiceValues.indices) {
                    if (valueStr.length == 0) {
                        valueStr = choiceValues[j]!!.key
                        continue
                    }
                    valueStr += "," + choiceValues[j]!!.key
                }
                val fName = field.fieldName
                val value = valueStr
                params.add(BasicNameValuePair(fName, value))
            }
        } else if (ZCFieldType.isSingleChoiceField(field.type)) {
            val choiceValue = recordValue.choiceValue
            if (choiceValue != null) {
                if (recordValue.choiceValue!!.key == ZCRecordValue.allowOtherChoiceKey) {
                    val fName = field.fieldName
                    val value = recordValue.otherChoiceValue
                    params.add(BasicNameValuePair(fName, value))
                } else {
                    val fName = field.fieldName
                    val value = recordValue.choiceValue!!.key
                    params.add(BasicNameValuePair(fName, value))
                }
            } else {
                val fName = field.fieldName
                val value = ""
                params.add(BasicNameValuePair(fName, value))
            }
        } else {
            val fName = field.fieldName
            val value = recordValue.value
            params.add(BasicNameValuePair(fName, value))
        }
    }

}
