/*
 * Runs the app's splash activity: it applies a service-specific theme, marks the app as started
 * and creates its splash view model when the activity is created. When the device configuration
 * changes, it repositions the logo and sign-in controls for the current orientation, but only in
 * the complete OAuth flow. Margins come from fixed dp values and the current display metrics, and
 * are written directly into the existing layout params. A companion helper passes view-model setup
 * through to the shared base utility.
 */
package com.calvodex.appcreator

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.calvodex.appcreator.viewmodel.SplashViewModel
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCommonCoroutineCallbackHandling
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.viewmodel.BaseViewModel

class SplashScreen : ZCBaseActivity() {
    private var isFromChineseUser = false

    /**
     * The theme is set before super.onCreate() because Android applies a theme only if it is set
     * before the activity's views are inflated. The view model is fetched only so that it is
     * created; the returned instance is not kept here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The Bookings service uses its own theme.
        if (MobileUtil.isBookingsService()) {
            ZCBaseUtil.setTheme(10, this)
        }
        super.onCreate(savedInstanceState)
        ZOHOCreator.setIsAppMemoryNotCleared(true)
        ZCBaseUtil.setAppStarted(true)
        ViewModelProviders.of(this).get(SplashViewModel::class.java)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        handleSignInLayoutOrientation(newConfig)
    }

    /**
     * Does nothing unless the complete OAuth flow is active. An orientation other than landscape
     * or portrait leaves the logo and sign-in margins as they were.
     */
    private fun handleSignInLayoutOrientation(newConfig: Configuration) {
        if (MobileUtil.IS_COMPLETE_OAUTH_FLOW) {
            //selector margin from bottom of Screen
            val logoParams =
                findViewById<RelativeLayout>(R.id.splashIconImageviewContainer).layoutParams as RelativeLayout.LayoutParams
            val signInAnchorLayoutParams =
                findViewById<LinearLayout>(R.id.signin_btn_container).layoutParams as LinearLayout.LayoutParams
            val zohoLayoutParams =
                findViewById<ZCCustomTextView>(R.id.signin_zoho_btn).layoutParams as ViewGroup.MarginLayoutParams
            when (newConfig.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    logoParams.bottomMargin = ZCBaseUtil.dp2px(90, this)
                    signInAnchorLayoutParams.bottomMargin = ZCBaseUtil.dp2px(30, this)
                }
                // In portrait, the sign-in block sits 50dp from the bottom. It uses 35dp instead
                // when isFromChineseUser is true.
                Configuration.ORIENTATION_PORTRAIT -> {
                    logoParams.bottomMargin = 0
                    if (MobileUtil.IS_COMPLETE_OAUTH_FLOW && !isFromChineseUser) {
                        signInAnchorLayoutParams.bottomMargin = ZCBaseUtil.dp2px(50, this)
                    } else {
                        signInAnchorLayoutParams.bottomMargin = ZCBaseUtil.dp2px(35, this)
                    }
                }
            }
            // Raw pixel margins are found by multiplying by the density. For example, at density 2
            // a wider-than-tall screen gets a 30px left margin and a top margin of 0. A taller
            // screen gets a 20px top margin and a 6px left margin.
            val screenDensity = resources.displayMetrics.density
            val screenWidth = resources.displayMetrics.widthPixels.toFloat()
            val screenHeight = resources.displayMetrics.heightPixels.toFloat()
            val signInBaihuiContainer =
                findViewById<View>(R.id.sign_in_zoho_baihui_container) as LinearLayout

            if (screenWidth > screenHeight) {
                zohoLayoutParams.topMargin = 0
                zohoLayoutParams.leftMargin = (15 * screenDensity).toInt()
                // marginStart exists only from API 17, so it is set to the same value as
                // leftMargin only on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    zohoLayoutParams.marginStart = zohoLayoutParams.leftMargin
                }
                signInBaihuiContainer.orientation = LinearLayout.HORIZONTAL
            } else {
                zohoLayoutParams.topMargin = (10 * screenDensity).toInt()
                zohoLayoutParams.leftMargin = (3 * screenDensity).toInt()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    zohoLayoutParams.marginStart = zohoLayoutParams.leftMargin
                }
                signInBaihuiContainer.orientation = LinearLayout.VERTICAL
            }
        }
    }

    public override fun onResume() {
        // Disables shake feedback in the splash screen.
        intent.putExtra("IS_SHAKE_FEEDBACK_DISABLED", true)
        super.onResume()
    }

    /**
     * Switching between offline and online mode does nothing on this screen.
     */
    override fun onToggleOfflineAndOnlineMode(
        isSyncUpInProgress: Boolean,
        isSyncInProgress: Boolean
    ) {

    }

    companion object {
        /**
         * Passes all four arguments unchanged to ZCBaseUtilKt.initViewModel. The callback handling
         * argument may be null.
         */
        fun initViewModel(
            activity: AppCompatActivity,
            viewModel: BaseViewModel,
            rootView: View,
            handling: ZCCommonCoroutineCallbackHandling?
        ) {
            ZCBaseUtilKt.initViewModel(activity, viewModel, rootView, handling)
        }
    }
}
