package com.calvodex.appcreator

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent

/**
 * What the offline-setup screens ask of their host: stop a component's download that is under
 * way.
 */
interface OfflineSyncingFragmentListener {

    fun stopDownload(zcApplication: ZCApplication, zcComponent: ZCComponent)
}
