/*
 * Flattens sections into one RecyclerView list, where each section is a header row followed by its
 * component rows. Every position lookup rebuilds that flat list through rows(), so view type,
 * binding and count all agree with the current sectionList, which callers can replace through its
 * public var before notifying. Header taps go to onSectionClick and component taps to onItemClick.
 * The row matching the selected link name is coloured and marked selected.
 */
package com.calvodex.appcreator.sectionlist

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.appcreator.ApplicationDashboardUtil
import com.calvodex.appcreator.R
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * The drawer's list: each section's name as a header, then its components. The component whose
 * link name was set with setSelectedComponentLinkName is drawn in the theme colour.
 */
class HamburgerListAdapterKt(private val activity: ZCBaseActivity, var sectionList: List<ZCSection>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var selectedComponentLinkName = ""
    private val layoutInflater = LayoutInflater.from(activity)

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setSelectedComponentLinkName(componentLinkName: String) {
        selectedComponentLinkName = componentLinkName
    }

    /** The rows: a section followed by its components, for every section. */
    private fun rows(): List<Pair<ZCSection, ZCComponent?>> {
        // Example: section A with two components and section B with none gives A, A/c1, A/c2, B,
        // so the count is 4 and position 3 is B's header. The list is rebuilt on each call, so the
        // work grows with the total component count.
        val rows = mutableListOf<Pair<ZCSection, ZCComponent?>>()
        for (section in sectionList) {
            rows.add(Pair(section, null))
            for (component in section.componentsWithSameInstance) {
                rows.add(Pair(section, component))
            }
        }
        return rows
    }

    override fun getItemViewType(position: Int): Int {
        return if (rows()[position].second == null) TYPE_SECTION else TYPE_COMPONENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Section rows and component rows use separate layouts, keyed by the view type from
        // getItemViewType.
        val layoutId = if (viewType == TYPE_SECTION) R.layout.hamburger_section_item else R.layout.hamburger_component_item
        return RowHolder(layoutInflater.inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rowHolder = holder as RowHolder
        val (section, component) = rows()[position]
        if (component == null) {
            rowHolder.nameTextView.text = section.sectionName
            rowHolder.itemView.setOnClickListener { onItemClickListener?.onSectionClick(section) }
        } else {
            rowHolder.nameTextView.text = component.componentName
            rowHolder.iconTextView?.let {
                ApplicationDashboardUtil.setSectionOrComponentIconInTextView(activity, component, it)
            }
            // Selection changes from setSelectedComponentLinkName appear only when rows are bound
            // again.
            val isSelected = component.componentLinkName == selectedComponentLinkName
            // Unselected rows get a fixed colour, so a recycled row loses any earlier theme
            // colour.
            val color = if (isSelected) ZCBaseUtil.getThemeColor(activity) else Color.parseColor("#1F2328")
            rowHolder.nameTextView.setTextColor(color)
            rowHolder.iconTextView?.setTextColor(color)
            // Sets the view's selected state so state-based backgrounds in the layout can follow
            // it.
            rowHolder.itemView.isSelected = isSelected
            rowHolder.itemView.setOnClickListener { onItemClickListener?.onItemClick(section, component) }
        }
    }

    override fun getItemCount(): Int = rows().size

    private class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.hamburgerItemNameTextView)
        /**
         * Nullable because a layout may lack the icon view; the safe calls then skip it.
         */
        val iconTextView: TextView? = itemView.findViewById(R.id.hamburgerItemIconTextView)
    }

    interface OnItemClickListener {
        fun onSectionClick(section: ZCSection)
        fun onItemClick(section: ZCSection, component: ZCComponent)
    }

    companion object {
        private const val TYPE_SECTION = 0
        private const val TYPE_COMPONENT = 1
    }
}
