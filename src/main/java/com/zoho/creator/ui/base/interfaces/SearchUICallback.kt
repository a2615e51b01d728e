package com.zoho.creator.ui.base.interfaces

/**
 * What a screen does with its toolbar search: the text changed, the search key was pressed, or
 * the search was closed with its back icon.
 */
interface SearchUICallback {

    fun onTextChanged(searchText: String)

    fun onEditorActionPerformed()

    fun onBackIconPressed()
}
