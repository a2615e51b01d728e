/*
 * Bundles an application with its nullable sections and a UI-refresh flag.
 */
package com.calvodex.appcreator

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection

data class BookingsAppInfo(val zcApplication: ZCApplication, val zcSetions: List<ZCSection>?, val refreshUI: Boolean)
