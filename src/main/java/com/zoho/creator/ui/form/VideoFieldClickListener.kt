package com.zoho.creator.ui.form

/**
 * The tap on a video field's box (MandatoryAlertClickListener): the row whose video the source
 * chosen in its dialog (VideoSourceItemClickListener) picks or records.
 */
interface VideoFieldClickListener {
    val fieldLayout: ZCFieldlLayoutAndroid
}
