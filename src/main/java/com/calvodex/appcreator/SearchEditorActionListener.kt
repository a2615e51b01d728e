/*
 * Handles the keyboard search action on the search field. It hides the keyboard, clears focus and
 * notifies the search callback, if one is set.
 */
package com.calvodex.appcreator

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.ui.base.SearchUIClientHelperImpl

class SearchEditorActionListener(private val mActivity: AppCompatActivity, private val searchEditText: EditText, private val searchUIClientHelper: SearchUIClientHelperImpl) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            CreatorDashboardFragment.hideKeyboardAndClearFocus(mActivity, searchEditText)
            searchUIClientHelper.mSearchUICallback?.onEditorActionPerformed()
            // Only the search action is consumed. Every other action returns false, so default
            // editor handling still runs.
            return true
        }
        return false
    }

}
