/*
 * Closes toolbar search on click. It empties the field and defers focus clearing and hiding to a
 * posted runnable. It then enables the menu and rebuilds it.
 */
package com.calvodex.appcreator

import android.os.Handler
import android.view.View

class ToolbarSearchClickListener(val fragment: CreatorDashboardFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        run {
            fragment.searchEditText!!.setText("")
            Handler().post(ToolbarSearchClearRunnable(this@ToolbarSearchClickListener))
            fragment.setMenuShouldShown(true)
            fragment.mActivity!!.invalidateOptionsMenu()
        }
    }
}
