package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCRecordValue

/**
 * Form logic that needs more than one field: the coordinates of an address, the form's values as
 * request parameters. The calls that read the server's answer with JSONParserNew (a lookup's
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
}
