package com.zoho.creator.framework.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.network.NetworkUtil
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject

/**
 * Form logic that needs more than one field: the coordinates of an address, the form's values as
 * request parameters, the form's rules, the scripts that run when a form is opened, the request
 * parameters of a lookup's "add new" form, and the encrypted files that image fields keep. The calls that read the server's answer with JSONParserNew (a lookup's
 * choices, an integration field's record) wait in ZOHOCreatorFormCalls.kt.
 */
object ZOHOCreatorFormUtil {

    /** The most choices the server gives in one page of a lookup's choices. */
    const val LOOKUP_CHOICES_PAGE_SIZE = 50

    /**
     * The coordinates of an address as "latitude, longitude", from the app's geocoding; "" when
     * the address is not found or the app gives no geocoding.
     */
    @JvmStatic
    fun getCoordinates(address: String): String {
        if (address.isBlank()) {
            return ""
        }
        return ZOHOCreator.getMobileInterface()?.getCoordinates(address) ?: ""
    }

    /**
     * Whether a script's changes to fields only mark the fields whose own scripts must run
     * (uIDelugeExecutionRequired, run later by the form) instead of running them at once: so for
     * the V2 API.
     */
    @JvmStatic
    fun isNewDelugeExecutionEnabled(): Boolean {
        return ZOHOCreator.isV2API()
    }

    /**
     * The value of a field as the form holds it now: for a subform's field, its value in the row
     * being worked on (the subform's entry position), else the field's own value.
     */
    @JvmStatic
    fun getCurrentRecordValue(field: ZCField): ZCRecordValue? {
        val subFormField = field.baseForm?.baseSubFormField
        if (subFormField != null) {
            val row = subFormField.getSubFormEntry(subFormField.subFormEntryPosition - 1)
            val rowValue = row?.values?.firstOrNull { it.field.fieldName == field.fieldName }
            if (rowValue != null) {
                return rowValue
            }
        }
        return field.recordValue
    }

    /**
     * Adds the field's value as a parameter named by the field: a single choice's key (the typed
     * value for the "other" choice, "" for none), the keys of several choices joined by ",", a
     * name's or address's parts as "field.part", or the plain value.
     */
    @JvmStatic
    fun addFieldValueAsParam(field: ZCField, recordValue: ZCRecordValue, params: MutableList<BasicNameValuePair>) {
        addFieldValueAsParam(field.fieldName, field, recordValue, params)
    }

    /** As above, with the parameter named paramName instead of the field's name. */
    @JvmStatic
    fun addFieldValueAsParam(paramName: String, field: ZCField, recordValue: ZCRecordValue, params: MutableList<BasicNameValuePair>) {
        val type = field.type
        if (ZCFieldType.isMultiChoiceField(type)) {
            params.add(BasicNameValuePair(paramName, recordValue.choiceValues.joinToString(",") { it.key ?: "" }))
        } else if (ZCFieldType.isSingleChoiceField(type)) {
            val choice = recordValue.choiceValue
            val value = when {
                choice == null -> ""
                choice.key == ZCRecordValue.allowOtherChoiceKey -> recordValue.otherChoiceValue ?: ""
                else -> choice.key ?: ""
            }
            params.add(BasicNameValuePair(paramName, value))
        } else if (type == ZCFieldType.NAME) {
            addPart(params, paramName, field.prefixLabelName, recordValue.prefixValue)
            addPart(params, paramName, field.firstNameLabelName, recordValue.firstNameValue)
            addPart(params, paramName, field.lastNameLabelName, recordValue.lastNameValue)
            addPart(params, paramName, field.suffixLabelName, recordValue.suffixValue)
        } else if (type == ZCFieldType.ADDRESS) {
            addPart(params, paramName, field.addressLine1LabelName, recordValue.addressLine1Value)
            addPart(params, paramName, field.addressLine2LabelName, recordValue.addressLine2Value)
            addPart(params, paramName, field.districtCityLabelName, recordValue.districtCityValue)
            addPart(params, paramName, field.stateProvinceLabelName, recordValue.stateProvinceValue)
            addPart(params, paramName, field.postalCodeLabelName, recordValue.postalCodeValue)
            addPart(params, paramName, field.countryLabelName, recordValue.countryValue)
            addPart(params, paramName, field.latitudeLabelName, recordValue.latitude)
            addPart(params, paramName, field.longitudeLabelName, recordValue.longitude)
        } else if (type == ZCFieldType.URL) {
            params.add(BasicNameValuePair(paramName, recordValue.urlValue))
        } else if (type != ZCFieldType.SECTION && type != ZCFieldType.SUB_FORM) {
            params.add(BasicNameValuePair(paramName, recordValue.value))
        }
    }

