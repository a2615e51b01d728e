/*
 * Shows a bottom-sheet dialog that collects authorization parameters for a connection. It shows
 * the service name and logo and an optional environment note, and hosts a form fragment that it
 * gets from a connection form helper. The factory method must set the application, connection and
 * form before the view is created. The shared view model is taken from the parent fragment. The
 * helper calls back through the ConnectionFormClientHelper overrides. On success the view model is
 * updated and the sheet closes. An OAuth task opens a separate activity, and its result under
 * request code 2900 goes back to the helper. A spacer is sized from the visible window frame so
 * the form stays above the soft keyboard.
 */
package com.zoho.creator.ui.base.connection

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.connection.OAuthConnectionAuthorizationTask
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCBaseUtilKt.getConnectionFormHelper
import com.zoho.creator.ui.base.ZCBaseUtilKt.getDefaultPlaceholderCircularDrawable
import com.zoho.creator.ui.base.ZCBaseUtilKt.getEnvironmentDisplayName
import com.zoho.creator.ui.base.ZCBaseUtilKt.getGlideRequestManager
import com.zoho.creator.ui.base.ZCBaseUtilKt.getNavigationBarHeightFromDisplay

class ConnectionAuthParamsBottomSheetFragment : BottomSheetDialogFragment(), ConnectionFormClientHelper {

    /**
     * Becomes true the first time the sheet reports STATE_EXPANDED and is never reset to false
     * here.
     */
    internal var isBottomSheetExpanded = false
    private lateinit var mActivity: AppCompatActivity
    private lateinit var zcApplication : ZCApplication
    private lateinit var zcConnection : ZCConnection
    private lateinit var zcConnectionForm : ZCConnectionForm
    private lateinit var connectionFormHelper : ConnectionFormHelper
    private lateinit var connectionsViewModel : ConnectionsViewModel
    /**
     * Nullable because it is set only when the inflated root is a SoftKeyboardHandledLinearLayout,
     * and onStop checks for that case.
     */
    private var keyboardSpace : Space ?= null
    private lateinit var rootView : View

