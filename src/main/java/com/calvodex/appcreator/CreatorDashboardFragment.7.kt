package com.calvodex.appcreator

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.appcreator.viewmodel.DashboardViewModel
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties

class CreatorDashboardFragment : ZCFragment() {

    companion object {
        /**
         * These are companion fields, so they are shared by every instance and outlive a single
         * fragment. A recreated fragment still sees the thread started by an earlier one.
         */
        private var appBackgroundRefreshThread: AppBackgroundRefreshThread? = null
        private var loadingTextViewThread: LoadingTextViewThread? = null

        /**
         * This stores an instance of CreatorDashboardFragment if there is any instance.
         */
        private var fragmentInstance: CreatorDashboardFragment?=null
        /**
         * This member refers to the state of refreshing the app is still running.
         */
        private var isBackgroundAppRefreshRunning=false
    }

    private var isMenuShouldShown = true

    /**
     * This member refers to the toolbar.
     */
    private var customToolbar: Toolbar? = null

    /**
     * This member holds the title layout of the toolbar.
     */
    private var customToolbarTitleLayout: RelativeLayout? = null

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    lateinit var viewModel: DashboardViewModel

    /**
     * Hides the toolbar search layout if it is shown and resets the toolbar views before the view is destroyed.
     */
    override fun onDestroyView() {
        if (searchLayoutInToolbar?.visibility == View.VISIBLE) {
            searchLayoutInToolbar?.visibility = View.GONE
            // Clearing focus is posted to the next message-loop pass instead of being run while
            // the view is being torn down.
            Handler().post { clearFocus() }
            // The menu is allowed again and rebuilt once the search layout is hidden.
            isMenuShouldShown = true
            mActivity?.invalidateOptionsMenu()
        }
        // Undoes the listener, drawable and width changes made on the toolbar views, so later
        // users of those views don't inherit them.
        if (customToolbar != null) {
            customToolbarTitleLayout?.setOnClickListener(null)
            searchLayoutInToolbar?.removeAllViews()
            actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            actionBarTitleTextView?.maxWidth = Int.MAX_VALUE

        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The refresh thread is interrupted before the fragment is torn down. The static
        // references are cleared afterwards so a later instance starts with no stale thread or
        // instance.
        appBackgroundRefreshThread?.interrupt()
        super.onDestroy()
        fragmentInstance = null
        appBackgroundRefreshThread = null
    }

    /**
     * Helps to return the fragment view.
     *
     * @return the dashboard fragment view
     */
    override fun getFragmentView(): View? {
        return fragmentView
    }


    /**
     * Member refers to the dashboard fragment view.
     */
    private var fragmentView: View? = null

    /**
     * Helps to capture the data returned from the activities launched from this fragment.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached
     *                    to Intent "extras").
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2000 returns a gallery app to install, 2003 returns a filter and workspace choice, and
        // 2004 closes the screen when cancelled.
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                val galleryApplication = data?.getParcelableExtra<ZCGalleryApplication>("TO_INSTALL_APP")
                if (galleryApplication != null) {
                    val properties = viewModel.asyncProperties {
                        setProgressbarId(R.id.relativelayout_progressbar)
                        setNetworkErrorId(R.id.networkerrorlayout)
                        setLoaderType(999)
                        setLoaderText(mActivity!!.resources.getString(R.string.creatordashboard_galleryinstall_message_settingupapplication))
                        setShowCrouton(true)
                        setShowAlertDialogForErrorOccurredCase(true)
                        setActionID(2)
                    }
                    viewModel.installGalleryApp(galleryApplication,properties)
                }
            }
        } else if (requestCode==2003){
            if (resultCode == Activity.RESULT_OK) {
                // Falls back to filter 1 when data is null or the extra is missing.
                val selectedFilter=data?.getIntExtra("Selected_Option",1) ?: 1
                // The workspace is passed on as an id looked up by its name. It stays null when no
                // name was returned.
                val selectedWorkSpace=data?.getStringExtra("Selected_Workspace_Name")?.let { ZOHOCreator.getRecordDBHelper()!!.userDatabaseImpl.workSpaceTable.getWorkSpaceId(it) }
                viewModel.setFilter(selectedFilter,selectedWorkSpace)
            }

        } else if (requestCode==2004){
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
            }
        }
    }

    /**
     * This member holds the hosting activity.
     */
    internal var mActivity: ZCBaseActivity? = null

    /**
     * Helps to show the loading bar at the bottom.
     */
    fun showLoadingBar() {
        // Throws if the view is gone or lacks the loader layout.
        val loadingLayout: LinearLayout = fragmentView?.findViewById(R.id.appRefreshLoader)!!
        try {
            loadingLayout.startAnimation(
                    AnimationUtils.loadAnimation(mActivity, R.anim.slide_up))
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        loadingLayout.visibility = View.VISIBLE
        val loadingText: String = mActivity!!.resources.getString(R.string.ui_label_updating)
        // A fresh text thread is started on each call. dismissLoadingBar stops the one held here.
        loadingTextViewThread= LoadingTextViewThread(loadingText)
        loadingTextViewThread?.start()
    }

    fun setTextToLoading(text:String){
        // Posts to the UI thread so the text can be set from a background thread.
        mActivity?.runOnUiThread{
            (fragmentView!!.findViewById<View>(R.id.loadingTextView) as ZCCustomTextView).text = text
        }
    }

    /**
     * This method helps in dismissing the loading bar.
     */
    fun dismissLoadingBar() {
        // The flag is cleared first so checkAndShowAppRefreshLoader won't show the loader again
        // after dismissal.
        isBackgroundAppRefreshRunning=false
        loadingTextViewThread?.stopThread()
        val loadingLayout: LinearLayout = fragmentView!!.findViewById<View>(R.id.appRefreshLoader) as LinearLayout
        // The slide-down only plays when the loader is showing, so repeated dismiss calls don't
        // replay it.
        if (loadingLayout.visibility == View.VISIBLE) {
            try {
                loadingLayout.startAnimation(
                        AnimationUtils.loadAnimation(mActivity, R.anim.slide_down))
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            loadingLayout.visibility = View.GONE
        }
    }


    /**
     * Shows the app refresh loader again if a background app refresh is still running.
     */
    fun checkAndShowAppRefreshLoader() {
        if (isBackgroundAppRefreshRunning) {
            val loadingLayout: LinearLayout = fragmentView!!.findViewById<View>(R.id.appRefreshLoader) as LinearLayout
            loadingLayout.visibility = View.VISIBLE
        }
    }

    /**
     * This method helps to hide the app refresh loader
     */
    fun hideAppRefreshLoader() {
        fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)?.visibility = View.GONE
    }

    /**
     * This member holds the search layout in the toolbar.
     */
    internal var searchLayoutInToolbar: FrameLayout? = null

    /**
     * This method helps to refresh the app list in the background.
     */
    private fun refreshAppList() {
        // The flag is set and swipe-to-refresh is disabled before the thread starts, so a second
        // refresh can't be begun by swiping meanwhile.
        isBackgroundAppRefreshRunning=true
        swipeRefreshLayout.isEnabled =false
        val thread = AppBackgroundRefreshThread()
        appBackgroundRefreshThread = thread
        thread.start()
    }


    /**
     * This method helps to stop the app refresh process.
     */
    private fun stopAppRefresh() {
        // The thread is interrupted before the loader is dismissed.
        appBackgroundRefreshThread?.interrupt()
        dismissLoadingBar()
    }

    /**
     * This member holds the title of the toolbar.
     */
    internal var actionBarTitleTextView: ZCCustomTextView? = null

    /**
     * This method helps to clear all the views which has been added to toolbar.
     */
    fun clearAllViews(){
        searchLayoutInToolbar?.removeAllViews()
    }

    /**
     * Helps to show alert dialog when a lower TLS version has been reported.
     */
    private fun showAlertDialogForTLSVersionIfRequired() {
        val sharedpreferences = mActivity!!.getSharedPreferences("Login", Context.MODE_PRIVATE)
        // Nothing is shown unless the flag was stored as true.
        val hasToShow = sharedpreferences.getBoolean("IS_LOWER_SSL_VERSION_REPORTED", false)
        if (hasToShow) {
            val message = mActivity!!.resources.getString(R.string.creatordashboard_message_lowertlsversion, mActivity!!.resources.getString(R.string.ui_label_appname))
            val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mActivity!!, "", message, mActivity!!.resources.getString(R.string.ui_label_knowmore))
            (ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEGATIVE) as TextView).text = mActivity!!.resources.getString(R.string.ui_label_close)
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                ZCBaseUtil.loadURLInChromeTab(mActivity, this@CreatorDashboardFragment, "https://help.example/portal/community/topic/tls-v1-2-upgrade", null, false, -1)
                alertDialog.dismiss()
            }
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                alertDialog.dismiss()
            }

        }

    }

    /**
     * Helps to show a saved announcement once per announcement record.
     */
    private fun showAnnouncementDialogIfRequired() {
        try {


            val sharedPreference = mActivity!!.getSharedPreferences("ANNOUNCEMENT_SHARED_PREFERENCE_ID", Context.MODE_PRIVATE)
            val savedRecordId = sharedPreference.getLong("announcementRecId", -1L)
            // -1 marks that no announcement is saved.
            if (savedRecordId != -1L) {
                val appVersionSharedPreference = mActivity!!.getSharedPreferences("AppRecord", Context.MODE_PRIVATE)
                val appRecordId = appVersionSharedPreference.getLong("recordId", -1L)
                var versionName = MobileUtil.getPackageInfo(mActivity!!).versionName
                // An announcement is shown only when its record id differs from the last one
                // recorded.
                if (savedRecordId != appRecordId) {
                    // commit writes synchronously, so the id is recorded before anything is shown.
                    // Each record is offered at most once.
                    appVersionSharedPreference.edit().putLong("recordId", savedRecordId).commit()
                    val message = sharedPreference.getString("message", "")
                    val button_Text = sharedPreference.getString("button_Text", "")
                    val showToAll = sharedPreference.getBoolean("showToAll", false)
                    val show = sharedPreference.getBoolean("show", false)
                    val button_Link = sharedPreference.getString("button_Link", "")
                    // The saved fields are reset, so the next call reads -1 and returns early.
                    sharedPreference.edit().putLong("announcementRecId", -1L)
                            .putString("message", "")
                            .putString("button_Text", "")
                            .putBoolean("showToAll", false)
                            .putBoolean("show", false)
                            .putString("button_Link", "").apply()
                    // Shown only when at least one application has appCategory 1.
                    val showAnnouncement = viewModel.getAllApplicationList().any { application -> application.appCategory == 1 }
                    if (showAnnouncement) {
                        if (showToAll || show) {
                            // Without button text, a single-button dialog with only a close label
                            // is used.
                            if (!button_Text.isNullOrEmpty()) {
                                val showAlertDialogWithPositiveAndNegativeButtons = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mActivity!!, "", Html.fromHtml(message).toString(), Html.fromHtml(button_Text).toString())
                                (ZCBaseUtil.getAlertDialogButton(showAlertDialogWithPositiveAndNegativeButtons, DialogInterface.BUTTON_NEGATIVE) as? Button)?.text = getString(R.string.ui_label_close)


                                ZCBaseUtil.getAlertDialogButton(showAlertDialogWithPositiveAndNegativeButtons, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                                    if (!button_Link.isNullOrEmpty()) {
                                        // Entities are decoded twice, e.g. "&amp;amp;" becomes
                                        // "&amp;" and then "&".
                                        val replacedLink = Html.fromHtml(Html.fromHtml(button_Link).toString()).toString()
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(replacedLink))
                                        startActivity(Intent.createChooser(intent, mActivity!!.resources.getString(R.string.generalinfo_choosermessage_completeactionusing)))
                                        showAlertDialogWithPositiveAndNegativeButtons.dismiss()
                                    }
                                }
                            } else {
                                (ZCBaseUtil.getAlertDialogButton(ZCBaseUtil.showAlertDialog(mActivity!!, message, ""), DialogInterface.BUTTON_NEUTRAL) as? Button)?.text = getString(R.string.ui_label_close)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure is swallowed. If it happens after the record id was stored, that
            // announcement is not offered again.
            e.printStackTrace()
        }
    }
}
