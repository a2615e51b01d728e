package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCNotification
import com.zoho.creator.framework.model.ZCWorkSpace
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

public class JSONParserNew {

    public companion object {

        @Throws(ZCException::class)
        internal fun parseForNotificationsListV2(res: String): List<ZCNotification>? {
            var notifications: ArrayList<ZCNotification>? = null

            try {
                val responseObject = JSONObject(res)
                // A payload with "logdetails" and no "code" is handed whole to
                // JSONParserKt.parseForNotificationsList, so none of the checks below apply to it.
                if (responseObject.has("logdetails") && !responseObject.has("code")) {
                    return JSONParserKt.parseForNotificationsList(responseObject)
                }

                // Any code other than 3000 throws a ZCException. It is not a JSONException, so the
                // catch below does not swallow it and it reaches the caller.
                val responseCode = parseCodeInResponse(responseObject)
                if (responseCode != 3000) {
                    throw ZCException(
                        ZOHOCreator.resourceString.getString("an_error_has_occured"),
                        5,
                        "Error code: $responseCode"
                    )
                }

                // The list is created only after the code check. A JSON error before this point
                // returns null. A JSON error inside the loop returns the entries parsed so far.
                notifications = ArrayList<ZCNotification>()
                if (responseObject.has("logs")) {
                    val notificationsArray = responseObject.getJSONArray("logs")
                    val arrayLength = notificationsArray.length()

                    var index = 0

                    // Missing text fields become "" so each ZCNotification gets non-null strings.
                    while(index < arrayLength) {
                        val notificationObject = notificationsArray.getJSONObject(index)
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
                        // Falls back to 1 when the key is absent or its value is not a whole
                        // number that fits in a Short. For example, "70000" overflows and becomes
                        // 1.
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

                        // PRODUCTION is both the default and the fallback passed to
                        // getEnvironmentForEnvString when the string is not recognised.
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

        @Throws(ZCException::class)
        internal fun parsePushNotificationEnableResponseForReport(response: String): Boolean {
            try {
                val responseObject = JSONObject(response)
                val responseCode = parseCodeInResponse(responseObject)
                if (responseCode != 3000) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $responseCode")
                }

                // Gives true only for the exact message "enabled". A code of 3000 with a missing
                // or different message still gives false.
                val message = responseObject.optString("message", "")
                return message == "enabled"
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Error in parsing enable notification response: ${e.message}")
            }
        }

        @Throws(ZCException::class)
        internal fun parsePushNotificationDisableResponseForReport(response: String): Boolean {
            try {
                val responseObject = JSONObject(response)
                val responseCode = parseCodeInResponse(responseObject)
                if (responseCode != 3000) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $responseCode")
                }

                // Gives true only for the exact message "disabled". Any other message gives false.
                val message = responseObject.optString("message", "")
                return message == "disabled"
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Error in parsing disable notification response: ${e.message}")
            }
        }

        internal fun parseEditAccessAPIResponse(response: String): Boolean {
            try {
                val responseObj = JSONObject(response)
                val responseCode = parseCodeInResponse(responseObj)
                if (responseCode == 3000) {
                    return responseObj.optBoolean("edit_access", false)
                }

                val exception =
                    ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Error code: $responseCode")
                // The code is copied onto the exception so callers can branch on the server code,
                // not only on the message.
                exception.responseCode = responseCode
                throw exception
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Error in parsing disable notification response: ${e.message}")
            }
        }

        @Throws(ZCException::class)
        fun parseWorkSpaceListV2(response: String): WorkSpaceInfo {
            var info = WorkSpaceInfo()

            try {
                val workspaceResponseObject = JSONObject(response)
                val responseCode = parseCodeInResponse(workspaceResponseObject)
                if (responseCode != 3000) {
                    // The server's own message is shown when present. Otherwise the generic
                    // localized text is used.
                    throw ZCException(workspaceResponseObject.optString("message", ZOHOCreator.resourceString.getString("an_error_has_occured")), 5, "Error code: $responseCode")
                }

                val workSpaces = workspaceResponseObject.optJSONArray("workspaces")
                if (workSpaces != null) {
                    val arrayLength = workSpaces.length()

                    var index = 0
                    while(index < arrayLength){
                        val workSpaceObject = workSpaces.getJSONObject(index)
                        // optString gives "" for a missing id or name, so entries are added even
                        // when those keys are absent.
                        val workSpaceId = workSpaceObject.optString("id")
                        val workSpaceName = workSpaceObject.optString("name")
                        val isMyWorkSpace = workSpaceObject.optBoolean("my_workspace", false)
                        val isC6WorkSpace = workSpaceObject.optBoolean("is_c6_workspace", false)
                        // If several entries are flagged, the last one wins. The same applies to
                        // myWorkSpace below.
                        if (workSpaceObject.optBoolean("isdefault", false)) {
                            info.defaultWorkSpace = ZCWorkSpace(workSpaceId, workSpaceName, isMyWorkSpace, false, isC6WorkSpace)
                        }

                        if (isMyWorkSpace) {
                            info.myWorkSpace = ZCWorkSpace(workSpaceId, workSpaceName, isMyWorkSpace, false, isC6WorkSpace)
                        }

                        // Every workspace goes into workSpaceList, including the ones also stored
                        // as default or mine. Each slot gets its own ZCWorkSpace instance.
                        info.workSpaceList.add(ZCWorkSpace(workSpaceId, workSpaceName, isMyWorkSpace, false, isC6WorkSpace))
                        ++index
                    }
                }
            } catch (e: JSONException) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Error in parsing workspace list response: ${e.message}")
            }

            return info
        }

    }
}
