package com.zoho.creator.framework.utils

import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.network.NetworkUtil
import java.util.Locale

/*
 * Server calls of the form logic whose answers JSONParserNew reads.
 */

/**
 * The record of the integrated service that an integration field names by id, as choices (id and
 * text; none when the service has no such record), asked of the Creator server for the field
 * (by its component id) of its form.
 */
@Throws(ZCException::class)
fun ZOHOCreatorFormUtil.getCRMRecordByID(field: ZCField, recordId: String): List<ZCChoice> {
    val form = getRootForm(field) ?: return ArrayList()
    val urlPair = FormAPI.V1.crmLookChoicesURLForCreatorNewAPI(
        field.moduleType, form.appOwner ?: "", form.appLinkName ?: "", form.componentLinkName ?: "",
        field.formComponentId, recordId, -1, null
    )
    val response = NetworkUtil.postURLUsingGETMethod(urlPair, "Integration record by id")
    return JSONParserNew.parseLookUpChoicesFromResponseV2(response, field)
}

/**
 * A page of a lookup's choices from startIndex, those matching searchValue when it is given,
 * filtered by the values of the fields the lookup depends on. A lookup of a subform's field is
 * asked of the subform's parent form, naming the subform.
 */
@Throws(ZCException::class)
fun ZOHOCreatorFormUtil.getLookupChoices(field: ZCField, startIndex: Int, searchValue: String?): List<ZCChoice> {
    val form = field.baseForm ?: return ArrayList()
    val rootForm = getRootForm(field) ?: return ArrayList()
    val dependentValues = ArrayList<BasicNameValuePair>()
    for (dependentFieldName in field.lookupFilterFields) {
        val dependentField = form.getZCFieldByLinkName(dependentFieldName) ?: continue
        val recordValue = getCurrentRecordValue(dependentField) ?: continue
        addFieldValueAsParam(dependentField, recordValue, dependentValues)
    }
    val urlPair = FormAPI.V1.lookupChoices(
        rootForm.appLinkName ?: "", rootForm.componentLinkName ?: "", rootForm.appOwner ?: "",
        field.fieldName, startIndex, searchValue, form.baseSubFormField?.fieldName, rootForm.formType,
        dependentValues, false, null, false, null, rootForm.zcApp
    )
    val response = NetworkUtil.postURLUsingGETMethod(urlPair, "Lookup choices")
    return JSONParserNew.parseLookUpChoicesFromResponseV2(response, field)
}

/**
 * Loads the first page of a lookup's choices and returns the choices loaded. With isSearch, only
 * the choices matching searchString are loaded and the offered choices stay as they are;
 * otherwise the loaded page becomes the offered choices, followed by the choices a script
 * appended before the load. Without the network, the offered choices (those matching
 * searchString, with isSearch) are returned.
 */
@Throws(ZCException::class)
fun ZCRecordValue.loadChoices(isSearch: Boolean, isNetworkAvailable: Boolean): List<ZCChoice> {
    if (!isNetworkAvailable) {
        val search = searchString.lowercase(Locale.getDefault())
        return choices.filter { !isSearch || (it.value ?: "").lowercase(Locale.getDefault()).contains(search) }
    }
    val loaded = ZOHOCreatorFormUtil.getLookupChoices(field, 0, if (isSearch) searchString else null)
    if (!isSearch) {
        clearChoices()
        addChoices(loaded)
        addChoices(choicesToAppend)
        choicesToAppend.clear()
        isInitialChoiceFetchDone = true
        isLastReachedForChoices = loaded.size < ZOHOCreatorFormUtil.LOOKUP_CHOICES_PAGE_SIZE
    }
    return loaded
}
