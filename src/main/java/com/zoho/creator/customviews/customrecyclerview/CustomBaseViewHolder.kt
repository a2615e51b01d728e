package com.zoho.creator.customviews.customrecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The holder of a row of the app's recycler views.
 */
abstract class CustomBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
