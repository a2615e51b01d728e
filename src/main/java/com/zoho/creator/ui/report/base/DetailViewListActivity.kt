package com.zoho.creator.ui.report.base

import android.os.Bundle

import com.zoho.creator.ui.base.ZCBaseActivity

/**
 * The records of a report shown one at a time (a link may ask for it instead of the list): the
 * record that the extra DetailViewFragment.RECORD_ID names, in a DetailViewFragment.
 */
class DetailViewListActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_view_list)
        if (savedInstanceState == null) {
            val fragment = DetailViewFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.detail_view_list_container, fragment).commit()
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isChangeMade: Boolean) {
    }
}
