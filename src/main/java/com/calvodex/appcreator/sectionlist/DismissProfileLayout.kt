/*
 * When invoked, hides the whole profile overlay at once, with no animation: the parent layout, the
 * transparent backdrop, the profile image layout and the profile view all become GONE. Because it
 * is a plain function, click listeners such as the settings one can close the overlay by calling
 * it.
 */
package com.calvodex.appcreator.sectionlist

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

internal class DismissProfileLayout(private val parentProfileLayout:RelativeLayout,private val transparentView:LinearLayout,private val profileImageViewLayout:LinearLayout,private val profileView:LinearLayout): Function0<Unit> {
    override fun invoke() {
        parentProfileLayout.visibility = View.GONE
        transparentView.visibility = View.GONE
        profileImageViewLayout.visibility = View.GONE
        profileView.visibility = View.GONE
    }
}
