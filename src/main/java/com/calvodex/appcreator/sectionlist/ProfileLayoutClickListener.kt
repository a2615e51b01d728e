/*
 * Opens the profile overlay when the profile entry is tapped, but only while the profile view is
 * GONE, so taps while it is open do nothing. It makes the parent layout, the profile view and the
 * transparent backdrop visible. It then has the activity run its open animation, passing the
 * widths of the profile view and the image layout.
 */
package com.calvodex.appcreator.sectionlist

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.zoho.creator.ui.base.ZCBaseUtil

internal class ProfileLayoutClickListener(private val activity:ApplicationDashboardActivityKt,private val profileView:LinearLayout,private val parentProfileLayout:RelativeLayout,private val profileImageViewLayout:LinearLayout,private val transparentView:LinearLayout): View.OnClickListener {
    override fun onClick(v: View) {
        if (profileView.visibility == View.GONE) {
            parentProfileLayout.visibility = View.VISIBLE
            profileView.visibility = View.VISIBLE
            // The image layout is hidden first and shown again in each branch. In RTL the listener
            // is registered before the layout becomes visible, so the layout pass that showing it
            // triggers is caught.
            profileImageViewLayout.visibility = View.GONE
            transparentView.visibility = View.VISIBLE
            if (ZCBaseUtil.isRTL(profileView)) {
                // In RTL the widths are only known after layout, so the animation starts once it is done
                profileImageViewLayout.addOnLayoutChangeListener(object :
                    View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself first, so the animation starts once and not
                        // on every later layout change.
                        profileImageViewLayout.removeOnLayoutChangeListener(this)
                        activity.startProfileLayoutAnimate(
                            profileView,
                            profileImageViewLayout,
                            profileView.width.toFloat(),
                            profileImageViewLayout.width.toFloat()
                        )

                    }
                })
                profileImageViewLayout.visibility = View.VISIBLE
            } else {
                profileImageViewLayout.visibility = View.VISIBLE
                // In left-to-right layouts the animation starts at once with zero for both widths,
                // so no layout pass is awaited.
                activity.startProfileLayoutAnimate(
                    profileView,
                    profileImageViewLayout,
                    0F,
                    0F
                )
            }
        }
    }

}
