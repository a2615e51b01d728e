/*
 * Bottom sheet that lists the demo users of the app's current environment, grouped by user type,
 * and switches the view model to the tapped user. The app travels in the fragment arguments; the
 * view model is resolved lazily from the store for that app on first use, and zcApp is read from
 * it. onCreate sets the style and caches the context that getUserTypeString needs. onViewCreated
 * builds the adapter from the grouped users and the current user, and a tap calls changeUser and
 * dismisses.
 */
package com.zoho.creator.ui.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCDemoUser
import com.zoho.creator.framework.model.ZCDemoUserType
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel

class EnvironmentUserSwitchBottomSheetFragment() :
    BottomSheetDialogFragment() {

    /**
     * The sheet for the view model's app. The app goes in the arguments, so that a sheet that the
     * fragment manager makes again (after a rotation) finds the same view model in the app's store.
     */
    constructor(viewModel: ZCAppViewModel) : this() {
        arguments = Bundle().apply { putParcelable("ZC_APP", viewModel.zcApp) }
    }

    private lateinit var mContext : Context
    /**
     * requireArguments throws if the sheet was built with the no-argument constructor and no
     * ZC_APP argument, and requireContext throws before the fragment is attached.
     */
    private val viewModel by lazy {
        ZCAppViewModelStoreOwners.of(requireContext(), requireArguments().getParcelable<ZCApplication>("ZC_APP")!!).get(ZCAppViewModel::class.java)
    }
    /**
     * The app is taken from the view model once, when it is first used.
     */
    private val zcApp by lazy { viewModel.zcApp }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
        mContext = requireContext()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.environment_configure_demo_user_switch_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val headerCloseIcon =
            view.findViewById<View>(R.id.env_configure_demo_user_switch_layout_close_view)
        val recyclerView = view.findViewById<CustomRecyclerView>(R.id.env_configure_demo_user_switch_layout_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val application = zcApp
        // Both the current demo user and the user list for the current environment must be set, or
        // the !! here and in getGroupedUsers throws. The layout shows the user name, which opens
        // this sheet, only when a current user exists.
        val adapter = DemoUserListAdapter(context!!, getGroupedUsers(), application.currentDemoUser!!)
        adapter.mItemClickListener = (object : DemoUserListAdapter.OnItemClickListener{
            override fun onItemClick(demoUser: ZCDemoUser) {
                // The user is changed before dismiss, so the change is requested even though the
                // sheet then closes.
                viewModel.changeUser(demoUser)
                dismiss()
            }

        })
        recyclerView.adapter = adapter
        headerCloseIcon.setOnClickListener{
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Stretch the bottom sheet to full height once shown
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet)
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = MATCH_PARENT
            bottomSheet.layoutParams = layoutParams
        }
        return dialog
    }

    private fun getGroupedUsers() : List<Group<List<ZCDemoUser>>>{
        val demoUserList = zcApp.envdemoUsersListMap[zcApp.currentEnvironment]!!
        val groupedUsersList = ArrayList<Group<List<ZCDemoUser>>>()
        // Groups follow the declaration order of ZCDemoUserType, and types with no users are
        // skipped. For example, users [PORTAL_USER, USER, USER] with USER declared first give a
        // USER group of 2, then a PORTAL_USER group of 1.
        ZCDemoUserType.values().forEach {currentUserType ->
                val subList = demoUserList.filter {
                    it.userType == currentUserType
                }
                if (subList.isNotEmpty()){
                    groupedUsersList.add(Group(getUserTypeString(currentUserType), subList))
                }
        }
        return groupedUsersList
    }

    /**
     * This uses mContext, so it is valid only after onCreate has set it.
     */
    private fun getUserTypeString(userType: ZCDemoUserType) : String{
        return when(userType){
            ZCDemoUserType.USER -> mContext.resources.getString(R.string.ui_label_user)
            ZCDemoUserType.PORTAL_USER -> mContext.resources.getString(R.string.ui_label_portaluser)
        }
    }
}
