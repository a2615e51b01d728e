/*
 * Holds a row's app name text and radio button, looked up once from recText and radioButton when
 * the holder is created.
 */
package com.calvodex.appcreator

import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class AppListRecyclerViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

    val appNameTextView: TextView = itemView.findViewById<TextView?>(R.id.recText)
    val choiceButton: RadioButton = itemView.findViewById<RadioButton?>(R.id.radioButton)

}
