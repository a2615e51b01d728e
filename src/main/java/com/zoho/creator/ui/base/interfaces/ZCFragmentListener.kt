package com.zoho.creator.ui.base.interfaces

/**
 * What a host activity does for its ZCFragment: the fragment titles the host's toolbar.
 */
interface ZCFragmentListener {

    fun setTitleInToolbar(titleText: String)
}
