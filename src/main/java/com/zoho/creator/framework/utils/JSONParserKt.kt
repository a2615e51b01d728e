package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.page.ZCCustomFunctionResponse
import com.zoho.creator.framework.model.ZCNotification

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.form.TaskCriteria
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCRule
import com.zoho.creator.framework.model.components.report.ZCRecordValue

/**
 * JSON parsing helpers that JSONParserNew, the page code and the UI modules share.
 */
object JSONParserKt {

    // State of one pass over a form script's tasks (JSONParserNew.parseAndCallFormEventsV2):
    // the address fields whose coordinates to look up, the integration fields whose records to
    // fetch, and the on-user-input worker threads that the pass started, by key. The pass waits
    // on onUserInputCondition (under lock) for the threads, which record a failure in
    // exceptionFromThread and isExceptionOccurredMultiThreading.

    /** Address fields (ZCField) set by the tasks, whose coordinates to look up after the pass. */
    @JvmStatic
    var addressFieldsList = ArrayList<Any>()

    /** Link names (String) of integration-link fields set by the tasks. */
    @JvmStatic
    var crmLinkList = ArrayList<Any>()

    /** The on-user-input threads running for the pass, by key. */
    @JvmStatic
    val onUserInputThreadPoolMap: MutableMap<String, Thread> = ConcurrentHashMap()

    @JvmStatic
    val lock = ReentrantLock()

    @JvmStatic
    var onUserInputCondition: Condition = lock.newCondition()

    @JvmStatic
    @Volatile
    var isExceptionOccurredMultiThreading = false

    @JvmStatic
    @Volatile
    var exceptionFromThread: ZCException? = null

    /** Starts a pass: no threads, no failure, empty lists. */
    @JvmStatic
    fun initializeThreadObjects() {
        onUserInputThreadPoolMap.clear()
        onUserInputCondition = lock.newCondition()
        isExceptionOccurredMultiThreading = false
        exceptionFromThread = null
        addressFieldsList = ArrayList()
        crmLinkList = ArrayList()
    }

    /**
     * Of the given choices, those that recordValue offers, as it offers them (a script names a
     * choice by key; the display value is the field's own).
     */
    @JvmStatic
    fun getAvailableChoices(choices: List<ZCChoice>, recordValue: ZCRecordValue): List<ZCChoice> {
        val available = ArrayList<ZCChoice>()
        for (choice in choices) {
            val offered = recordValue.choices.firstOrNull { it.key == choice.key }
            if (offered != null) {
                available.add(offered)
            }
        }
        return available
    }

    /**
     * The fields of the form that a lookup's criteria read (as "input.<field>"), in the order
     * they first appear, become the fields that filter its choices.
     */
    @JvmStatic
    fun parseAndSetLookupFilterCriteria(field: ZCField) {
        val filterFields = ArrayList<String>()
        for (match in INPUT_FIELD_REGEX.findAll(field.lookupCriteriaString)) {
            val fieldName = match.groupValues[1]
            if (!filterFields.contains(fieldName)) {
                filterFields.add(fieldName)
            }
        }
        field.lookupFilterFields = filterFields
    }

    private val INPUT_FIELD_REGEX = Regex("\\binput\\.([A-Za-z0-9_]+)")

    /**
     * Tells each field that an AI field of ziaFields is worked out from (its
     * ziaDependantFieldsName, looked up among allFields) that the AI field depends on it.
     */
    @JvmStatic
    fun ziaFieldMapping(ziaFields: List<ZCField>, allFields: List<ZCField>) {
        for (ziaField in ziaFields) {
            for (dependantName in ziaField.ziaDependantFieldsName) {
                allFields.firstOrNull { it.fieldName == dependantName }?.addZiaField(ziaField)
            }
        }
    }

    /** The HTML as a document. */
    @JvmStatic
    fun parseAndGetJsoupDoc(html: String): Document? {
        return Jsoup.parse(html)
    }

    /**
     * The HTML with the images that the Creator server holds (a src of "/...") addressed on that
     * server.
     */
    @JvmStatic
    fun replaceURLForCreatorImage(html: String): String {
        return CREATOR_IMAGE_SRC_REGEX.replace(html) { match ->
            match.groupValues[1] + ZCURL.getCreatorServerURL() + "/"
        }
    }

    private val CREATOR_IMAGE_SRC_REGEX = Regex("(<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?)/(?!/)", RegexOption.IGNORE_CASE)

    /** Records on the rule that a task of the given type runs under the given criteria. */
    @JvmStatic
    fun addTaskTypeToRule(taskType: Int, rule: ZCRule, taskCriteria: TaskCriteria) {
        rule.addTaskCriteria(taskType, taskCriteria)
    }

