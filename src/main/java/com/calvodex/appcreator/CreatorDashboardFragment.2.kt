package com.calvodex.appcreator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.calvodex.appcreator.viewmodel.DashboardViewModel
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import org.askerov.dynamicgrid.DynamicGridView

class CreatorDashboardFragment : ZCFragment() {
    internal var mActivity: ZCBaseActivity? = null
    private lateinit var gridView: TouchyGridView
    private var activityOptionsCompat: ActivityOptionsCompat? = null
    private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null
    lateinit var viewModel: DashboardViewModel
    internal var searchEditText: EditText? = null
    private fun showProgressBarForInstallingGalleryApplication() {

        try {
            // Returns quietly when no loader dialog is showing.
            val appLoaderLayout = ZCBaseUtil.getAsyncTaskProgressBar() ?: return
            val loaderRelativeLayout = appLoaderLayout.findViewById(R.id.relLayoutActionLoader) as RelativeLayout?
            val progressBarTextView = appLoaderLayout.findViewById(R.id.textViewLoadingProgressBar) as ZCCustomTextView?
            val context = context ?: return
            if (loaderRelativeLayout == null || progressBarTextView == null) {
                return
            }
            // The sizes are given in dp, e.g. density 3.0 makes the minimum height 390 px.
            loaderRelativeLayout.minimumHeight = (130 * context.resources.displayMetrics.density).toInt()

            var marginlayoutParams: ViewGroup.MarginLayoutParams = loaderRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            marginlayoutParams.width = (270 * context.resources.displayMetrics.density).toInt()
            loaderRelativeLayout.layoutParams = marginlayoutParams

            marginlayoutParams = progressBarTextView.layoutParams as ViewGroup.MarginLayoutParams
            marginlayoutParams.topMargin = (5 * context.resources.displayMetrics.density).toInt()

            // A missing window throws here, and the catch reports it.
            val windowRef = appLoaderLayout.window!!
            val layoutParams = windowRef.attributes
            layoutParams.width = (270 * context.resources.displayMetrics.density).toInt()
            windowRef.attributes = layoutParams
        } catch (th: Throwable) {
            th.printStackTrace()
            val eventProperties = HashMap<String, String>(3)
            eventProperties["Error Occurred Place"] = "Gallery app install loader"
            eventProperties["Error Message"] = th.message ?: ""
            eventProperties["Module"] = "Dashboard"
            ZOHOCreator.addJAnalyticsEvent(12006, eventProperties)
        }

    }

    private fun initViews() {
        val dynamicGridView: DynamicGridView = gridView
        dynamicGridView.setOnDragListener(object : DynamicGridView.OnDragListener {
            override fun onDragStarted(position: Int) {
                Log.d("1", "drag started at position $position -- ${gridView.getChildAt(position)}")
            }

            override fun onDragPositionsChanged(oldPosition: Int, newPosition: Int) {
                val logMessage = String.format("drag item position changed from %d to %d", oldPosition, newPosition)
                Log.d("2", logMessage)
            }
        });
        gridView.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                // Passes the grid itself, not the pressed item view, as the view for pinning.
                return gridItemLongClickAction(parent!!, position)
            }

        }
    }

    private fun gridItemLongClickAction(v: View, position: Int): Boolean {

        val zcApplication = (zohoCreatorDashBoardAdapter!!.getItem(position))
        // Returns true even when pinning is unsupported, so the long press is always consumed.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(mActivity!!)) {
            return true
        }
        // The 72 dp icon is converted to pixels, e.g. density 2.0 gives a 144 x 144 bitmap.
        val iconSize = (72 * mActivity!!.resources.displayMetrics.density).toInt()
        val mutableBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444)
        mutableBitmap.eraseColor(ZCBaseUtil.getThemeColor(zcApplication!!.getThemeColorFromResponse(), mActivity))
        val canvas = Canvas(mutableBitmap)
        var iconName = zcApplication.getAppIconText()
        var iconTextSize = 12
        if (zcApplication.getAppIconType() == 1) {
            // Resource names cannot hold hyphens, so the icon text is mapped to its string
            // resource name with underscores.
            val iconResourceId = iconName!!.replace("-", "_")
            val id = mActivity!!.resources.getIdentifier(iconResourceId, "string", mActivity!!.packageName)
            // When no resource matches, the raw icon text is drawn at size 12. A found glyph is
            // drawn at 22.
            if (id != 0) {
                try {
                    iconName = mActivity!!.resources.getString(id)
                    iconTextSize = 22
                } catch (ignored: Exception) {
                    Log.e("Dashboard screen", "App icon resource not found")
                }
            }
        }
        val icon = FontIconDrawable(mActivity, "zc-app-brand-icons.ttf", iconName, iconTextSize, Color.WHITE)
        icon.setBounds(0, 0, iconSize, iconSize)
        icon.draw(canvas)
        AppShortcutsUtil.pinApplicationToLauncher(mActivity, zcApplication, mutableBitmap, v)
        return true
    }

    private fun checkAndLoadSectionList(appView: View, position: Int) {
        // Hides the keyboard before opening the app. The bottom bar is shown again 300 ms later,
        // after the keyboard has gone.
        if (searchEditText != null && searchEditText!!.hasFocus()) {

            val inputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(searchEditText?.windowToken, 0)

            val bottomBarLayout = mActivity!!.findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Layout)
            // Bring the bottom bar back once the keyboard has gone
            Handler().postDelayed({
                if (bottomBarLayout != null) {
                    bottomBarLayout.visibility = View.VISIBLE
                }
            }, 300)
        }
        val zcApplication = (zohoCreatorDashBoardAdapter!!.getItem(position))
        when {
            // An app with an installation task id does nothing on tap until that task is gone.
            zcApplication.getInstallationTaskId() != null -> {
            }
            else -> {
                val appLinkname = zcApplication.getAppLinkName()!!
                val appOwner = zcApplication.getAppOwner()!!
                // The current application and any saved language are set before the section list
                // is fetched.
                ZOHOCreator.setCurrentApplication(zcApplication)
                // The scale-up starts from the centre of the tapped view, at zero size.
                activityOptionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(appView, appView.getWidth() / 2,
                        appView.getHeight() / 2,
                        0, 0)

                val sectionListParams = viewModel.asyncProperties<Any?> {
                    asyncDispatcher = Dispatchers.IO
                }
                val selectedLanguageForApp = MobileUtil.getUserSelectedLanguageFromSharedPreferences(mActivity, zcApplication)
                if (selectedLanguageForApp != null) {
                    ZOHOCreator.setSelectedLanguageForApplication(appLinkname, appOwner, selectedLanguageForApp)
                }
                when {
                    ZCBaseUtil.isNetworkAvailable(mActivity) -> {
                        viewModel.fetchSectionList(zcApplication, false, sectionListParams)
                    }
                    // Reached only without network. With no cached section list meta file, or an
                    // app without offline support, nothing can be shown, so an alert is raised
                    // instead of a fetch.
                    !ZCFileUtil.isSectionListMetaFileExists(appOwner, appLinkname) || !zcApplication.isOfflineSupported() -> {
                        ZCBaseUtil.showAlertDialog(mActivity, resources.getString(R.string.commonerror_nonetwork), "")
                    }
                    else -> {
                        // Reached only without network, with a meta file on disk and offline
                        // support; it passes true where the online branch passes false.
                        viewModel.fetchSectionList(zcApplication, true, sectionListParams)
                    }
                }
            }
        }
    }

}
