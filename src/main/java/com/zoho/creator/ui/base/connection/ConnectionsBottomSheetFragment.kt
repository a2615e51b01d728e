/*
 * Shows an application's connections in a bottom sheet, one expandable row per connection, and
 * passes each row's requests (load components, authorize) to a ConnectionsViewModel. Each row gets
 * this fragment as its listener. The view model's results come back as events observed in
 * registerObservers, which open child bottom sheets for authorization options or parameters, or
 * mark the matching row authorized. zcApplication and connections must be set through getInstance
 * before onCreate and are restored from the saved state bundle after recreation. The sheet opens
 * fully expanded at full height, and hiding it dismisses the fragment.
 */
package com.zoho.creator.ui.base.connection

import android.animation.LayoutTransition
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.TaskCompleteListener
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.observerEvent

class ConnectionsBottomSheetFragment : BottomSheetDialogFragment(),InteractionListener {

    private lateinit var mActivity: AppCompatActivity
    private lateinit var zcApplication: ZCApplication
    /**
     * The list given to getInstance, saved under "ZC_CONNECTIONS"; onViewCreated builds one row
     * per entry, in list order.
     */
    private lateinit var connections:ArrayList<ZCConnection>
    /**
     * Holds the connection rows; updateAuthorizationSuccessToUI scans its children to find the row
     * to update.
     */
    private lateinit var connectionsListContainer:LinearLayout
    /**
     * Scoped to this fragment through ViewModelProvider(this), so it outlives configuration
     * changes together with the application it was given.
     */
    private lateinit var viewModel: ConnectionsViewModel