    private fun addPart(params: MutableList<BasicNameValuePair>, paramName: String, partName: String, value: String) {
        if (partName.isNotEmpty()) {
            params.add(BasicNameValuePair("$paramName.$partName", value))
        }
    }

    /** The form whose link name the server knows a field's form by: a subform's parent form. */
    @JvmStatic
    fun getRootForm(field: ZCField): ZCForm? {
        val form = field.baseForm ?: return null
        return form.baseSubFormField?.baseForm ?: form
    }

    /**
     * Whether a form's meta (as fetched, or as kept in the cache) is of the V2 API: a JSON object
     * with the V2 envelope's "code" or its "meta".
     */
    @JvmStatic
    fun isV2FormMeta(response: String?): Boolean {
        if (response.isNullOrBlank()) {
            return false
        }
        return try {
            val json = JSONObject(response)
            json.has("code") || json.has("meta")
        } catch (e: JSONException) {
            false
        }
    }

    /** The task type of a rule that sets field values (TaskCriteria.setValuesHashMap). */
    const val SET_VALUE_TASK_TYPE = 14

    /**
     * Runs the form's rules on the values it holds: each field whose rule has set-value tasks
     * takes the value a task gives it when the task's criteria hold (always, for a task of every
     * record). A criteria is a condition such as `Color == "r" && (Qty > 2 || Name != "")`; see
     * RuleCondition. The other task types are not carried out here.
     */
    @JvmStatic
    fun checkAndExecuteRules(form: ZCForm) {
        for (field in form.fields) {
            val rule = field.fieldRule ?: continue
            for (criteria in rule.getTaskCriteria(SET_VALUE_TASK_TYPE)) {
                val value = criteria.setValuesHashMap[field.fieldName] ?: continue
                if (criteria.allRecordTask || RuleCondition.evaluate(criteria.condition, form)) {
                    setRuleValue(field, value)
                }
            }
        }
    }

    /** Sets a value a rule gives: a choice by its key (or its text), else the plain value. */
    private fun setRuleValue(field: ZCField, value: String) {
        val recordValue = field.recordValue ?: return
        val type = field.type
        if (ZCFieldType.isSingleChoiceField(type) || ZCFieldType.isMultiChoiceField(type)) {
            val chosen = value.split(",").map { it.trim() }.filter { it.isNotEmpty() }.map { part ->
                recordValue.choices.firstOrNull { it.key == part }
                    ?: recordValue.choices.firstOrNull { it.value == part }
                    ?: ZCChoice(part, part)
            }
            if (ZCFieldType.isMultiChoiceField(type)) {
                recordValue.setChoiceValues(chosen)
            } else {
                recordValue.setChoiceValue(chosen.firstOrNull())
            }
        } else {
            recordValue.setValue(value)
        }
    }

    /**
     * Works out, with the server, the formula fields that depend on fields the form opens with a
     * value in: each such field's formula script runs once, and its answer sets the formulas'
     * values.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun checkForInitialValuesToExecuteFormula(form: ZCForm) {
        for (field in form.fieldsWithInitialValue) {
            if (!field.isHasOnUserInputForFormula || field.baseForm?.baseSubFormField != null) {
                continue
            }
            val params = ArrayList<BasicNameValuePair>()
            for (formField in form.fields) {
                val recordValue = formField.recordValue ?: continue
                addFieldValueAsParam(formField, recordValue, params)
            }
            val urlPair = FormAPI.V1.fieldOnUser(form.appLinkName ?: "", form.componentLinkName ?: "", field.fieldName,
                form.appOwner ?: "", params, true, form.formType)
            val response = NetworkUtil.postURL(urlPair.url, urlPair.nvPair, urlPair.headers)
            JSONParserNew.parseAndCallFormEventsV2(response, form, true, false, true)
        }
    }

    /**
     * Runs the on-load script of a form opened to edit a record (formAccessType 3) with the
     * form's values, and applies what it answers to the form.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun callFormEditOnAddOnLoad(form: ZCForm, recordLinkId: String, formAccessType: Int) {
        val body = form.getJsonDataForWorkflowActionV2(false).toString()
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("ID", recordLinkId))
        params.addAll(ZOHOCreatorNew.getRelatedParamsForFormV2(form, form.baseLookupField))
        val urlPair = FormAPI.V2.formOnload(form.appLinkName, form.componentLinkName, form.appOwner, params, formAccessType, form.zCApp)
        val response = NetworkUtil.postURLUsingPostMethod(urlPair, "FormEditOnload", body)
        JSONParserNew.parseAndCallFormEventsV2(response, form, false, false, false, true, false)
    }

    /**
     * The parameters that tell the server which form a lookup's "add new" form is opened from
     * (the same for the V1 upload as for the V2 API).
     */
    @JvmStatic
    fun getRelatedParamsForForm(form: ZCForm, lookupField: ZCField?): List<BasicNameValuePair> =
        ZOHOCreatorNew.getRelatedParamsForFormV2(form, lookupField)