    /**
     * The answer of a page button's function: {"code":3000,"result":{name: value, ...},
     * "message": "..."}. Any other code is an error of type 5 with the answer's message.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun parseForZMLFunctionReturnValues(response: String): ZCCustomFunctionResponse {
        val errorText = ZOHOCreator.resourceString.getString("an_error_has_occured")
        val json = try {
            JSONObject(response)
        } catch (e: JSONException) {
            throw ZCException(errorText, 2, "Function response is not JSON: ${e.message}")
        }
        val message = json.optString("message", "").ifEmpty { null }
        if (json.optInt("code", -1) != 3000) {
            throw ZCException(message ?: errorText, 5, "Function response: $response")
        }
        val values = LinkedHashMap<String, String>()
        val result = json.optJSONObject("result")
        if (result != null) {
            for (key in result.keys()) {
                values[key] = result.optString(key)
            }
        }
        return ZCCustomFunctionResponse(values, message)
    }

    /**
     * The application list in the form without the envelope's code: {"applications": [...]},
     * each application as in the /api/v2 list. Null when the list cannot be read.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun parseAllApplicationList(response: JSONObject): List<ZCApplication>? {
        val withCode = JSONObject(response.toString()).put("code", 3000)
        return JSONParserNew.parseForApplicationListV2(null, withCode.toString())?.appList
    }

    /**
     * The notification log in the form without the envelope's code: {"logdetails": [...]}, each
     * entry as in the /api/v2 log ("logs"). Null when the log cannot be read.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun parseForNotificationsList(response: JSONObject): List<ZCNotification>? {
        val entries = response.optJSONArray("logdetails") ?: return null
        val withCode = JSONObject().put("code", 3000).put("logs", entries)
        return JSONParserNew.parseForNotificationsListV2(withCode.toString())
    }

    /**
     * A URL pair to download the file that a Creator URL names: a path on the Creator server
     * ("/...") is put on the server's URL, a URL of the Creator or export server is kept as it is;
     * the application's headers (environment, demo user) go with it. Null for any other URL.
     */
    @JvmStatic
    fun getCreatorFileDownloadUrlPair(url: String, zcApplication: ZCApplication?): URLPair? {
        val trimmedUrl = url.trim()
        val absoluteUrl = when {
            trimmedUrl.startsWith("/") && !trimmedUrl.startsWith("//") -> ZCURL.getCreatorServerURL() + trimmedUrl
            ZOHOCreator.isCreatorLiveUrl(trimmedUrl) || ZOHOCreator.isCreatorExportUrl(trimmedUrl) -> trimmedUrl
            else -> return null
        }
        val headers = zcApplication?.let { ZCURLNew.getDefaultHeaders(it) }
        return URLPair(absoluteUrl, null, null, headers)
    }

    /**
     * Sets the value that a form script gives to field, in values (the record values of a form or
     * of a subform row; nothing happens when field has none there): the part of a name or address
     * field that subFieldName (a part's link name) names, the choices of a multi-choice field,
     * the choice of a single-choice field (a choice of the value itself when none is given), or
     * else the plain value. An address field joins addressFieldsList.
     */
    @JvmStatic
    fun setValueInRecordValues(
        values: List<ZCRecordValue>, field: ZCField, choices: List<ZCChoice>, choice: ZCChoice?,
        value: String, subFieldName: String?
    ) {
        val recordValue = values.firstOrNull { it.field.fieldName == field.fieldName } ?: return
        val type = field.type
        if ((type == ZCFieldType.NAME || type == ZCFieldType.ADDRESS) && !subFieldName.isNullOrEmpty()) {
            when (subFieldName) {
                field.prefixLabelName -> recordValue.prefixValue = value
                field.firstNameLabelName -> recordValue.firstNameValue = value
                field.lastNameLabelName -> recordValue.lastNameValue = value
                field.suffixLabelName -> recordValue.suffixValue = value
                field.addressLine1LabelName -> recordValue.addressLine1Value = value
                field.addressLine2LabelName -> recordValue.addressLine2Value = value
                field.districtCityLabelName -> recordValue.districtCityValue = value
                field.stateProvinceLabelName -> recordValue.stateProvinceValue = value
                field.postalCodeLabelName -> recordValue.postalCodeValue = value
                field.countryLabelName -> recordValue.countryValue = value
                field.latitudeLabelName -> recordValue.latitude = value
                field.longitudeLabelName -> recordValue.longitude = value
            }
            if (type == ZCFieldType.ADDRESS) {
                // Coordinates that the script gives are kept; otherwise the pass looks them up.
                if (subFieldName == field.latitudeLabelName || subFieldName == field.longitudeLabelName) {
                    recordValue.isCoordinatesAvailable = value.isNotEmpty()
                }
                if (!addressFieldsList.contains(field)) {
                    addressFieldsList.add(field)
                }
            }
        } else if (ZCFieldType.isMultiChoiceField(type)) {
            recordValue.choiceValues = choices
        } else if (ZCFieldType.isSingleChoiceField(type)) {
            recordValue.choiceValue = choice ?: if (value.isEmpty()) null else ZCChoice(value, value)
        } else {
            recordValue.value = value
        }
    }
}
