/*
 * Shows the bottom bar when run; a null layout is skipped without error.
 */
package com.calvodex.appcreator

import android.view.View
import android.widget.LinearLayout

class ShowBottomBarLayoutRunnable(private val bottomBarLayout: LinearLayout?) : Runnable {

    override fun run() {
        bottomBarLayout?.visibility = View.VISIBLE
    }
}
