/*
 * Fetches user details and form metadata from the server, falling back to cached JSON or XML files
 * in the app's files directory, and prepares forms for add, edit, lookup-add and bulk-edit use. It
 * also flattens a filled form into rows of offline submission tables and issues delete, duplicate,
 * custom-action and blueprint requests for report records. Each fetch goes through NetworkUtil;
 * when it throws a network-unavailable ZCException and a cache file exists, the cached text is
 * parsed instead, and any other failure propagates. Form getters store the result in
 * ZOHOCreator.currentForm (lookup-add stores it on the lookup field), run rules and formula
 * initial values, and then call the on-load endpoint if the form has on-load. Offline insertion
 * walks the fields recursively, writes subform rows to their own table under IDs from a shared
 * increasing counter, and links them from the parent column.
 */
package com.zoho.creator.framework.utils

import android.location.Location
import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.api.ReportAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCBlueprintInfo
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.user.ZOHOUser
import java.io.File
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException
import org.json.JSONException
import org.json.JSONObject

/**
 * All members live in the companion object, so they are called statically; lastRowId is the only
 * mutable state kept here, and the rest is shared through ZOHOCreator's globals.
 */
class ZOHOCreatorNew {
    companion object {
        /**
         * Uses the network when asked to, or when neither cache file exists; otherwise it reads
         * the cache. Only a network response rewrites the cache. An exception is thrown when both
         * sources are empty or the text can't be parsed into a user.
         */
        @Throws(ZCException::class)
        fun getZOHOUserObject(isFromNetwork: Boolean): ZOHOUser? {
            val jsonFile = ZCFileUtil.userInfoJSONFile
            val xmlFile = ZCFileUtil.userInfoFile
            // Either cache file counts as local data, so a network outage is tolerated when at
            // least one of the two exists.
            val hasLocalData = jsonFile.exists() || xmlFile.exists()
            var response: String? = null
            val zpApi = ZCURLNew.getUserDetailsURLV2()
            if (isFromNetwork || !hasLocalData) {
                try {
                    response = NetworkUtil.postURLUsingGETMethod(zpApi, "User Details API")
                } catch (zce: ZCException) {
                    // A network-unavailable error is swallowed only when a cache exists, leaving
                    // response null so the file branch below runs. Any other error, or an outage
                    // with no cache, reaches the caller.
                    if (!zce.isNetworkUnAvailableException || !hasLocalData) {
                        throw zce
                    }
                }
            }

            var readFormFile = false
            var parseXml = false
            // Also covers the case where the network was skipped. When both files exist the XML
            // file is read, because it is checked first.
            if (response == null || response.isEmpty()) {
                readFormFile = true
                if (xmlFile.exists()) {
                    response = ZOHOCreator.readResponseFromFile(xmlFile)
                    parseXml = true
                } else {
                    response = ZOHOCreator.readResponseFromFile(jsonFile)
                }
            }
            // Both the network and the cache file can return empty text, so this single check
            // covers both sources.
            if (response == null || response.isEmpty()) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "User details response is empty")
            }
            // The XML parser is used only for text read from the XML file. Network text and the
            // JSON file go through the V2 JSON parser.
            val zohoUserObj = if (parseXml) {
                ZOHOUser().apply {
                    XMLParserKt.setZohoUserDetailsFromDocument(this, ZOHOCreator.convertXMLStringToDocument(response), isFromNetwork, true)
                }
            } else {
                JSONParserNew.parseForUserDetailsV2(response)
            }

