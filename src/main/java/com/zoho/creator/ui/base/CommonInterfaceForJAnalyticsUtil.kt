package com.zoho.creator.ui.base

/**
 * The app's analytics helper, as the shared screens know it.
 */
interface CommonInterfaceForJAnalyticsUtil {

    /** The dialog that asks the user's consent before analytics are sent. */
    interface AnalyticsUserConsentDialog {
        /** Called when the consent question is done with, answered or not. */
        fun OnDismiss()
    }
}
