/*
 * Empties the search field on click; any TextWatcher on the field is notified of the change.
 */
package com.calvodex.appcreator

import android.view.View
import android.widget.EditText

class SearchTextClearClickListener(private val searchEditText: EditText) : View.OnClickListener {

    override fun onClick(view: View?) {
        searchEditText.setText("")
    }

}
