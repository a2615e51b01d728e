/*
 * Opens a workspace-switcher popup anchored on the clicked layout. It then hooks a
 * WorkSpaceItemClickListener into the popup's list adapter, so picking a workspace reloads the
 * apps. Nothing happens while the workspace LiveData is still null.
 */
package com.calvodex.appcreator

import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.appcreator.dashboard.WorkSpaceListAdapter

class FilterLayoutClickListener(val fragment: CreatorDashboardFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        val workSpacesList = fragment.viewModel.workSpaceListLiveData.value
        if(workSpacesList != null) {
            // The clicked view must be a RelativeLayout, or the cast throws. The popup gets a
            // mutable copy of the list, not the LiveData's own list.
            val popupWindow: PopupWindow = fragment.getPopUpWindowForWorkSpaceSwitcher(v as RelativeLayout, workSpacesList.toMutableList(), fragment.viewModel.currentWorkSpace)
            val recyclerView = popupWindow.contentView.findViewById<View>(R.id.spinner_recyclerview) as RecyclerView
            val adapter = recyclerView.adapter
            (adapter as? WorkSpaceListAdapter)?.let {
                it.setOnItemClickListener(WorkSpaceItemClickListener(this@FilterLayoutClickListener, it, popupWindow))
            }
        }
    }

}