    companion object {

        /**
         * Assigns the three lateinit fields directly on the new instance, and onViewCreated reads
         * them, so the fragment must be built through this method before it is shown.
         */
        fun getInstance(zcApplication : ZCApplication, zcConnection: ZCConnection,
                        zcConnectionForm: ZCConnectionForm) : ConnectionAuthParamsBottomSheetFragment {
            val fragment = ConnectionAuthParamsBottomSheetFragment()
            fragment.zcApplication = zcApplication
            fragment.zcConnection = zcConnection
            fragment.zcConnectionForm = zcConnectionForm
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host activity is not an AppCompatActivity.
        mActivity = activity as AppCompatActivity
        setStyle(STYLE_NORMAL, R.style.ConnectionsBottomSheetDialogTheme)
        // Scoping to the parent fragment gives this sheet the same ConnectionsViewModel instance
        // as its host; requireParentFragment throws if the sheet is not shown as a child fragment.
        connectionsViewModel = ViewModelProvider(requireParentFragment()).get(ConnectionsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.connection_authparams_bottomsheet_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        rootView = view

        val titleContainer = view.findViewById<ViewGroup>(R.id.title_container)
        // Any existing children of the container are replaced by this inflated title, and
        // title_textview and logo_imageview are then found under the root view.
        val titleView = LayoutInflater.from(context).inflate(R.layout.connection_authparams_bottomsheet_titlelayout, titleContainer, false)
        titleContainer.removeAllViews()
        titleContainer.addView(titleView)

        val title = view.findViewById<TextView>(R.id.title_textview)
        title.text = zcConnection.serviceDisplayName

        val logoImageView = view.findViewById<ImageView>(R.id.logo_imageview)
        // If the logo URL fails to load, the circular placeholder drawable is shown in its place.
        getGlideRequestManager(mActivity).load(zcConnection.serviceLogoUrl)
                .error(getDefaultPlaceholderCircularDrawable(mActivity))
                .centerInside()
                .into(logoImageView)

        view.findViewById<View>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }

        val doneBtn = view.findViewById<View>(R.id.done_btn)
        // INVISIBLE, not GONE, so the button still takes up its space in the title row.
        doneBtn.visibility = View.INVISIBLE



        val infoLayout = view.findViewById<View>(R.id.info_card)
        val infoTextView = view.findViewById<ZCCustomTextView>(R.id.authorize_info_textview)
        // If the workspace has no environments, the card is hidden. An environment-based
        // connection hides it in PRODUCTION and otherwise names the current environment. A
        // connection that is not environment-based always shows it, with the environment name
        // lowercased in the all-environments message.
        if (!zcConnection.isWorkspaceHasEnvironment) {
            infoLayout.visibility = View.GONE
        } else {
            if (zcConnection.isEnvironmentBased) {
                when (zcApplication.currentEnvironment) {
                    ZCEnvironment.PRODUCTION -> {
                        infoLayout.visibility = View.GONE
                    }
                    else -> {
                        infoLayout.visibility = View.VISIBLE
                        infoTextView.text = mActivity.getString(R.string.connections_info_authorizingenvironmentinfo,
                                getEnvironmentDisplayName(mActivity, zcApplication.currentEnvironment))
                    }
                }
            } else {
                infoLayout.visibility = View.VISIBLE
                infoTextView.text = mActivity.getString(R.string.connections_info_authorizingforallenv,
                        getEnvironmentDisplayName(mActivity, zcApplication.currentEnvironment).toLowerCase())
            }
        }


        if (view is SoftKeyboardHandledLinearLayout) {
            val keyboardSpace = view.findViewById<Space>(R.id.keyboard_space)
            // Reserve room below the form while the soft keyboard is shown
            view.setOnSoftKeyboardVisibilityChangeListener(object : SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener {
                override fun onSoftKeyboardShow() {
                    // Space is reserved only while a child holds focus, that is, while the user is
                    // typing into the form.
                    if (view.getFocusedChild() != null) {
                        findHeightAndShowKeyboardSpace(view, keyboardSpace)
                    }
                }

                override fun onSoftKeyboardHide() {
                    // The spacer is hidden after a 100 ms delay posted on the view rather than at
                    // once.
                    view.postDelayed(Runnable {
                        keyboardSpace.setVisibility(View.GONE)
                    }, 100)
                }
            })

            this.keyboardSpace = keyboardSpace
        }

        // The helper can be null. In that case the sheet dismisses itself without adding a form.
        val connectionFormHelper = getConnectionFormHelper(mActivity, zcApplication, zcConnection, zcConnectionForm, this)
        if (connectionFormHelper != null) {
            this.connectionFormHelper = connectionFormHelper
            val fragmentTransaction = childFragmentManager.beginTransaction()
            val fragmentContainerId = R.id.connection_formfragment_container
            fragmentTransaction.replace(fragmentContainerId, connectionFormHelper.connectionFormFragment)
            // The commit runs at once, so the form fragment is attached before onViewCreated
            // returns, and it does not throw if state has already been saved.
            fragmentTransaction.commitNowAllowingStateLoss()
        } else {
            //Todo - Error case unhandled. We need handle it perfectly.
            dismiss()
        }
    }

    /**
     * One Rect is reused and refilled each time the keyboard shows.
     */
    private val visibleFrameRect : Rect by lazy {
        Rect()
    }

    /**
     * The root view's height minus the visible frame's bottom gives the keyboard plus navigation
     * bar, and the bar height is then subtracted. For example, root 2000, visible bottom 1100 and
     * bar 120 give a heightDiff of 900 and a spacer of 780. A hidden spacer is laid out when it
     * becomes VISIBLE; an already visible one needs requestLayout to apply the new height.
     */
    internal fun findHeightAndShowKeyboardSpace(view : View, keyboardSpace : Space) {

        view.getWindowVisibleDisplayFrame(visibleFrameRect)
        val heightDiff = view.rootView.height - visibleFrameRect.bottom
        val spaceHeight = heightDiff - getNavigationBarHeightFromDisplay(mActivity)
        keyboardSpace.layoutParams.height = spaceHeight
        when (keyboardSpace.visibility != View.VISIBLE) {
            true -> keyboardSpace.visibility = View.VISIBLE
            else -> keyboardSpace.requestLayout()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Behavior is set up only once the dialog is shown, when design_bottom_sheet exists.
        // skipCollapsed makes a downward drag go straight to hidden, and the callback turns
        // STATE_HIDDEN into a dismiss.
        dialog.setOnShowListener { dialogInterface ->

            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss()
                        } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            isBottomSheetExpanded = true
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }
                })
            }
        }

        return dialog
    }

    /**
     * If the keyboard spacer is showing, the keyboard is hidden and the spacer removed before the
     * dialog stops. On API 23 and above the window animations are switched to an exit-only style
     * before super.onStop runs.
     */
    override fun onStop() {
        val keyboardSpace = keyboardSpace
        if (keyboardSpace != null && keyboardSpace.visibility != View.GONE) {
            hideKeyboard(rootView)
            keyboardSpace.visibility = View.GONE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setWindowAnimations(R.style.ExitOnlyWindowAnimationStyle)
        }
        super.onStop()
    }

    private fun hideKeyboard(view : View) {
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The view model records the successful authorization on this connection and posts an event
     * before the sheet closes.
     */
    override fun onAuthorizationSuccess() {
        connectionsViewModel.updateAuthorizationSuccessToConnectionAndPostEvent(zcConnection)
        dismiss()
    }

    /**
     * Passes the application and an info object that pairs the task with the service display name.
     * The result comes back to onActivityResult under request code 2900.
     */
    override fun handleOAuthAuthorizationTask(authorizationTask: OAuthConnectionAuthorizationTask) {
        val intent = Intent(mActivity, OAuthServiceConnectionAuthorizationActivity::class.java)
        intent.putExtra("ZC_APPLICATION", zcApplication)

        val connectionServiceDisplayName = zcConnection.serviceDisplayName
        intent.putExtra("OAuthUrlInfoForConnection", OAuthAuthorizationTaskInfo(authorizationTask, connectionServiceDisplayName))

        val requestCode = 2900
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK with request code 2900 is handled. A canceled result or a missing extra
        // is ignored. connectionFormHelper is set only when onViewCreated found a helper.
        if (resultCode == Activity.RESULT_OK && requestCode == 2900) {
            val result = data?.getParcelableExtra<OAuthAuthorizationResult>("OAuthConnectionResultParams")
            if (result != null) {
                connectionFormHelper.onOAuthConnectionAuthorizationTaskCompleted(result)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