    /** As getRelatedParamsForForm, for a form of the bookings service. */
    @JvmStatic
    fun getRelatedParamsForBookingsForm(form: ZCForm, lookupField: ZCField?): List<BasicNameValuePair> =
        ZOHOCreatorNew.getRelatedParamsForFormV2(form, lookupField)

    // The files an image field keeps (filePath) are encrypted with AES (CBC, PKCS5 padding, the
    // 16-byte IV first in the file) under a key kept in the app's own files.
    private const val FILE_KEY_NAME = "zc_form_files.key"
    private const val FILE_CIPHER = "AES/CBC/PKCS5Padding"

    @Synchronized
    private fun fileKey(): SecretKeySpec {
        val keyFile = File(ZOHOCreator.filesDir, FILE_KEY_NAME)
        if (!keyFile.isFile || keyFile.length() != 16L) {
            val key = ByteArray(16)
            SecureRandom().nextBytes(key)
            keyFile.parentFile?.mkdirs()
            keyFile.writeBytes(key)
        }
        return SecretKeySpec(keyFile.readBytes(), "AES")
    }

    /** The content of a file encrypted as above; IOException when it is not such a file. */
    @JvmStatic
    @Throws(IOException::class, NoSuchAlgorithmException::class, NoSuchPaddingException::class, InvalidKeyException::class)
    fun decrypt(path: String): InputStream {
        val bytes = File(path).readBytes()
        if (bytes.size < 16) {
            throw IOException("Not an encrypted file: $path")
        }
        val cipher = Cipher.getInstance(FILE_CIPHER)
        try {
            cipher.init(Cipher.DECRYPT_MODE, fileKey(), IvParameterSpec(bytes, 0, 16))
            return ByteArrayInputStream(cipher.doFinal(bytes, 16, bytes.size - 16))
        } catch (e: InvalidKeyException) {
            throw e
        } catch (e: GeneralSecurityException) {
            throw IOException("File cannot be decrypted: $path", e)
        }
    }

    /** The image an image field keeps at path (encrypted), to upload; null when it cannot be read. */
    @JvmStatic
    fun getFinalImageFromPath(path: String): Bitmap? {
        return try {
            decrypt(path).use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        } catch (e: GeneralSecurityException) {
            null
        }
    }

    /**
     * Runs a field's on-user-input script (or, with isFormula, the formulas that depend on it) on
     * the server with the values the form holds, and applies the answer to the form. Null when
     * the field belongs to no form.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun runFieldOnUserInput(field: ZCField, isFormula: Boolean): ZCActionResult? {
        val form = field.baseForm ?: return null
        val params = ArrayList<BasicNameValuePair>()
        for (formField in form.fields) {
            val recordValue = formField.recordValue ?: continue
            addFieldValueAsParam(formField, recordValue, params)
        }
        val urlPair = FormAPI.V1.fieldOnUser(form.appLinkName ?: "", form.componentLinkName ?: "", field.fieldName,
            form.appOwner ?: "", params, isFormula, form.formType)
        val response = NetworkUtil.postURL(urlPair.url, urlPair.nvPair, urlPair.headers)
        // The answer's tasks apply to the form itself (false: not to a subform's default row).
        return JSONParserNew.parseAndCallFormEventsV2(response, form, false, false, true)
    }

    /**
     * Runs the script of a field of a subform's row being entered (form is the subform's form,
     * its baseSubFormField the subform field of the parent form) with the row's values, and
     * applies the answer to the row. Null when the subform has no parent form.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun runSubFormFieldOnUserInput(form: ZCForm, field: ZCField, isFormula: Boolean): ZCActionResult? {
        val subFormField = form.baseSubFormField ?: return null
        val rootForm = getRootForm(subFormField) ?: return null
        val params = ArrayList<BasicNameValuePair>()
        for (formField in form.fields) {
            val recordValue = formField.recordValue ?: continue
            addFieldValueAsParam(formField, recordValue, params)
        }
        val row = subFormField.subFormEntryPosition
        val recordId = subFormField.getSubFormEntry(row - 1)?.recordId ?: "-1"
        val urlPair = FormAPI.V1.subFormOnUser(rootForm.appLinkName ?: "", rootForm.componentLinkName ?: "", subFormField.fieldName,
            field.fieldName, rootForm.appOwner ?: "", params, isFormula, row, recordId)
        val response = NetworkUtil.postURL(urlPair.url, urlPair.nvPair, urlPair.headers)
        return JSONParserNew.parseAndCallFormEventsV2(response, form, false, false, true)
    }
}
