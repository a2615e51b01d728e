package com.calvodex.appcreator.sectionlist

import com.zoho.creator.ui.base.ZCBaseActivity

/**
 * The one-column section list drawn as cards (layout type 6).
 */
class OneColumnComponentsListNewCardLayoutAdapter(activity: ZCBaseActivity, dataHolders: MutableList<OneColumnComponentsListAdapter.DataHolder>) :
    OneColumnComponentsListAdapter(activity, dataHolders, true)
