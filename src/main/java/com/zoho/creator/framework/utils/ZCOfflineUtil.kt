package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.components.form.ZCForm

/**
 * What the framework needs to know to use a form without the network: whether the form runs
 * scripts, which need the server, so that its meta is not kept for offline use.
 */
object ZCOfflineUtil {

    /**
     * Whether a script runs on the form: on load, or for one of its fields (a subform's fields
     * too) on user input, to work out a formula, to fill choices, or on adding or deleting a row.
     */
    @JvmStatic
    fun checkFormHasDeluge(form: ZCForm): Boolean {
        if (form.hasOnLoad()) {
            return true
        }
        for (field in form.fields) {
            if (field.isHasOnUserInput || field.isHasOnUserInputForFormula || field.isHasDynamicPickList ||
                field.isOnAddRowExists || field.isOnDeleteRowExists) {
                return true
            }
            val subForm = field.subForm
            if (subForm != null && subForm !== form && checkFormHasDeluge(subForm)) {
                return true
            }
        }
        return false
    }

    /**
     * The lookup's choices are kept on the device for offline use: the records helper's
     * database holds the lookup's table (zclookup_<app>_<owner>_<form>_<field>).
     */
    fun isLookupTableAvailable(zcForm: ZCForm, field: com.zoho.creator.framework.model.components.form.ZCField): Boolean {
        val helper = ZOHOCreator.getRecordDBHelper() ?: return false
        val tableName = helper.getTableNameForLookUpField(zcForm, field)
        helper.getWritableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(tableName)).use {
            return it.moveToFirst()
        }
    }
}
