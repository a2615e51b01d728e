package com.zoho.creator.customviews.customrecyclerview

import android.view.View

/**
 * A row holder of a list whose rows have no swipe actions.
 */
open class CustomBaseViewHolderWithoutSwipe(itemView: View) : CustomBaseViewHolder(itemView)
