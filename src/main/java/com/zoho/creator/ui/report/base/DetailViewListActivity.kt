package com.zoho.creator.ui.report.base

import android.os.Bundle

import com.zoho.creator.ui.base.ZCBaseActivity

/**
 * The records of a report shown one at a time (a link may ask for it instead of the list; the
 * records come into the build with the report screen).
 */
class DetailViewListActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_view_list)
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isChangeMade: Boolean) {
    }
}
