package com.zoho.creator.customviews.customrecyclerview

import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the adapters of the app's recycler views; their rows are CustomBaseViewHolders.
 */
abstract class AbstractBaseAdapter : RecyclerView.Adapter<CustomBaseViewHolder>()
