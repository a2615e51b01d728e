/*
 * Keeps the clear icon shown only while the search text is non-empty. Every text change is
 * forwarded to the search callback.
 */
package com.calvodex.appcreator

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.zoho.creator.ui.base.SearchUIClientHelperImpl
import com.zoho.creator.ui.base.ZCCustomTextView

class SearchTextWatcher(private val closeImageView: ZCCustomTextView, private val searchUIClientHelper: SearchUIClientHelperImpl) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Runs per edit. For example, deleting the last character leaves empty text, so the icon hides
     * and the callback still receives that empty text.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val searchText = s.toString()
        if(searchText.isEmpty()) {
            closeImageView.visibility = View.GONE
        }
        else {
            closeImageView.visibility = View.VISIBLE
        }
        searchUIClientHelper.mSearchUICallback?.onTextChanged(searchText)
    }

}
