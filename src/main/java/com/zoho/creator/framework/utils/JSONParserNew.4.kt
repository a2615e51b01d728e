package com.zoho.creator.framework.utils

import android.util.Log
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.AppListInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCTranslation
import com.zoho.creator.framework.model.ZCWorkSpace
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class JSONParserNew {

    companion object {

        @Throws(ZCException::class)
        internal fun parseForApplicationListV2(
            zcWorkspace: ZCWorkSpace?,
            response: String
        ): AppListInfo? {

            // Locale.US makes month abbreviations such as "Mar" in "05-Mar-2021 14:30:00" parse
            // whatever the device language is. A date that does not parse becomes null instead of
            // failing the whole list.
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
                // A response with "applications" but no "code" is handed to
                // parseAllApplicationList and returned without workspace or admin flags.
                if (jsonObject.has("applications") && !jsonObject.has("code")) {
                    val allApplicationList = JSONParserKt.parseAllApplicationList(jsonObject)
                    if (allApplicationList != null) {
                        return AppListInfo(null, false, false, allApplicationList)
                    }
                } else if (jsonObject.has("code")) {
                    processCode = jsonObject.getInt("code")
                    // Only codes 3000 and 3520 count as success. Any other code, or a missing
                    // code, throws a ZCException, and malformed JSON is rethrown as a ZCException
                    // too.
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
                        // A workspace passed in by the caller takes precedence over the default
                        // one from the response, and the response flags are written onto it. The
                        // returned AppListInfo still carries the parsed default workspace, which
                        // is null when the response has no "default_workspace".
                        val updatedWorkspaceObj = zcWorkspace ?: workSpace
                        if (updatedWorkspaceObj != null) {
                            updatedWorkspaceObj.isC6WorkSpace = isC6Workspace
                            updatedWorkspaceObj.isSuperAdmin = isSuperAdmin
                            updatedWorkspaceObj.setHaveInstallAppPermission(isInstallAppPermission)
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
                                    // On the creator platform every link name gets the "-ide"
                                    // suffix, for example "inventory" becomes "inventory-ide".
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
                                val appFromRes = ZCApplication(
                                    workspaceName, appName, appLinkName,
                                    false, createdDate
                                )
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
                                appFromRes.setDateFormat(
                                    appObj.optString(
                                        "date_format",
                                        ""
                                    )
                                )
                                appFromRes.setTimeZone(appObj.optString("time_zone", ""))
                                appFromRes.isSandboxApp =
                                    appObj.optBoolean(
                                        "is_sandbox_app",
                                        false
                                    )
                                appFromRes.productionAppLinkName = appObj.optString(
                                    "production_app_link_name", null
                                )
                                appFromRes.setAppOwner(isAppOwner)
                                // A category 2 app that the user owns records its creator and
                                // workspace. An editable category 2 app that the user does not own
                                // is marked 3 here.
                                if (2 == appFromRes.appCategory) {
                                    if (isAppOwner) {
                                        appFromRes.createdBy = createdBy
                                        appFromRes.createdWorkspaceName = workspaceName
                                    } else if (isEditableApp) {
                                        appFromRes.appCategory = 3
                                    }
                                }
                                if (1 == appFromRes.appCategory) {
                                    if (!isAppOwner) {
                                        appFromRes.createdBy = createdBy
                                    }
                                }
                                // Category 3, whether sent in the response or set just above, is
                                // folded back into 2, so no app leaves this block with category 3.
                                // Category 1 is checked before this, so a 3 turned into 2 here
                                // never gets the category 1 handling.
                                if (3 == appFromRes.appCategory) {

                                    appFromRes.appCategory = 2
                                }
                                if (appObj.has("environments")) {
                                    val environmentList: MutableList<ZCEnvironment?> =
                                        ArrayList()
                                    val environments = appObj.getJSONArray("environments")
                                    val environmentCount = environments.length()
                                    for (i in 0 until environmentCount) {
                                        val envString = environments[i]
                                        // Environment entries other than these three strings are
                                        // dropped without error.
                                        when (envString) {
                                            "development" -> environmentList.add(ZCEnvironment.DEVELOPMENT)
                                            "stage" -> environmentList.add(ZCEnvironment.STAGE)
                                            "production" -> environmentList.add(ZCEnvironment.PRODUCTION)
                                        }
                                    }
                                    appFromRes.listOfEnvironments = environmentList
                                }
                                if (appObj.has("current_environment")) {
                                    val curEnv = appObj.getString("current_environment")
                                    // The current environment from the response becomes both the
                                    // default and the current one.
                                    appFromRes.defaultEnvironment = getEnvironmentForEnvString(curEnv)
                                    appFromRes.currentEnvironment = appFromRes.defaultEnvironment
                                }
                                val appIconTypeStr =
                                    appObj.optString("app_icon_type", null)
                                // A non-numeric icon type keeps the previous appIconType and only
                                // records an analytics event.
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
                                    // Icon text built from the name forces icon type 3, overriding
                                    // any type parsed above.
                                    appFromRes.appIconType = 3
                                    // Splitting is on single spaces, so repeated spaces leave
                                    // empty words, and the first non-empty word after the first is
                                    // used. For example "Sales  Tracker" gives "ST", "Inventory"
                                    // gives "IN", and "a b" gives "AB".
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
                                    appFromRes.appIconText = appFromRes.appIconText!!.toUpperCase()
                                }
                                // Theme colors outside 1..9 fall back to 1, and
                                // themeColorFromResponse keeps the value after this clamp.
                                if (1 > appFromRes.themeColor || 9 < appFromRes.themeColor) {
                                    appFromRes.themeColor = 1
                                }
                                appFromRes.themeColorFromResponse = appFromRes.themeColor
                                if (appFromRes.isSandboxApp) {
                                    isSandboxAppExists = true
                                }
                                workSpaces.add(appFromRes)
                            }
                        }
                        // Link each sandbox app to the id of its production app
                        if (isSandboxAppExists && workSpaces != null) {
                            workSpaces.forEachIndexed { index, application ->
                                if (application.isSandboxApp) {
                                    // Every matching app overwrites the id, so with several
                                    // matches the last write wins: the highest-indexed match after
                                    // this app, or else the lowest-indexed match before it. The
                                    // scan runs only after the whole list is built because a
                                    // production app may come later in the array.
                                    for (loop in index - 1 downTo 0) {
                                        val prodApp = workSpaces[loop]
                                        if (application.productionAppLinkName == prodApp.appLinkName) {
                                            application.productionApplicationId = prodApp.applicationID
                                        }
                                    }
                                    for (loop in index + 1..workSpaces.size - 1) {
                                        val prodApp = workSpaces[loop]
                                        if (application.productionAppLinkName == prodApp.appLinkName) {
                                            application.productionApplicationId = prodApp.applicationID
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
            // Code 3520 with no "applications" array gives an empty list. Code 3000 without the
            // array returns null, as does an "applications" response whose list parses to null.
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
         * Updates appObj in place. Keys that are missing from jObjData keep the values appObj
         * already has.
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
            // When the production link name differs from "link_name", the app keeps the production
            // link name and id, and the environment-specific link name goes to
            // appLinkNameWithEnvironment. For example prod_link_name "inventory" with link_name
            // "inventory-dev" leaves appLinkName "inventory".
            if (prodAppLinkName != null && prodAppLinkName != appLinkName) {
                appObj.appLinkName = prodAppLinkName
                // prodAppId is read in the same block as prodAppLinkName. The fallback only
                // applies when both it and the current id are null.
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
            if (jObjData.has("layout_type")) {
                val layoutType = jObjData.getInt("layout_type")
                // Only layout types 1, 3, 5, 6 and 100 are kept and any other value becomes 1.
                // Either way, the sections layout is marked available whenever "layout_type" is
                // present.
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
            jObjData.optJSONObject("language")?.apply {
                // A missing type defaults to 2 and is passed on as a string.
                val type = this.optInt("type", 2).toString()
                val defaultChoice = optString("default_choice", "")
                val array = optJSONArray("value")
                val languageValues = mutableListOf<ZCTranslation.LanguageConfiguration>()
                array?.also { list ->
                    for (i in 0 until list.length()) {
                        // Entries that are not objects, or whose name is blank, are skipped.
                        val language = list.optJSONObject(i) ?: continue
                        val name = language.optString("name")
                        if (name?.isNotBlank() == true) {
                            val isRTL = language.optBoolean("isRTL", false)
                            languageValues.add(ZCTranslation.LanguageConfiguration(name, isRTL))
                        }
                    }
                }
                // Any type other than 1 needs at least one named language. Otherwise the
                // translation on appObj is left unchanged and only an error is logged. Type 1
                // accepts an empty list.
                val configuredValues = optInt("type", 2) != 1
                if (configuredValues && languageValues.isEmpty()) {
                    Log.e("TRANSLATION", "language list empty for $type")
                } else {
                    appObj.translation = ZCTranslation(type, languageValues, defaultChoice)
                }
            }
        }
    }
}