            if (zohoUserObj != null) {
                // Only a fresh network response is written. Deleting the XML file keeps later
                // offline reads on the JSON path, since the XML file would otherwise win the check
                // above.
                if (!readFormFile) {
                    if (jsonFile.exists()) {
                        jsonFile.delete()
                    }
                    if (xmlFile.exists()) {
                        xmlFile.delete()
                    }
                    ZOHOCreator.writeResponseToFile(response, jsonFile)
                }
                return zohoUserObj
            } else {
                // A null parse result has no message of its own, so the API name and URL key are
                // attached for reporting.
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "").apply {
                    setApiDetails("Fetch ZOHO User", zpApi.zcApi)
                }
            }
        }

        /**
         * Loads a component's form metadata (formType 1), preferring the cache when the component
         * is stored offline, then runs rules, formulas and on-load. The block locks the companion
         * object, so concurrent calls to this method run one at a time over the shared cache file
         * and currentForm.
         */
        @Throws(ZCException::class)
        fun getSelectedFormV2(component: ZCComponent, offline: Boolean): ZCForm {
            synchronized(this) {
                val queryStrings = ZOHOCreator.getQueryStringParams(component.queryString, !component.isZMLInlineComponent)
                val zKey = FormAPI.V2.formMetaURL(component.appLinkName, component.componentLinkName, component.appOwner, 1, queryStrings, false, component.zCApp)
                // The cache path joins app, owner and component, e.g. app "sales", owner "admin",
                // form "orders" gives filesDir + "/sales_admin_orders_meta.json".
                val fileForMetaAndDetails = File(ZOHOCreator.filesDir + "/" + component.appLinkName + "_" + component.appOwner + "_" + component.componentLinkName + "_meta.json")
                var response: String? = null
                val metaAndDetails: ZCForm?
                try {
                    // The network is called when offline is true, when no cache file exists, or
                    // when the component is not flagged shouldStoredInOffline. Otherwise response
                    // stays null and the cache is read.
                    if (offline || !fileForMetaAndDetails.exists() || !component.shouldStoredInOffline) {
                        response = NetworkUtil.postURLUsingGETMethod(zKey, "FormMetaV2Api")
                    }
                } catch (zce: ZCException) {
                    // Falls back to the cache only for a network outage, and only when the cache
                    // exists and offline storage is allowed for this component.
                    if (!zce.isNetworkUnAvailableException || !fileForMetaAndDetails.exists() || !component.shouldStoredInOffline) {
                        throw zce
                    } else {
                        response = null
                    }
                }
                var readFromFile = false
                if (null == response) {
                    readFromFile = true
                    response = ZOHOCreator.readResponseFromFile(fileForMetaAndDetails)
                }
                // Cached text may not be V2 metadata, so isV2FormMeta picks the parser. Network
                // text is always parsed as V2.
                if (readFromFile) {
                    if (ZOHOCreatorFormUtil.isV2FormMeta(response)) {
                        metaAndDetails = JSONParserNew.parseForFormV2(component.zCApp, response, component.appLinkName, component.appOwner, component.queryString, false, offline)
                    } else {
                        metaAndDetails = parseForForm(response, component.appLinkName, component.appOwner, component.queryString, false, offline)
                    }
                } else {
                    metaAndDetails = JSONParserNew.parseForFormV2(component.zCApp, response, component.appLinkName, component.appOwner, component.queryString, false, offline)
                }
                if (metaAndDetails == null) {
                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, ZOHOCreator.resourceString.getString("unable_to_get") + ZOHOCreator.getURLStringForException(zKey.url, zKey.nvPair)).apply {
                        setApiDetails("Fetch form", zKey.zcApi)
                    }
                }
                // Refreshes an existing cache with the new network response but keeps a
                // "haseditonload" flag found in the old cached "response". This branch rewrites
                // the file only when it already exists; creating the cache happens elsewhere.
                if (!readFromFile && fileForMetaAndDetails.exists()) {
                    try {
                        val current = JSONObject(response)
                        val form = JSONObject(ZOHOCreator.readResponseFromFile(fileForMetaAndDetails))
                        if (form.has("response")) {
                            if (JSONObject(form.getString("response")).has("haseditonload")) {
                                val currentResponse = JSONObject(current.getString("response"))
                                currentResponse.put("haseditonload", true)
                                // The "response" member can be a JSON string or a nested object,
                                // so it is written back in the same shape it arrived in.
                                current.put("response", if (current.get("response") is String) currentResponse.toString() else currentResponse)
                            }
                        }
                        ZOHOCreator.writeResponseToFile(current.toString(), fileForMetaAndDetails)
                    } catch (jse: JSONException) {
                        jse.printStackTrace();
                    }
                }
                // Pairwise scan of every field against every other. Any repeated fieldName aborts
                // the load, e.g. fields [A, B, A] fail when i=0 and j=2.
                val fields = metaAndDetails.fields
                if (null != fields) {
                    for (i in fields.indices) {
                        for (j in fields.indices) {
                            if (i != j) {
                                if (fields.get(i).fieldName == fields.get(j).fieldName) {
                                    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, ("Field linkName duplication in " + ZOHOCreator.getURLStringForException(zKey.url, zKey.nvPair))).apply {
                                        setApiDetails("Fetch form", zKey.zcApi)
                                    }
                                }
                            }
                        }
                    }
                }
                // formType values set in this class are 1 here, 2 for add from a report, 3 for
                // edit, 4 for bulk edit and 5 for add from a lookup. getFormV2 and the on-load URL
                // also receive this number.
                metaAndDetails.formType = 1
                // currentForm is set before rules and on-load run, so code they call that reads
                // ZOHOCreator.currentForm sees this form.
                ZOHOCreator.currentForm = (metaAndDetails)
                ZOHOCreatorFormUtil.checkAndExecuteRules(metaAndDetails)

                ZOHOCreatorFormUtil.checkForInitialValuesToExecuteFormula(metaAndDetails)

                // The on-load call is made last, so it sends field values that rules and formula
                // initial values have already set.
                if (metaAndDetails.hasOnLoad()) {
                    callFormOnAddOnLoadV2(metaAndDetails, 1)
                }
                return metaAndDetails
            }

        }

        /**
         * Builds the add form opened from a report (formType 2) with prefilled values. The start
         * and end date pairs, and the extra values, are added only when startDate is non-null, so
         * values is ignored without a start date.
         */
        @Throws(ZCException::class)
        fun getFormForAddRecordV2(currentView: ZCReport, startDate: String?, endDate: String?, values: List<BasicNameValuePair>?, fromSettings: Boolean): ZCForm {
            val formLinkName = currentView.baseFormLinkName
            var nameValuePairs = arrayListOf<BasicNameValuePair>()
            if (startDate != null) {
                nameValuePairs.add(BasicNameValuePair(currentView.startDateField!!.fieldName, startDate))
                // When start and end map to the same field, only one pair is sent. endDate may be
                // null and is passed through as is.
                if (currentView.startDateField!!.fieldName != currentView.endDateField!!.fieldName) {
                    nameValuePairs.add(BasicNameValuePair(currentView.endDateField!!.fieldName, endDate))
                }
                if (values != null) {
                    for (item in values) {
                        nameValuePairs.add(item);
                    }

                }
            }
            // Query-string parameters come after the prefilled values, and viewLinkName is
            // appended last.
            nameValuePairs.addAll(ZOHOCreator.getQueryStringParams(currentView.queryString, !currentView.isZMLInlineComponent))
            nameValuePairs.add(BasicNameValuePair("viewLinkName", currentView.componentLinkName))
            // The base form link name is passed as getFormV2's view link name, so the cache file
            // is app_owner_baseForm_meta.json, the same file the edit loader reads.
            val insertFormInDatabase = getFormV2(currentView.appLinkName, formLinkName, currentView.appOwner, 2, nameValuePairs, fromSettings, currentView.queryString, currentView.zCApp)
            ZOHOCreator.currentForm = (insertFormInDatabase)
            // viewForAdd is taken from the global ZOHOCreator.currentView.
            // getRelatedParamsForFormV2 later reads it to send recType and viewLinkName.
            insertFormInDatabase.viewForAdd = ZOHOCreator.currentView
            ZOHOCreatorFormUtil.checkAndExecuteRules(insertFormInDatabase)
            ZOHOCreatorFormUtil.checkForInitialValuesToExecuteFormula(insertFormInDatabase)
            if (insertFormInDatabase.hasOnLoad()) {
                callFormOnAddOnLoadV2(insertFormInDatabase, 2)
            }
            return insertFormInDatabase
        }

        /**
         * Loads the edit form for one record (formType 3). It fills field values from the local
         * record database unless fromSettings is true, then runs rules and the edit on-load.
         */
        @Throws(ZCException::class)
        fun getFormForEditRecordV2(currentView: ZCReport, recordLinkId: String, fromSettings: Boolean): ZCForm? {
            val appName = currentView.appLinkName
            val appOwnerName = currentView.appOwner
            val viewLinkName = currentView.componentLinkName
            val formLinkName = currentView.baseFormLinkName
            val nameValuePairs = ZOHOCreator.getQueryStringParams(currentView.queryString, !currentView.isZMLInlineComponent)

            // recLinkID and viewLinkName are removed because the edit URL builder receives the
            // view and record explicitly. After each removal i is stepped back, so the element
            // shifted into slot i is checked too: [recLinkID, viewLinkName, x] ends as [x].
            if (nameValuePairs != null) {
                run {
                    var i = 0
                    while (i < nameValuePairs.size) {
                        val value = nameValuePairs.get(i)
                        if (value.name == "recLinkID" || value.name == "viewLinkName") {
                            nameValuePairs.removeAt(i)
                            --i
                        }
                        ++i
                    }
                }
            }
            val fileForMetaAndDetails = File(ZOHOCreator.filesDir + "/" + appName + "_" + appOwnerName + "_" + currentView.baseFormLinkName + "_meta.json")
            val zKey = FormAPI.V2.editFormMetaURL(appOwnerName, appName, viewLinkName, formLinkName, recordLinkId, nameValuePairs, currentView.zCApp)

            // Without fromSettings, an existing cache file is used with no network call at all,
            // and record values then come from the local database below.
            val response: String? = if (fromSettings || !fileForMetaAndDetails.exists()) {
                try {
                    NetworkUtil.postURLUsingGETMethod(zKey, "EditFormMetaV2Api")
                } catch (zce: ZCException) {
                    // An outage is tolerated only when the cache exists, and a null response then
                    // makes the parse call below read the file.
                    if (!zce.isNetworkUnAvailableException || !fileForMetaAndDetails.exists()) {
                        throw zce
                    } else {
                        null
                    }
                }
            } else {
                null
            }

            val metaAndDetails = JSONParserNew.parseForFormV2(currentView.zCApp, response ?: ZOHOCreator.readResponseFromFile(fileForMetaAndDetails), appName, appOwnerName, null, true, fromSettings)
            // Reads the record row from table zc_app_owner_report by record ID and overrides each
            // field whose name is a key in that map. Fields not in the map keep the parsed values,
            // and a null map changes nothing.
            if (!fromSettings && metaAndDetails != null) {
                val dbHelper = ZOHOCreator.getRecordDBHelper()
                if (dbHelper != null) {
                    val fieldNameToValueMap = dbHelper.readValueFromTableWithRecId("zc_" + currentView.appLinkName + "_" + currentView.appOwner + "_" + currentView.componentLinkName, "" + recordLinkId)
                    for (field in metaAndDetails.fields) {
                        val fieldName = field.fieldName
                        if (fieldNameToValueMap != null && fieldNameToValueMap.containsKey(fieldName)) {
                            field.recordValue = ZCRecordValue(field, fieldNameToValueMap.get(fieldName))
                        }
                    }
                }
            }
            if (metaAndDetails == null) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, ZOHOCreator.resourceString.getString("unable_to_get") + ZOHOCreator.getURLStringForException(zKey.url, zKey.nvPair)).apply {
                    setApiDetails("Fetch form for edit record", zKey.zcApi)
                }
            }
            // Unlike the add paths, no formula initial values run here. On-load goes through
            // callFormEditOnAddOnLoad with the record ID instead of callFormOnAddOnLoadV2.
            metaAndDetails.formType = 3
            ZOHOCreator.currentForm = metaAndDetails
            metaAndDetails.viewForEdit = currentView
            metaAndDetails.viewForEditRecordID = recordLinkId
            metaAndDetails.addEditRecord(recordLinkId)
            ZOHOCreatorFormUtil.checkAndExecuteRules(metaAndDetails)
            if (metaAndDetails.hasOnLoad()) {
                ZOHOCreatorFormUtil.callFormEditOnAddOnLoad(metaAndDetails, recordLinkId, 3)
            }
            return metaAndDetails
        }

        /**
         * Opens the lookup's referenced form for adding a new entry (formType 5) and sends
         * parameters that describe the lookup chain back to the root form. The lookup field's
         * baseForm and refFormComponent must be non-null. The form is stored on
         * lookupField.lookupForm, not on currentForm.
         */
        @Throws(ZCException::class)
        fun getFormForAddToLookupV2(lookupField: ZCField): ZCForm {
            val lookupViewName = lookupField.refFormComponent
            val baseForm = lookupField.baseForm
            val nameValuePairs = getRelatedParamsForFormV2(baseForm!!, lookupField)
            val addFormInDatabase = getFormV2(lookupViewName!!.appLinkName, lookupViewName.componentLinkName, lookupViewName.appOwner, 5, nameValuePairs, true, null, lookupViewName.zCApp)
            lookupField.lookupForm = addFormInDatabase
            ZOHOCreatorFormUtil.checkAndExecuteRules(addFormInDatabase)
            ZOHOCreatorFormUtil.checkForInitialValuesToExecuteFormula(addFormInDatabase)
            if (addFormInDatabase.hasOnLoad()) {
                callFormOnAddOnLoadV2(addFormInDatabase, 5)
            }
            return addFormInDatabase
        }

        /**
         * Unlike getSelectedFormV2, this always tries the network first and reads the cache only
         * on a network outage when the file exists. A null parse result becomes a ZCException
         * carrying the URL.
         */
        @Throws(ZCException::class)
        private fun getFormV2(appName: String, viewLinkName: String, appOwnerName: String, type: Int, nameValuePairs: List<BasicNameValuePair>?, fromSettings: Boolean, queryString: String?, zcApp: ZCApplication): ZCForm {
            val fileForMetaAndDetails = File(ZOHOCreator.filesDir + "/" + appName + "_" + appOwnerName + "_" + viewLinkName + "_meta.json")
            val zKey = FormAPI.V2.formMetaURL(appName, viewLinkName, appOwnerName, type, nameValuePairs, false, zcApp)
            var response: String? = try {
                NetworkUtil.postURLUsingGETMethod(zKey, "FormMetaApi")
            } catch (ze: ZCException) {
                if (!ze.isNetworkUnAvailableException || !fileForMetaAndDetails.exists()) {
                    throw ze
                } else {
                    null
                }
            }
            if (response == null) {
                response = ZOHOCreator.readResponseFromFile(fileForMetaAndDetails)
            }
            val metaAndDetails = JSONParserNew.parseForFormV2(zcApp, response, appName, appOwnerName, queryString, false, fromSettings)
            if (metaAndDetails != null) {
                metaAndDetails.formType = (type)
                // Only report add forms (type 2) are cached, and only on first fetch and when the
                // form has neither on-load nor deluge according to ZCOfflineUtil, so this path
                // never refreshes an existing cache file.
                if (type == 2) {
                    if (!fileForMetaAndDetails.exists() && !metaAndDetails.hasOnLoad() && !ZCOfflineUtil.checkFormHasDeluge(metaAndDetails)) {
                        ZOHOCreator.writeResponseToFile(response!!, fileForMetaAndDetails)
                    }
                }
            } else {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, ZOHOCreator.resourceString.getString("unable_to_get") + ZOHOCreator.getURLStringForException(zKey.url, zKey.nvPair)).apply {
                    setApiDetails("Fetch form", zKey.zcApi)
                }
            }
            return metaAndDetails
        }

        /**
         * Turns the form's current values into one row of the offline submission table tableName,
         * keyed by recordId, which must be non-null. Field columns are wrapped in brackets and row
         * metadata columns are not. The returned list holds only recordId.
         */
        fun insertIntoOfflineTable(zcForm: ZCForm, action: String, recordId: String?, tableName: String, syncStatus: String): List<String> {
            val fields = zcForm.fields
            val values = HashMap<String, String?>()
            values["REC_ID"] = recordId!! + ""
            values["APP_OWNER"] = zcForm.appOwner
            values["APP_LINK_NAME"] = zcForm.appLinkName
            values["ERROR_MES"] = ""
            values["SYNC_STATUS"] = syncStatus
            values["FORM_TYPE"] = "" + zcForm.formType
            val imageColString = ArrayList<String>()
            var recIds = recordId
            imageColString.add(recIds)
            var hiddenFieldsAtFormLevel: String? = ""
            var disabledFieldAtFormLevel: String? = ""
            for (zcField in fields) {
                // Each field contributes zero or more entries. A subform field also writes its
                // rows to the subform table as a side effect.
                val nonUsedValues = getValuesToInsertIntoOfflineTable(zcField, zcField.recordValue, zcForm, recordId)
                for (entry in nonUsedValues.entries) {
                    // Bracketing keeps field columns apart from the metadata keys, e.g. field
                    // "Email" becomes column "[Email]".
                    values["[" + (entry.key as String) + "]"] = entry.value as String
                }
                if (zcField.isHidden) {
                    // A section is listed as hidden only when isSectionHiddenCheckForOffline
                    // agrees. Other field types are listed whenever isHidden is true.
                    if (zcField.type != ZCFieldType.SECTION || ZCField.isSectionHiddenCheckForOffline(zcField)) {
                        // Names are comma-joined in field order, e.g. hidden A and C give "A,C".
                        // The disabled list below is built the same way.
                        if (hiddenFieldsAtFormLevel!!.isEmpty()) {
                            hiddenFieldsAtFormLevel = zcField.fieldName
                        } else {
                            hiddenFieldsAtFormLevel = hiddenFieldsAtFormLevel + "," + zcField.fieldName!!
                        }
                    }
                }
                if (zcField.isDisabled) {
                    if (disabledFieldAtFormLevel!!.isEmpty()) {
                        disabledFieldAtFormLevel = zcField.fieldName
                    } else {
                        disabledFieldAtFormLevel = disabledFieldAtFormLevel + "," + zcField.fieldName!!
                    }
                }
            }
            values["ZC_FORM_HIDDEN_FIELDS"] = hiddenFieldsAtFormLevel
            values["ZC_FORM_DISABLED_FIELDS"] = disabledFieldAtFormLevel
            var geoLocation: Location? = zcForm.geoLocation
            // Stored as "latitude,longitude" with no space, and only when geolocation is enabled
            // and a location exists. Otherwise the column is omitted.
            if (zcForm.isGeoLocationEnabled) {
                if (geoLocation != null) {
                    values["ZC_GEO_LOCATION"] = geoLocation.latitude.toString() + "," + geoLocation.longitude
                }
            }
            ZOHOCreator.getRecordDBHelper()!!.insertValueIntoTableForOfflineSubmissions(tableName, values as HashMap<String, String>, "" + recordId)
            return imageColString
        }

        /**
         * The last row ID handed out, kept across calls so that subform row IDs never repeat
         * within the process.
         */
        private var lastRowId = 0L

        /**
         * Returns the current time in milliseconds, or the previous ID plus one when the clock has
         * not moved past it, e.g. last 1000 with now 1000 gives 1001, the next call at 1000 gives
         * 1002, and a call at 1500 gives 1500. Synchronized so two threads can't receive the same
         * ID.
         */
        @Synchronized
        private fun nextRowId(): String {
            val now = System.currentTimeMillis()
            lastRowId = if (now > lastRowId) now else lastRowId + 1
            return lastRowId.toString()
        }

        /**
         * Encodes one field's value as text under its fieldName, and returns an empty map when
         * recordValue is null. Subform fields recurse into their rows and write them to a separate
         * table, so this is not free of side effects.
         */
        private fun getValuesToInsertIntoOfflineTable(field: ZCField, recordValue: ZCRecordValue?, zcForm: ZCForm, recordId: String): HashMap<String?, String?> {

            val values = HashMap<String?, String?>()
            if (recordValue != null) {
                // Choice keys are joined with "#@zc_comma@#", e.g. keys a, b, c become
                // "a#@zc_comma@#b#@zc_comma@#c". No choices leaves "".
                if (ZCFieldType.isMultiChoiceField(field.type)) {
                    val choices = recordValue.choiceValues
                    values[field.fieldName] = ""
                    if (choices.size != 0) {
                        val listValues = StringBuffer()
                        var i = 0
                        val len = choices.size

                        while (i < len) {
                            listValues.append(choices[i].key)

                            if (i != choices.size - 1) {
                                listValues.append("#@zc_comma@#")
                            }
                            i++
                        }
                        values[field.fieldName] = listValues.toString()
                    }
                } else if (ZCFieldType.isSingleChoiceField(field.type)) {
                    // The default is "". For the allow-other key, the typed other text is appended
                    // directly to the key. An external field stores key + "#split#" + value, e.g.
                    // "k1#split#Label".
                    values[field.fieldName] = ""
                    val choice = recordValue.choiceValue
                    if (choice != null) {
                        if (field.type != ZCFieldType.EXTERNAL_FIELD) {
                            if (choice.key == ZCRecordValue.allowOtherChoiceKey) {
                                values[field.fieldName] = choice.key!! + recordValue.otherChoiceValue
                            } else {
                                values[field.fieldName] = choice.key
                            }
                        } else {
                            values[field.fieldName] = choice.key + "#split#" + choice.value
                        }
                    }
                } else if (ZCFieldType.isPhotoField(field.type) || ZCFieldType.SIGNATURE == field.type) {
                    // The decrypted file content is tried first. Decryption errors are only
                    // printed, and then recordValue.fileValue is used instead.
                    var bis: Any? = null
                    if (recordValue.filePath.isNotEmpty()) {
                        try {
                            bis = ZOHOCreatorFormUtil.decrypt(recordValue.filePath)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } catch (e: NoSuchAlgorithmException) {
                            e.printStackTrace()
                        } catch (e: NoSuchPaddingException) {
                            e.printStackTrace()
                        } catch (e: InvalidKeyException) {
                            e.printStackTrace()
                        }
                    }
                    if (null == bis) {
                        bis = recordValue.fileValue
                    }
                    // Takes the upload path when imageType isn't 1 and the value is empty or a
                    // local path containing "/data/". Any other value, such as one already on the
                    // server, is stored unchanged below.
                    if (field.imageType != 1 && (recordValue.value.isEmpty() || recordValue.value.contains("/data/"))) {
                        if (recordValue.isFileSelected && field.imageType != 1 && null != bis) {
                            if (ZCFieldType.SIGNATURE == field.type) {
                                ZOHOCreator.getRecordDBHelper()!!.saveImage(bis, ZOHOCreator.filesDir + "/" + zcForm.componentLinkName + "_" + field.fieldName + "_" + recordId, true)
                            } else {
                                ZOHOCreator.getRecordDBHelper()!!.saveImage(bis, ZOHOCreator.filesDir + "/" + zcForm.componentLinkName + "_" + field.fieldName + "_" + recordId, false)
                            }

                            val fileName = recordValue.fileName
                            // When no file name is known, a name like "image1700000000000.jpg" is
                            // built from the current milliseconds.
                            val tempFileName = if ((null == fileName || fileName.equals(""))) {
                                "image" + System.currentTimeMillis() + ".jpg";
                            } else {
                                fileName
                            }
                            val annotateJson = recordValue.annotateJson
                            if (field.isAnnotate && (annotateJson != null && annotateJson.length > 0)) {
                                values[field.fieldName] =
                                        field.imageType.toString() + "@zcfp@" + (ZOHOCreator.filesDir + "/" + zcForm.componentLinkName + "_" + field.fieldName + "_" + recordId) + "@zcfp@" + tempFileName + "@zcfp@" + annotateJson
                            } else values[field.fieldName] =
                                field.imageType.toString() + "@zcfp@" + (ZOHOCreator.filesDir + "/" + zcForm.componentLinkName + "_" + field.fieldName + "_" + recordId) + "@zcfp@" + tempFileName
                        } else if (recordValue.value.isEmpty()) {
                            values[field.fieldName] = ""

                        }
                    } else {
                        values[field.fieldName] = recordValue.value
                    }

                } else if (field.type == ZCFieldType.SUB_FORM) {
                    // Each added subform entry becomes a row in zc_app_owner_form_subformLinkName
                    // with a fresh REC_ID from nextRowId. Its fields recurse with that row ID, so
                    // images inside the row are named by row ID.
                    val subFormField = field.subForm
                    val addedRecordValues = field.addedSubFormEntries
                    var rowIDs: ArrayList<String> = ArrayList<String>()
                    run {
                        var i = 0
                        val len = addedRecordValues.size
                        while (i < len) {
                            val record = addedRecordValues[i]
                            val rowValues = HashMap<String, String?>()
                            val recValues = record.values
                            val rowId = nextRowId()
                            rowIDs.add(rowId)
                            rowValues["REC_ID"] = "" + rowId
                            var hiddenFieldsAtFormLevel: String? = ""
                            var disabledFieldsAtFormLevel: String? = ""
                            for (value in recValues) {
                                val nonUsedValues = getValuesToInsertIntoOfflineTable(value.field, value, zcForm, rowId)
                                for (entry in nonUsedValues.entries) {
                                    rowValues["[" + (entry.key as String) + "]"] = entry.value as String
                                }
                                if (value.field.isHidden) {
                                    if (value.field.type !== ZCFieldType.SECTION || ZCField.isSectionHiddenCheckForOffline(value.field)) {
                                        if (hiddenFieldsAtFormLevel!!.isEmpty()) {
                                            hiddenFieldsAtFormLevel = value.field.fieldName
                                        } else {
                                            hiddenFieldsAtFormLevel = hiddenFieldsAtFormLevel + "," + value.field.fieldName!!
                                        }
                                    }
                                }
                                if (value.field.isDisabled) {
                                    if (disabledFieldsAtFormLevel!!.isEmpty()) {
                                        disabledFieldsAtFormLevel = value.field.fieldName
                                    } else {
                                        disabledFieldsAtFormLevel =
                                                disabledFieldsAtFormLevel + "," + value.field.fieldName!!
                                    }
                                }
                            }
                            rowValues["ZC_FORM_HIDDEN_FIELDS"] = hiddenFieldsAtFormLevel
                            rowValues["ZC_FORM_DISABLED_FIELDS"] = disabledFieldsAtFormLevel
                            ZOHOCreator.getRecordDBHelper()!!.insertValueIntoTableForOfflineSubmissions("zc_" + zcForm.appLinkName + "_" + zcForm.appOwner + "_" + zcForm.componentLinkName + "_" + subFormField!!.componentLinkName, rowValues as HashMap<String, String>, "" + rowId)
                            i++
                        }
                    }

                    // The parent column holds the row IDs joined by commas, e.g. "1001,1002", and
                    // an empty string when no entries were added.
                    val listValues = StringBuffer()
                    var i = 0
                    val len = rowIDs.size
                    while (i < len) {
                        listValues.append(rowIDs[i])

                        if (i != rowIDs.size - 1) {
                            listValues.append(",")
                        }
                        i++
                    }
                    values[field.fieldName] = listValues.toString()

                } else if (field.type == ZCFieldType.URL) {
                    values[field.fieldName] = recordValue.urlValueForSubmit

                } else if (ZCFieldType.AUDIO == field.type) {
                    // The value is filePath@zcfp@fileName, defaulting to "audio<millis>.mp3". A
                    // path with no selected file adds no entry, while an empty path stores "".
                    if (recordValue.filePath.length > 0) {
                        if (recordValue.isFileSelected) {
                            var filePath = recordValue.fileName
                            var tempFilePath = if ((null == filePath || filePath.equals(""))) "audio" + System.currentTimeMillis() + ".mp3" else filePath
                            values[field.fieldName] = recordValue.filePath + "@zcfp@" + tempFilePath
                        }
                    } else {
                        values[field.fieldName] = ""

                    }
                } else if (ZCFieldType.VIDEO == field.type) {
                    // Same encoding as audio, with the default name "video<millis>.mp4".
                    if (recordValue.filePath.length > 0) {
                        if (recordValue.isFileSelected) {
                            var filePath = recordValue.fileName
                            var tempFilePath = if ((null == filePath || filePath.equals(""))) "video" + System.currentTimeMillis() + ".mp4" else filePath
                            values[field.fieldName] = recordValue.filePath + "@zcfp@" + tempFilePath
                        }
                    } else {
                        values[field.fieldName] = ""
                    }
                } else if (field.type == ZCFieldType.NAME) {
                    // The name parts are stored as a JSON object text with Prefix, First_Name,
                    // Last_Name and Suffix keys. A JSONException is ignored, which leaves whatever
                    // keys were already added.
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("Prefix", recordValue.prefixValue)
                        jsonObject.put("First_Name", recordValue.firstNameValue)
                        jsonObject.put("Last_Name", recordValue.lastNameValue)
                        jsonObject.put("Suffix", recordValue.suffixValue)

                    } catch (e: JSONException) {
                        /* Empty */
                    }
                    values[field.fieldName] = jsonObject.toString()

                } else if (field.type == ZCFieldType.ADDRESS) {
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("Address_Line_1", recordValue.addressLine1Value)
                        jsonObject.put("Address_Line_2", recordValue.addressLine2Value)
                        jsonObject.put("City", recordValue.districtCityValue)
                        jsonObject.put("State", recordValue.stateProvinceValue)
                        jsonObject.put("PostalCode", recordValue.postalCodeValue)
                        jsonObject.put("Country", recordValue.countryValue)
                        /* LatLong is sent only if latitude or longitude is set */
                        if (recordValue.latitude.isNotEmpty() || recordValue.longitude.isNotEmpty()) {
                            // Written as "lat, long" with a comma and a space, unlike the
                            // form-level "lat,long".
                            jsonObject.put("LatLong", "" + recordValue.latitude + ", " + recordValue.longitude)
                        }
                    } catch (e: JSONException) {
                        /* Empty */
                    }
                    values[field.fieldName] = jsonObject.toString()

                } else if (field.type == ZCFieldType.FORMULA || field.type == ZCFieldType.NOTES || field.type == ZCFieldType.SECTION) {
                    // These types store their raw display value without any conversion.
                    values[field.fieldName] = recordValue.value
                } else {
                    // Any other type stores recordValue.value unchanged.
                    if ((ZCFieldType.isPhotoField(field.type) && field.imageType == 1) || (!ZCFieldType.isPhotoField(field.type) && field.type != ZCFieldType.SIGNATURE)) {
                        values[field.fieldName] = recordValue.value

                    }
                    if (ZCFieldType.isPhotoField(field.type) || ZCFieldType.SIGNATURE == field.type) {
                        values[field.fieldName] = recordValue.fileName
                    }
                }
            }
            return values
        }

        /**
         * Returns the parameters for the values of the fields that this lookup depends on, as
         * built by the form itself.
         */
        fun getDependentFieldsOfLookupField(zcForm: ZCForm, field: ZCField?): List<BasicNameValuePair> {
            return zcForm.getDependentFieldsValuesAsParams(field)
        }

        /**
         * Same as the three-argument form with isFromLookupToSubform false, so edit forms also
         * send viewLinkName and recordLinkID.
         */
        fun getRelatedParamsForFormV2(zcForm: ZCForm, field: ZCField?): List<BasicNameValuePair> {
            return getRelatedParamsForFormV2(zcForm, field, false);
        }

        /**
         * Builds the request parameters that say where a form is opened from: the child field, the
         * chain of lookup levels numbered from the root, and the root form's access type and view.
         * With a null field, zcForm itself is treated as the root. A non-null field must have a
         * baseForm.
         */
        fun getRelatedParamsForFormV2(zcForm: ZCForm, field: ZCField?, isFromLookupToSubform: Boolean): List<BasicNameValuePair> {
            var rootForm: ZCForm? = zcForm
            var nameValuePairs = ArrayList<BasicNameValuePair>()
            if (field != null) {
                // When the field sits inside a subform, the child parameters describe the subform
                // field and its parent form rather than the subform.
                if (field.baseForm!!.baseSubFormField != null) {
                    nameValuePairs.add(BasicNameValuePair("childSubformField", field.fieldName))
                    nameValuePairs.add(BasicNameValuePair("childFieldLabelName", field.baseForm!!.baseSubFormField!!.fieldName))
                    nameValuePairs.add(BasicNameValuePair("childFormLinkName", field.baseForm!!.baseSubFormField!!.baseForm!!.componentLinkName))
                    nameValuePairs.add(BasicNameValuePair("childAppLinkName", field.baseForm!!.baseSubFormField!!.baseForm!!.appLinkName))
                    nameValuePairs.add(BasicNameValuePair("childFormAccessType", "" + field.baseForm!!.baseSubFormField!!.baseForm!!.formType))
                } else {
                    nameValuePairs.add(BasicNameValuePair("childFieldLabelName", field.fieldName))
                    nameValuePairs.add(BasicNameValuePair("childFormLinkName", field.baseForm!!.componentLinkName))
                    val zca = field.baseForm!!.zCApp
                    // The environment-qualified app name is preferred whenever it is set.
                    nameValuePairs.add(BasicNameValuePair("childAppLinkName", if (zca.appLinkNameWithEnvironment != null) zca.appLinkNameWithEnvironment else zca.appLinkName))
                    nameValuePairs.add(BasicNameValuePair("childFormAccessType", "" + field.baseForm!!.formType))
                }
                var lookUpFields = ArrayList<List<String?>>()
                var tempField: ZCField? = field
                // after the loop this holds the base form at the end of the lookup chain
                rootForm = null
                // Walks from the field up through each form's baseLookupField and records one
                // entry per level, nearest first. rootForm ends up as the form at the far end of
                // the chain.
                while (tempField != null) {
                    val list = ArrayList<String?>()
                    val lookUpFormName = tempField.baseForm!!
                    rootForm = lookUpFormName
                    val zca = (lookUpFormName.zCApp)
                    list.add((if (zca.appLinkNameWithEnvironment != null) zca.appLinkNameWithEnvironment else zca.appLinkName)!!) //index 0 for childappname_1 etc. to be added as BasicnameValuePair
                    // For a subform level, the label and form name are those of the subform field
                    // and its parent form. Otherwise they are the lookup field and its own form.
                    if (lookUpFormName.baseSubFormField != null) {
                        list.add(lookUpFormName.baseSubFormField!!.fieldName) //index 1 for childlabelname_1 etc. to be added as BasicnameValuePair
                        list.add(lookUpFormName.baseSubFormField!!.baseForm!!.componentLinkName) //index 2 for childformname_1 etc. to be added as BasicnameValuePair
                    } else {
                        list.add(tempField.fieldName)
                        list.add(tempField.baseForm!!.componentLinkName)
                    }
                    list.add(tempField.fieldName) //index 3 for childsubformfield_1 etc. to be added as BasicnameValuePair
                    lookUpFields.add(list)
                    tempField = lookUpFormName.baseLookupField

                }
                var locatedLookupSubform: String? = null
                if (rootForm != null && rootForm.baseSubFormField != null) {
                    locatedLookupSubform = rootForm.baseSubFormField!!.fieldName;
                }
                // Suffixes count down so the far end of the chain gets 1, e.g. with two levels the
                // nearest entry is sent as _2 and the farthest as _1.
                if (lookUpFields.size > 0) {
                    nameValuePairs.add(BasicNameValuePair("zc_lookupCount", "" + lookUpFields.size))

                    for (i in lookUpFields.indices) {
                        val list = lookUpFields.get(i)
                        nameValuePairs.add(BasicNameValuePair("zc_childappname_" + (lookUpFields.size - i), "" + list[0]))
                        nameValuePairs.add(BasicNameValuePair("zc_childformname_" + (lookUpFields.size - i), "" + list[2]))
                        nameValuePairs.add(BasicNameValuePair("zc_childlabelname_" + (lookUpFields.size - i), "" + list[1]))
                        nameValuePairs.add(BasicNameValuePair("zc_childsubformfield_" + (lookUpFields.size - i), "" + list[3]))
                    }
                }

            }
            // A root that is itself a subform is replaced by its parent form, whose access type
            // and views are then sent.
            if (rootForm!!.baseSubFormField != null) {
                rootForm = rootForm.baseSubFormField!!.baseForm
            }
            if (rootForm != null) {
                nameValuePairs.add(BasicNameValuePair("baseAccessType", "" + rootForm.formType))
            }
            val viewForAdd = rootForm!!.viewForAdd
            val viewForEdit = rootForm.viewForEdit
            val viewForBulkEdit = rootForm.viewForBulkEdit
            // Only one view is used, in this order: add view, then edit view, then bulk-edit view.
            if (viewForAdd != null) {
                nameValuePairs.add(BasicNameValuePair("recType", "" + rootForm.formType))
                nameValuePairs.add(BasicNameValuePair("viewLinkName", viewForAdd.componentLinkName))

            } else if (viewForEdit != null) {
                // A form that was itself opened from a lookup sends the edit view with recType "1"
                // and no record ID.
                if (zcForm.baseLookupField != null) {
                    nameValuePairs.add(BasicNameValuePair("viewLinkName", viewForEdit.componentLinkName))
                    nameValuePairs.add(BasicNameValuePair("recType", "1"))

                } else {
                    nameValuePairs.add(BasicNameValuePair("recType", "" + rootForm.formType))
                    // When isFromLookupToSubform is true, the view and record ID are left out, and
                    // only recType is sent for the edit view.
                    if (!isFromLookupToSubform) {
                        nameValuePairs.add(BasicNameValuePair("viewLinkName", viewForEdit.componentLinkName))

                        nameValuePairs.add(BasicNameValuePair("recordLinkID", "" + rootForm.viewForEditRecordID!!))
                    }
                }

            } else if (viewForBulkEdit != null) {
                nameValuePairs.add(BasicNameValuePair("viewLinkName", viewForBulkEdit.componentLinkName))
            }
            return nameValuePairs
        }

        /**
         * Sends a record's JSON to the server and returns the response body: "add" uses POST,
         * while "update" and "bulkedit" use PATCH. Any other action returns "". sourceForm must be
         * non-null for every action it handles.
         */
        @Throws(ZCException::class)
        fun postJsonStringV2(appOwner: String, appLinkName: String, jsonString: String, action: String, params: List<BasicNameValuePair>, sourceForm: ZCForm?, recordID: String?, viewLinkName: String?): String {
            // isFeedback only affects the add URL and the POST call.
            var isFeedback = sourceForm?.isFeedbackForm ?: false
            val urlString = StringBuilder()
            if (action == "add") {
                val zKey = FormAPI.V2.submitRecordURL(appOwner, appLinkName, sourceForm!!.componentLinkName, isFeedback, params, sourceForm.zCApp)
                urlString.append(NetworkUtil.postURLUsingPostMethod(zKey, "Submit record", jsonString, isFeedback))
            } else if (action == "update") {
                val zKey = FormAPI.V2.editRecordURL(appOwner, appLinkName, viewLinkName, recordID, params, sourceForm!!.zCApp)
                urlString.append(NetworkUtil.postURLUsingPatchMethod(zKey, "Edit record", jsonString))
            } else if (action == "bulkedit") {
                val zKey = FormAPI.V2.bulkEditRecordURL(appOwner, appLinkName, viewLinkName, params, sourceForm!!.zCApp)
                urlString.append(NetworkUtil.postURLUsingPatchMethod(zKey, "Edit record", jsonString))
            }
            return urlString.toString()
        }

        /**
         * Loads the bulk-edit form (formType 4) from the network only, with no cache fallback. It
         * requires ZOHOCreator.currentView to be non-null and registers every given record ID as
         * an edit record.
         */
        @Throws(ZCException::class)
        fun getFormForBulkEditRecordsV2(records: List<ZCRecord>): ZCForm {
            val report = ZOHOCreator.currentView
            val appLinkName = report!!.appLinkName
            val appOwner = report.appOwner
            val viewLinkName = report.componentLinkName
            val formLinkName = report.baseFormLinkName
            val zKey = FormAPI.V2.bulkEditFormMetaURL(report.zCApp, viewLinkName, formLinkName)
            val response = NetworkUtil.postURLUsingGETMethod(zKey, "BulkEditFormMetaV2Api")
            val form = JSONParserNew.parseForFormV2(report.zCApp, response, appLinkName, appOwner, "", true, false)
            if (form != null) {
                form.formType = 4
                ZOHOCreator.currentForm = form
                form.viewForBulkEdit = ZOHOCreator.currentView
                var count = 0
                val recordsSize = records.size
                while (count < recordsSize) {
                    form.addEditRecord(records[count].recordId)
                    ++count
                }
            } else {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, ZOHOCreator.resourceString.getString("unable_to_get") + ZOHOCreator.getURLStringForException(zKey.url, zKey.nvPair)).apply {
                    setApiDetails("Fetch bulk edit form", zKey.zcApi)
                }
            }
            return form!!
        }

        /**
         * Posts the form's current data, together with the related parameters for its lookup
         * field, to the on-load endpoint, and applies the returned events to the form. i is passed
         * as the form type, and the callers here pass 1, 2 and 5.
         */
        @Throws(ZCException::class)
        fun callFormOnAddOnLoadV2(zcForm: ZCForm, i: Int) {
            val dataObject = zcForm.getJsonDataForWorkflowActionV2(false).toString()
            val nameValuePairs = ArrayList<BasicNameValuePair>()
            nameValuePairs.addAll(getRelatedParamsForFormV2(zcForm, zcForm.baseLookupField))
            val zKey = FormAPI.V2.formOnload(zcForm.appLinkName, zcForm.componentLinkName, zcForm.appOwner, nameValuePairs, i, zcForm.zCApp)
            val response = NetworkUtil.postURLUsingPostMethod(zKey, "FormOnload", dataObject)
            JSONParserNew.parseAndCallFormEventsV2(response, zcForm, false, false, false, true, false)

        }

        @Throws(ZCException::class)
        fun performDeleteRecords(zcReport: ZCReport, recordIDs: List<String>): ZCActionResult {
            // Every delete body includes "result" with tasks and message set to "true".
            val jsonObject = JSONObject()
            val toOmit = JSONObject()
            toOmit.put("tasks", "true").put("message", "true");
            jsonObject.put("result", toOmit)
            // With more than one ID, the collection URL is called with a criteria expression, e.g.
            // IDs 5 and 9 give "(ID == 5 || ID == 9)". A single ID goes to that record's URL. The
            // list must hold at least one ID.
            if (recordIDs.size > 1) {
                //Append criteria, if record count > 1
                val zKey = ReportAPI.V2.getDeleteRecordURLV2(zcReport.zCApp, zcReport.componentLinkName, null)

                val criteria = StringBuffer("(")
                for (i in recordIDs.indices) {
                    if (i != 0) {
                        criteria.append(" || ")
                    }
                    criteria.append("ID == " + recordIDs.get(i))
                }
                criteria.append(")")

                jsonObject.put("criteria", criteria.toString())
                val response = NetworkUtil.postURLUsingDeleteMethod(zKey, "Records Delete API", jsonObject.toString())
                return JSONParserNew.parseDeleteRecordsResponseForMultipleRecords(response)
            } else {
                val zKey = ReportAPI.V2.getDeleteRecordURLV2(zcReport.zCApp, zcReport.componentLinkName, recordIDs.get(0).toString())
                val response = NetworkUtil.postURLUsingDeleteMethod(zKey, "Records Delete API", jsonObject.toString())

                return JSONParserNew.parseDeleteRecordsResponseForSingleRecord(response)

            }
        }

        /**
         * Sends every ID as a quoted string, e.g. ["1","2"] gives {"data": {"ID":["1", "2"]}}.
         * Because the prefix and postfix are always added, an empty list gives ["" ].
         */
        @Throws(ZCException::class)
        fun performDuplicateRecords(zcReport: ZCReport, recordIDs: List<String>): ZCActionResult {
            val zKey = ReportAPI.V2.getDuplicateRecordURLV2(zcReport.zCApp, zcReport.componentLinkName)
            val jsonString = """{ "data": {"ID":[${recordIDs.joinToString("\", \"", "\"", "\"")}]}}"""

            val responseJsonString = NetworkUtil.postURLUsingPostMethod(zKey, "Duplicate Records API", jsonString)

            return JSONParserNew.parseDuplicateRecordsResponse(responseJsonString)
        }

        /**
         * Uses the same body format as duplication. The URL builder's result is forced non-null,
         * and the parsed response reports the action's outcome.
         */
        @Throws(ZCException::class)
        fun executeCustomAction(zcReport: ZCReport, workflowLinkName: String, recordIDs: List<String>): ZCActionResult {
            val zKey = ReportAPI.V2.getCustomActionExecuteURLV2(zcReport.zCApp, zcReport.componentLinkName, workflowLinkName)!!
            val jsonString = """{ "data": {"ID":[${recordIDs.joinToString("\", \"", "\"", "\"")}]}}"""

            val responseJsonString = NetworkUtil.postURLUsingPostMethod(zKey, "CustomAction Execution API", jsonString)
            return JSONParserNew.parseCustomActionResponse(responseJsonString)
        }

        /**
         * Fetches blueprint state for one record with a GET request. A null parse result becomes a
         * ZCException, so callers always receive a non-null value.
         */
        @Throws(ZCException::class)
        fun getBlueprintInfo(zcReport: ZCReport, recordID: String): ZCBlueprintInfo {
            val zKey = ZCURLNew.getBlueprintInfoURL(zcReport.appOwner, zcReport.appLinkName, zcReport.componentLinkName, recordID)

            val responseJsonString = NetworkUtil.postURLUsingGETMethod(zKey, "Blueprint Info API")
            return JSONParserNew.parseBlueprintInfoResponse(responseJsonString) ?: throw (ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Blueprint Info is null"))
        }

    }
}
