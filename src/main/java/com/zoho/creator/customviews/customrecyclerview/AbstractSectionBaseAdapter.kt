package com.zoho.creator.customviews.customrecyclerview

import android.view.ViewGroup

/**
 * A recycler adapter whose rows come in sections (S) of items (I): each section's header row
 * (when isHeaderViewAdapter) followed by its items. Subclasses give the counts and make and bind
 * the header and item rows; the adapter maps list positions to sections and items.
 */
abstract class AbstractSectionBaseAdapter<S, I> : AbstractBaseAdapter() {

    abstract fun getSectionCount(): Int

    abstract fun getItemCountForSection(section: Int): Int

    abstract fun onCreateViewHolderForSection(parent: ViewGroup?, section: Int): CustomBaseViewHolder

    abstract fun onCreateViewHolderForItem(parent: ViewGroup, section: Int): CustomBaseViewHolder

    abstract fun onBindViewHolderForSection(holder: CustomBaseViewHolder, section: Int)

    abstract fun onBindViewHolderForItem(holder: CustomBaseViewHolder, section: Int, position: Int)

    /** True when a section's header stays at the top while its items scroll under it. */
    open fun getShouldPinHeader(): Boolean = false

    /** True when each section begins with its header row. */
    open fun isHeaderViewAdapter(): Boolean = true

    /** The section of a list position, and the item's index in it (-1 for the header row). */
    private fun locate(adapterPosition: Int): Pair<Int, Int> {
        var remaining = adapterPosition
        val headerRows = if (isHeaderViewAdapter()) 1 else 0
        for (section in 0 until getSectionCount()) {
            val rows = headerRows + getItemCountForSection(section)
            if (remaining < rows) {
                return Pair(section, remaining - headerRows)
            }
            remaining -= rows
        }
        throw IndexOutOfBoundsException("No row at $adapterPosition")
    }

    /** Even view types are section headers, odd ones items; both carry the section's index. */
    override fun getItemViewType(position: Int): Int {
        val (section, index) = locate(position)
        return if (index < 0) section * 2 else section * 2 + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomBaseViewHolder {
        val section = viewType / 2
        return if (viewType % 2 == 0) {
            onCreateViewHolderForSection(parent, section)
        } else {
            onCreateViewHolderForItem(parent, section)
        }
    }

    override fun onBindViewHolder(holder: CustomBaseViewHolder, position: Int) {
        val (section, index) = locate(position)
        if (index < 0) {
            onBindViewHolderForSection(holder, section)
        } else {
            onBindViewHolderForItem(holder, section, index)
        }
    }

    override fun getItemCount(): Int {
        val headerRows = if (isHeaderViewAdapter()) 1 else 0
        var count = 0
        for (section in 0 until getSectionCount()) {
            count += headerRows + getItemCountForSection(section)
        }
        return count
    }
}
