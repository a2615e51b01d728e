package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCRecordValue

import java.text.Normalizer

import org.json.JSONException
import org.json.JSONObject

class JSONParserNew {

    companion object {

        @Throws(ZCException::class)
        fun parseAndSetFileUploadResponseV2(responseString: String, zcRecordValue: ZCRecordValue) {
            try {
                val json = JSONObject(responseString)
                val code = json.optInt("code", -1)
                // Only code 3000 counts as success. A missing code defaults to -1, so it fails
                // too. The ZCException thrown here is not a JSONException, so it reaches the
                // caller.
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

                    // fileValueId changes only when "data" is present. A malformed response leaves
                    // the record untouched and raises nothing.
                    zcRecordValue.fileValueId = filepath
                }

            } catch (e: JSONException) {
                // Ignoring the exception
            }
        }

        /**
         * An absent "options" array or unparsable JSON yields an empty list. A non-object entry
         * stops the loop, and the choices read before it are still returned.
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
                        // Once an un-NFD-normalized text is seen the flag stays true, and later
                        // entries are not checked.
                        if (!containsAccentChar && !Normalizer.isNormalized(text, Normalizer.Form.NFD)) {
                            containsAccentChar = true
                        }
                        // The field flag is written only inside the loop, so an empty or missing
                        // options array leaves its earlier value in place.
                        zcField.choiceListContainsAccentChar = containsAccentChar
                        choicesList.add(ZCChoice(id, text))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return choicesList
        }


        @Throws(ZCException::class)
        fun parseAndCallFormEventsV2(
            response: String,
            currentShownForm: ZCForm,
            isOnLoadTask: Boolean,
            isAlertMsgsAllowed: Boolean,
            isScriptFinished: Boolean): ZCActionResult {
            // Same as the full overload with on-load input scanning and filter-field tasks both
            // off.
            return parseAndCallFormEventsV2(response, currentShownForm, isOnLoadTask, isAlertMsgsAllowed, isScriptFinished, false, false)
        }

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
                initializeThreadObjects()
            }

            var actionResult = ZCActionResult()

            try {
                var isOnLoadInputCallRequired = false

                // Input scanning on load is done here only when requested and the form has fields queued for it
                if (isOnLoadUserInputScanningRequired && currentShownForm.onLoadInputScanningList != null && !currentShownForm.onLoadInputScanningList!!.isEmpty()) {
                    isOnLoadInputCallRequired = true
                }
                val taskResponse = JSONObject(response)
                if (taskResponse.has("error")) {
                    val errors = taskResponse.getJSONArray("error")
                    // Only string entries are joined, with ", ". For example ["A", 5, "B"] gives
                    // "A, B". If no entry is a string the form's error becomes "".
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
                        val taskName = taskObj.getString("task")
                        // isError is set even when "field_alert_values" is absent. A key repeated
                        // across objects keeps its last message.
                        if (taskName == "field_alert") {
                            actionResult.isError = true
                            val statelessFormFieldErrorMap = HashMap<String, String>()
                            val fieldErrorValues = taskObj.optJSONArray("field_alert_values")
                            if (fieldErrorValues != null) {
                                val fieldErrorValuesArrLen = fieldErrorValues.length()
                                for (fieldIdx in 0 until fieldErrorValuesArrLen) {
                                    val jsonObj = fieldErrorValues.getJSONObject(fieldIdx)
                                    val keys = jsonObj.keys()
                                    while (keys.hasNext()) {
                                        val key = keys.next() as String
                                        val value = jsonObj.getString(key) as String
                                        statelessFormFieldErrorMap[key] = value
                                    }
                                }
                                actionResult.setStatelessFormErrorResponseHashMap(statelessFormFieldErrorMap)
                            }
                        } else {
                            // This reduces to "not on load, or no worker-thread exception yet".
                            // On-load tasks stop being applied once a thread has failed.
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
                // The list is replaced with an empty one after this pass, so the next call starts
                // clean. Each entry must be a ZCField or the cast throws.
                if (addressFieldsList.size > 0) {
                    val addrListLen = addressFieldsList.size
                    for (addrIdx in 0 until addrListLen) {
                        val baseField = addressFieldsList[addrIdx] as ZCField
                        val recVal = baseField.recordValue
                        if (baseField.isCaptureGeoCoordinates) {
                            if (!recVal!!.isCoordinatesAvailable) {
                                val addr: String = recVal.displayValue!!
                                var coordinates = ZOHOCreatorFormUtil.getCoordinates(addr)
                                if (coordinates.length > 0) {
                                    // The coordinates string is split on ", ". For example "12.97,
                                    // 77.59" gives latitude "12.97" and longitude "77.59".
                                    val latAndLong = coordinates.split(", ")
                                    recVal.setLatitude(latAndLong[0])
                                    recVal.setLongitude(latAndLong[1])
                                } else {
                                    recVal.setLatitude("")
                                    recVal.setLongitude("")
                                }
                            } else {
                                // A true flag is consumed here, so the next pass looks the address
                                // up again.
                                recVal.isCoordinatesAvailable = false
                            }
                            if (!baseField.isSubformField && (baseField.isHasOnUserInputForFormula ||
                                        baseField.isHasOnUserInput)
                            ) {
                                val onUserInputThread =
                                    OnUserInputThread(baseField, currentShownForm)
                                // Appending the thread's name to the field name keeps keys
                                // distinct when one field starts several threads.
                                val threadKey: String =
                                    baseField.fieldName + onUserInputThread.getName()
                                onUserInputThread.setThreName(threadKey)
                                onUserInputThreadPoolMap[threadKey] = onUserInputThread
                                onUserInputThread.start()
                            } else if (baseField.isSubformField && baseField.isHasOnUserInputForFormula) {
                                val recordValue = baseField.recordValue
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
                    addressFieldsList = ArrayList<Any>()
                }
                if (!isOnLoadTask) {
                    // Blocks only when at least one thread was registered. await() releases the
                    // lock while waiting, and finally unlocks even if the wait is interrupted.
                    if (onUserInputThreadPoolMap.size > 0) {
                        lock.lock()
                        try {
                            onUserInputCondition.await()
                        } finally {
                            lock.unlock()
                        }
                    }
                    // A failure inside a worker thread surfaces here, after waiting, instead of a
                    // result.
                    if (isExceptionOccurredMultiThreading && exceptionFromThread != null) {
                        throw exceptionFromThread!!
                    }
                    if (crmLinkList.size > 0) {
                        val crmListSize = crmLinkList.size
                        for (crmListIdx in 0 until crmListSize) {
                            val crmLinkName = crmLinkList[crmListIdx] as String?
                            val crmField = currentShownForm.getZCFieldByLinkName(crmLinkName)
                            val crmId = crmField?.recordValue!!.getValue()
                            // A "_ID" suffix names the companion field. For example "Account_ID"
                            // updates "Account".
                            if (crmLinkName != null && crmLinkName.endsWith("_ID")) {
                                val valField =
                                    crmLinkName.substring(0, crmLinkName.length - 3)
                                val zcField =
                                    currentShownForm.getZCFieldByLinkName(valField)
                                if (zcField != null && crmId != null && crmId.length > 0) {
                                    val choiceVal = zcField.recordValue!!.choiceValue
                                    if (choiceVal != null) {
                                        val choiceDisplayVal = choiceVal.getValue()
                                        // If no CRM record matches, the value falls back to the id
                                        // paired with the previous display text.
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
                        crmLinkList = ArrayList<Any>()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Set even when empty.
            currentShownForm.setInfos(infoList)
            if (alertMessages.size > 0) {
                // Appended to the form's existing alerts, not replacing them. The form's list must
                // be non-null.
                currentShownForm.alertMessages!!.addAll(alertMessages)
            }
            return actionResult
        }


    }
}
