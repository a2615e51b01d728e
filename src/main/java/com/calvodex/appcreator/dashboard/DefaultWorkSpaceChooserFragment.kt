/*
 * Lets the user pick a default workspace from a list and save it through the activity-scoped
 * DashboardOptionViewModel. The workspace-list LiveData drives a progress bar, a list adapter or a
 * reload page. Tapping an item stores it in the view model and enables the toolbar Done button.
 * Done asks the view model to save, and a successful save finishes the activity with RESULT_OK.
 */
package com.calvodex.appcreator.dashboard

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.calvodex.appcreator.R
import com.calvodex.appcreator.viewmodel.DashboardOptionViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.common.ResourceStatus

class DefaultWorkSpaceChooserFragment : ZCFragment() {

    /**
     * Stays null when the activity has no toolbar, and setDoneLayoutEnabled then does nothing.
     */
    private var doneLayoutInToolbar: RelativeLayout? = null
    private lateinit var mActivity: ZCBaseActivity
    private lateinit var viewModel: DashboardOptionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken from the activity rather than this fragment, so the loaded list and current
        // selection outlive this fragment's view.
        mActivity = activity as ZCBaseActivity
        viewModel = ViewModelProviders.of(activity!!).get(DashboardOptionViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_default_workspace_chooser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setListenerForToolbarButtons(mActivity.activityToolbar)

        val progressBar = view.findViewById<RelativeLayout>(R.id.workspace_list_progressbar)
        val networkErrorLayout = view.findViewById<RelativeLayout>(R.id.workspace_list_network_error_layout)
        val recyclerView = view.findViewById<CustomRecyclerView>(R.id.workspace_list_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        viewModel.workSpaceList.observe(viewLifecycleOwner) {

            // Every non-loading status hides the progress bar first, so both success and error
            // leave it hidden.
            if(it.status != ResourceStatus.LOADING){
                progressBar.visibility = View.GONE
            }
            when(it.status){
                ResourceStatus.LOADING ->{
                    progressBar.visibility = View.VISIBLE
                }

                ResourceStatus.SUCCESS -> {
                    val workSpaceInfo = it.data!!
                    // A new adapter is built on each success and seeded with the view model's
                    // current default, so that entry shows as selected.
                    val workspaceListAdapter = WorkSpaceListAdapter(mActivity,workSpaceInfo.workSpaceList,viewModel.currentDefaultWorkSpace)
                    workspaceListAdapter.setOnItemClickListener(object : WorkSpaceListAdapter.OnItemClickListener {
                        override fun onItemClick(workSpace: ZCWorkSpace) {
                            // The choice is written to the view model first, and the adapter only
                            // mirrors it for display.
                            viewModel.currentDefaultWorkSpace = workSpace
                            workspaceListAdapter.setCurrentWorkSpace(workSpace)
                            setDoneLayoutEnabled(true)
                            workspaceListAdapter.notifyDataSetChanged()
                        }
                    })
                    recyclerView.adapter = workspaceListAdapter
                }

                ResourceStatus.ERROR -> {
                    ZCBaseUtil.showReloadPageForKotlinCoroutine(mActivity,networkErrorLayout,it.zcException,it.asyncProperties)
                }
            }
        }

        // Outcome of the save started by Done: success returns RESULT_OK to the caller and closes
        // the activity, while an error gets default handling with the network error layout.
        viewModel.defaultWorkSpaceChangeLiveDataEvent.observe(viewLifecycleOwner){
            if(it.status == ResourceStatus.SUCCESS){
                mActivity.setResult(Activity.RESULT_OK)
                mActivity.finish()
            }else if(it.status == ResourceStatus.ERROR){
                ZCBaseUtilKt.doDefaultHandlingForError(mActivity,view,it.zcException!!,networkErrorLayout,it.asyncProperties)
            }
        }

        // The list is fetched only if nothing has been loaded yet. When the view is recreated, the
        // observer re-receives the cached result instead of starting a new request.
        if(viewModel.workSpaceList.value == null){
            viewModel.fetchWorkSpaceList()
        }
    }

    override fun reloadComponent() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getFragmentView(): View? {
        return null
    }

    private fun setListenerForToolbarButtons(toolbar: Toolbar?) {
        if(toolbar != null) {
            val backLayoutInToolbar = toolbar.findViewById<View>(R.id.backCancelActionLayout) as RelativeLayout
            backLayoutInToolbar.setOnClickListener {
                mActivity.onBackPressed()
            }

            doneLayoutInToolbar = toolbar.findViewById<View>(R.id.doneActionLayout) as RelativeLayout
            // Done starts disabled and stays so until a workspace is tapped.
            setDoneLayoutEnabled(false)
            doneLayoutInToolbar?.setOnClickListener {
                // The loader type and the show-alert-on-error flag travel with the save request
                // through asyncProperties.
                viewModel.setDefaultWorkSpace(asyncProperties(viewModel){
                    setLoaderType(999)
                    setShowAlertDialogForErrorOccurredCase(true)
                })
            }
        }
    }

    internal fun setDoneLayoutEnabled(doneEnabled : Boolean){
        doneLayoutInToolbar?.let {
            it.isEnabled = doneEnabled
            // Disabled is shown at 54 percent opacity and enabled at full opacity.
            if(doneEnabled) it.alpha = 1f else it.alpha = .54f
        }
    }
}
