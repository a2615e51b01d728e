package com.zoho.creator.framework.utils

import android.util.Log
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.report.RecordActionResult
import com.zoho.creator.framework.model.workflow.ActionCancelTask
import com.zoho.creator.framework.model.workflow.OpenURLTask
import com.zoho.creator.framework.model.workflow.SuccessMessageTask
import com.zoho.creator.framework.model.workflow.Task
import com.zoho.creator.framework.model.workflow.TaskFactory
import com.zoho.creator.framework.user.ZOHOUser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses V2 API responses, where a "code" of 3000 marks success, into tasks, portals, users,
 * install ids and notification details.
 */
class JSONParserNew {

    companion object {
        // Pulls the link out of an anchor tag such as: href= "..." target
        private val A_HREF_SPLIT_REGEX: Regex = Regex("href= \"(.*)\" target")

        /**
         * Throws ZCException of type 5 when "code" is absent. getInt throws JSONException when the
         * value is not numeric.
         */
        fun parseCodeInResponse(responseJSONObject: JSONObject): Int {
            return if (responseJSONObject.has("code")) {
                responseJSONObject.getInt("code")
            } else {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code not found")
            }
        }

        /**
         * Accepts two shapes. One is an object keyed by task name, where each value is a task
         * object or an array of them. The other is an array whose entries name their task under
         * "task". For any other type the result's task list is left untouched.
         */
        private fun parseCrudOperationTaskListResponse(result: RecordActionResult, json: Any?) {
            if (json is JSONObject) {
                val tasks = arrayListOf<Task>()
                val keys = json.keys()
                var key: String
                while (keys.hasNext()) {
                    key = keys.next()
                    val taskData = json.opt(key)
                    if (taskData != null) {
                        // Entries that are not objects come back null from optJSONObject and are
                        // dropped by parseCRUDOperationTaskResponse.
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
                result.setTaskActions(tasks)
            } else if (json is JSONArray) {
                val tasks = arrayListOf<Task>()
                var i = 0
                while (i < json.length()) {
                    val taskItem = json.optJSONObject(i)
                    val key = taskItem.optString("task", "")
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
         * Keys here are "openurl" with window type under "type". The workflow parser uses
         * "open_url" and "window_type". Unknown keys and a null object yield null.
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
                        // Greedy match: for <a href= "page.html" target="_blank"> group 1 is
                        // page.html. A plain URL with no anchor is kept as given.
                        val matchResult: MatchResult? = A_HREF_SPLIT_REGEX.find(url, 0)
                        val matchResult2: String? = matchResult?.groups?.get(1)?.value
                        if (matchResult2 != null) {
                            url = matchResult2
                        }
                        val openUrl = ZCOpenUrl(url, windowType, iFrameWindowName)
                        tasksAction = OpenURLTask(openUrl)
                    }
                    "info" -> {
                        val infoMessages = arrayListOf<CharSequence>()
                        val infoValue = parseAndGetInfoValue(json)
                        // An empty or null info value still produces an info task, just with no
                        // messages.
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
                                // Empty alert strings are skipped, so an alert task may carry an
                                // empty list.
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
            return tasksAction
        }

        /**
         * Unlike the CRUD list parser, getJSONObject throws JSONException on any non-object entry,
         * aborting the whole list.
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

        private fun parseWorkFlowTaskResponse(json: JSONObject?): Task? {
            var tasksAction: Task? = null
            if (json != null) {
                // The default "" means the key is never null. A missing "task" matches no branch
                // and yields null.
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
                            val matchResult2: String? = matchResult?.groups?.get(1)?.value
                            if (matchResult2 != null) {
                                url = matchResult2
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
         * portal_id is read with optString, so a missing or non-numeric id reaches toLong and
         * throws NumberFormatException. No caller here catches that.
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
            val isSelfSignup: Boolean = portalDetailsInfo.optBoolean("self_signup", false)
            val subDomain: String = portalDetailsInfo.optString("sub_domain")
            val hasSAMLAuth: Boolean = portalDetailsInfo.optBoolean("has_SAML_auth", false)
            // An empty mobilePortalUrl falls back to the scheme-stripped portal URL.
            val mobileUrl = if (mobilePortalUrl.isEmpty()) portalUrl else mobilePortalUrl
            val portal = ZCPortal(mobileUrl, portalId.toLong(), portalUrl, workspaceName,
                    appLinkName, subDomain, appId, isSelfSignup, appDisplayName)

            portal.setWorkspaceId(workspaceId)
            portal.setCreatorServerDomain(ZOHOCreator.getPortalDomain())
            portal.setHasSAMLAuth(hasSAMLAuth)
            portal.setStatus("success")
            return portal
        }

        fun parsePortalDetailsV2(mobilePortalUrl: String, response: String?): ZCPortal? {
            try {
                val responseJSON = JSONObject(response)
                val code = responseJSON.optInt("code")
                // A missing code reads as 0 and returns the error portal rather than throwing.
                // Code 3000 without "result" returns null.
                if (code == 3000) {
                    val result = responseJSON.optJSONObject("result")
                    if (result != null) {
                        return parsePortalDetailsInfoJsonObjectV2(mobilePortalUrl, result)
                    }
                } else {
                    // Marks failure through the portal object instead of an exception.
                    return ZCPortal("error", "")
                }
            } catch (e: JSONException) {
                Log.e("JSON Parser", e.message)
            }
            return null
        }

        fun parseForUserDetailsV2(response: String?): ZOHOUser? {
            try {
                val responseJSON = JSONObject(response)
                // Without a "code" key this returns null rather than throwing, unlike
                // parseCodeInResponse.
                if (responseJSON.has("code")) {
                    val code = responseJSON.getInt("code")
                    if (code == 3000) {
                        val zohoUser = ZOHOUser()
                        // With no "details", a user with default fields is still returned.
                        val details = responseJSON.optJSONObject("details")
                        if (details != null) {
                            zohoUser.setDisplayName(details.optString("display_name", ""))
                            zohoUser.setFullName(details.optString("full_name", ""))
                            zohoUser.setGender(details.optInt("gender", 0))
                            zohoUser.setZuId(details.optString("zuid", ""))

                            val optJSON = details.opt("email_id")
                            if (optJSON is JSONArray) {
                                val jsonArray = optJSON as JSONArray
                                var i = 0
                                while (i < jsonArray.length()) {
                                    // The cast throws ClassCastException for non-string entries,
                                    // which the JSONException handler does not catch.
                                    zohoUser.getEmailAddresses().add(jsonArray.get(i) as String)
                                    i++
                                }
                            } else if (optJSON is String) {
                                zohoUser.getEmailAddresses().add(optJSON)
                            }

                            // Format: country|language|timezone
                            val localeInfo = details.optString("locale_info", "")
                            if (localeInfo.isNotEmpty()) {
                                // For example, "IN|en|Asia/Kolkata" gives country IN, language en
                                // and time zone Asia/Kolkata. Missing parts become null, so "IN"
                                // alone leaves language and time zone null.
                                val localeValues = localeInfo.split("|")

                                zohoUser.setCountry(localeValues.getOrNull(0))
                                zohoUser.setLanguage(localeValues.getOrNull(1))
                                zohoUser.setTimeZone(localeValues.getOrNull(2))
                            }
                        }
                        return zohoUser
                    } else {
                        // ZCException is not a JSONException, so it escapes this try block.
                        throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $code")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        fun parseGetInstallIdResponseV2(response: String?): String? {
            try {
                val responseJSON = JSONObject(response)
                val code = parseCodeInResponse(responseJSON)
                if (code == 3000) {
                    val resultJSON = responseJSON.optJSONObject("result")
                    if (resultJSON != null) {
                        // A missing installId yields "" rather than null.
                        return resultJSON.optString("installId")
                    }
                } else {
                    // Escapes the try block, so a non-3000 code throws while a missing "result"
                    // returns null.
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $code")
                }
            } catch (e: JSONException) {
                Log.e("JSON Parser", e.message)
            }
            return null
        }

        /**
         * Never returns null. A JSONException or missing "recorddetails" throws type 2, and a
         * non-3000 code throws type 5.
         */
        fun parseRecordInfoInNotificationAPIResponse(rfID: String, response: String?): ZCNotificationRecordInfo {
            try {
                val responseJSON = JSONObject(response)
                val code = parseCodeInResponse(responseJSON)
                if (code == 3000) {
                    val recordDetails = responseJSON.optJSONObject("recorddetails")
                    if (recordDetails != null) {
                        val requestorName = recordDetails.optString("ownername")
                        // Defaults to 1 when the key is absent or its value does not parse as a
                        // Short.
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

                        // The three nulls are filled below only for keys present in the response.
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
                            // Has no fallback: a non-numeric value throws NumberFormatException
                            // out of this method, and the JSONException handler does not catch it.
                            notificationRecordInfo.componentType = recordDetails.getString("componenttype").toShort()
                        }
                        if (recordDetails.has("componentname")) {
                            notificationRecordInfo.compLinkName = recordDetails.getString("componentname")
                        }

                        if (recordDetails.has("description")) {
                            notificationRecordInfo.customMessage = recordDetails.getString("description")
                        }
                        if (recordDetails.has("notification_sub_type")) {
                            val subType: Short = try {
                                // getInt reports a non-numeric value as JSONException, which the
                                // outer handler turns into type 2. toShort keeps only the low 16
                                // bits, so 65537 becomes 1.
                                recordDetails.getInt("notification_sub_type").toShort()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                                1
                            }
                            notificationRecordInfo.notificationDisplayType = subType
                        }
                        if (recordDetails.has("app_environment")) {
                            val environmentStr = recordDetails.getString("app_environment")
                            notificationRecordInfo.appEnvironment = getEnvironmentForEnvString(environmentStr)
                        }
                        return notificationRecordInfo
                    }
                } else {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $code")
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                // Any JSON failure while reading, including getString or getInt above, surfaces as
                // type 2 with the parser message.
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Error in parsing notification: ${e.message}")
            }
            // Reached only when the code is 3000 but "recorddetails" is missing.
            throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2)
        }
    }
}
