package com.zoho.creator.framework.utils

import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.network.NetworkUtil

/**
 * Runs, off the caller's thread, the scripts of a field whose value a form script changed: its
 * formula script, then its on-user-input script, as the field has them (for a subform's field,
 * those of the row being worked on, or of the row being added when its values go to the default
 * record). The tasks they answer are applied to the shown form as part of the same pass. A thread
 * is started under its key in JSONParserKt.onUserInputThreadPoolMap; when it ends it takes itself
 * out and, when no thread is left, signals JSONParserKt.onUserInputCondition under
 * JSONParserKt.lock, which the pass waits on. A failure is kept in JSONParserKt.exceptionFromThread.
 */
class OnUserInputThread(private val zcField: ZCField, private val currentShownForm: ZCForm) : Thread() {

    private var formulaValuesToStoreInDefaultRecord = false

    /** Names the thread; the name is its key in the pool. */
    fun setThreName(threadName: String) {
        name = threadName
    }

    /** Whether the formula's results go to the subform's default record (a row being added). */
    fun setFormulaValuesToStoreInDefaultRecord(storeInDefaultRecord: Boolean) {
        formulaValuesToStoreInDefaultRecord = storeInDefaultRecord
    }

    override fun run() {
        try {
            if (zcField.isHasOnUserInputForFormula) {
                runScript(true)
            }
            if (zcField.isHasOnUserInput) {
                runScript(false)
            }
        } catch (e: ZCException) {
            fail(e)
        } catch (e: Exception) {
            fail(ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, e.message))
        } finally {
            JSONParserKt.lock.lock()
            try {
                JSONParserKt.onUserInputThreadPoolMap.remove(name)
                if (JSONParserKt.onUserInputThreadPoolMap.isEmpty()) {
                    JSONParserKt.onUserInputCondition.signalAll()
                }
            } finally {
                JSONParserKt.lock.unlock()
            }
        }
    }

    private fun fail(exception: ZCException) {
        JSONParserKt.exceptionFromThread = exception
        JSONParserKt.isExceptionOccurredMultiThreading = true
    }

    /**
     * Sends the form's values (and, for a subform's field, the row's values as
     * "SF(subform).FD(row).SV(field)") to the field's script and applies the tasks it answers.
     */
    private fun runScript(isFormula: Boolean) {
        val form = zcField.baseForm ?: currentShownForm
        val subFormField = form.baseSubFormField
        val rootForm = subFormField?.baseForm ?: form
        val appLinkName = rootForm.appLinkName ?: ""
        val appOwner = rootForm.appOwner ?: ""
        val formLinkName = rootForm.componentLinkName ?: ""
        val params = ArrayList<BasicNameValuePair>()
        for (field in rootForm.fields) {
            val recordValue = field.recordValue ?: continue
            ZOHOCreatorFormUtil.addFieldValueAsParam(field, recordValue, params)
        }
        val urlPair = if (subFormField != null) {
            val row = subFormField.subFormEntryPosition
            val entry = if (formulaValuesToStoreInDefaultRecord) null else subFormField.getSubFormEntry(row - 1)
            val rowId = entry?.recordId?.takeIf { it != "0" } ?: "-1"
            val rowSeqId = if (rowId == "-1") "t::row_$row" else rowId + "_" + row
            val rowValues = entry?.values ?: subFormField.defaultSubFormEntry?.values ?: emptyList()
            for (value in rowValues) {
                if (value.field.type != ZCFieldType.SECTION) {
                    val paramName = "SF(" + subFormField.fieldName + ").FD(" + rowSeqId + ").SV(" + value.field.fieldName + ")"
                    ZOHOCreatorFormUtil.addFieldValueAsParam(paramName, value.field, value, params)
                }
            }
            FormAPI.V1.subFormOnUser(appLinkName, formLinkName, subFormField.fieldName, zcField.fieldName, appOwner,
                params, isFormula, row, rowId)
        } else {
            FormAPI.V1.fieldOnUser(appLinkName, formLinkName, zcField.fieldName, appOwner, params, isFormula, rootForm.formType)
        }
        val response = NetworkUtil.postURL(urlPair.url, urlPair.nvPair, urlPair.headers)
        // As a task of the running pass: no new pass is started and none is waited for here.
        JSONParserNew.parseAndCallFormEventsV2(response, currentShownForm, true, formulaValuesToStoreInDefaultRecord, true)
    }
}
