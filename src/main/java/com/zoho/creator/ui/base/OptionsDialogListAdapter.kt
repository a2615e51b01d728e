/*
 * Lists dialog options, showing each ValueAndIconPair as a row with an icon glyph and a text
 * label.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

class OptionsDialogListAdapter(context: Context, items: MutableList<ValueAndIconPair>): ArrayAdapter<ValueAndIconPair>(context, 0, items) {
    private val inflater = LayoutInflater.from(context)
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // A recycled row is reused as it is. Only when none is given is the layout inflated, with
        // no parent, so no parent layout params are applied.
        if(view == null) {
            view = inflater.inflate(R.layout.options_dialog_list_item_layout, null, false)
        }
        var imageIcon = view!!.findViewById(R.id.image_selection_icon) as ZCCustomTextView
        var name = view.findViewById(R.id.itemTextView) as ZCCustomTextView
        // The !! throws if the adapter holds a null item at this position.
        val item = getItem(position)!!
        // The icon is set as text on a custom text view, not as an image.
        imageIcon.setText(item.iconValue)
        name.text = item.value

        return view
    }

}
