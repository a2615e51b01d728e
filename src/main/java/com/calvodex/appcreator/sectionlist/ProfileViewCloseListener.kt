/*
 * Closes the profile overlay with a 300 ms animation that shrinks the profile view to 26% and the
 * image layout to 30% of their size, all at the same time.
 */
package com.calvodex.appcreator.sectionlist

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

internal class ProfileViewCloseListener(private val profileView:LinearLayout,private val profileImageViewLayout:LinearLayout,private val transparentView:LinearLayout,private val parentProfileLayout:RelativeLayout): View.OnClickListener {
    override fun onClick(v: View) {
        val scaleX = ObjectAnimator.ofFloat(profileView, View.SCALE_X, 1f, .26f)
        val scaleY = ObjectAnimator.ofFloat(profileView, View.SCALE_Y, 1f, .26f)
        val scaleImageX = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_X, 1f, 0.3f)
        val scaleImageY = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_Y, 1f, 0.3f)
        val scalerAnim = AnimatorSet()
        scalerAnim.playTogether(scaleImageX, scaleImageY, scaleX, scaleY)
        scalerAnim.duration = 300
        scalerAnim.start()
        // The views are hidden after the same 300 ms the animation runs, so the shrink is visible
        // before they disappear. Their scale is not reset here and stays at the reduced values.
        transparentView.handler.postDelayed(Runnable { parentProfileLayout.visibility = View.GONE
            transparentView.visibility = View.GONE
            profileImageViewLayout.visibility = View.GONE
            profileView.visibility = View.GONE }, 300)
    }

}
