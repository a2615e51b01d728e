/*
 * Handles a workspace picked in the switcher popup. It hides the grid and no-apps text, sets the
 * apps filter ID to 1 and loads the workspace's apps from cache if available. It then marks the
 * workspace current in the adapter, sets the toolbar title and dismisses the popup.
 */
package com.calvodex.appcreator

import android.view.View
import android.widget.PopupWindow
import com.calvodex.appcreator.dashboard.WorkSpaceListAdapter
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.ui.base.asyncProperties

class WorkSpaceItemClickListener(val owner: FilterLayoutClickListener, private val adapter:WorkSpaceListAdapter, private val popupWindow: PopupWindow): WorkSpaceListAdapter.OnItemClickListener {
    override fun onItemClick(workSpace: ZCWorkSpace) {
        // Retries from this load use the picked workspace, not the view model's current one.
        val asyncProperties = owner.fragment.viewModel.asyncProperties(
            WorkSpaceAsyncPropertiesSetup(
                this,
                workSpace
            )
        )
        owner.fragment.gridView.visibility = View.GONE
        owner.fragment.noAppsTextView.visibility = View.GONE
        owner.fragment.viewModel.currentAppsFilterId = 1
        owner.fragment.viewModel.fetchApplicationListFromCacheIfAvailable(workSpace, asyncProperties)
        adapter.setCurrentWorkSpace(workSpace)
        // Redraws every row so the list reflects the new current workspace.
        adapter.notifyDataSetChanged()
        owner.fragment.actionBarTitleTextView!!.text = workSpace.name
        popupWindow.dismiss()
    }


}
