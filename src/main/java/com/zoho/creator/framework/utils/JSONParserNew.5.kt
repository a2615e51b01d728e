package com.zoho.creator.framework.utils

import android.util.Log
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

// Parses a JSON response into the list of sections of an app, including their components,
// and applies the related offline and theme settings.
class JSONParserNew private constructor() {

    companion object {
        @Throws(ZCException::class)
        fun parseForSectionListV2(jsonObject: String?, zcApp: ZCApplication): MutableList<ZCSection> {
            var sections : MutableList<ZCSection> = ArrayList()
            try {
                val responseJsonObject = JSONObject(jsonObject)
                // A response without "code" is rejected before anything is parsed.
                if (!responseJsonObject.has("code")) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Code not found in response")
                }
                val responseCode = responseJsonObject.getInt("code")
                // Only code 3000 is parsed. Any other code becomes a ZCException carrying the
                // server message and code.
                if (responseCode == 3000) {
                    val appInfoJsonObject = responseJsonObject.optJSONObject("app_info")
                    if (appInfoJsonObject != null) {
                        parseAppInfoJsonObj(appInfoJsonObject, zcApp)
                    }
                    val sectionViewsJsonArray = responseJsonObject.optJSONArray("sections")
                    if (sectionViewsJsonArray != null) {
                        val length = sectionViewsJsonArray.length()
                        for (i in 0 until length) {
                            // A non-object entry throws JSONException, which ends parsing of all
                            // later sections.
                            val sectionJsonObject = sectionViewsJsonArray.getJSONObject(i)
                            val displayName = sectionJsonObject.optString("display_name","")
                            val linkName = sectionJsonObject.optString("link_name","")
                            val isHidden = sectionJsonObject.optBoolean("is_hidden",false)
                            val componentId = sectionJsonObject.optString("component_id", "-1")
                            val isApprovals = sectionJsonObject.optBoolean("is_approval", false)
                            // The null fallback leaves modifiedTime null when the key is absent. A
                            // present value is read as epoch milliseconds.
                            val modifiedTimeStr = sectionJsonObject.optString("modified_time",null)
                            var modifiedTime : Date? = null
                            if(modifiedTimeStr != null){
                                modifiedTime = Date(modifiedTimeStr.toLong())
                            }
                            val section = ZCSection(zcApp, displayName, linkName, isHidden, componentId, modifiedTime, isApprovals)

                            val icon_details = sectionJsonObject.optJSONObject("icon_details")
                            if (icon_details != null) {
                                val iconUnicode = icon_details.optString("icon","")
                                val iconType = icon_details.optInt("icon_type", 1);
                                section.setIconUnicodeValue(iconUnicode, iconType)
                                section.setIconClassName(icon_details.optString("icon_class",null))
                            }

                            val componentsJsonArray = sectionJsonObject.optJSONArray("components")
                            if (componentsJsonArray != null) {
                                val visibleComponents: MutableList<ZCComponent> = ArrayList()
                                val hiddenComponents: MutableList<ZCComponent> = ArrayList()
                                // Stays true when the array is empty or every entry is hidden or
                                // skipped.
                                var isAllComponentsHidden = true
                                val componentLength = componentsJsonArray.length()

                                for (j in 0 until componentLength) {
                                    val componentJsonObject = componentsJsonArray.getJSONObject(j)
                                    val compDisplayName = componentJsonObject.optString("display_name",null)
                                    var compLinkName = componentJsonObject.optString("link_name",null)

                                    var componentType: ZCComponentType
                                    val typeVal = componentJsonObject.optInt("type", -1)
                                    val reportType = componentJsonObject.optInt("report_type", -1)
                                    // With a type, the kind comes from type and report_type.
                                    // Without one, only approval sections can infer it from the
                                    // link name; elsewhere the whole parse fails.
                                    if (componentJsonObject.has("type")) {
                                        componentType = ZCComponentType.getComponentType(typeVal, reportType)
                                    } else {
                                        if (isApprovals) {
                                            componentType = ZCComponentType.getComponentType(compLinkName)
                                        } else {
                                            throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, "Section - Component Type is null")
                                        }
                                    }

                                    // Approval components get fixed link names whatever the server
                                    // sent.
                                    if (componentType == ZCComponentType.APPROVALS_PENDING) {
                                        compLinkName = "zc_pending"
                                    } else if (componentType == ZCComponentType.APPROVALS_COMPLETED) {
                                        compLinkName = "zc_completed"
                                    }
                                    val component = ZCComponent(zcApp, componentType, compDisplayName, compLinkName, -1)
                                    // Unknown types are dropped after construction, so they land
                                    // in neither list and do not clear isAllComponentsHidden.
                                    if (componentType == ZCComponentType.UNKNOWN) {
                                        continue
                                    }

                                    val defaultDate = componentJsonObject.optString("default_date",null)
                                    component.setDefaultDate(defaultDate)
                                    var isNotificationEnabled = componentJsonObject.optBoolean("is_notification_enabled", false)
                                    component.setNotificationEnabled(isNotificationEnabled)

                                    // A failure while setting the ID is reported but the component
                                    // is still kept.
                                    try {
                                        var componentId = componentJsonObject.optString("component_id", "-1")
                                        // Approval components get fixed IDs of -100 and -101 in
                                        // place of the server's component_id.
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

                                    // Must run after the is_hidden flag is applied, or that flag
                                    // would overwrite this forced hide.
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
                                    // The radius is kept as a string and defaults to "100".
                                    component.mapRadius = componentJsonObject.optString("radius","100")
                                    component.longitude = componentJsonObject.optDouble("longitude", 0.0)
                                    component.latitude = componentJsonObject.optDouble("latitude", 0.0)
                                    // Defaults to 1 when "units" is missing.
                                    component.distanceUnit = componentJsonObject.optInt("units", 1)
                                    if (component.isComponentHidden) {
                                        hiddenComponents.add(component)
                                    } else {
                                        isAllComponentsHidden = false
                                        visibleComponents.add(component)
                                    }
                                }

                                // Hidden components are kept on the section separately instead of
                                // being discarded.
                                section.addComponents(visibleComponents)
                                section.setHiddenComponents(hiddenComponents)
                                section.setAllComponentsHidden(isAllComponentsHidden)
                            }
                            sections.add(section)
                        }
                    }
                   // The server's offline flag is read only on a successful response.
                   val features = responseJsonObject.optJSONObject("features")
                    if(features != null){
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
                throw zcException;
            }catch (e: Exception) {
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
                // This runs after the finally block, so it replaces theme 10 when both conditions
                // hold. It only runs when no exception escaped.
                ZCTheme.setAppTheme(1000)
            }

            // Applied after the server flag so the build setting always wins.
            if (ZOHOCreator.buildConfiguration.restrictOffline) {
                zcApp.setOfflineSupported(false)
            }

            // Only visible sections with at least one visible component are stored offline, and
            // forms in them are never marked.
            if (zcApp.isOfflineSupported) {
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
    }
}
