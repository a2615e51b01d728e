/*
 * The sheet's mode comes from its arguments: when they carry a ZCConnectionAuthorizations it lists
 * the ways to authorize, and otherwise it lists the connection's components. onCreate reads the
 * arguments and takes the view model from the parent fragment's store, so both sheets share one
 * instance. In the authorization mode, the adapter's callbacks start work in the view model, and
 * the result of a reuse comes back as a one-time event that this sheet observes. The dialog opens
 * fully expanded, and dragging it to hidden dismisses it.
 */
package com.zoho.creator.ui.base.connection

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.observerEvent

/**
 * A sheet about one connection, shown from the connections sheet's child fragment manager: either
 * all the components that use the connection, or the user's existing authorizations and
 * connections of the service to authorize it with (reuse one, or link a new account). It shares
 * the connections sheet's view model, which opens the auth-parameters sheet and marks the item
 * authorized.
 */
class ConnectionActionBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set in onCreate by casting the host activity, so the host must be an AppCompatActivity or
     * the cast throws.
     */
    private lateinit var mActivity: AppCompatActivity
    /**
     * Read from a required argument; the !! in onCreate throws if a caller built the sheet without
     * it.
     */
    private lateinit var connection: ZCConnection
    /** Null when the sheet shows the components. */
    private var connectionAuthorizations: ZCConnectionAuthorizations? = null
    /**
     * Comes from the parent fragment's ViewModelProvider, so this is the same ConnectionsViewModel
     * instance the connections sheet holds.
     */
    private lateinit var viewModel: ConnectionsViewModel

    companion object {

        private const val ARG_CONNECTION = "ZC_CONNECTION"
        private const val ARG_CONNECTION_AUTHORIZATIONS = "ZC_CONNECTION_AUTHORIZATIONS"

        /**
         * Only the connection is stored here, so connectionAuthorizations stays null and
         * onViewCreated shows the components.
         */
        fun getInstanceToViewComponents(connection: ZCConnection): ConnectionActionBottomSheetFragment {
            return ConnectionActionBottomSheetFragment().also {
                it.arguments = Bundle().apply {
                    putParcelable(ARG_CONNECTION, connection)
                }
            }
        }

        /**
         * Storing the authorizations is what makes onViewCreated show the authorization options
         * instead of the components.
         */
        fun getInstanceToViewAuthOptions(connection: ZCConnection, connectionAuthorizations: ZCConnectionAuthorizations): ConnectionActionBottomSheetFragment {
            return ConnectionActionBottomSheetFragment().also {
                it.arguments = Bundle().apply {
                    putParcelable(ARG_CONNECTION, connection)
                    putParcelable(ARG_CONNECTION_AUTHORIZATIONS, connectionAuthorizations)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as AppCompatActivity
        // This has to run in onCreate, before onCreateDialog builds the dialog, or the theme is
        // not applied.
        setStyle(STYLE_NORMAL, R.style.ConnectionsBottomSheetDialogTheme)
        // requireParentFragment throws IllegalStateException unless the sheet was added through a
        // fragment's child fragment manager.
        viewModel = ViewModelProvider(requireParentFragment()).get(ConnectionsViewModel::class.java)
        val arguments = requireArguments()
        connection = arguments.getParcelable(ARG_CONNECTION)!!
        connectionAuthorizations = arguments.getParcelable(ARG_CONNECTION_AUTHORIZATIONS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.connection_action_bottomsheet_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleContainer = view.findViewById<ViewGroup>(R.id.title_container)
        // The title layout is inflated with attachToRoot false and then added on the next line, so
        // it is added exactly once.
        val titleView = LayoutInflater.from(mActivity).inflate(R.layout.connection_authparams_bottomsheet_titlelayout, titleContainer, false)
        titleContainer.addView(titleView)
        view.findViewById<TextView>(R.id.title_textview).text = connection.serviceDisplayName
        // If the logo fails to load, the circular placeholder is shown instead.
        ZCBaseUtilKt.getGlideRequestManager(mActivity).load(connection.serviceLogoUrl)
                .error(ZCBaseUtilKt.getDefaultPlaceholderCircularDrawable(mActivity))
                .centerInside()
                .into(view.findViewById<ImageView>(R.id.logo_imageview))
        view.findViewById<View>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
        // INVISIBLE rather than GONE, so the button still takes up its space in the layout.
        view.findViewById<View>(R.id.done_btn).visibility = View.INVISIBLE

        // A local copy lets the null check smart-cast, which a mutable property does not allow.
        val authorizations = connectionAuthorizations
        if (authorizations == null) {
            showComponents(view)
        } else {
            showAuthOptions(view, authorizations)
        }
    }

    private fun showComponents(view: View) {
        val listView = view.findViewById<ListView>(R.id.connection_components_listview)
        listView.visibility = View.VISIBLE
        // The header layout's root must be a ZCCustomTextView or this cast throws; passing false
        // to addHeaderView makes the header unselectable.
        val header = LayoutInflater.from(mActivity).inflate(R.layout.connection_authoptions_section_header_layout, listView, false) as ZCCustomTextView
        header.text = mActivity.getString(R.string.connections_label_components)
        listView.addHeaderView(header, null, false)
        // A connection with null components shows an empty list under the header.
        listView.adapter = ConnectionComponentsArrayAdapter(mActivity, connection.components ?: ArrayList())
    }

    private fun showAuthOptions(view: View, authorizations: ZCConnectionAuthorizations) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.connection_authoptions_recyclerview)
        recyclerView.visibility = View.VISIBLE
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        val adapter = ConnectionAuthOptionsAdapter(mActivity, viewModel.zcApplication, connection, authorizations)
        adapter.listner = object : ConnectionAuthOptionsAdapter.OptionLayoutClickListener {

            override fun onLinkNewAccountClicked() {
                // The connections sheet opens the auth-parameters sheet when they arrive.
                viewModel.fetchServiceAuthParamsForConnectionAuthorization(connection, viewModel.asyncProperties {
                    loaderType = 999
                    showAlertDialogForErrorOccurredCase = true
                })
                // The sheet closes as soon as the fetch starts; the connections sheet handles the
                // fetched parameters.
                dismiss()
            }

            override fun onItemClicked(view: View, previousAuthorization: ZCConnectionAuthorizationData?, authorization: ZCConnectionAuthorizationData) {
                // Options are radio buttons: clicking the selected one keeps it selected.
                if (authorization != previousAuthorization) {
                    adapter.updateSelectedOption(authorization)
                }
            }

            override fun onReuseButtonClicked(authorization: ZCConnectionAuthorizationData, alternateAuthName: String?) {
                // The sheet stays open until reuseAuthorizationEvent reports the result.
                viewModel.reuseExistingAuthorizationForConnection(connection, authorization, alternateAuthName, viewModel.asyncProperties {
                    loaderType = 999
                    showAlertDialogForErrorOccurredCase = true
                })
            }
        }
        recyclerView.adapter = adapter

        // Observing on viewLifecycleOwner ties the observer to this view, and observerEvent hands
        // each event over only once, so a recreated view does not act on an old result again.
        viewModel.reuseAuthorizationEvent.observerEvent(viewLifecycleOwner) { reusedSuccessfully ->
            if (reusedSuccessfully) {
                // The connection is marked authorized in the shared view model before the sheet
                // closes, so the connections sheet gets the update.
                viewModel.updateAuthorizationSuccessToConnectionAndPostEvent(connection)
                dismiss()
            } else {
                ZCToast.makeText(mActivity, R.string.commonerror_erroroccured, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The bottom-sheet view is looked up only once the dialog is showing; if it is not found,
        // the sheet keeps the default behavior.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // Dragged down, the sheet goes straight to hidden, which dismisses it.
                behavior.skipCollapsed = true
                // Starting expanded shows the whole list at once, not just a peek of it.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheetView: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss()
                        }
                    }

                    // Nothing happens while the sheet slides; only changes of state matter here.
                    override fun onSlide(bottomSheetView: View, slideOffset: Float) {}
                })
            }
        }
        return dialog
    }

    override fun onStop() {
        // As the other connection sheets: once stopped, the sheet comes back without sliding in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog?.window?.setWindowAnimations(R.style.ExitOnlyWindowAnimationStyle)
        }
        // super.onStop runs after the animation has been changed.
        super.onStop()
    }
}
