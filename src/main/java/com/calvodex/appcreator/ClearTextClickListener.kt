/*
 * Empties the given text field whenever the attached view is clicked.
 */
package com.calvodex.appcreator

import android.view.View
import android.widget.EditText

class ClearTextClickListener(val searchEditText: EditText) : View.OnClickListener {
    override fun onClick(v: View?) {
        searchEditText.setText("")
    }
}
