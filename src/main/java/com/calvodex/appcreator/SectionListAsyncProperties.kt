/*
 * Shared setup for section-list loads. It sets the progress and network-error layouts and enables
 * both crouton and alert-dialog error display. It also fixes the loader type and action ID.
 */
package com.calvodex.appcreator

import com.zoho.creator.ui.base.AsyncProperties

object SectionListAsyncProperties:(AsyncProperties)-> Unit{
    override fun invoke(properties: AsyncProperties) {
        properties.progressbarId = R.id.relativelayout_progressbar
        properties.networkErrorId = R.id.networkerrorlayout
        properties.showCrouton = true
        properties.showAlertDialogForErrorOccurredCase = true
        properties.setLoaderType(999)
        properties.setActionID(4)
    }
}
