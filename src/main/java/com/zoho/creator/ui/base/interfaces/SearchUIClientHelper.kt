package com.zoho.creator.ui.base.interfaces

import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.ui.base.ZCFragment

/**
 * The toolbar search UI, owned by one screen (a fragment or its activity) at a time.
 */
interface SearchUIClientHelper {

    fun changeCurrentHoldingObject(activity: AppCompatActivity, fragment: ZCFragment?, searchUICallback: SearchUICallback)

    fun showSearchUI(clientObj: Any, searchText: String?, showIme: Boolean): Boolean

    fun isSearchUIShowing(): Boolean

    fun hideSearchUI(clientObj: Any): Boolean

    fun removeSearchUI(clientObj: Any)
}