    companion object {
        /**
         * Sets the lateinit fields directly rather than through arguments; onSaveInstanceState
         * writes them out so a recreated fragment can read them back in onCreate.
         */
        fun getInstance(zcApplication: ZCApplication, connections: ArrayList<ZCConnection>): ConnectionsBottomSheetFragment {
            return ConnectionsBottomSheetFragment().also {
                it.zcApplication = zcApplication
                it.connections = connections
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be an AppCompatActivity, otherwise this cast throws ClassCastException.
        mActivity = activity as AppCompatActivity
        setStyle(STYLE_NORMAL,R.style.ConnectionsBottomSheetDialogTheme)
        viewModel = ViewModelProvider(this).get(ConnectionsViewModel::class.java)
        // Restore runs before setApplication below, because after recreation zcApplication is not
        // yet initialized and reading it would throw.
        if (savedInstanceState != null) {
            zcApplication = savedInstanceState.getParcelable("ZC_APPLICATION")!!
            connections = savedInstanceState.getParcelableArrayList<ZCConnection>("ZC_CONNECTIONS")!!
        }
        // A view model kept across recreation already holds its application, so it is only set the
        // first time.
        if(!viewModel.isInitialized()){
            viewModel.setApplication(zcApplication)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.connections_bottomsheet_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ZCBaseUtilKt.initViewModel(mActivity,viewModel,view)
        val cancelBtn: View = view.findViewById(R.id.cancel_btn)
        val doneBtn: View = view.findViewById(R.id.done_btn)
        val titleTextView: TextView = view.findViewById(R.id.title_textview)
        titleTextView.text = mActivity.getString(R.string.connections_label_authorizeconnections)
        val authorizeInfoTextView: ZCCustomTextView = view.findViewById(R.id.authorize_info_textview)
        connectionsListContainer = view.findViewById(R.id.connection_list_container)
        cancelBtn.visibility = View.VISIBLE
        cancelBtn.setOnClickListener {
            dismiss()
        }
        // Done is hidden with INVISIBLE, so it still takes its layout space; both buttons only
        // dismiss the sheet.
        doneBtn.visibility = View.INVISIBLE
        doneBtn.setOnClickListener {
            dismiss()
        }
        // A null appName is shown as an empty string in the info text.
        authorizeInfoTextView.text = mActivity.getString(R.string.connections_info_authorizeappconnections, zcApplication.appName?:"")
        // One placeholder drawable is created and shared by every row.
        val defaultPlaceholderDrawable = ZCBaseUtilKt.getDefaultPlaceholderCircularDrawable(mActivity)
        connections.forEach {
            val themeColor = ZCBaseUtil.getThemeColor(zcApplication.themeColor,mActivity)
            val connectionItemLayout = ConnectionItemLayout(mActivity,themeColor,this)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            val leftRightMargin = mActivity.resources.getDimension(R.dimen.connections_item_lrmargin).toInt()
            val topBottomMargin = mActivity.resources.getDimension(R.dimen.connections_item_tbmargin).toInt()
            // The right and bottom margins reread the same two dimensions, so each row gets
            // symmetric margins.
            layoutParams.setMargins(leftRightMargin,topBottomMargin,mActivity.resources.getDimension(R.dimen.connections_item_lrmargin).toInt(),mActivity.resources.getDimension(R.dimen.connections_item_tbmargin).toInt())
            connectionsListContainer.addView(connectionItemLayout,layoutParams)
            connectionItemLayout.defaultLogoDrawable = defaultPlaceholderDrawable
            connectionItemLayout.setConnection(it)
            connectionItemLayout.setAnimateExpandCollapse(true)
        }
        // Only CHANGING is animated, so the container's bounds ease over 250 ms when a row expands
        // or collapses, while rows appearing or disappearing are not animated.
        val layoutTransition = LayoutTransition()
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        layoutTransition.disableTransitionType(LayoutTransition.APPEARING)
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING)
        layoutTransition.setDuration(250)
        connectionsListContainer.setLayoutTransition(layoutTransition)
        // Called after the rows exist, because the authorization success handler looks for a
        // matching child row.
        registerObservers()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        // The sheet view only exists once the dialog is shown, so the behavior is configured in
        // the show listener.
        d.setOnShowListener {
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // With skipCollapsed, dragging down goes straight to hidden, and the callback
                // below then dismisses the fragment.
                behavior.skipCollapsed = true
                behavior.isDraggable = true
                behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheetView: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            this@ConnectionsBottomSheetFragment.dismiss()
                        }
                    }

                    override fun onSlide(bottomSheetView: View, slideOffset: Float) {}
                })
                val layoutParams = bottomSheet.layoutParams
                // MATCH_PARENT height plus STATE_EXPANDED makes the sheet open at full screen
                // height instead of peeking.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                bottomSheet.layoutParams = layoutParams
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return d
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys must match the ones read back in onCreate.
        outState.putParcelable("ZC_APPLICATION",zcApplication)
        outState.putParcelableArrayList("ZC_CONNECTIONS", connections)
        super.onSaveInstanceState(outState)
    }

    private fun registerObservers() {
        // Each event carries a pair of connection and result; a null authorizations value is
        // ignored in onExistingAuthorizationsFetched.
        viewModel.authorizedAccountFetchEvent.observerEvent(this) {
            onExistingAuthorizationsFetched(it.first, it.second)
        }
        viewModel.authParamsFetchEvent.observerEvent(this) {
            // A null form in the pair is dropped, so no parameters sheet opens.
            it.second?.let { connectionForm -> onAuthParamsFetchedForConnection(it.first, connectionForm) }
        }
        viewModel.authorizationSuccessEvent.observerEvent(this) {
            // A null connection in the success event is ignored.
            it?.let { connection -> updateAuthorizationSuccessToUI(connection) }
        }
    }
    override fun fetchComponentsForConnection(
        connection: ZCConnection,
        connectionDataUpdateListener: ConnectionDataUpdateListener
    ) {
        // showLoading is off, so the row itself shows progress. The completion listener is called
        // whether or not zcException is null, letting the row leave its loading state on failure
        // too, while errors raise an alert dialog.
        viewModel.fetchComponentsForConnection(connection, viewModel.asyncProperties {
            showLoading = false
            showAlertDialogForErrorOccurredCase = true
            taskCompleteListener = object : TaskCompleteListener {
                override fun onTaskComplete(zcException: ZCException?) {
                    connectionDataUpdateListener.onComponentsDataRequestCompleted()
                }

            }
        })
    }

    /**
     * Does nothing when the connection has no components loaded.
     */
    override fun showAllComponentsInConnection(connection: ZCConnection) {
        val connectionComponents = connection.components
        if(!connectionComponents.isNullOrEmpty()){
            ConnectionActionBottomSheetFragment.getInstanceToViewComponents(connection).show(
                childFragmentManager,
                "ConnectionComponentsBottomSheetFragment"
            )
        }
    }

    /**
     * connectionDataUpdateListener is not used here; the row learns of success only through
     * authorizationSuccessEvent and updateAuthorizationSuccessToUI.
     */
    override fun onAuthorizeConnectionClicked(
        connection: ZCConnection,
        connectionDataUpdateListener: ConnectionDataUpdateListener
    ) {
        viewModel.fetchExistingAuthorizationsForConnection(connection,
            viewModel.asyncProperties {
                loaderType = 999
                showAlertDialogForErrorOccurredCase = true
            }, true)
    }

    /**
     * Opens the auth options sheet only when authorizations were fetched; null means nothing is
     * shown.
     */
    private fun onExistingAuthorizationsFetched(connection: ZCConnection, connectionAuthorizations: ZCConnectionAuthorizations?) {
        if (connectionAuthorizations != null) {
            ConnectionActionBottomSheetFragment.getInstanceToViewAuthOptions(connection, connectionAuthorizations).show(
                childFragmentManager,
                "ConnectionAuthParamsBottomSheetFragment"
            )
        }
    }

    /**
     * Rows are matched by connectionLinkName; children that are not ConnectionDataUpdateListener
     * are skipped, and only the first match is updated. Example: rows with link names a, b, c and
     * an event for b call onConnectionAuthorized on b only, then stop.
     */
    private fun updateAuthorizationSuccessToUI(connection: ZCConnection) {
        for (index in 0 until connectionsListContainer.childCount) {
            val childAt = connectionsListContainer.getChildAt(index)
            if (childAt is ConnectionDataUpdateListener) {
                val connectionDataUpdateListener: ConnectionDataUpdateListener = childAt
                if (connectionDataUpdateListener.getConnection().connectionLinkName == connection.connectionLinkName) {
                    connectionDataUpdateListener.onConnectionAuthorized()
                    break
                }
            }
        }
    }

    /**
     * Shown as a child fragment, so it is tied to this sheet's fragment manager and closes with
     * it.
     */
    private fun onAuthParamsFetchedForConnection(connection: ZCConnection, connectionForm: ZCConnectionForm) {
        ConnectionAuthParamsBottomSheetFragment
            .getInstance(zcApplication, connection, connectionForm)
            .show(
                childFragmentManager,
                "ConnectionAuthParamsBottomSheetFragment"
            )

    }
    override fun onStop() {
        // On API 23 and later, the dialog window's animations are swapped for
        // ExitOnlyWindowAnimationStyle before stopping; the null checks skip this when there is no
        // dialog or window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dialog != null && dialog!!.window != null) {
                dialog!!.window!!.setWindowAnimations(
                    R.style.ExitOnlyWindowAnimationStyle
                )
            }
        }
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
