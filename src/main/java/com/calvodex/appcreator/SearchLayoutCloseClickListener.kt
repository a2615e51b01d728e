/*
 * Closes the search bar: it empties the text, hides the keyboard and hides the toolbar search
 * layout. Only then does it tell the search callback that the back icon was pressed.
 */
package com.calvodex.appcreator

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.ui.base.SearchUIClientHelperImpl

class SearchLayoutCloseClickListener(private val searchEditText: EditText, private val mActivity: AppCompatActivity, private val searchLayoutInToolbar: FrameLayout, private val searchUIClientHelper: SearchUIClientHelperImpl) : View.OnClickListener {

    override fun onClick(view: View?) {
        searchEditText.setText("")
        CreatorDashboardFragment.hideKeyboardAndClearFocus(mActivity, searchEditText)
        searchLayoutInToolbar.visibility = View.GONE
        searchUIClientHelper.mSearchUICallback?.onBackIconPressed()
    }

}
