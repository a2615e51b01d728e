/*
 * Flattens the data holders, each a section with the components it shows, into one list in which a
 * section's header row comes before its component rows. The count, view-type and bind calls each
 * rebuild that flat list from dataHolders, so positions always follow the current holders. Section
 * rows and component rows inflate different layouts, and in card mode component rows get a card
 * background when they are created. Clicks go to the optional listener, as a section click or as a
 * component click with its parent section.
 */
package com.calvodex.appcreator.sectionlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calvodex.appcreator.ApplicationDashboardUtil
import com.calvodex.appcreator.R
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCBaseActivity

/**
 * The one-column section list: each section's name as a header, then the components that the
 * list keeps for it (all, or those matching the search). In the card layout (layout type 6)
 * the component rows are drawn as cards.
 */
open class OneColumnComponentsListAdapter(
    private val activity: ZCBaseActivity,
    private var dataHolders: MutableList<DataHolder>,
    private val isCardLayout: Boolean
) : AbstractBaseAdapter() {

    /**
     * Null until setItemClickListener is called; rows then ignore clicks.
     */
    private var itemClickListener: OnItemClickListener? = null
    private val layoutInflater = LayoutInflater.from(activity)

    fun setItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun setSectionList(sectionList: List<DataHolder>) {
        dataHolders = sectionList.toMutableList()
    }

    /** The rows: a section followed by its components, for every data holder. */
    private fun rows(): List<Pair<ZCSection, ZCComponent?>> {
        // Holders A (two components) and B (none) give [A, A+c1, A+c2, B]: four rows, with B's
        // header at position 3.
        val rows = mutableListOf<Pair<ZCSection, ZCComponent?>>()
        for (holder in dataHolders) {
            rows.add(Pair(holder.section, null))
            for (component in holder.components) {
                rows.add(Pair(holder.section, component))
            }
        }
        return rows
    }

    override fun getItemViewType(position: Int): Int {
        // A null component marks a header row, so position 3 in the example is TYPE_SECTION.
        return if (rows()[position].second == null) TYPE_SECTION else TYPE_COMPONENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomBaseViewHolder {
        val layoutId = if (viewType == TYPE_SECTION) R.layout.one_column_section_item else R.layout.one_column_component_item
        val view = layoutInflater.inflate(layoutId, parent, false)
        // Holders are reused only within their view type, so the card background set here stays on
        // component rows.
        if (viewType == TYPE_COMPONENT && isCardLayout) {
            view.background = ContextCompat.getDrawable(activity, R.drawable.one_column_component_card_background)
        }
        return RowHolder(view)
    }

    override fun onBindViewHolder(holder: CustomBaseViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder makes only RowHolder.
        val rowHolder = holder as RowHolder
        val (section, component) = rows()[position]
        if (component == null) {
            rowHolder.nameTextView.text = section.sectionName
            // Listeners are set again on every bind because a reused holder may show a different
            // section or component.
            rowHolder.itemView.setOnClickListener { itemClickListener?.onSectionClick(section) }
        } else {
            rowHolder.nameTextView.text = component.componentName
            // The icon is set only when the inflated layout has the icon view.
            rowHolder.iconTextView?.let {
                ApplicationDashboardUtil.setSectionOrComponentIconInTextView(activity, component, it)
            }
            rowHolder.itemView.setOnClickListener { itemClickListener?.onComponentClick(section, component) }
        }
    }

    override fun getItemCount(): Int = rows().size

    private class RowHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.oneColumnItemNameTextView)
        /**
         * findViewById gives null when the layout lacks this id.
         */
        val iconTextView: TextView? = itemView.findViewById(R.id.oneColumnItemIconTextView)
    }

    /** A section and the components of it that the list shows. */
    class DataHolder(val section: ZCSection, val components: List<ZCComponent>)

    interface OnItemClickListener {
        fun onComponentClick(parentSection: ZCSection, zcComponent: ZCComponent)
        fun onSectionClick(zcSection: ZCSection)
    }

    companion object {
        /**
         * These values decide which layout onCreateViewHolder inflates.
         */
        private const val TYPE_SECTION = 0
        private const val TYPE_COMPONENT = 1
    }
}
