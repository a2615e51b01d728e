/*
 * Binds each ZCWorkSpace to a single text row, bolds the one whose id matches currentWorkSpace,
 * and passes taps to the listener set by setOnItemClickListener.
 */
package com.calvodex.appcreator.dashboard

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.appcreator.R
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * The rows of the dashboard's workspace switcher: one per workspace, the current one in bold.
 */
class WorkSpaceListAdapter(
    private val activity: ZCBaseActivity,
    private val workSpaceList: MutableList<ZCWorkSpace>,
    private var currentWorkSpace: ZCWorkSpace?
) : RecyclerView.Adapter<WorkSpaceListAdapter.WorkSpaceViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(workSpace: ZCWorkSpace)
    }

    class WorkSpaceViewHolder(val textView: ZCCustomTextView) : RecyclerView.ViewHolder(textView)

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Does not notify the adapter; the bold row moves only after the caller triggers a rebind.
     */
    fun setCurrentWorkSpace(workSpace: ZCWorkSpace) {
        currentWorkSpace = workSpace
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkSpaceViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.workspace_list_item, parent, false)
        // The item layout's root must be a ZCCustomTextView, or this cast throws.
        return WorkSpaceViewHolder(view as ZCCustomTextView)
    }

    override fun onBindViewHolder(holder: WorkSpaceViewHolder, position: Int) {
        val workSpace = workSpaceList[position]
        holder.textView.text = workSpace.name
        // Compared by workSpaceId, so another object for the same workspace still counts as
        // current.
        val isCurrent = workSpace.workSpaceId == currentWorkSpace?.workSpaceId
        holder.textView.setTypeface(null, if (isCurrent) Typeface.BOLD else Typeface.NORMAL)
        // The listener is read at tap time, so one set after binding still receives taps.
        holder.textView.setOnClickListener { onItemClickListener?.onItemClick(workSpace) }
    }

    override fun getItemCount(): Int = workSpaceList.size
}
