/*
 * Manages a search bar inside a toolbar that several screens share, and lets only the screen that
 * currently holds it show, hide or remove it. The holder is kept as a weak reference to the
 * fragment, or to the activity when no fragment is given. Every public call first checks its
 * client object against that holder. Hiding works by clicking the search layout's back view, so
 * that view's click handler runs on every successful hide.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

import java.lang.ref.WeakReference

class SearchUIClientHelperImpl(
    private val mActivity: AppCompatActivity, fragment: ZCFragment?,
    private val customToolbar: CustomSupportToolbar, private val searchLayoutInToolbar: FrameLayout,
    searchView: View, searchUICallback: SearchUICallback
) : SearchUIClientHelper {
    private val searchEditText: EditText
    /**
     * The reference is weak so the helper does not keep a finished fragment or activity alive.
     * Once it is cleared, every client object counts as different.
     */
    private var mCurrentHoldingObject: WeakReference<Any> = WeakReference((fragment ?: mActivity) as Any)
    private val backImageView: ZCCustomTextView
    var mSearchUICallback: SearchUICallback? = null
        private set

    override fun changeCurrentHoldingObject(
        activity: AppCompatActivity, fragment: ZCFragment?,
        searchUICallback: SearchUICallback
    ) {
        // The callback is cleared first, so anything that reads mSearchUICallback during the
        // forced hide below sees null instead of the outgoing holder's callback.
        mSearchUICallback = null
        // Passing true skips the holder check, so the old holder's search UI closes even if its
        // reference was already collected.
        hideSearchUI(mCurrentHoldingObject, true)
        mCurrentHoldingObject = WeakReference(fragment ?: activity)
        mSearchUICallback = searchUICallback
    }

    override fun showSearchUI(clientObj: Any, searchText: String?, showIme: Boolean): Boolean {
        if (isDifferentReference(clientObj)) {
            return false
        }
        // Text, cursor and focus are set only when the layout is hidden. A repeated show keeps
        // what the user typed and still returns true.
        if (searchLayoutInToolbar.visibility != View.VISIBLE) {
            searchLayoutInToolbar.visibility = View.VISIBLE
            searchEditText.setText(searchText)
            // Puts the cursor after the given text; for example, "abc" gives position 3, and null
            // falls back to 0.
            searchEditText.setSelection(searchText?.length ?: 0)
            searchEditText.requestFocus()

            if (showIme) {
                val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        return true
    }

    override fun isSearchUIShowing(): Boolean {
        // A visible layout that is not attached to a window counts as not showing, so hiding
        // returns false in that case.
        return ViewCompat.isAttachedToWindow(searchLayoutInToolbar) &&
                searchLayoutInToolbar.visibility == View.VISIBLE
    }

    override fun hideSearchUI(clientObj: Any): Boolean {
        return hideSearchUI(clientObj, false)
    }

    private fun hideSearchUI(clientObj: Any, ignoreCurrentClientObj: Boolean): Boolean {
        if (isDifferentReference(clientObj) && !ignoreCurrentClientObj) {
            return false
        }
        if (isSearchUIShowing()) {
            backImageView.callOnClick()
            return true
        }
        return false
    }

    override fun removeSearchUI(clientObj: Any) {
        if (isDifferentReference(clientObj)) {
            return
        }
        customToolbar.setSearchUIClientHelper(null)
        mSearchUICallback = null
        searchLayoutInToolbar.removeAllViews()
    }

    private fun isDifferentReference(clientObj: Any): Boolean {
        // Returns true when the holder has been collected or is not equal to clientObj, so a
        // caller can act only while it is the live holder.
        return mCurrentHoldingObject.get() == null || mCurrentHoldingObject.get() != clientObj
    }

    init {
        mSearchUICallback = searchUICallback
        searchEditText = searchView.findViewById(R.id.custom_Search_Layout_Search_EditText)
        backImageView = searchView.findViewById(R.id.custom_Search_Layout_Back_ImageView)
    }
}
