/*
 * Shows sections or components as tabs in a horizontally scrolling bottom bar. A tab whose link
 * name equals selectedIndexUniqueKey is drawn in the app theme color, and the other tabs use fixed
 * bar colors. Each tap is passed to onItemClickListener. The minimum tab width is fixed once from
 * the screen width and the item count given to the constructor, so later setItemsForAdapter calls
 * leave it unchanged. setItemsForAdapter only swaps the list reference and triggers no redraw
 * itself.
 */
package com.calvodex.appcreator.sectionlist

import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.calvodex.appcreator.ApplicationDashboardUtil
import com.calvodex.appcreator.R
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCBaseUtil

class BottomBarWithScrollingLayoutAdapter<T>(
    private val activity: AppCompatActivity,
    zcApp: ZCApplication, itemList: MutableList<T>
) : AbstractBaseAdapter() {

    /**
     * Receives the bound item on every tab tap. When it is null, taps do nothing.
     */
    var onItemClickListener: OnItemClickListener<T>? = null
    private var itemList: MutableList<T> = itemList
    private val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Resolved once from the application's theme color and used for the selected tab's name and
     * icon text.
     */
    private val themeColor = ZCBaseUtil.getThemeColor(zcApp.themeColor, activity)
    private val minimumItemWidth: Int
    /**
     * Link name of the selected tab, compared at bind time with each item's section or component
     * link name.
     */
    var selectedIndexUniqueKey = ""

    init {
        val displayMetrics = DisplayMetrics()
        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val deviceWidth = displayMetrics.widthPixels
        // With more than four items, each tab is at least two ninths of the screen width, so about
        // four and a half tabs fit and the bar scrolls; a 1080 px screen gives 240 px. With one to
        // four items the width is split evenly, so three items on 1080 px get 360 px each. The
        // constructor therefore needs a non-empty list, because with zero items the division
        // throws ArithmeticException.
        minimumItemWidth = if (itemList.size > 4) {
            deviceWidth * 2 / 9
        } else {
            deviceWidth / itemList.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomBaseViewHolder {
        val linearLayout: LinearLayout = layoutInflater.inflate(
            R.layout.layout_for_tabs_in_sectionsastab,
            parent,
            false
        ) as LinearLayout
        // The width wraps its content, so a tab with a long name can grow past the minimum width
        // set below.
        linearLayout.layoutParams.width =  ViewGroup.LayoutParams.WRAP_CONTENT
        val viewHolder = ViewHolder(linearLayout)
        // Ripple drawables exist only from API 21, so older versions get a selector background
        // instead.
        if (Build.VERSION.SDK_INT >= 21) {
            linearLayout.background = ContextCompat.getDrawable(activity, R.drawable.bottom_bar_ripple_background)
        } else {
            linearLayout.background = ContextCompat.getDrawable(activity, R.drawable.bottom_bar_selector_background)
        }
        linearLayout.gravity = Gravity.CENTER_HORIZONTAL
        linearLayout.minimumWidth = minimumItemWidth
        viewHolder.nameTextView.gravity = Gravity.CENTER_HORIZONTAL
        viewHolder.iconTextView.gravity = Gravity.CENTER_HORIZONTAL
        return viewHolder
    }

    override fun onBindViewHolder(holder: CustomBaseViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val sectionOrComponent = itemList[position]
        ApplicationDashboardUtil.setSectionOrComponentIconInTextView(
            activity,
            sectionOrComponent,
            viewHolder.iconTextView
        )

        // The key is the section link name (empty when it is null), the component link name, or
        // empty for any other item type. Only the section and component branches set the name
        // text.
        val itemUniqueKey = when {
            sectionOrComponent is ZCSection -> {
                viewHolder.nameTextView.text = sectionOrComponent.sectionName
                sectionOrComponent.sectionLinkName ?: ""
            }
            sectionOrComponent is ZCComponent -> {
                viewHolder.nameTextView.text = sectionOrComponent.componentName
                sectionOrComponent.componentLinkName
            }
            else -> {
                ""
            }
        }

        // Both branches set the name color, the icon color and the text size, so a recycled holder
        // never keeps the other state's look.
        if (itemUniqueKey == selectedIndexUniqueKey) {
            viewHolder.nameTextView.setTextColor(themeColor)
            viewHolder.iconTextView.setTextColor(themeColor)

            viewHolder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.resources.getDimension(R.dimen.seleceted_bottom_bar_textsize))
        } else {
            viewHolder.nameTextView.setTextColor(ContextCompat.getColor(activity, R.color.bottom_bar_text_color))
            viewHolder.iconTextView.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.bottom_bar_text_icon_color_
                )
            )

            viewHolder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.resources.getDimension(R.dimen.bottom_bar_fixed_textsize))
        }
        // The listener is read at click time, so a listener assigned after binding still receives
        // taps.
        viewHolder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(sectionOrComponent)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun setItemsForAdapter(items: MutableList<T>) {
        itemList = items
    }

    private class ViewHolder(itemView: View) :
        CustomBaseViewHolderWithoutSwipe(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.textViewSecAsTab)
        val iconTextView: TextView = itemView.findViewById(R.id.textViewSecIcon)
    }

    /**
     * Returns the index of the first section or component whose link name equals compLinkName, or
     * -1 when none matches. The scan also returns -1 at the first item that is neither a section
     * nor a component, even if a later item would match.
     */
    fun getItemPosition(compLinkName: String): Int {
        for ((position,sectionOrComponent) in itemList.withIndex()) {
            if (sectionOrComponent is ZCSection) {
                val linkName = sectionOrComponent.sectionLinkName
                if (linkName == compLinkName) {
                    return position
                }
            }
            else if (sectionOrComponent is ZCComponent) {
                val linkName = sectionOrComponent.componentLinkName
                if (linkName == compLinkName) {
                    return position
                }
            } else {
                return -1
            }
        }
        return -1
    }

    /**
     * Called for a tab tap with the item exactly as it is stored in the adapter's list.
     */
    interface OnItemClickListener<T> {
        fun onItemClick(item: T)
    }

}
