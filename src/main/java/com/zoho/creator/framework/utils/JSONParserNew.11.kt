package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCDemoUser
import com.zoho.creator.framework.model.ZCDemoUserType
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.report.RecordActionResult
import com.zoho.creator.framework.model.components.report.ZCFilePreviewInfo
import com.zoho.creator.framework.model.workflow.AlertTask
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JSONParserNew {

    companion object {

        @Throws(ZCException::class)
        fun parseOnPremiseClientDetails(response: String): HashMap<String, Any> {
            val parsedData = HashMap<String, Any>()
            try {
                val jsonObject = JSONObject(response)

                if (jsonObject.has("code")) {
                    val code = jsonObject.getInt("code")
                    // "code" is optional here: a response without it is parsed as a success, and
                    // only an explicit code other than 3000 fails.
                    if (code != 3000) {
                        throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"),
                            5, "Error code: $code")
                    }
                }

                // A null fallback lets a missing "accounts_url" be told apart from a present
                // value. Empty values are dropped too.
                val accountsUrl = jsonObject.optString("accounts_url", null)
                if (accountsUrl != null && accountsUrl.isNotEmpty()) {
                    parsedData["Accounts_URL"] = accountsUrl
                }

                val clientDetailsJSONObject = jsonObject.optJSONObject("client_details")
                if (clientDetailsJSONObject != null) {
                    val clientId = clientDetailsJSONObject.optString("client_id")
                    val clientSecret = clientDetailsJSONObject.optString("client_secret")
                    // Client ID and secret are stored only as a pair. If either is missing or
                    // empty, neither key is added.
                    if (clientId != null && clientId.isNotEmpty() && clientSecret != null && clientSecret.isNotEmpty()) {
                        parsedData["Client_ID"] = clientId
                        parsedData["Client_Secret"] = clientSecret
                    }
                }

                val portalInfoJSONObject = jsonObject.optJSONObject("portal_details")
                if (portalInfoJSONObject != null) {
                    val portalInfo = parsePortalDetailsInfoJsonObjectV2("", portalInfoJSONObject)
                    parsedData["Portal_Info"] = portalInfo
                }
            } catch (e: JSONException) {
                // Malformed JSON becomes a type-2 ZCException here, unlike the type 5 used by the
                // other parsers.
                e.printStackTrace()
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"),
                    2, "Client Details response parser error: ${e.message}")
            }
            return parsedData
        }

        @Throws(ZCException::class, JSONException::class)
        private fun parseDeleteRecordsResponse(jsonObject: JSONObject): RecordActionResult {
            val deleteRecordActionResult = RecordActionResult()
            // A missing "code" is a ZCException rather than an error result, so callers decide how
            // to recover.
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
                // The record ID is -1 when "data" has no "ID".
                deleteRecordActionResult.recordId = jsonObject.getJSONObject("data").optLong("ID", -1L)
            }
            val taskListObject: Any?
            if (code == 3001) {
                deleteRecordActionResult.isError = true
                taskListObject = jsonObject.opt("error")
            } else {
                taskListObject = jsonObject.opt("tasks")
            }

            if (taskListObject != null) {
                parseCrudOperationTaskListResponse(deleteRecordActionResult, taskListObject)
            }

            // A server "message" always replaces the default error text set above, and is also
            // stored when the code was a success.
            if (jsonObject.has("message")) {
                deleteRecordActionResult.message = jsonObject.getString("message")
            }
            return deleteRecordActionResult
        }

        @Throws(ZCException::class)
        fun parseDeleteRecordsResponseForSingleRecord(response: String): ZCActionResult {
            val actionResult = ZCActionResult()
            try {
                // A JSONException from parsing is rethrown as a type-5 ZCException with the parser
                // message.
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
                        // The overall flag is recomputed from the per-record results: it is true
                        // only when every entry failed, even if the top-level code was 3000.
                        // mainErrorMessage set above stays either way.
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

        @Throws(ZCException::class)
        fun parseDuplicateRecordsResponse(response: String): ZCActionResult {
            val actionResult = ZCActionResult()
            try {
                val responseJSONObject = JSONObject(response)
                val code = responseJSONObject.optInt("code", -1)
                // For 3001 the "error" strings are joined with ", ", e.g. ["a","b"] gives "a, b".
                // Parsing then continues, so a non-empty "message" below replaces the joined text.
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

        @Throws(ZCException::class)
        fun parseCustomActionResponse(response: String): ZCActionResult {
            val actionResult = ZCActionResult()
            try {
                val responseJsonObject = JSONObject(response)
                val code = responseJsonObject.optInt("code", -1)
                // Any code other than 3000 or 3001, or a missing code, is a hard failure and
                // returns before tasks are read.
                if (!responseJsonObject.has("code") || (code != 3000 && code != 3001)) {
                    actionResult.isError = true
                    val defaultErrorMessage = ZOHOCreator.resourceString.getString("an_error_has_occured")
                    actionResult.mainErrorMessage = responseJsonObject.optString("message", defaultErrorMessage)

                    if (responseJsonObject.has("error")) {
                        val errorObject = responseJsonObject.get("error")
                        // An "error" array replaces the message with its items joined by newlines,
                        // e.g. ["x","y"] gives "x\ny". An empty array leaves the message as "".
                        if (errorObject is JSONArray) {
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
                    actionResult.isError = true
                    taskList = responseJsonObject.optJSONArray("error")
                } else {
                    taskList = responseJsonObject.optJSONArray("tasks")
                }
                if (taskList != null) {
                    // The tasks are wrapped in a single RecordActionResult so callers read them
                    // like a record action.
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

        @Throws(JSONException::class)
        private fun parseAndGetInfoValue(jsonObject: JSONObject): String? {
            val infoValues = StringBuffer()

            // optString returns "" when the key is absent, so a missing header adds nothing.
            val headerMessage = jsonObject.optString("header_message")
            if (!headerMessage.isNullOrBlank()) {
                // The header is wrapped in <strong> and each part ends with "</br>". For example,
                // header "H" and values ["a"] give "<strong>H</strong></br>a</br>".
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
            // null, not an empty string, signals that neither a header nor any non-blank value was
            // present.
            return if (!infoValueStr.isNullOrBlank()) infoValues.toString() else null
        }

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
                    // Output follows the order of componentLinkNameList. Link names missing from
                    // "components" are skipped, so the result can be shorter than the input.
                    componentLinkNameList.forEach { componentLinkName ->
                        val componentJSONObject: JSONObject? = componentsJSONObject.optJSONObject(componentLinkName)
                        if (componentJSONObject != null) {
                            // The link name stands in when "display_name" is missing. The
                            // component ID defaults to "-1".
                            val displayName = componentJSONObject.optString("display_name", componentLinkName)
                            val reportType = componentJSONObject.optInt("report_type", -1)
                            val componentTypeCode = componentJSONObject.optInt("type", -1)
                            val componentType = ZCComponentType.getComponentType(componentTypeCode, reportType)

                            val component = ZCComponent(zcApp, componentType, displayName, componentLinkName, -1, null)
                            val componentId = componentJSONObject.optString("component_id", "-1")
                            component.setComponentID(componentId)
                            // Every component built from this response is marked hidden.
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

        @Throws(ZCException::class)
        internal fun parseFilePreviewInfoResponse(response: String): ZCFilePreviewInfo {
            var filePreviewInfo: ZCFilePreviewInfo
            try {
                val jsonObject = JSONObject(response)
                val code = jsonObject.optInt("code", -1)
                // Code 4010 is raised with its own error type 9 so callers can tell it apart from
                // other failures, which use type 5.
                if (code == 4010) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 9)
                } else if (code != 3000) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Response code: $code")
                }

                val resultJSONObject = jsonObject.optJSONObject("result") ?:
                    throw  ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Not handled / Not a proper response")

                val previewStatus = resultJSONObject.optInt("preview_status")
                val fileSize = resultJSONObject.optString("file_size")
                // "file_id" is required: getString throws when it is missing, and that surfaces as
                // a type-5 ZCException. Status and size fall back to org.json defaults.
                val fileId = resultJSONObject.getString("file_id")
                filePreviewInfo = ZCFilePreviewInfo(previewStatus, fileSize, fileId)
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, e.message)
            }

            return filePreviewInfo
        }

        @Throws(ZCException::class)
        fun parseSetDefaultWorkSpaceAPIResponse(response: String): Boolean {
            try {
                val jsonObject = JSONObject(response)
                val code = parseCodeInResponse(jsonObject)
                if (code != 3000) {
                    val errorMessage = jsonObject.optString("message", ZOHOCreator.resourceString.getString("an_error_has_occured"))
                    throw ZCException(errorMessage, 5, "Error code: $code")
                }
                // Success is reported only as true. Every other outcome throws, using the server
                // "message" when one is given.
                return true
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, e.message)
            }
        }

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
                        // Only "portal_user" maps to PORTAL_USER. A missing or any other user_type
                        // becomes USER.
                        val demoUserType = if (userType == "portal_user") ZCDemoUserType.PORTAL_USER else ZCDemoUserType.USER
                        val demoUser = ZCDemoUser(userId, userName, emailId, roleName, roleId, profileName, profileId, false, isDemoUser, demoUserType)
                        demoUsers.add(demoUser)
                    }
                }

                val creatorApp = ZOHOCreator.getCurrentUser()
                val currentUser = creatorApp
                if (currentUser != null && !demoUsers.isEmpty()) {
                    // Without a display name, the first email address is used as the name.
                    val userName = if (currentUser!!.getDisplayName() != null) {
                        currentUser!!.getDisplayName()
                    } else {
                       currentUser!!.getEmailAddresses().get(0) as String
                    }
                    val emailId = currentUser!!.getEmailAddresses().get(0) as String
                    // The current user goes first with ID "-1" and true where listed users pass
                    // false. This happens only when the server returned at least one user.
                    var demoUser = ZCDemoUser("-1", userName, emailId, "", "", "", "", true, false, ZCDemoUserType.USER)
                    demoUsers.add(0, demoUser)
                }
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, e.message)
            }
            return demoUsers
        }

    }
}
