/*
 * Shows a strip with the current non-production environment's name and the selected demo user, and
 * opens a sheet to switch that user. Child views are captured by id in onViewAdded during
 * inflation, so setViewModel must come after inflation for configureLayout to find them.
 * setViewModel shows the strip again if the XML made it visible, lays it out, then re-runs
 * configureLayout when the demo user list finishes loading or the user changes. configureLayout
 * hides the strip for production, picks an admin as the default user, and asks the view model to
 * fetch the list when it is not loaded.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel

class EnvironmentConfigureLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var envNameTextView : ZCCustomTextView? = null
    private var userNameTextView : ZCCustomTextView? = null
    private var userListFetchProgressBar: CustomProgressBar? = null
    private var zcApp : ZCApplication? = null
    private var viewModel: ZCAppViewModel? = null
    /**
     * The superclass constructor has already applied the XML visibility here, so this records it
     * before init hides the view; setViewModel uses it to restore visibility.
     */
    private var isShowingDuringInflate = if (visibility == View.VISIBLE){
        true
    }else{
        false
    }

    init {
        // Stay hidden until a view model is attached
        if (isShowingDuringInflate && !isInEditMode){
            visibility = View.GONE
        }
    }

    /**
     * A child with one of these ids must be of the cast type, or the cast throws
     * ClassCastException. In edit mode (the layout preview) nothing is wired.
     */
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (isInEditMode){
            return
        }
        when(child.id){
            R.id.environment_configure_layout_env_info -> {
                envNameTextView = child as ZCCustomTextView
            }
            R.id.environment_configure_layout_user_info -> {
                userNameTextView = child as ZCCustomTextView
                val fontIconDrawable: FontIconDrawable = FontIconDrawable(
                    context,
                    resources.getString(R.string.icon_dropdown_small),
                    24,
                    Color.WHITE
                )
                userNameTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null,fontIconDrawable, null)
                userNameTextView!!.compoundDrawablePadding = ZCBaseUtil.dp2px(7, context)
                // The click needs setViewModel to have run, because viewModel!! throws while it is
                // null. The context must be an AppCompatActivity for the cast to its fragment
                // manager.
                userNameTextView!!.setOnClickListener{
                    val dialogFragment = EnvironmentUserSwitchBottomSheetFragment(viewModel!!)
                    dialogFragment.show((context as AppCompatActivity).supportFragmentManager, "MY_TAG")
                }
            }
            R.id.environment_configure_layout_user_fetch_loader -> {
                userListFetchProgressBar = child as CustomProgressBar
                userListFetchProgressBar!!.setCustomColor(true)
                userListFetchProgressBar!!.setProgressColor(Color.WHITE)
            }
        }
    }

    fun setViewModel(lifecycleOwner: LifecycleOwner, viewModel: ZCAppViewModel){
        this.viewModel = viewModel
        this.zcApp = viewModel.zcApp
        if (isShowingDuringInflate){
            visibility = View.VISIBLE
        }
        configureLayout()

        // The loader is shown only while LOADING. SUCCESS re-runs configureLayout so a default
        // user can be picked from the new list. Any other status just hides the loader.
        viewModel.demoUserListFetchNotifier.observe(lifecycleOwner){
            if (it.status == ResourceStatus.LOADING){
                userListFetchProgressBar?.visibility = View.VISIBLE
            }else{
                userListFetchProgressBar?.visibility = View.GONE
            }
            if (it.status == ResourceStatus.SUCCESS){
                configureLayout()
            }
        }

        viewModel.demoUserChangeRefreshNotifier.observe(lifecycleOwner){
            configureLayout()
        }

    }

    fun getUserNameTextView() : View?{
        return userNameTextView
    }

    private fun configureLayout(){
        val application = zcApp
        if (application != null) {
            val environment = application.currentEnvironment
            // Production hides the whole strip and returns, leaving the name views as they were.
            if (environment == ZCEnvironment.PRODUCTION){
                visibility = View.GONE
                return
            }
            // With no user chosen and a list loaded, forEach overwrites on each admin, so the last
            // admin wins. For example, admins A then B gives B; a list with no admin leaves the
            // user null.
            if (application.currentDemoUser == null && application.envdemoUsersListMap.containsKey(environment)){
                application.envdemoUsersListMap[environment]?.forEach {
                    if (it.isAdmin){
                        application.currentDemoUser = it
                    }
                }
            }
            val envDisplayName = getEnvironmentDisplayName(environment)
            envNameTextView?.text = envDisplayName
            val username = application.currentDemoUser?.name ?: ""
            userNameTextView?.text = username
            // When the list for the environment is already in the map, no fetch is made. A loaded
            // list with no admin keeps the name hidden. A fetch that succeeds calls back here
            // through the observer above.
            if (application.currentDemoUser == null){
                userNameTextView?.visibility = View.GONE
                if (!application.envdemoUsersListMap.containsKey(application.currentEnvironment)){
                    viewModel?.fetchDemoUserList()
                }
            }else{
                userNameTextView?.visibility = View.VISIBLE
            }
        }else{
            visibility = View.GONE
        }
    }
    /**
     * The when is exhaustive over the enum, so a new ZCEnvironment value fails to compile until it
     * is mapped here.
     */
    private fun getEnvironmentDisplayName(environment: ZCEnvironment): String {
        return when(environment){
            ZCEnvironment.DEVELOPMENT -> resources.getString(R.string.ui_label_environment_development)
            ZCEnvironment.STAGE -> resources.getString(R.string.ui_label_environment_stage)
            ZCEnvironment.PRODUCTION -> resources.getString(R.string.ui_label_environment_production)
        }
    }
}
