package com.zoho.creator.ui.report.listreport

import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.snackbar.Snackbar
import com.zoho.creator.ui.base.ZCFragment

/**
 * Base of the list report's screen as the application's drawer layout holds it: the drawer and
 * the report's snack bar (its messages, such as an undo) share the screen. The report's own
 * content comes with the report module.
 */
abstract class ListReportFragment : ZCFragment() {

    /** The message the report is showing at the bottom of the screen, if any. */
    protected var snackBar: Snackbar? = null

    /** The drawer opens over the report: its message goes away. */
    fun dismissSnackBar() {
        snackBar?.dismiss()
        snackBar = null
    }

    /** Back while the drawer is open closes the drawer; true as the press is handled. */
    fun interceptBackPressed(drawerLayout: DrawerLayout?): Boolean {
        dismissSnackBar()
        drawerLayout?.closeDrawer(Gravity.START)
        return true
    }
}
