package com.calvodex.appcreator

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.calvodex.appcreator.viewmodel.DashboardViewModel
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

// This file shows part 4 of 8 of the CreatorDashboardFragment class. This part handles the first-load
// flow, focus and keyboard handling, and the construction of the search layout in the toolbar.
// Members used here but declared in other parts:
//   private fun addEventForDontKeepActivitiesIfRequired()
//   private fun retainSearch(s: String)
//   fun showLayoutForOfflineOrFailedEntriesIfEntryExists()
//   private fun showAlertDialogForTLSVersionIfRequired()
//   private fun showAnnouncementDialogIfRequired()
//   private fun showNotificationDialogIfRequired()
//   private fun showPendingAppUpdateAlertIfAny()
//   companion object
class CreatorDashboardFragment : ZCFragment(){
    var actionBarTitleTextView: ZCCustomTextView? = null
    var searchLayoutInToolbar: FrameLayout? = null
    var searchEditText: EditText? = null
    var mActivity: ZCBaseActivity? = null

    private var fragmentView: View? = null
    private var customToolbarTitleLayout: RelativeLayout? = null
    private var showAppUpdateAlert: Boolean = false
    lateinit var viewModel: DashboardViewModel
    private fun doFirstLoadCasesOnly(){
        // The flag is set only at the end of this method, so these steps run once per view model.
        // If an earlier step throws, the next call runs all of them again.
        if(viewModel.isInitialLoadingDone){
            return
        }
        if(MobileUtil.isFromSplash() || MobileUtil.isFromLogin()){
            // Both flags are reset before the dialogs so that this branch runs once for each
            // arrival from splash or login, not on later loads.
            MobileUtil.setIsFromLogin(false)
            MobileUtil.setIsFromSplash(false)
            showAnnouncementDialogIfRequired()
            val sharedPreferences = mActivity!!.getSharedPreferences("OFFLINE_FORM_ACCESS_SCHEDULE", Context.MODE_PRIVATE)
            // The stored flag makes the schedule get created only on the first qualifying launch.
            // Later logins skip it.
            if(!sharedPreferences.getBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_STARTED", false)){
                MobileUtil.createOfflineFormAccessSchedule(mActivity!!.applicationContext,true, 1209600, "OFFLINE_FORM_ACCESS_SCHEDULE")
                val sharedPreferencesEditor = sharedPreferences.edit()
                sharedPreferencesEditor.putBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_STARTED", true)
                sharedPreferencesEditor.apply()
            }
        }
        addEventForDontKeepActivitiesIfRequired()
        showNotificationDialogIfRequired()
        // The crash dialog and the pending update alert are shown only when this call returns
        // false. The update flag is set before the alert call.
        if(!CreatorJAnalyticsUtil.setUserInstanceAndShowConsentDialog(mActivity!!,viewModel.zohoUser.value,null)){
            CreatorJAnalyticsUtil.showLastSessionCrashedDialog(mActivity!!)
            showAppUpdateAlert = true
            showPendingAppUpdateAlertIfAny()
        }
        showAlertDialogForTLSVersionIfRequired()
        showDialogForSaveOfflineResumeIfRequired(mActivity)
        showLayoutForOfflineOrFailedEntriesIfEntryExists()
        MobileUtilNew.inAppRatingHelper?.checkAndShowRatingDialog(mActivity!!)
        viewModel.isInitialLoadingDone = true
    }
    private fun clearFocus() {
        if (mActivity != null) {
            if (mActivity!!.currentFocus != null) {
                val imm = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden with the focused view's token before that view loses
                // focus.
                imm.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)

                mActivity!!.currentFocus!!.clearFocus()
            } else if (fragmentView != null) {
                if (fragmentView!!.rootView != null) {
                    val imm = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm!!.hideSoftInputFromWindow(fragmentView!!.rootView.windowToken, 0)
                }
            }
        }
        (mActivity as? ZohoCreatorDashBoardActivity)?. toggleBottomBarVisibility(true)
    }
    fun constructLayoutForToolbar(toolbar: Toolbar?){
        // Any other toolbar type is ignored, so the title and search fields stay unset.
        if(toolbar!=null && toolbar is CustomSupportToolbar){
            val dpi =resources.displayMetrics.density
            customToolbarTitleLayout = toolbar.findViewById<View>(R.id.customToolbarTitleLayout) as RelativeLayout
            actionBarTitleTextView = toolbar.findViewById<View>(R.id.actionBarTitle) as ZCCustomTextView
            val actionBarmDropdown =  toolbar.findViewById<ZCCustomTextView>(R.id.dropdown)
            actionBarmDropdown?.visibility = View.GONE
            // A theme color is parsed only when it starts with "#". Otherwise theme color 1 is
            // used. The same rule applies to the menu icon color below.
            val color: Int = if (ZCTheme.titleTextColor.startsWith("#")){
                Color.parseColor(ZCTheme.titleTextColor)
            }else
                ZCBaseUtil.getThemeColor(1,mActivity)
            actionBarTitleTextView!!.setPadding(0,0,(5*dpi).toInt(),0)

            //add the dropdown caret when there are workspaces

            if(!viewModel.workSpaceListLiveData.value.isNullOrEmpty()) {
                val currentWorkSpace = viewModel.defaultWorkSpace
                var hasSuperAdminRole = false
                currentWorkSpace?.let {
                    hasSuperAdminRole = it.isSuperAdmin
                }
                val fontIconDrawable = FontIconDrawable(mActivity, resources.getString(R.string.icon_dropdown), 6, color)
                fontIconDrawable.setPadding(ZCBaseUtil.dp2px(5,mActivity),(5*dpi).toInt(),0,0)
                actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, fontIconDrawable, null)
                actionBarTitleTextView!!.compoundDrawablePadding = (7*dpi).toInt()
            }
            // With no current workspace, the title falls back to the all-applications label.
            actionBarTitleTextView!!.text = viewModel.currentWorkSpace?.name ?: (getString(R.string.creatordashboard_label_allmyapplications))

            val filterLayoutOnClickListener = View.OnClickListener {
            }
            customToolbarTitleLayout!!.setOnClickListener(filterLayoutOnClickListener)

            //Initialization for switch workspace ends

            //initialization for search layout start
            val color1: Int
            val color2: Int
            if (ZCTheme.menuIconColor.startsWith("#")){
                color1 =Color.parseColor(ZCTheme.menuIconColor)
            }else
                color1 = ZCBaseUtil.getThemeColor(1,mActivity)

            color2 = ContextCompat.getColor(mActivity!!, R.color.dashboard_search_bg_color)
            val toolBarSearchletterColor=ContextCompat.getColor(mActivity!!, R.color.dashboard_search_hint_color)

            searchLayoutInToolbar =  toolbar.findViewById<View>(R.id.customToolbar_FrameLayout) as FrameLayout
            // The layout is inflated without attaching it, so the frame's layout params apply. It
            // is added to the frame only after all listeners are set.
            val customSearchLayout: View = mActivity!!.layoutInflater.inflate(R.layout.custom_search_layout_in_toolbar, searchLayoutInToolbar, false)
            val customSearchLayoutParent = customSearchLayout.findViewById<View>(R.id.custom_Search_Layout_Parent) as RelativeLayout
            searchEditText = customSearchLayout.findViewById<View>(R.id.custom_Search_Layout_Search_EditText) as EditText
            val backImageView = customSearchLayout.findViewById<View>(R.id.custom_Search_Layout_Back_ImageView) as ZCCustomTextView
            val closeImageView = customSearchLayout.findViewById<View>(R.id.custom_Search_Layout_Close_ImageView) as ZCCustomTextView

            backImageView.setTextColor(color1)
            closeImageView.setTextColor(color1)
            searchEditText!!.setTextColor(color1)
            searchEditText!!.setHintTextColor(toolBarSearchletterColor)
            searchEditText!!.hint = getString(R.string.sectionlist_toolbarsearch_message_searchby)
            ViewCompat.setBackgroundTintMode(customSearchLayoutParent, PorterDuff.Mode.SRC_OVER)
            ViewCompat.setBackgroundTintList(customSearchLayoutParent, ColorStateList.valueOf(ContextCompat.getColor(mActivity!!, R.color.dashboard_search_bg_tint_color)))
            customSearchLayoutParent.setBackgroundColor(color2)
            // The value 3 equals EditorInfo.IME_ACTION_SEARCH, which the editor action listener
            // checks for.
            searchEditText!!.imeOptions = 3                              //To search with using enter key in Android Soft Keyboard
            backImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    searchLayoutInToolbar!!.visibility = View.GONE
                    clearFocus()
                    viewModel.isSearchInvisible=true
                }
            })
            closeImageView.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // Clearing the text goes through the watcher below, so it hides this button
                    // and searches with an empty string.
                    searchEditText!!.setText("")
                }
            })

            searchEditText!!.addTextChangedListener(object : TextWatcher {
                // The search runs on every text change. The close button shows only while there is
                // text.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val searchString = s.toString()
                    if(searchString.isEmpty()){
                        closeImageView.visibility = View.GONE
                    }else{
                        closeImageView.visibility = View.VISIBLE
                    }
                    viewModel.performSearch(searchString)
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable) {}
            })

            searchEditText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // The progress search runs only if the text differs from the last search
                        // or the category list is empty. A null list counts as not empty.
                        // Otherwise the enter key just dismisses the keyboard.
                        if(searchEditText!!.text.toString() != viewModel.searchString || viewModel.categoryList?.isEmpty() == true)
                            viewModel.performSearchWithProgressDialog(searchEditText!!.text.toString())
                        else
                            clearFocus()
                        // Returning true consumes the search action, so the default IME handling
                        // is skipped.
                        return true
                    }
                    return false
                }
            })
            searchLayoutInToolbar!!.addView(customSearchLayout)

            //restore any search string that is already set
            retainSearch(viewModel.searchString)
        }
    }
}
